package app.news.feed;

import android.os.Bundle;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.news.NewsAbstractFragment;

/**
 * Feed of news that the current user wants to chat about.
 */
public class MyNewsFragment extends NewsAbstractFragment {
    /**
     * Shows the current user's own want-to-chat news under the "my" list key.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.listKey = "my";
        this.newsType = R.string._News_MyWantToChatNewsSubtitle;
        this.emptyTextResId = R.string._News_NoMyWantToChatNewsMessage;
    }
}

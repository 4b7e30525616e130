package app.news.feed;

import android.os.Bundle;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.news.NewsAbstractFragment;

/**
 * Feed of news that the current user's friends want to chat about.
 */
public class FriendsNewsFragment extends NewsAbstractFragment {
    /**
     * Shows friends' want-to-chat news under the "friends" list key, with its own subtitle and
     * empty-list message.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.listKey = "friends";
        this.newsType = R.string._News_FriendsWantToChatNewsSubtitle;
        this.emptyTextResId = R.string._News_NoFriendsWantToChatNewsMessage;
    }
}

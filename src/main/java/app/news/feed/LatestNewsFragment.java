/*
 * Sets up the shared news list fragment for the latest feed: after the base onCreate it sets the
 * list key and the empty-list message, but no newsType.
 */
package app.news.feed;

import android.os.Bundle;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.news.NewsAbstractFragment;

/**
 * Feed of the latest news.
 */
public class LatestNewsFragment extends NewsAbstractFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.listKey = "latest";
        this.emptyTextResId = R.string._News_NoLatestNewsMessage;
    }
}

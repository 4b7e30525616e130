/*
 * Refreshes a news list fragment when one of three broadcasts arrives: all news updated, one news
 * updated, or the current user created a post. The action names come from string resources and
 * must match the ones the sender uses.
 */
package app.news.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.news.NewsAbstractFragment;

public class NewsUpdateReceiver extends BroadcastReceiver {
    public final NewsAbstractFragment fragment;

    public NewsUpdateReceiver(NewsAbstractFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        if (action.equals(fragment.getString(R.string.KCAllNewsDidUpdateNotification))
                || action.equals(fragment.getString(R.string.KCOneNewsDidUpdateNotification))
                || action.equals(fragment.getString(R.string.KCCurrentUserDidCreateNewPostNotification))) {

            // The refresh is skipped until the fragment has both an adapter and a list key.
            if (fragment.adapter == null || fragment.listKey == null) {
                return;
            }

            fragment.refreshList();
        }
    }
}

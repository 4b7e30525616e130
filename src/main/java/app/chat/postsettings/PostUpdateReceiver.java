/*
 * Reacts to local broadcasts on behalf of one ChatSettingsActivity, matching each action against
 * the activity's string resources. Update and fetch actions reload the data and rebuild the rows,
 * friend-list actions only refresh the adapter, a post deletion is handed to
 * AppUtils.handleDeletedPost, and leaving a circle can close the screen.
 */
package app.chat.postsettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.helpers.AppUtils;

import me.velvilio.velvilio.R;

public class PostUpdateReceiver extends BroadcastReceiver {
    public final ChatSettingsActivity activity;

    public PostUpdateReceiver(ChatSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Broadcasts without an action are ignored.
        if (action == null) {
            return;
        }
        if (action.equals(activity.getString(R.string.KCServerModelUpdateJobWillBeginNotification)) ||
                action.equals(activity.getString(R.string.KCServerModelUpdateJobDidFinishNotification)) ||
                action.equals(activity.getString(R.string.KCOnePostDidUpdateAndFetchNotification))) {
            // The rebuild needs both an adapter and a loaded post. It runs in order: reloadData,
            // then buildItems, then the new rows are handed to the adapter.
            if (activity.adapter != null && AppUtils.isPostLoaded(activity.post)) {
                activity.reloadData();
                activity.buildItems();
                activity.adapter.setItems2(activity.items);
            }
        } else if (action.equals(activity.getString(R.string.KCCurrentUserFriendsDidUpdateNotification)) ||
                action.equals(activity.getString(R.string.KCLocalSentFriendRequestsListDidUpdateNotification))) {
            if (activity.adapter != null) {
                activity.adapter.refreshData();
            }
        } else if(action.equals(activity.getString(R.string.KCLocalPostDidDeleteNotification))) {
            // Passes the screen's post and id along with the deleted post id from the "postId"
            // extra; handleDeletedPost decides what to do.
            AppUtils.handleDeletedPost(activity, activity.post, activity.postId, intent.getStringExtra("postId"));
        } else if (action.equals(activity.getString(R.string.KCCurrentUserDidLeaveCircleNotification))) {
            // Closes the screen only if the post is in the circle that was left.
            if (AppUtils.isPostInCircle(activity.post, intent.getStringExtra("circleId"))) {
                activity.finish();
            }
        }
    }
}

/*
 * Forwards broadcasts about finished chat record and chat message fetches to a
 * DataManagementActivity by matching each action against string resources and calling the activity
 * method for that fetch kind. Broadcasts are ignored while the action is null or the activity's
 * settingsAdapter is still null.
 */
package app.ui.datamanagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.settings.local.DataManagementActivity;

public class DataManagementReceiver extends BroadcastReceiver {
    public final DataManagementActivity activity;

    public DataManagementReceiver(DataManagementActivity dataManagementActivity) {
        this.activity = dataManagementActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && this.activity.settingsAdapter != null) {
            // Single-post and single-user fetches both lead to refreshItems, while the all-posts
            // and all-users fetches each get their own result method.
            if (action.equals(this.activity.getString(R.string.KCLocalChatRecordsDidFinishFetchNotification))) {
                this.activity.showLocalRecordsResult(intent);
            } else if (action.equals(this.activity.getString(R.string.KCAllChatMessagesForOnePostDidFetchNotification))) {
                this.activity.refreshItems();
            } else if (action.equals(this.activity.getString(R.string.KCAllChatMessagesForAllPostsDidFetchNotification))) {
                this.activity.showPostChatMessagesResult();
            } else if (action.equals(this.activity.getString(R.string.KCAllChatMessagesForOneUserDidFetchNotification))) {
                this.activity.refreshItems();
            } else if (action.equals(this.activity.getString(R.string.KCAllChatMessagesForAllUsersDidFetchNotification))) {
                this.activity.showRegularChatMessagesResult();
            }
        }
    }
}

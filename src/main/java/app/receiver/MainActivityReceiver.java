/*
 * Routes local broadcasts to MainActivity work by matching the intent action against notification
 * names read from string resources through the held activity. A config fetch triggers
 * AppUtils.handleAppConfigUpdate. An alert update refreshes every badge, and each unread-count
 * update refreshes its own badge. Five invite or friend-request notifications all lead to a
 * background fetch of unread invites.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.helpers.AppUtils;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.MainActivity;

public class MainActivityReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public MainActivityReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An intent without an action, or with an action matching none of the names, is ignored.
        if (action != null) {
            // The checks run in order and the first match wins; each one resolves its resource
            // string afresh on every broadcast.
            if (action.equals(this.activity.getString(R.string.KCAppConfigDidFetchNotification))) {
                AppUtils.handleAppConfigUpdate(this.activity);
            } else if (action.equals(this.activity.getString(R.string.KCLocalAlertsDidUpdateNotification))) {
                MainActivity.refreshAllBadges(this.activity);
            } else if (action.equals(this.activity.getString(R.string.KCNumberOfUnreadChatInvitesDidUpdateNotification))) {
                MainActivity.refreshHomeBadge(this.activity);
            } else if (action.equals(this.activity.getString(R.string.KCNumberOfUnreadChatMessagesDidUpdateNotification))) {
                MainActivity.refreshChatsBadge(this.activity);
            } else if (action.equals(this.activity.getString(R.string.KCDidReceiveChatInviteNotification)) || action.equals(this.activity.getString(R.string.KCDidReceiveAndFetchChatInviteNotification)) || action.equals(this.activity.getString(R.string.KCShouldRefreshChatInvitesAfterPostDeletionNotification)) || action.equals(this.activity.getString(R.string.KCDidReceiveFriendRequestNotification)) || action.equals(this.activity.getString(R.string.KCDidReceiveAndFetchFriendRequestNotification))) {
                VelvilioApp.instance.fetchUnreadInvitesInBackground();
            } else if (action.equals(this.activity.getString(R.string.KCNumberOfUnreadJoinCircleRequestsDidUpdateNotification))) {
                MainActivity.refreshCirclesBadge(this.activity);
            } else if (action.equals(this.activity.getString(R.string.KCNumberOfUnreadFriendRequestsDidUpdateNotification))) {
                MainActivity.refreshFriendsBadge(this.activity);
            }
        }
    }
}

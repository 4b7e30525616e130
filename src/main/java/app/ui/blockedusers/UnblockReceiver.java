package app.ui.blockedusers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.settings.account.blocked_users.BlockedUsersActivity;

/**
 * Rebuilds the blocked-users list when the current user is updated, e.g. after an unblock.
 */
public class UnblockReceiver extends BroadcastReceiver {
    public final BlockedUsersActivity activity;

    public UnblockReceiver(BlockedUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Ignores intents without an action, and broadcasts that arrive before the activity has an
        // adapter.
        if (action != null && activity.adapter != null
                && action.equals(activity.getString(R.string.KCCurrentUserDidUpdateNotification))) {
            // Reloads the list; the screen closes once no blocked user remains.
            BlockedUsersActivity.refreshBlockedUsers(activity);
        }
    }
}

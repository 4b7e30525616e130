/*
 * Forwards a broadcast to the held InviteUsersActivity. When the intent's action equals that
 * activity's KCCurrentUserDidLeaveCircleNotification string, the intent's "circleId" extra goes to
 * the activity's static finishIfNoLongerMember.
 */
package app.main.core.ui.posts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.create_post.InviteUsersActivity;

/**
 * Tells the invite-users screen when the current user leaves one of the circles it lists.
 */
public class InviteUsersLeaveReceiver extends BroadcastReceiver {
    public final InviteUsersActivity activity;

    public InviteUsersLeaveReceiver(InviteUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A missing action is skipped before equals is called; the expected string comes from the
        // held activity's resources.
        if (action != null && action.equals(this.activity.getString(R.string.KCCurrentUserDidLeaveCircleNotification))) {
            // getStringExtra gives null when the intent carries no "circleId", and that null is
            // passed on.
            InviteUsersActivity.finishIfNoLongerMember(this.activity, intent.getStringExtra("circleId"));
        }
    }
}

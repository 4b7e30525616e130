/*
 * Forwards a broadcast to the held IncludeUsersActivity. When the intent's action equals that
 * activity's KCCurrentUserDidLeaveCircleNotification string, the intent's "circleId" extra goes to
 * the activity's static finishIfCircleLeft.
 */
package app.main.core.ui.posts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.create_post.IncludeUsersActivity;

/**
 * Closes the include-users screen when the current user leaves the circle it lists.
 */
public class IncludeUsersLeaveReceiver extends BroadcastReceiver {
    public final IncludeUsersActivity activity;

    public IncludeUsersLeaveReceiver(IncludeUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A missing action is skipped before equals is called; the expected action is read from
        // the held activity's resources.
        if (action != null && action.equals(this.activity.getString(R.string.KCCurrentUserDidLeaveCircleNotification))) {
            // getStringExtra gives null when the intent carries no "circleId", and that null is
            // passed on.
            IncludeUsersActivity.finishIfCircleLeft(this.activity, intent.getStringExtra("circleId"));
        }
    }
}

/*
 * A broadcast receiver tied to one AddCircleMembersActivity reacts only to the
 * current-user-left-circle action.
 */
package app.circles.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.circles.settings.AddCircleMembersActivity;

/**
 * Closes the add-members screen when the current user leaves its circle.
 */
public class CircleLeftReceiver extends BroadcastReceiver {

    public final AddCircleMembersActivity activity;

    public CircleLeftReceiver(AddCircleMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.activity.getString(R.string.KCCurrentUserDidLeaveCircleNotification).equals(intent.getAction())) {
            // finishIfCircleLeft decides whether to close, given the activity and the circleId
            // extra, which is null when the intent lacks it.
            AddCircleMembersActivity.finishIfCircleLeft(this.activity, intent.getStringExtra("circleId"));
        }
    }
}

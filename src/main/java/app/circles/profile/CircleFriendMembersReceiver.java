/*
 * Closes the friend members screen on a leave-circle broadcast in two cases: when its circle fails
 * isUserActive, or when the broadcast names this circle and the circle's post count is 0.
 */
package app.circles.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.helpers.AppUtils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.circles.profile.CircleFriendMembersActivity;

public class CircleFriendMembersReceiver extends BroadcastReceiver {

    public final CircleFriendMembersActivity activity;

    public CircleFriendMembersReceiver(CircleFriendMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (action.equals(activity.getString(R.string.KCCurrentUserDidLeaveCircleNotification))) {
            String circleId = intent.getStringExtra("circleId");
            // The null check on circleId keeps a missing extra from reaching equals. Leaving some
            // other circle keeps the screen open as long as this circle stays active.
            if (!AppUtils.isUserActive(activity.circle) || (circleId != null && circleId.equals(activity.circle.getObjectId()) && activity.circle.getPostCount() == 0)) {
                activity.finish();
            }
        }
    }

}

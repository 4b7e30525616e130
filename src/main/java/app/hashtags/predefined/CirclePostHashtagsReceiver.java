/*
 * Broadcast receiver that closes a PredefinedCirclePostHashtagsActivity when a circle broadcast
 * concerns the circle it shows. Both action strings are read from string resources, and the circle
 * id comes from the "circleId" extra.
 */
package app.hashtags.predefined;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.helpers.AppUtils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.hashtags.predefined_hashtags.PredefinedCirclePostHashtagsActivity;

public class CirclePostHashtagsReceiver extends BroadcastReceiver {
    public final PredefinedCirclePostHashtagsActivity activity;

    public CirclePostHashtagsReceiver(PredefinedCirclePostHashtagsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        // An update closes the screen only if the activity's circle is valid, its id matches and
        // the current user is not its admin.
        if (action.equals(activity.getString(R.string.KCOneCircleDidUpdateNotification))) {
            String circleId = intent.getStringExtra("circleId");
            // Close the screen when the updated circle no longer allows editing its hashtags
            if (AppUtils.isValid(activity.circle) && activity.circleId.equals(circleId) && !activity.circle.isCurrentUserAdmin()) {
                activity.finish();
            }
        } else if (action.equals(activity.getString(R.string.KCCurrentUserDidLeaveCircleNotification))) {
            String circleId = intent.getStringExtra("circleId");
            // A missing extra gives null, which activity.circleId.equals never matches, so the
            // screen stays open.
            if (activity.circleId.equals(circleId)) {
                activity.finish();
            }
        }
    }
}

/*
 * Removes a circle from the circle-selection screen when a broadcast reports that the current user
 * left it. The circle id comes from the intent's "circleId" extra and is passed to the activity.
 */
package app.ui.profile.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.settings.profile.SelectShowCirclesActivity;

public class CircleLeaveReceiver extends BroadcastReceiver {
    public final SelectShowCirclesActivity activity;

    public CircleLeaveReceiver(SelectShowCirclesActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The adapter check skips removal while the activity has no adapter. The action must equal
        // the string resource exactly, so any other broadcast that reaches this receiver is
        // ignored.
        if (action != null && this.activity.adapter != null && action.equals(this.activity.getString(R.string.KCCurrentUserDidLeaveCircleNotification))) {
            this.activity.removeCircle(intent.getStringExtra("circleId"));
        }
    }
}

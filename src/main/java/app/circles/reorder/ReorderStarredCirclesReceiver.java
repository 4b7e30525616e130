/*
 * Keeps the reorder screen in step with user broadcasts. A current-user update reloads the
 * activity's starred circles and hands them to the adapter, and a left-circle broadcast removes
 * that circle by id. Intents without an action, or that arrive before the adapter exists, are
 * ignored.
 */
package app.circles.reorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.circles.starred_circles.ReorderStarredCirclesActivity;

public class ReorderStarredCirclesReceiver extends BroadcastReceiver {

    public final ReorderStarredCirclesActivity activity;

    public ReorderStarredCirclesReceiver(ReorderStarredCirclesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == null || this.activity.adapter == null) {
            return;
        }

        if (intent.getAction().equals(this.activity.getString(R.string.KCCurrentUserDidUpdateNotification))) {
            // The reload must run first so that activity.circles holds the fresh list before it
            // reaches the adapter.
            this.activity.loadStarredCircles();
            this.activity.adapter.setCircles(this.activity.circles);
        } else if (intent.getAction().equals(this.activity.getString(R.string.KCCurrentUserDidLeaveCircleNotification))) {
            this.activity.removeStarredCircle(intent.getStringExtra("circleId"));
        }
    }
}

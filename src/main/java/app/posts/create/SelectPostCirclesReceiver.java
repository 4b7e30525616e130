/*
 * Reacts to circle broadcasts on the circle picker. When a selected circle is updated, it is
 * looked up and deselected if it is no longer valid. While more than one circle is selected, it is
 * also deselected if it has exactly one user or no posts. The picker is then reloaded and an alert
 * shown. Leaving a circle removes it by id.
 */
package app.posts.create;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.helpers.AppUtils;
import app.model2.Circle;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.create_post.SelectPostCirclesActivity;

public class SelectPostCirclesReceiver extends BroadcastReceiver {

    public final SelectPostCirclesActivity activity;

    public SelectPostCirclesReceiver(SelectPostCirclesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action == null) {
            return;
        }

        if (action.equals(context.getString(R.string.KCOneCircleDidUpdateNotification))) {
            final String circleId = intent.getStringExtra("circleId");
            final int count = this.activity.selectedCircleIds.size();

            // An empty selection, or an update to a circle that is not selected, needs no check.
            if (count <= 0 || !this.activity.selectedCircleIds.contains(circleId)) {
                return;
            }

            final Circle circle = AppUtils.findCircleById(circleId, null);

            // Remove the circles that are no longer valid
            if (!AppUtils.isCircleValid(circle) || (count > 1 && (circle.getUserCount() == 1 || circle.getPostCount() == 0)))  {
                activity.selectedCircleIds.remove(circleId);
                activity.selectedCircles.remove(circle);

                // Removing the last circle resets the language and icon filter and hides the
                // selected strip; otherwise the strip is given the remaining circles.
                if (activity.selectedCircles.isEmpty()) {
                    activity.currentLanguage = null;
                    // SelectableCirclesAdapter compares filterText with circle icons, so null lets
                    // any circle that has an icon get the flag set.
                    activity.circlesAdapter.filterText = null;
                    activity.mSelectedCirclesRecyclerView.setVisibility(View.GONE);
                } else {
                    activity.selectedCirclesAdapter.setCircles(activity.selectedCircles);
                }

                activity.updateDoneTitle();

                activity.loadCircles();

                AppUtils.showAlertDialog(activity, R.string._CreatePost_CannotCreatePostInCircleAlertMessageWithResetPrivateNotice);
            }
        } else if (action.equals(this.activity.getString(R.string.KCCurrentUserDidLeaveCircleNotification))) {
            this.activity.removeCircleById(intent.getStringExtra("circleId"));
        }
    }
}

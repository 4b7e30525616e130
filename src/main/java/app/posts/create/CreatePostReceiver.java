/*
 * Keeps the post-creation screen in step with broadcasts. User or friends updates re-resolve
 * included and invited users from their stored ids and refresh the audience summary. A circle
 * update is forwarded with its id to forwardCircleItemClick. Leaving a circle drops at most one
 * selected circle, shows an alert and rebuilds the audience state.
 */
package app.posts.create;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.helpers.AppUtils;
import app.model2.Circle;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.create_post.CreatePostActivity;

public class CreatePostReceiver extends BroadcastReceiver {

    public final CreatePostActivity activity;

    public CreatePostReceiver(CreatePostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (action == null) {
            return;
        }

        if (action.equals(context.getString(R.string.KCCurrentUserDidUpdateNotification)) || action.equals(context.getString(R.string.KCCurrentUserFriendsDidUpdateNotification))) {
            this.activity.restoreIncludedUsers(this.activity.mIncludedUserIds);

            this.activity.restoreInvitedUsers(this.activity.mInvitedUserIds);

            // Update the audience summary
            this.activity.updateAudienceSummary();
        } else if (action.equals(context.getString(R.string.KCOneCircleDidUpdateNotification))) {
            CreatePostActivity.forwardCircleItemClick(this.activity, intent.getStringExtra("circleId"));
        } else if (action.equals(this.activity.getString(R.string.KCCurrentUserDidLeaveCircleNotification))) {
            final String circleId = intent.getStringExtra("circleId");

            // With no circles selected there is nothing to drop, so no alert is shown.
            if (this.activity.mCircles.isEmpty()) {
                return;
            }

            // The loop runs over a copy, so removing from mCircles does not disturb the iteration.
            final List<Circle> snapshot = new ArrayList<>(this.activity.mCircles);
            boolean updated = false;

            for (Circle circle : snapshot) {
                // Only active circles with a different id are skipped. The first inactive circle,
                // or the circle with the left id, is removed and the loop stops. For example, with
                // A active, B inactive and C the left circle, B is removed.
                if (AppUtils.isUserActive(circle) && !circleId.equals(circle.getObjectId())) {
                    continue;
                }

                this.activity.mCircles.remove(circle);
                updated = true;

                break;
            }

            // No circle matched, so no alert is shown and the audience is left as it was.
            if (!updated) {
                return;
            }

            AppUtils.showTwoPartAlert(this.activity, R.string._CreatePost_LeftOneCircleAlertTitle, R.string._CreatePost_LeftOneCircleAlertMessage);

            // An empty selection clears the circles entirely; otherwise the title, checkboxes and
            // summary are redrawn for the remaining circles.
            if (this.activity.mCircles.isEmpty()) {
                this.activity.clearCircles();
            } else {
                this.activity.updateCirclesTitle();
                this.activity.refreshAudienceCheckboxes();
                this.activity.updateAudienceSummary();
            }

            // Included users are cleared in both branches, while invited users are re-resolved
            // from their saved ids.
            this.activity.mIncludedUserIds.clear();

            this.activity.restoreInvitedUsers(this.activity.mInvitedUserIds);
        }
    }
}

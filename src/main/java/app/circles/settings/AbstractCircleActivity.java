/*
 * Closes a circle screen when a broadcast concerns its own circle: either the user left it, or an
 * update finds it active and not private.
 */
package app.circles.settings;

import app.helpers.AppUtils;

import app.circles.list.CircleUpdatesActivity;

public abstract class AbstractCircleActivity extends CircleUpdatesActivity {

    @Override
    public void onCircleUpdated(String circleId) {
        if (AppUtils.isUserActive(this.circle) && this.circleId.equals(circleId) && !this.circle.isPrivate()) {
            finish();
        }
    }

    @Override
    public void onCircleLeft(String circleId) {
        if (this.circleId.equals(circleId)) {
            finish();
        }
    }
}

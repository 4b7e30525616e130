package app.circles.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.data.realm.CachedCircle;
import app.helpers.AppUtils;
import app.model2.Circle;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragment;

/**
 * Routes circle notifications to the tab fragment. Actions are matched against string resources,
 * so senders must use the same resource values.
 */
public class CirclesBroadcastReceiver extends BroadcastReceiver {
    public final CirclesTabFragment fragment;

    public CirclesBroadcastReceiver(CirclesTabFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents without an action are ignored.
        if (action != null) {
            if (action.equals(context.getString(R.string.KCJoinedCirclesDidFetchNotification))) {
                ArrayList<String> receivedCircleIds = intent.getStringArrayListExtra("circleIds");
                // Broadcasts arriving before the adapter exists are dropped, not queued.
                if (fragment.circlesAdapter != null) {
                    fragment.joinedCircles = CachedCircle.getCircles(receivedCircleIds);
                    AppUtils.prepareCircles(fragment.joinedCircles, true);
                    fragment.updateSearchResults();
                    fragment.onJoinedCirclesUpdated();
                }
            } else if (action.equals(context.getString(R.string.KCNewCircleDidCreateOnCurrentDeviceNotification))) {
                CirclesTabFragment.onCircleCreatedNotification(fragment, intent.getStringExtra("circleId"));
            } else if (action.equals(context.getString(R.string.KCNewCircleDidCreateNotification))) {
                CirclesTabFragment.onCircleAddedNotification(fragment, intent.getStringExtra("circleId"));
            } else if (action.equals(context.getString(R.string.KCOneCircleDidUpdateNotification))) {
                CirclesTabFragment.onCircleUpdatedNotification(fragment, intent.getStringExtra("circleId"));
            } else if (action.equals(context.getString(R.string.KCCurrentUserDidLeaveCircleNotification))) {
                String leftCircleId = intent.getStringExtra("circleId");
                // With an empty list there is nothing to remove, so no refresh runs.
                if (fragment.circlesAdapter != null && !fragment.joinedCircles.isEmpty()) {
                    // Keep every valid circle except the one that was left.
                    List<Circle> remainingCircles = new ArrayList<>();
                    for (Circle circle : fragment.joinedCircles) {
                        // equals is called on each circle's own id. A missing circleId extra
                        // removes no circle, though inactive ones are still dropped.
                        if (AppUtils.isUserActive(circle) && !circle.getObjectId().equals(leftCircleId)) {
                            remainingCircles.add(circle);
                        }
                    }
                    fragment.joinedCircles = remainingCircles;
                    fragment.updateSearchResults();
                    fragment.onJoinedCirclesUpdated();
                }
            } else if (action.equals(context.getString(R.string.KCCircleOwnersDidFetchNotification))) {
                if (fragment.circlesAdapter != null && !fragment.joinedCircles.isEmpty()) {
                    fragment.updateSearchResults();
                }
            } else if (action.equals(context.getString(R.string.KCNumberOfUnreadJoinCircleRequestsDidUpdateNotification))) {
                if (fragment.circlesAdapter != null && !fragment.joinedCircles.isEmpty()) {
                    // Re-prepares the existing list with false, unlike the true used after a full
                    // fetch, then refreshes.
                    AppUtils.prepareCircles(fragment.joinedCircles, false);
                    fragment.updateSearchResults();
                }
            }
        }
    }
}

/*
 * Receiver tied to a CirclesTabFragment that reacts to circle notifications by matching the intent
 * action against action strings loaded from resources. Fetch, leave and unread-request events
 * rebuild or re-prepare fragment.circles and then refresh the search results. Create and update
 * events pass a circleId on to the fragment. Several branches do nothing while the fragment's
 * adapter is null.
 */
package app.circles.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.helpers.AppUtils;
import app.model2.Circle;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragment;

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
                if (fragment.adapter != null) {
                    // Replaces the whole list with the circles looked up by the received ids.
                    // prepareCircles runs with true here but with false in the unread-count
                    // branch.
                    fragment.circles = app.data.realm.Circle.getCirclesByIds(receivedCircleIds);
                    AppUtils.prepareCircles(fragment.circles, true);
                    // Search results are refreshed before the starred circles, the same order used
                    // in the leave branch.
                    fragment.updateSearchResults();
                    fragment.refreshStarredCircles();
                }
            } else if (action.equals(context.getString(R.string.KCNewCircleDidCreateOnCurrentDeviceNotification))) {
                fragment.showCircleCreatedDialog(intent.getStringExtra("circleId"));
            } else if (action.equals(context.getString(R.string.KCNewCircleDidCreateNotification))) {
                fragment.addCircle(intent.getStringExtra("circleId"));
            } else if (action.equals(context.getString(R.string.KCOneCircleDidUpdateNotification))) {
                fragment.updateCircle(intent.getStringExtra("circleId"));
            } else if (action.equals(context.getString(R.string.KCCurrentUserDidLeaveCircleNotification))) {
                String leftCircleId = intent.getStringExtra("circleId");
                // An empty list has nothing to remove, so filtering is skipped.
                if (fragment.adapter != null && !fragment.circles.isEmpty()) {
                    // Keep every valid circle except the one that was left.
                    List<Circle> remainingCircles = new ArrayList<>();
                    for (Circle circle : fragment.circles) {
                        // Circles for which isUserActive is false are dropped too, so the list can
                        // shrink by more than one. Example: with A, B and C, where B is left and C
                        // is inactive, only A remains.
                        if (AppUtils.isUserActive(circle) && !circle.getObjectId().equals(leftCircleId)) {
                            remainingCircles.add(circle);
                        }
                    }
                    // A new list is assigned instead of removing in place, so the loop above never
                    // changes the list it iterates over.
                    fragment.circles = remainingCircles;
                    fragment.updateSearchResults();
                    fragment.refreshStarredCircles();
                }
            } else if (action.equals(context.getString(R.string.KCCircleOwnersDidFetchNotification))) {
                // Only the search results are refreshed here; the list itself is kept.
                if (fragment.adapter != null && !fragment.circles.isEmpty()) {
                    fragment.updateSearchResults();
                }
            } else if (action.equals(context.getString(R.string.KCNumberOfUnreadJoinCircleRequestsDidUpdateNotification))) {
                if (fragment.adapter != null && !fragment.circles.isEmpty()) {
                    // Circles are re-prepared in place with false before refiltering.
                    AppUtils.prepareCircles(fragment.circles, false);
                    fragment.updateSearchResults();
                }
            }
        }
    }
}

/*
 * Refreshes the circle search screen on broadcasts. A one-circle update redraws the list only when
 * that circle, looked up by id, is active and appears in the searched or suggested list. A
 * suggested-circles update reloads the suggestions for the current user from the cache and passes
 * both lists to the adapter. Broadcasts that arrive before the adapter exists are dropped.
 */
package app.circles.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.helpers.AppUtils;
import app.model2.Circle;
import app.chat.invite.AppUser;
import app.parse.cache.SuggestedCirclesCache;

import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.circles.search.SearchCirclesActivity;

public class SearchCirclesReceiver extends BroadcastReceiver {

    public final SearchCirclesActivity activity;

    public SearchCirclesReceiver(SearchCirclesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == null) {
            return;
        }

        if (intent.getAction().equals(activity.getString(R.string.KCOneCircleDidUpdateNotification))) {
            final String circleId = intent.getStringExtra("circleId");

            if (activity.adapter != null && !TextUtils.isEmpty(circleId)) {
                final Circle circle = AppUtils.findCircleById(circleId, null);

                // Only refresh when the updated circle is currently shown
                if (AppUtils.isUserActive(circle) && (activity.searchedCircles.contains(circle) || activity.suggestedCircles.contains(circle))) {
                    // refreshData redraws the existing lists rather than replacing them.
                    activity.adapter.refreshData();
                }
            }
        } else if (intent.getAction().equals(activity.getString(R.string.KCSuggestedCirclesDidUpdateNotification))) {
            if (activity.adapter != null) {
                // The raw List cast accepts whatever the cache stores for the current user id,
                // with no element check.
                activity.suggestedCircles = (List) SuggestedCirclesCache.getInstance().get(AppUser.getCurrentUserId());
                activity.adapter.setCircles(activity.searchedCircles, activity.suggestedCircles);
            }
        }
    }
}

/*
 * Reacts to app broadcasts for the circle members screen by reading and changing state on the
 * CircleMembersActivity it holds. A circle update rebuilds the activity's member lists, leaving a
 * circle is handed to handleCircleLeft, and a change to friends or to sent friend requests
 * refreshes the adapter.
 */
package app.circles.members.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.helpers.AppUtils;

import java.util.Collections;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.circles.members.CircleMembersActivity;

public class CircleMembersReceiver extends BroadcastReceiver {

    public final CircleMembersActivity activity;

    public CircleMembersReceiver(CircleMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        // Action names come from string resources, so each comparison reads a string from the
        // activity. A circle update is applied only when the adapter exists and the broadcast's
        // circleId matches this screen's circleId.
        if (action.equals(activity.getString(R.string.KCOneCircleDidUpdateNotification))) {
            String circleId = intent.getStringExtra("circleId");
            if (activity.membersAdapter != null && activity.circleId.equals(circleId)) {
                // members is reassigned before buildAllMembers reads it, and refreshMemberList
                // runs last so that it sees both updated lists.
                activity.members = activity.circle.getMembers();
                activity.allMembers = AppUtils.buildAllMembers(activity.members, Collections.singletonList(activity.circle), true);
                activity.refreshMemberList();
            }
        } else if (action.equals(activity.getString(R.string.KCCurrentUserDidLeaveCircleNotification))) {
            String circleId = intent.getStringExtra("circleId");
            AppUtils.handleCircleLeft(activity, activity.circle, circleId);
        } else if (action.equals(activity.getString(R.string.KCCurrentUserFriendsDidUpdateNotification))
                || action.equals(activity.getString(R.string.KCLocalSentFriendRequestsListDidUpdateNotification))) {
            if (activity.membersAdapter != null) {
                activity.membersAdapter.refreshData();
            }
        }
    }

}

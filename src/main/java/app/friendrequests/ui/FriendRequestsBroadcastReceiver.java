/*
 * Listens for broadcasts and routes each recognised action to FriendRequestsActivity, matching
 * action strings against string resources. A new-request notification triggers a refresh, and a
 * fetched-request notification triggers a reload from local data. Update-job start and finish
 * notifications for the "read" and "accepted" properties redraw the list, so rows pick up the
 * registry state the adapter reads.
 */
package app.friendrequests.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.data.realm.ContactRequest;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.users.friend_requests.FriendRequestsActivity;

/**
 * Broadcast receiver class for {@link FriendRequestsActivity}.
 */
public class FriendRequestsBroadcastReceiver extends BroadcastReceiver {
    public final FriendRequestsActivity activity;
    
    public FriendRequestsBroadcastReceiver(FriendRequestsActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents without an action are ignored.
        if (action != null) {
            if (action.equals(activity.getString(R.string.KCDidReceiveFriendRequestNotification))) {
                FriendRequestsActivity.refresh(activity);
            } else if (action.equals(activity.getString(R.string.KCDidReceiveAndFetchFriendRequestNotification))) {
                FriendRequestsActivity.reloadFromLocal(activity);
            } else if (action.equals(activity.getString(R.string.KCServerModelUpdateJobWillBeginNotification))) {
                // Job notifications that arrive before the activity has built its adapter are
                // dropped.
                if (activity.friendRequestsAdapter != null) {
                    String propertyName = intent.getStringExtra("serverModelUpdateJobPropertyName");
                    if (!TextUtils.isEmpty(propertyName)) {
                        // A starting read job redraws every row, while a starting accept job
                        // redraws only the matching row.
                        if (propertyName.equals("read")) {
                            activity.friendRequestsAdapter.refreshData();
                        } else if (propertyName.equals("accepted")) {
                            // The job id is compared with each request's object id, and the loop
                            // stops at the first match. A null or unmatched id redraws nothing,
                            // and index is the position in activity.friendRequests.
                            String jobId = intent.getStringExtra("serverModelUpdateJobId");
                            int index = 0;
                            for (ContactRequest friendRequest : activity.friendRequests) {
                                if (friendRequest.getObjectId().equals(jobId)) {
                                    activity.friendRequestsAdapter.notifyItemChanged(index);
                                    break;
                                }
                                index++;
                            }
                        }
                    }
                }
            } else if (action.equals(activity.getString(R.string.KCServerModelUpdateJobDidFinishNotification))) {
                if (activity.friendRequestsAdapter != null) {
                    String propertyName = intent.getStringExtra("serverModelUpdateJobPropertyName");
                    // Jobs for any other property finish without a redraw.
                    if (!TextUtils.isEmpty(propertyName) && (propertyName.equals("read") || propertyName.equals("accepted"))) {
                        activity.friendRequestsAdapter.refreshData();
                    }
                }
            }
        }
    }
}

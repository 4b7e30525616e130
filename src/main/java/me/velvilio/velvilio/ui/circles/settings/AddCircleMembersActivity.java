/*
 * Shows a user picker for adding people to an existing circle, with current members preselected
 * and locked and, for circles whose type is not 0, any of the current user's contacts on the
 * circle's blocked list locked too. onCreate sets the inherited picker fields before the first
 * refresh of the selected-users view, and getSelectedUserIds later strips the preselected members
 * so only newcomers are returned. A local broadcast receiver is registered in onCreate and
 * unregistered in onDestroy, and finishIfCircleLeft closes the screen when its circle is inactive
 * or matches a given id.
 */
package me.velvilio.velvilio.ui.circles.settings;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.circles.settings.CircleLeftReceiver;
import app.data.realm.CachedUser;
import app.helpers.AppUtils;

import java.util.ArrayList;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.users.common.SelectUsersAbstractActivity;

public class AddCircleMembersActivity extends SelectUsersAbstractActivity {

    public BroadcastReceiver leaveReceiver;

    // Returns the list of user ids to add.
    @Override
    public ArrayList<String> getSelectedUserIds() {
        // Existing members sit in selectedUserIds from the start, so they are filtered out here;
        // with selected [A, B, C] and tags [A, B, me] the result is [C].
        ArrayList<String> userIds = new ArrayList<String>();

        for (String userId : selectedUserIds) {
            if (!circle.getTags().contains(userId)) {
                userIds.add(userId);
            }
        }

        return userIds;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleRes(R.string._CircleSettings_AddMembers);

        this.title = getString(R.string._Add);

        // Make sure the current user is a member of the circle.
        if (!AppUtils.isCurrentUserMember(circle)) {
            finish();
            return;
        }

        // Custom setup for the user search view.
        searchView.setQueryHint(getString(R.string._Users_SearchFriends));

        // Only single users can be added.
        this.includeCircles = false;

        CachedUser currentUser = CachedUser.getCurrentUser();

        // Existing members start selected and cannot be changed.
        this.selectedUserIds = circle.getTags();
        // The current user is dropped from the preselection, while excludedUserIds below still
        // takes every tag, the current user included.
        this.selectedUserIds.remove(currentUser.getObjectId());

        this.excludedUserIds.addAll(circle.getTags());

        if (((app.data.realm.Circle) circle).getCircleType() != 0) {
            // Friends in the circle's restricted list cannot be selected either.
            for (String friendId : currentUser.getContactIds()) {
                if (circle.getBlockedUsers().contains(friendId) && !this.excludedUserIds.contains(friendId)) {
                    this.excludedUserIds.add(friendId);
                }
            }
        }

        // With tags [A, B, me] and a maximum of 10 members, selectedUserIds is [A, B], so
        // maxSelectable is 9 and minSelectable is 3, one above the preselected count.
        this.maxSelectable = ((app.data.realm.Circle) circle).getMaxMemberCount() - 1;
        this.minSelectable = selectedUserIds.size() + 1;

        // Disable pull-to-refresh.
        this.refreshEnabled = false;

        // Initialize the user adapter.
        this.userAdapter.selectMode = includeCircles;
        // The adapter holds the same list object as excludedUserIds, not a separate list.
        this.userAdapter.disabledIds = this.excludedUserIds;

        refreshSelectedUsersView();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(this.getString(R.string.KCCurrentUserDidLeaveCircleNotification));

        if (leaveReceiver == null) {
            leaveReceiver = new CircleLeftReceiver(this);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(leaveReceiver, intentFilter);
    }

    /**
     * Finishes the given screen when AppUtils reports its circle as no longer active, or when
     * circleId names that same circle.
     */
    public static void finishIfCircleLeft(AddCircleMembersActivity instance, String circleId) {
        if (!AppUtils.isUserActive(instance.circle) || instance.circle.getObjectId().equals(circleId)) {
            instance.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(leaveReceiver);
    }

    @Override
    public void fetchUsers() {
        // Users that can be invited to the circle.
        this.userIds = AppUtils.getInvitableUserIds(this.circle);
    }

    @Override
    public void onRefreshRequested() {
        // Refreshing is disabled.
    }

}

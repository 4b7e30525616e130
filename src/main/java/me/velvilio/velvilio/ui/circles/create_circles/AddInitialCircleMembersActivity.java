/*
 * Sets up the shared user picker to choose several friends for a circle being created. onCreate
 * sets the labels, allows any number of picks from zero up to one less than the default circle
 * capacity, and reloads the list. loadSelectedUsers supplies the current user's friends as the
 * candidates.
 */
package me.velvilio.velvilio.ui.circles.create_circles;

import android.os.Bundle;

import java.util.ArrayList;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.data.user.CurrentUser;
import me.velvilio.velvilio.ui.users.common.SelectUsersAbstractActivity;

public class AddInitialCircleMembersActivity extends SelectUsersAbstractActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string._CircleSettings_AddMembers);

        actionButtonTitle = getString(R.string._Add);

        searchView.setQueryHint(getString(R.string._Users_SearchFriends));

        singleSelectionMode = false;
        selectedUserIds = new ArrayList<>();

        minSelectionCount = 0;
        // the creator already takes one place in the circle
        maxSelectionCount = getResources().getInteger(R.integer.KCDefaultCircleCapacity) - 1;
        hasChanges = false;
        usersAdapter.singleSelectionMode = singleSelectionMode;

        reloadUsers();
    }

    @Override
    protected final void loadSelectedUsers() {
        users = CurrentUser.getFriends();
    }

    @Override
    protected final ArrayList<String> getSelectedUserIds() {
        // Relies on the ArrayList that onCreate assigned.
        return (ArrayList<String>) selectedUserIds;
    }
}

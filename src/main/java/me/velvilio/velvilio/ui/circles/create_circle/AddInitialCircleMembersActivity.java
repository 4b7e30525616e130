/*
 * Lets the user pick which contacts to add to a circle being created, with no refresh and no
 * circle entries in the list. It caps the number of picks and returns the picked ids to the
 * activity that started it.
 */
package me.velvilio.velvilio.ui.circles.create_circle;

import android.os.Bundle;

import app.data.realm.CachedUser;

import java.util.ArrayList;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.users.common.SelectUsersAbstractActivity;

public class AddInitialCircleMembersActivity extends SelectUsersAbstractActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleRes(R.string._CircleSettings_AddMembers);

        title = getString(R.string._Add);

        searchView.setQueryHint(getString(R.string._Users_SearchFriends));

        includeCircles = false;

        selectedUserIds = new ArrayList<>();

        minSelectable = 0;
        // The cap is one below the default circle capacity, leaving room for the creator, whom
        // createCircle adds to the member list itself; a capacity of 10 allows 9 picks.
        maxSelectable = getResources().getInteger(R.integer.KCDefaultCircleCapacity) - 1;

        refreshEnabled = false;

        userAdapter.selectMode = includeCircles;

        refreshSelectedUsersView();
    }

    @Override
    public void onRefreshRequested() {

    }

    @Override
    public void fetchUsers() {
        // The candidate list is the cached current user's contact ids, read fresh on each fetch.
        userIds = CachedUser.getCurrentUser().getContactIds();
    }

    @Override
    public ArrayList<String> getSelectedUserIds() {
        return (ArrayList<String>) selectedUserIds;
    }
}

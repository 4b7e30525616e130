/*
 * Configures the shared user picker to choose exactly one contact to message. It lists the current
 * user's contact ids, turns off circles and refreshing, and returns the chosen id list.
 */
package me.velvilio.velvilio.ui.chatroom;

import android.os.Bundle;

import app.data.realm.CachedUser;

import java.util.ArrayList;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.users.common.SelectUsersAbstractActivity;

public class SelectUserToMessageActivity extends SelectUsersAbstractActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleRes(R.string._TopRightMenu_SelectFriendsToMessage);

        title = getString(R.string._OK);

        searchView.setQueryHint(getString(R.string._Users_SearchFriends));

        includeCircles = false;
        minSelectable = 1;
        maxSelectable = 1;
        refreshEnabled = false;
        // This sets the adapter's select mode to false, the value just given to includeCircles.
        userAdapter.selectMode = includeCircles;

        // The selected-users view is refreshed only after the limits and flags above have been
        // set.
        refreshSelectedUsersView();
    }

    @Override
    public void fetchUsers() {
        userIds = CachedUser.getCurrentUser().getContactIds();
    }

    @Override
    public void onRefreshRequested() { }

    @Override
    public ArrayList<String> getSelectedUserIds()
    {
        // The raw cast needs selectedUserIds to be an ArrayList at runtime. Any other list type
        // throws ClassCastException.
        return (ArrayList) selectedUserIds;
    }
}

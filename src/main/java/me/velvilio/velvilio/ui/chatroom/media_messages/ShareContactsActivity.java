/*
 * Configures the inherited user-selection screen to pick exactly one contact, with circles and
 * refresh turned off. The settings are applied after super.onCreate, and then
 * refreshSelectedUsersView redraws with them. fetchUsers fills userIds from the cached current
 * user's contact ids, and getSelectedUserIds returns the selection as an ArrayList.
 */
package me.velvilio.velvilio.ui.chatroom.media_messages;

import android.os.Bundle;

import app.data.realm.CachedUser;

import java.util.ArrayList;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.users.common.SelectUsersAbstractActivity;

public class ShareContactsActivity extends SelectUsersAbstractActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleRes(R.string._ChatRoom_ShareContacts);
        title = getString(R.string._ChatRoom_ShareContactsButton);
        searchView.setQueryHint(getString(R.string._Users_SearchFriends));

        includeCircles = false;
        // Minimum and maximum of 1 mean the selection is valid only with exactly one contact
        // chosen.
        minSelectable = 1;
        maxSelectable = 1;
        refreshEnabled = false;
        // selectMode copies includeCircles, so this line must stay after includeCircles is set to
        // false.
        userAdapter.selectMode = this.includeCircles;

        // Refresh the view of the selected items
        refreshSelectedUsersView();
    }

    @Override
    public void fetchUsers() {
        userIds = CachedUser.getCurrentUser().getContactIds();
    }

    @Override
    public void onRefreshRequested() {

    }

    @Override
    public ArrayList<String> getSelectedUserIds() {
        return (ArrayList<String>) this.selectedUserIds;
    }
}

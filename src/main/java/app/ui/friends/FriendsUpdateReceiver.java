/*
 * Handles two broadcasts for the friends tab: a friends-list change rebuilds the fragment's
 * contact items and list, and an unread-requests change updates only the adapter's badge row.
 */
package app.ui.friends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.data.realm.CachedUser;
import app.helpers.AppUtils;

import java.util.List;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.users.main_tab.FriendsTabFragment;

public class FriendsUpdateReceiver extends BroadcastReceiver {

    public final FriendsTabFragment fragment;

    public FriendsUpdateReceiver(FriendsTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            if (action.equals(context.getString(R.string.KCCurrentUserFriendsDidUpdateNotification))) {
                // Skipped until the adapter exists; the current user is appended to the loaded
                // contacts before the items are built.
                if (fragment.adapter != null) {
                    fragment.friends = CachedUser.loadContacts();
                    fragment.friends.add(CachedUser.getCurrentUser());
                    fragment.friendItems = AppUtils.buildContactItems(fragment.friends, (List) null, true);
                    fragment.updateList();
                }

            } else if (action.equals(context.getString(R.string.KCNumberOfUnreadFriendRequestsDidUpdateNotification))) {
                FriendsAdapter adapter = fragment.adapter;
                if (adapter != null) {
                    adapter.unreadRequests = VelvilioApp.instance.getUnreadFriendRequests();
                    // Position 0 is the friend-requests row that FriendsAdapter.bindItem draws
                    // from unreadRequests.
                    adapter.notifyItemChanged(0);
                }

            }
        }
    }
}

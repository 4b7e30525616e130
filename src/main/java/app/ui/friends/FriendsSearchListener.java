/*
 * Passes search box input to the friends tab: each text change rebuilds its filter and list, and a
 * submit only hides the keyboard.
 */
package app.ui.friends;

import android.widget.SearchView;

import app.helpers.AppUtils;

import me.velvilio.velvilio.ui.users.main_tab.FriendsTabFragment;

public class FriendsSearchListener implements SearchView.OnQueryTextListener {

    public final FriendsTabFragment fragment;

    public FriendsSearchListener(FriendsTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        fragment.searchView.hideKeyboard();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Reads the query from the search view rather than newText, normalized as a hashtag and
        // then trimmed.
        fragment.searchQuery = AppUtils.normalizeHashtag(fragment.searchView.getQuery().toString()).trim();
        fragment.updateList();
        return true;
    }
}

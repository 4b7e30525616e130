/*
 * Connects the user-selection search box to its activity. Each text change stores a normalized
 * query on the activity and asks it to refresh the visible users. Submitting only hides the
 * keyboard. Both callbacks return true, so the search view does not run its default handling.
 */
package app.ui.users.list;

import android.widget.SearchView;

import app.helpers.AppUtils;

import me.velvilio.velvilio.ui.users.common.SelectUsersAbstractActivity;

public class SelectUsersSearchListener implements SearchView.OnQueryTextListener {
    public final SelectUsersAbstractActivity activity;

    public SelectUsersSearchListener(SelectUsersAbstractActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.SearchView.OnQueryTextListener
    public boolean onQueryTextSubmit(String query) {
        this.activity.searchView.hideKeyboard();
        return true;
    }

    @Override // android.widget.SearchView.OnQueryTextListener
    public boolean onQueryTextChange(String newText) {
        // The query is read back from the search view rather than from newText, passed through
        // normalizeHashtag, then trimmed.
        this.activity.searchQuery = AppUtils.normalizeHashtag(this.activity.searchView.getQuery().toString()).trim();
        this.activity.refreshVisibleUsers();
        return true;
    }
}

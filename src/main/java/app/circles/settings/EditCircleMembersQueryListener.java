/*
 * Filters the member list as the user types. Each change reads the search view's text, normalizes
 * it as a hashtag, trims it, stores it on the activity and asks the activity to rebuild the list.
 * Submitting only hides the keyboard.
 */
package app.circles.settings;

import android.widget.SearchView;

import app.helpers.AppUtils;

import me.velvilio.velvilio.ui.circles.settings.EditCircleMembersActivity;

public class EditCircleMembersQueryListener implements SearchView.OnQueryTextListener {

    public final EditCircleMembersActivity activity;

    public EditCircleMembersQueryListener(EditCircleMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        this.activity.searchView.hideKeyboard();

        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // The text is read from the search view, not from the query argument, so surrounding
        // whitespace never reaches the filter.
        this.activity.searchQuery = AppUtils.normalizeHashtag(this.activity.searchView.getQuery().toString()).trim();

        this.activity.updateMemberList();

        return true;
    }
}

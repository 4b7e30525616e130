/*
 * Search box listener for the circles tab: each edit is normalized into fragment.searchQuery and
 * the list is refiltered, while submit only drops focus.
 */
package app.circles.tab;

import android.widget.SearchView;

import app.helpers.AppUtils;

import me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragment;

public class CirclesSearchQueryListener implements SearchView.OnQueryTextListener {
    public final CirclesTabFragment fragment;

    public CirclesSearchQueryListener(CirclesTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Reads the view's current query instead of newText; normalizeHashtag runs before trim.
        fragment.searchQuery = AppUtils.normalizeHashtag(fragment.searchView.getQuery().toString()).trim();
        fragment.updateSearchResults();
        // Returning true marks the change as handled.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // No filtering is needed on submit, because every edit has already refiltered the list.
        fragment.searchView.clearFocus();
        return true;
    }
}

/*
 * Passes search input from the members screen's SearchView to the activity: each text change
 * stores a normalized, trimmed query and refreshes the member list, and a submit only hides the
 * keyboard.
 */
package app.circles.members.controllers;

import android.widget.SearchView;

import app.helpers.AppUtils;

import me.velvilio.velvilio.ui.circles.members.CircleMembersActivity;

public class CircleMembersSearchListener implements SearchView.OnQueryTextListener {

    public final CircleMembersActivity activity;

    public CircleMembersSearchListener(CircleMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        activity.searchView.hideKeyboard();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // The query is read back from the SearchView itself rather than from the callback
        // argument.
        activity.searchQuery = AppUtils.normalizeHashtag(activity.searchView.getQuery().toString()).trim();
        activity.refreshMemberList();
        return true;
    }

}

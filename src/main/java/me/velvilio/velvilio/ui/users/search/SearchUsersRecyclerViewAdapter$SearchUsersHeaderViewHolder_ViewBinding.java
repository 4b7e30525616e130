package me.velvilio.velvilio.ui.users.search;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.KCSearchView;

/**
 * Fills the three views of the search header, and the ids must exist in the inflated header
 * layout.
 */
public class SearchUsersRecyclerViewAdapter$SearchUsersHeaderViewHolder_ViewBinding implements Unbinder {
  public SearchUsersRecyclerViewAdapter$SearchUsersHeaderViewHolder_ViewBinding(SearchUsersRecyclerViewAdapter.SearchUsersHeaderViewHolder target, View source) {
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'mSearchView'", KCSearchView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.searchProgressBar, "field 'mProgressBar'", ProgressBar.class);
    // Taken as a plain View with no class check, since bind only toggles its visibility.
    target.mBlockingView = Utils.findRequiredView(source, R.id.searchBlockingView, "field 'mBlockingView'");
  }
}

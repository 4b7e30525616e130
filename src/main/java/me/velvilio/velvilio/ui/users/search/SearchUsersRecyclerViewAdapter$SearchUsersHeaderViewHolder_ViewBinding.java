/*
 * Binds the search header row's three views to its holder's fields, and clears them on unbind,
 * which may run only once.
 */
package me.velvilio.velvilio.ui.users.search;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.KCSearchView;

public class SearchUsersRecyclerViewAdapter$SearchUsersHeaderViewHolder_ViewBinding implements Unbinder {
  private SearchUsersRecyclerViewAdapter.SearchUsersHeaderViewHolder target;

  public SearchUsersRecyclerViewAdapter$SearchUsersHeaderViewHolder_ViewBinding(SearchUsersRecyclerViewAdapter.SearchUsersHeaderViewHolder target, View source) {
    this.target = target;

    // Each required lookup throws if the layout lacks the id, or, for the typed lookups, if the
    // view is of another class. The blocking view is kept as a plain View.
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'mSearchView'", KCSearchView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.searchProgressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mBlockingView = Utils.findRequiredView(source, R.id.searchBlockingView, "field 'mBlockingView'");
  }

  @Override
  public void unbind() {
    SearchUsersRecyclerViewAdapter.SearchUsersHeaderViewHolder target = this.target;
    // A repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchView = null;
    target.mProgressBar = null;
    target.mBlockingView = null;
  }
}

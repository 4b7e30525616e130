/*
 * Feeds the add-friends list and puts one search-box row at its head, whose look follows the
 * activity's search state. The header and footer hooks both build and bind the same holder type,
 * so each refresh re-reads isSearching and getQuery from the activity.
 */
package me.velvilio.velvilio.ui.users.search;

import android.view.LayoutInflater;

import android.app.SearchManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.realm.migration.ViewUtils;
import app.news.list.PositionCallback;
import app.ui.settings.SettingsAdapter;


import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.KCSearchView;

public class SearchUsersRecyclerViewAdapter extends SettingsAdapter {
  public final SearchUsersActivity activity;

  /**
   * Holds the search box, a spinner and a view that is shown only while searching.
   */
  public static class SearchUsersHeaderViewHolder extends RecyclerView.ViewHolder {
    public View mBlockingView;

    public ProgressBar mProgressBar;

    public KCSearchView mSearchView;

    public SearchUsersHeaderViewHolder(View itemView, SearchUsersActivity activity) {
      super(itemView);
      ButterKnife.bind(this, itemView);

      // Points the search box at this activity's searchable configuration, so submitting a query
      // sends an ACTION_SEARCH intent back to it. When no SearchManager is available, the box is
      // left unconfigured.
      SearchManager searchManager = (SearchManager) itemView.getContext().getSystemService(Context.SEARCH_SERVICE);
      if (searchManager != null) {
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
      }
    }

    public void bind(SearchUsersActivity activity) {
      // Focus is dropped while a search runs; the box is also disabled and dimmed below.
      if (activity.isSearching()) {
        mSearchView.clearFocus();
      }

      mProgressBar.setVisibility(activity.isSearching() ? View.VISIBLE : View.GONE);
      mBlockingView.setVisibility(activity.isSearching() ? View.VISIBLE : View.GONE);
      ViewUtils.setEnabledWithAlpha(mSearchView, !activity.isSearching());

      // Restores the last accepted query on rebind. Passing false for submit only sets the text
      // and does not send a new search.
      if (activity.getQuery() != null) {
        mSearchView.setQuery(activity.getQuery(), false);
      }
    }
  }

  // Adapter override

  public SearchUsersRecyclerViewAdapter(SearchUsersActivity activity, PositionCallback callback) {
    super(callback, true, false);
    this.activity = activity;
  }

  @Override
  public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
    // The search box heads the list; it is made and bound by the footer methods.
    return createFooterHolder(parent);
  }

  @Override
  public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_header_search_users, parent, false);

    // The activity is passed so the holder can read its component name for the searchable info.
    return new SearchUsersHeaderViewHolder(view, activity);
  }

  @Override
  public void bindHeader(RecyclerView.ViewHolder headerViewHolder) {
    bindFooter(headerViewHolder);
  }

  @Override
  public void bindFooter(RecyclerView.ViewHolder footerHolder) {
    ((SearchUsersHeaderViewHolder)footerHolder).bind(activity);
  }
}

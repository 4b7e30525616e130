package me.velvilio.velvilio.ui.circles.search;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.KCSearchView;

/**
 * Assigns the header holder's fields from its item view; any missing or mistyped view throws
 * during binding.
 */
public class SearchCirclesRecyclerViewAdapter$SearchCirclesHeaderViewHolder_ViewBinding implements Unbinder {
    public SearchCirclesRecyclerViewAdapter$SearchCirclesHeaderViewHolder_ViewBinding(SearchCirclesRecyclerViewAdapter.SearchCirclesHeaderViewHolder target, View source) {
        target.mSearchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'mSearchView'", KCSearchView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.searchProgressBar, "field 'mProgressBar'", ProgressBar.class);
        target.mBlockingView = Utils.findRequiredView(source, R.id.searchBlockingView, "field 'mBlockingView'");
    }
}

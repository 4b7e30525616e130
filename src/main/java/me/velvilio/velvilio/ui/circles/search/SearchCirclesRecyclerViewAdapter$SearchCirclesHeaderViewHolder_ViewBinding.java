/*
 * Connects the search header holder's search view, progress bar and blocking view to their layout
 * views by id inside the inflated header. unbind clears them again and refuses a second call.
 */
package me.velvilio.velvilio.ui.circles.search;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.KCSearchView;

public class SearchCirclesRecyclerViewAdapter$SearchCirclesHeaderViewHolder_ViewBinding implements Unbinder {
    private SearchCirclesRecyclerViewAdapter.SearchCirclesHeaderViewHolder target;

    public SearchCirclesRecyclerViewAdapter$SearchCirclesHeaderViewHolder_ViewBinding(SearchCirclesRecyclerViewAdapter.SearchCirclesHeaderViewHolder target, View source) {
        this.target = target;

        target.mSearchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'mSearchView'", KCSearchView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.searchProgressBar, "field 'mProgressBar'", ProgressBar.class);
        // Looked up as a plain View, with no type check, because only its visibility is changed.
        target.mBlockingView = Utils.findRequiredView(source, R.id.searchBlockingView, "field 'mBlockingView'");
    }

    @Override
    public void unbind() {
        SearchCirclesRecyclerViewAdapter.SearchCirclesHeaderViewHolder target = this.target;
        // Clearing target first makes any later unbind call fail here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSearchView = null;
        target.mProgressBar = null;
        target.mBlockingView = null;
    }
}

/*
 * Connects SearchCirclesActivity's wrapper frame, recycler view and placeholder to their layout
 * views by id. unbind clears them again, and it can run only once.
 */
package me.velvilio.velvilio.ui.circles.search;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;

public class SearchCirclesActivity_ViewBinding implements Unbinder {
    private SearchCirclesActivity target;

    public SearchCirclesActivity_ViewBinding(SearchCirclesActivity target) {
        // Looks the views up from the window's decor view, so the activity's content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    public SearchCirclesActivity_ViewBinding(SearchCirclesActivity target, View source) {
        this.target = target;

        target.mWrapperFrameLayout = Utils.findRequiredViewAsType(source, R.id.innerWrapperFrameLayout, "field 'mWrapperFrameLayout'", FrameLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mNoDataView = Utils.findRequiredViewAsType(source, R.id.noDataView, "field 'mNoDataView'", PlaceholderView.class);
    }

    @Override
    public void unbind() {
        SearchCirclesActivity target = this.target;
        // A second unbind is rejected because the target reference was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWrapperFrameLayout = null;
        target.mRecyclerView = null;
        target.mNoDataView = null;
    }
}

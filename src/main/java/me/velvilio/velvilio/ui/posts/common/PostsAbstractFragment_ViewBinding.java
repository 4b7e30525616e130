/*
 * Binds the posts fragment's list, pull-to-refresh, empty-state placeholder and wrapper views by
 * id, and clears them again on unbind. Unlike the holder bindings, it keeps the target so its
 * fields can be nulled.
 */
package me.velvilio.velvilio.ui.posts.common;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;

public class PostsAbstractFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and reset to null on the first unbind; null here marks the bindings
     * as released.
     */
    private PostsAbstractFragment target;

    public PostsAbstractFragment_ViewBinding(PostsAbstractFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.wallsRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.wallsSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mNoDataView = Utils.findRequiredViewAsType(source, R.id.noDataView, "field 'mNoDataView'", PlaceholderView.class);
        target.mWrapperFrameLayout = Utils.findRequiredViewAsType(source, R.id.wallsWrapperFrameLayout, "field 'mWrapperFrameLayout'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        PostsAbstractFragment target = this.target;
        // A second unbind throws instead of silently passing, so the owner must call it exactly
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so the local copy from above is what the following
        // assignments use.
        this.target = null;

        target.mRecyclerView = null;
        target.mSwipeRefreshLayout = null;
        target.mNoDataView = null;
        target.mWrapperFrameLayout = null;
    }
}

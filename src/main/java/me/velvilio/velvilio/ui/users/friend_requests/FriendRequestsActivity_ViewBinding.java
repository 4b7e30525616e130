/*
 * Binds the four views FriendRequestsActivity uses: the wrapper frame, the swipe-to-refresh
 * layout, the list and the placeholder. The one-argument constructor, used when binding the
 * activity itself, searches from the window's decor view.
 */
package me.velvilio.velvilio.ui.users.friend_requests;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;

public class FriendRequestsActivity_ViewBinding implements Unbinder {

    public FriendRequestsActivity_ViewBinding(FriendRequestsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * findRequiredViewAsType throws, naming the field, when a view is missing or has another type.
     * The layout must therefore contain all four ids before onCreate binds.
     */
    public FriendRequestsActivity_ViewBinding(FriendRequestsActivity target, View source) {
        target.mWrapperFrameLayout = Utils.findRequiredViewAsType(source, R.id.userRequestsWrapperFrameLayout, "field 'mWrapperFrameLayout'", FrameLayout.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.userRequestsSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.userRequestsRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mNoDataView = Utils.findRequiredViewAsType(source, R.id.noDataView, "field 'mNoDataView'", PlaceholderView.class);
    }

    @Override
    public void unbind() {
        // No references are kept, so there is nothing to release.
    }
}

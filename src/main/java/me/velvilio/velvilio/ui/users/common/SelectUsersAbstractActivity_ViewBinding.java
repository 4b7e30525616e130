/*
 * Binds the four views that the shared user-picker screen gets through ButterKnife: the wrapper
 * frame, the swipe-refresh container, the placeholder for loading and empty states, and the
 * horizontal selected-users list. The search field and main list are found with findViewById in
 * onCreate instead. The one-argument constructor searches the window's decor view, so the content
 * view must be set first.
 */
package me.velvilio.velvilio.ui.users.common;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;

public class SelectUsersAbstractActivity_ViewBinding implements Unbinder {
    public SelectUsersAbstractActivity_ViewBinding(SelectUsersAbstractActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    public SelectUsersAbstractActivity_ViewBinding(SelectUsersAbstractActivity activity, View view) {
        super();
        activity.mWrapperFrameLayout = Utils.findRequiredViewAsType(view, R.id.wrapperFrameLayout, "field 'mWrapperFrameLayout'", FrameLayout.class);
        activity.mSwipeRefreshLayout = Utils.findRequiredViewAsType(view, R.id.selectUsersSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        activity.mNoDataView = Utils.findRequiredViewAsType(view, R.id.noDataView, "field 'mNoDataView'", PlaceholderView.class);
        activity.mCurrentSelectedUsersRecyclerView = Utils.findRequiredViewAsType(view, R.id.currentSelectedUsersRecyclerView, "field 'mCurrentSelectedUsersRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        // The target is not kept, so there is nothing to release.
    }
}

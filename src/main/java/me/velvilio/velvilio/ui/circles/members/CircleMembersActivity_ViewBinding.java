/*
 * Binds CircleMembersActivity's wrapper frame, swipe refresh layout and placeholder view by ID
 * from a root view and assigns them to its public fields; each lookup is required and typed, and
 * unbind leaves the fields as they are.
 */
package me.velvilio.velvilio.ui.circles.members;

import android.view.View;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;

public class CircleMembersActivity_ViewBinding implements Unbinder {
    /**
     * Uses the activity window's decor view as the root for the lookups.
     */
    public CircleMembersActivity_ViewBinding(CircleMembersActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public CircleMembersActivity_ViewBinding(CircleMembersActivity target, View source) {
        target.mWrapperFrameLayout = Utils.findRequiredViewAsType(source, R.id.wrapperFrameLayout, "field 'mWrapperFrameLayout'", FrameLayout.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.circleMembersSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mNoDataView = Utils.findRequiredViewAsType(source, R.id.noDataView, "field 'mNoDataView'", PlaceholderView.class);
    }

    @Override
    public void unbind() {

    }
}

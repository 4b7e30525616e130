/*
 * Binds the request list screen's views. The base constructor binds the recycler view first. The
 * wrapper frame layout, swipe-refresh layout and placeholder are then looked up by id in the same
 * source view and assigned to the activity's fields.
 */
package me.velvilio.velvilio.ui.circles.join_circle_requests;

import android.view.View;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;

public class JoinCircleRequestsActivity_ViewBinding extends AbstractJoinCircleRequestsActivity_ViewBinding {
    public JoinCircleRequestsActivity_ViewBinding(JoinCircleRequestsActivity target) {
        // Searching the window's decor view means binding must happen after setContentView, as the
        // activity's onCreate does.
        this(target, target.getWindow().getDecorView());
    }

    public JoinCircleRequestsActivity_ViewBinding(JoinCircleRequestsActivity target, View source) {
        super(target, source);

        // findRequiredViewAsType fails if a view with this id is absent or has another type.
        target.mWrapperFrameLayout = Utils.findRequiredViewAsType(source, R.id.userRequestsWrapperFrameLayout, "field 'mWrapperFrameLayout'", FrameLayout.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.userRequestsSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mNoDataView = Utils.findRequiredViewAsType(source, R.id.noDataView, "field 'mNoDataView'", PlaceholderView.class);
    }
}

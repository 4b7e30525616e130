/*
 * Assigns the activity's recycler view from the layout by id. It searches the window's decor view
 * unless another source view is given. Nothing is released in unbind, so the field keeps its view.
 */
package me.velvilio.velvilio.ui.circles.join_circle_requests;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class AbstractJoinCircleRequestsActivity_ViewBinding implements Unbinder {
    public AbstractJoinCircleRequestsActivity_ViewBinding(AbstractJoinCircleRequestsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public AbstractJoinCircleRequestsActivity_ViewBinding(AbstractJoinCircleRequestsActivity target, View source) {
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.userRequestsRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    }

    public void unbind() {
    }
}

/*
 * Binds the activity's recycler view and placeholder view to its fields, looking each up by id
 * under a root view, which the one-argument constructor takes from the window's decor view.
 */
package me.velvilio.velvilio.ui.circles.members_followers;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;

public class CircleFollowersActivity_ViewBinding implements Unbinder {
    private CircleFollowersActivity target;

    public CircleFollowersActivity_ViewBinding(CircleFollowersActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public CircleFollowersActivity_ViewBinding(CircleFollowersActivity target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mNoDataView = Utils.findRequiredViewAsType(source, R.id.noDataView, "field 'mNoDataView'", PlaceholderView.class);
    }

    @Override
    public void unbind() {
        // Taking and clearing the target first makes a second unbind() throw instead of running
        // twice.
        CircleFollowersActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mNoDataView = null;
    }
}

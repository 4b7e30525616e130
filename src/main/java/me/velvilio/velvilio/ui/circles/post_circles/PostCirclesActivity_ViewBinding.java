/*
 * Binds PostCirclesActivity's placeholder view by ID from a root view, by default the window's
 * decor view; the lookup is required and typed, and unbind does nothing.
 */
package me.velvilio.velvilio.ui.circles.post_circles;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;

public class PostCirclesActivity_ViewBinding implements Unbinder {
    public PostCirclesActivity_ViewBinding(PostCirclesActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PostCirclesActivity_ViewBinding(PostCirclesActivity target, View source) {
        target.mNoDataView = Utils.findRequiredViewAsType(source, R.id.noDataView, "field 'mNoDataView'", PlaceholderView.class);
    }

    @Override
    public void unbind() {

    }
}

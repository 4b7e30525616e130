/*
 * Binds the CirclesBundleActivity placeholder view by id. The one-argument constructor, used when
 * binding an activity, searches from the window's decor view. findRequiredViewAsType fails if
 * noDataView is missing or is not a PlaceholderView.
 */
package me.velvilio.velvilio.ui.circles.circles_bundle;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;

public class CirclesBundleActivity_ViewBinding implements Unbinder {

    public CirclesBundleActivity_ViewBinding(CirclesBundleActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    public CirclesBundleActivity_ViewBinding(CirclesBundleActivity activity, View source) {
        activity.mNoDataView = Utils.findRequiredViewAsType(source, R.id.noDataView, "field 'mNoDataView'", PlaceholderView.class);
    }

    @Override
    public void unbind() {}
}

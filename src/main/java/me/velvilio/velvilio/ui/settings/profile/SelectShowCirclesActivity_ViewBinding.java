/*
 * Assigns SelectShowCirclesActivity's placeholder and wrapper fields by looking up their view ids.
 */
package me.velvilio.velvilio.ui.settings.profile;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;

public class SelectShowCirclesActivity_ViewBinding implements Unbinder {

    public SelectShowCirclesActivity_ViewBinding(SelectShowCirclesActivity target) {
        // Searches the window's decor view, so both views must exist in the layout set on the
        // activity.
        this(target, target.getWindow().getDecorView());
    }

    public SelectShowCirclesActivity_ViewBinding(SelectShowCirclesActivity target, View source) {
        // findRequiredViewAsType throws with the quoted field name when the id is missing or the
        // view has another type.
        target.mNoDataView = Utils.findRequiredViewAsType(source, R.id.noDataView, "field 'mNoDataView'", PlaceholderView.class);
        target.mWrapperFrameLayout = Utils.findRequiredViewAsType(source, R.id.innerWrapperFrameLayout, "field 'mWrapperFrameLayout'", FrameLayout.class);
    }

    public void unbind() {
    }
}

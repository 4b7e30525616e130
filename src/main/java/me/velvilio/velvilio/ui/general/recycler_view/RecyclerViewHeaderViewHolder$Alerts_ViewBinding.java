/*
 * Binds five views of a RecyclerViewHeaderViewHolder.Alerts holder: an alert wrapper and its text,
 * a feature wrapper and its text, and an arrow image. Each is found by id under the source view
 * and cast to its field's declared type. A missing id or a mismatched view type makes construction
 * throw with the quoted field name, so the row layout must contain all five. Nothing is held
 * afterwards, so unbind does nothing.
 */
package me.velvilio.velvilio.ui.general.recycler_view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class RecyclerViewHeaderViewHolder$Alerts_ViewBinding implements Unbinder {
    public RecyclerViewHeaderViewHolder$Alerts_ViewBinding(RecyclerViewHeaderViewHolder.Alerts target,
                                                           View source) {
        target.mAlertWrapperFrameLayout =
                Utils.findRequiredViewAsType(source, R.id.alertWrapperFrameLayout, "field " +
                        "'mAlertWrapperFrameLayout'", FrameLayout.class);
        target.mAlertTextView =
                Utils.findRequiredViewAsType(source, R.id.alertTextView, "field 'mAlertTextView'",
                        TextView.class);
        target.mFeatureWrapperFrameLayout =
                Utils.findRequiredViewAsType(source, R.id.featureWrapperFrameLayout, "field " +
                        "'mFeatureWrapperFrameLayout'", FrameLayout.class);
        target.mFeatureTextView =
                Utils.findRequiredViewAsType(source, R.id.featureTextView, "field 'mFeatureTextView'",
                        TextView.class);
        target.mArrowImageView =
                Utils.findRequiredViewAsType(source, R.id.arrowImageView, "field 'mArrowImageView'",
                        ImageView.class);
    }

    @Override
    public void unbind() {
        // Nothing to release
    }
}

/*
 * Sets the single text field of a RecyclerViewHeaderViewHolder.PlainText holder from the
 * headerTextView id under the source view, throwing with the field name if that view is absent or
 * is not a TextView.
 */
package me.velvilio.velvilio.ui.general.recycler_view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class RecyclerViewHeaderViewHolder$PlainText_ViewBinding implements Unbinder {
    public RecyclerViewHeaderViewHolder$PlainText_ViewBinding(RecyclerViewHeaderViewHolder.PlainText target,
                                                              View source) {
        target.mTextView = Utils.findRequiredViewAsType(source, R.id.headerTextView, "field 'mTextView'",
                TextView.class);
    }

    @Override
    public void unbind() {
        // Nothing to release
    }
}

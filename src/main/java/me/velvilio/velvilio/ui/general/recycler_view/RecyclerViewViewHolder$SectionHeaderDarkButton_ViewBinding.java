/*
 * Binds the title and action text views of a RecyclerViewViewHolder.SectionHeaderDarkButton holder
 * by id under the row view. Both are required, so construction throws if either id is missing or
 * is not a TextView.
 */
package me.velvilio.velvilio.ui.general.recycler_view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class RecyclerViewViewHolder$SectionHeaderDarkButton_ViewBinding implements Unbinder {
    public RecyclerViewViewHolder$SectionHeaderDarkButton_ViewBinding(RecyclerViewViewHolder.SectionHeaderDarkButton target,
                                                                      View source) {
        target.mTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'mTextView'",
                TextView.class);
        target.mActionTextView =
                Utils.findRequiredViewAsType(source, R.id.actionTextView, "field 'mActionTextView'",
                        TextView.class);
    }

    @Override
    public void unbind() {
        // Nothing to release
    }
}

/*
 * Binds the spacing view and the title of a SectionHeaderDark holder. The spacing view is fetched
 * as a plain View with no type check, while the title must be a TextView, and a missing id throws
 * in either case.
 */
package me.velvilio.velvilio.ui.general.recycler_view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class RecyclerViewViewHolder$SectionHeaderDark_ViewBinding implements Unbinder {
    public RecyclerViewViewHolder$SectionHeaderDark_ViewBinding(RecyclerViewViewHolder.SectionHeaderDark target,
                                                                View source) {
        target.mSpacingView = Utils.findRequiredView(source, R.id.spacingView, "field 'mSpacingView'");
        target.mTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'mTextView'",
                TextView.class);
    }

    @Override
    public void unbind() {
        // Nothing to release
    }
}

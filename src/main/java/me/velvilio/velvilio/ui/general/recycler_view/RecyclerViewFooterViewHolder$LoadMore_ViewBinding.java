/*
 * Looks up the wrapper, progress bar and text view of a LoadMore footer under the given item view
 * and stores them in its public fields. It fails with the field name if any id is absent or has
 * the wrong view type. LoadMore's constructor triggers this through ButterKnife.bind and then
 * tints and colors the bound views, so this binding must finish first.
 */
package me.velvilio.velvilio.ui.general.recycler_view;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class RecyclerViewFooterViewHolder$LoadMore_ViewBinding implements Unbinder {
    public RecyclerViewFooterViewHolder$LoadMore_ViewBinding(RecyclerViewFooterViewHolder.LoadMore target,
                                                             View source) {
        target.mFooterWrapperRelativeLayout =
                Utils.findRequiredViewAsType(source, R.id.footerWrapperRelativeLayout, "field " +
                        "'mFooterWrapperRelativeLayout'", RelativeLayout.class);
        target.mFooterProgressBar =
                Utils.findRequiredViewAsType(source, R.id.footerProgressBar, "field " +
                        "'mFooterProgressBar'", ProgressBar.class);
        target.mTextView =
                Utils.findRequiredViewAsType(source, R.id.footerTextView, "field 'mTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        // Nothing to release
    }
}

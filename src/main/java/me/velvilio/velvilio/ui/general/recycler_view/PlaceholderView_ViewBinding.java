/*
 * Fills the four public view fields of a PlaceholderView by looking up their ids under a source
 * view. Each lookup is required, so a layout that lacks one of the ids, or holds it on a view of
 * another type, makes the constructor throw with the quoted field name in the message. Nothing is
 * kept afterwards, so unbind has nothing to release.
 */
package me.velvilio.velvilio.ui.general.recycler_view;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class PlaceholderView_ViewBinding implements Unbinder {
    /**
     * The single-argument form searches under the target itself, the same lookup
     * ButterKnife.bind(this, this) performs in PlaceholderView.
     */
    public PlaceholderView_ViewBinding(PlaceholderView target) {
        this(target, target);
    }

    public PlaceholderView_ViewBinding(PlaceholderView target,
                                       View source) {
        target.mNoDataViewWrapper =
                Utils.findRequiredViewAsType(source, R.id.noDataViewWrapper, "field 'mNoDataViewWrapper'",
                        RelativeLayout.class);
        target.mNoDataViewProgressBar =
                Utils.findRequiredViewAsType(source, R.id.noDataViewProgressBar, "field " +
                        "'mNoDataViewProgressBar'", ProgressBar.class);
        target.mNoDataViewTextView =
                Utils.findRequiredViewAsType(source, R.id.noDataViewTextView, "field 'mNoDataViewTextView'",
                        TextView.class);
        target.mNoDataViewButton =
                Utils.findRequiredViewAsType(source, R.id.noDataViewButton, "field 'mNoDataViewButton'",
                        Button.class);
    }

    @Override
    public void unbind() {
        // Nothing to release
    }
}

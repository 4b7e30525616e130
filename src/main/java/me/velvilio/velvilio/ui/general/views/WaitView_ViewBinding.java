/*
 * Binding class that ButterKnife.bind finds by name for WaitView; it assigns the spinner and
 * message fields from the inflated layout.
 */
package me.velvilio.velvilio.ui.general.views;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class WaitView_ViewBinding implements Unbinder {
    public WaitView_ViewBinding(WaitView target) {
        // The lookup root defaults to the dialog window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public WaitView_ViewBinding(WaitView target, View source) {
        // Throws when an id is missing or has the wrong type.
        target.mWaitViewProgressBar = Utils.findRequiredViewAsType(source, R.id.waitViewProgressBar, "field 'mWaitViewProgressBar'", ProgressBar.class);
        target.mWaitViewTextView = Utils.findRequiredViewAsType(source, R.id.waitViewTextView, "field 'mWaitViewTextView'", TextView.class);
    }

    public void unbind() {
    }
}

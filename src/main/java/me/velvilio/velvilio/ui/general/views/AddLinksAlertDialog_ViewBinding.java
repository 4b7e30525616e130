/*
 * Binding class that ButterKnife.bind looks up by name for AddLinksAlertDialog; it assigns the
 * dialog's four view fields from the inflated layout.
 */
package me.velvilio.velvilio.ui.general.views;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class AddLinksAlertDialog_ViewBinding implements Unbinder {
    public AddLinksAlertDialog_ViewBinding(AddLinksAlertDialog target) {
        // Without an explicit source, the views are searched for under the dialog window's decor
        // view.
        this(target, target.getWindow().getDecorView());
    }

    public AddLinksAlertDialog_ViewBinding(AddLinksAlertDialog target, View source) {
        // findRequiredViewAsType throws if an id is missing or has another type, and the quoted
        // field name appears in that error.
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.shareLinkEditText, "field 'mEditText'", EditText.class);
        target.mOKButton = Utils.findRequiredViewAsType(source, R.id.shareLinkOKButtonTextView, "field 'mOKButton'", TextView.class);
        target.mPasteButton = Utils.findRequiredViewAsType(source, R.id.shareLinkPasteButtonTextView, "field 'mPasteButton'", TextView.class);
        target.mCancelButton = Utils.findRequiredViewAsType(source, R.id.shareLinkCancelButtonTextView, "field 'mCancelButton'", TextView.class);
    }

    /**
     * Nothing is released, so the fields keep their view references.
     */
    public void unbind() {
    }
}

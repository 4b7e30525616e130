/*
 * Assigns SetUsernameActivity's edit text and save button from a view tree; this is the binding
 * that ButterKnife.bind uses for that activity.
 */
package me.velvilio.velvilio.ui.settings.account;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiEditText;

public class SetUsernameActivity_ViewBinding implements Unbinder {
    public SetUsernameActivity_ViewBinding(SetUsernameActivity target) {
        // Uses the window's decor view as the root, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each lookup throws an exception naming the field when the id is missing or the view has
     * another type.
     */
    public SetUsernameActivity_ViewBinding(SetUsernameActivity target, View source) {
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'mEditText'", EmojiEditText.class);
        target.mSaveButton = Utils.findRequiredViewAsType(source, R.id.saveButton, "field 'mSaveButton'", Button.class);
    }

    /** The bound fields are left set. */
    @Override
    public void unbind() {}
}

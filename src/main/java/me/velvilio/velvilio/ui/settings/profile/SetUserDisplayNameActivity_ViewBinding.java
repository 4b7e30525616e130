/*
 * Assigns SetUserDisplayNameActivity's text field and save button by looking up their view ids.
 */
package me.velvilio.velvilio.ui.settings.profile;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiEditText;

public class SetUserDisplayNameActivity_ViewBinding implements Unbinder {

    public SetUserDisplayNameActivity_ViewBinding(SetUserDisplayNameActivity target) {
        // Uses the window's decor view as the root, so both views must be in the activity's
        // content.
        this(target, target.getWindow().getDecorView());
    }

    public SetUserDisplayNameActivity_ViewBinding(SetUserDisplayNameActivity target, View source) {
        // Throws with the quoted field name if a view is missing or has another type.
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'mEditText'", EmojiEditText.class);
        target.mSaveButton = Utils.findRequiredViewAsType(source, R.id.saveButton, "field 'mSaveButton'", Button.class);
    }

    public void unbind() {
    }
}

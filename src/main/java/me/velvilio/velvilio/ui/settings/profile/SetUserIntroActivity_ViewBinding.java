/*
 * Finds the character counter, the emoji-capable intro field and the save button by id in the
 * given root and stores them on the intro activity's public fields, which onCreate then
 * configures. The one-argument form searches the window's decor view, so the layout must already
 * be set.
 */
package me.velvilio.velvilio.ui.settings.profile;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiEditText;

public class SetUserIntroActivity_ViewBinding implements Unbinder {
    public SetUserIntroActivity_ViewBinding(SetUserIntroActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    public SetUserIntroActivity_ViewBinding(SetUserIntroActivity activity, View view) {
        super();
        activity.mCharactersLeftTextView = Utils.findRequiredViewAsType(view, R.id.charactersLeftTextView, "field 'mCharactersLeftTextView'", TextView.class);
        // The view with this id must be an EmojiEditText in the layout, or binding fails.
        activity.mIntroEditText = Utils.findRequiredViewAsType(view, R.id.introEditText, "field 'mIntroEditText'", EmojiEditText.class);
        activity.mSaveButton = Utils.findRequiredViewAsType(view, R.id.saveButton, "field 'mSaveButton'", Button.class);
    }

    @Override
    public void unbind() {
        // The target is not kept, so there is nothing to release.
    }
}

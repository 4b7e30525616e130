package me.velvilio.velvilio.ui.settings.profile;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import d.b.a_2;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiEditText;

/**
 * Binds the intro screen's views. It must run after setContentView, which onCreate does before
 * ButterKnife.bind(this).
 */
public class SetUserIntroActivity_ViewBinding implements Unbinder {
    public SetUserIntroActivity_ViewBinding(SetUserIntroActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    public SetUserIntroActivity_ViewBinding(SetUserIntroActivity activity, View view) {
        super();
        activity.mCharactersLeftTextView = a_2.a(view, R.id.charactersLeftTextView, "field 'mCharactersLeftTextView'", TextView.class);
        activity.mIntroEditText = a_2.a(view, R.id.introEditText, "field 'mIntroEditText'", EmojiEditText.class);
        activity.mSaveButton = a_2.a(view, R.id.saveButton, "field 'mSaveButton'", Button.class);
    }

    @Override
    public void unbind() {
        // The target is not kept, so there is nothing to release.
    }
}

/*
 * After each finished edit, the watcher passes its login activity to the static
 * refreshLoginButtonState.
 */
package app.core.shared.ui.welcome.login;

import android.text.Editable;
import android.text.TextWatcher;

import me.velvilio.velvilio.ui.welcome.login_or_sign_up.LoginWithEmailOrUsernameActivity;

/**
 * Shared by the identifier and password fields: every edit of either re-checks the login button.
 */
public class LoginTextWatcher implements TextWatcher {
    public final LoginWithEmailOrUsernameActivity activity;

    public LoginTextWatcher(LoginWithEmailOrUsernameActivity activity) {
        this.activity = activity;
    }

    /**
     * The before and during hooks stay empty: only the text after an edit matters for the button.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The static helper receives the activity, which is the watcher's only state.
        LoginWithEmailOrUsernameActivity.refreshLoginButtonState(this.activity);
    }
}

/*
 * Reuses the shared password form for choosing a password at sign-up. onCreate relabels the form
 * and logs the screen, and returnPassword hands the typed password back to the starting activity
 * as its result and then closes this one.
 */
package me.velvilio.velvilio.ui.welcome.sign_up;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.analytics.Analytics;
import me.velvilio.velvilio.ui.welcome.common.PasswordFormActivity;

public class SignUpEnterPasswordActivity extends PasswordFormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string._EnterPassword_CreatePasswordTitle);
        passwordEditText.setHint(R.string._EnterPassword_CreatePasswordPasswordPlaceholder);
        submitButton.setText(R.string._EnterPassword_CreatePasswordButton);

        // The prompt resource is formatted with minLength and then maxLength, so its placeholders
        // must accept those two values in that order.
        String prompt = String.format(
                getResources().getString(R.string._EnterPassword_CreatePasswordPrompt),
                minLength, maxLength
        );
        promptTextView.setText(prompt);

        Analytics.trackEnterPasswordScreen();
    }

    @Override
    protected final void returnPassword() {

        Intent returnIntent = new Intent();
        returnIntent.putExtra("password", passwordEditText.getText().toString());
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}

/*
 * Password-creation screen for a new phone sign-up. It relabels the inherited password screen and,
 * on confirm, returns the typed password to the caller in a "password" extra with RESULT_OK.
 */
package me.velvilio.velvilio.ui.welcome.login_or_sign_up;

import android.content.Intent;
import android.os.Bundle;

import app.analytics.AnalyticsTracker;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.welcome.common.EnterPasswordActivity;

public class SignUpEnterPasswordActivity extends EnterPasswordActivity {

    @Override
    public void onConfirmButtonClick() {
        Intent intent = new Intent();
        intent.putExtra("password", mPasswordEditText.getText().toString());
        setResult(RESULT_OK, intent);
        // Finishing right after setResult delivers the result to the activity that started this
        // one under its request code.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleRes(R.string._EnterPassword_CreatePasswordTitle);
        mPasswordEditText.setHint(R.string._EnterPassword_CreatePasswordPasswordPlaceholder);
        mConfirmButton.setText(R.string._EnterPassword_CreatePasswordButton);
        // The prompt format takes the inherited minLength and maxLength, in that order.
        mPromptTextView.setText(String.format(getResources().getString(R.string._EnterPassword_CreatePasswordPrompt), minLength, maxLength));

        AnalyticsTracker.trackScreen("Create Password", "Sign-Up and Login", null);
    }

}

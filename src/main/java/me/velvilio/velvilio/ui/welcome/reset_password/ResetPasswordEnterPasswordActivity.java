/*
 * Reuses the shared password-entry screen for a password reset and hands the typed password back
 * to the caller instead of submitting it.
 */
package me.velvilio.velvilio.ui.welcome.reset_password;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.welcome.common.EnterPasswordActivity;

/**
 * The activity for resetting password by entering a new password
 */
public class ResetPasswordEnterPasswordActivity extends EnterPasswordActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTitleRes(R.string._EnterPassword_ResetPasswordTitle);
    mPasswordEditText.setHint(R.string._EnterPassword_ResetPasswordPasswordPlaceholder);
    mConfirmButton.setText(R.string._EnterPassword_ResetPasswordButton);
    // minLength and maxLength fill the prompt's format arguments, in that order.
    mPromptTextView.setText(String.format(
        this.getResources().getString(R.string._EnterPassword_ResetPasswordPrompt),
        minLength, maxLength));
  }

  @Override
  public void onConfirmButtonClick() {
    Intent intent = new Intent();
    // The new password travels back only in this extra, keyed password, together with RESULT_OK.
    intent.putExtra("password", mPasswordEditText.getText().toString());
    setResult(Activity.RESULT_OK, intent);
    finish();
  }
}

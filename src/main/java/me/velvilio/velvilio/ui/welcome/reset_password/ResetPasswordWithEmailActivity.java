/*
 * Resets a password in three server steps tied to the email field. requestVerificationCode asks
 * for a code; submitVerificationCode checks it and then opens ResetPasswordEnterPasswordActivity
 * for a result. submitNewPassword then sends the email, new password and code together. Each step
 * shows a wait view and dismisses it in a UI-thread continuation before reading the task.
 */
package me.velvilio.velvilio.ui.welcome.reset_password;

import android.os.Bundle;

import bolts.Task;

import app.chat.invite.AppUser;
import app.helpers.AppUtils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.views.WaitView;
import me.velvilio.velvilio.ui.welcome.common.EnterEmailActivity;

/**
 * The activity for resetting password by verifying the user's email address with a verification code
 */
public class ResetPasswordWithEmailActivity extends EnterEmailActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTitleRes(R.string._EnterEmail_ResetPasswordTitle);
    mEmailEditText.setHint(R.string._EnterEmail_EmailPlaceholder);
    mPromptTextView.setText(R.string._EnterEmail_ResetPasswordPrompt);
  }


  @Override
  public void requestVerificationCode() {
    WaitView waitView = new WaitView(this, R.string._WaitView_OneMoment, false);
    waitView.show();

    AppUser.requestResetPassword(mEmailEditText.getText().toString())
        .continueWith(task -> {
          waitView.dismiss();
          // The task is passed on unchecked, whether it faulted or not.
          handleCodeRequestResult(task);
          return null;
        }, Task.UI_THREAD_EXECUTOR);
  }

  @Override
  public void submitVerificationCode() {
    WaitView waitView = new WaitView(this, R.string._WaitView_OneMoment, false);
    waitView.show();

    // The code comes first and the email second, the reverse of the email-first order used for
    // resetPasswordWithCode.
    AppUser.checkResetCode(mVerificationCodeEditText.getText().toString(),
        mEmailEditText.getText().toString())
        .continueWith(task -> {
          waitView.dismiss();

          if (!task.isFaulted()) {
            // Begin to enter new password for resetting password
            finishCodeVerification();
            // Request code 2 marks the password screen's result for this activity.
            AppUtils.startActivityForResultOf(ResetPasswordWithEmailActivity.this,
                ResetPasswordEnterPasswordActivity.class, 2);
          } else {
            AppUtils.showAlertDialog(ResetPasswordWithEmailActivity.this,
                new ParseError(ResetPasswordWithEmailActivity.this, task.getError(), true).getErrorStringRes());
          }

          return null;
        }, Task.UI_THREAD_EXECUTOR);
  }

  @Override
  public void submitNewPassword(String password) {
    WaitView waitView = new WaitView(this, R.string._WaitView_OneMoment, false);
    waitView.show();

    String email = mEmailEditText.getText().toString();
    // Both values are read from the fields again rather than kept from verification, so the fields
    // must still hold what was verified.
    String verificationCode = mVerificationCodeEditText.getText().toString();
    AppUser.resetPasswordWithCode(email, password, verificationCode)
        .continueWith(task -> {
          waitView.dismiss();

          if (!task.isFaulted()) {
            navigateNext(true, true);
          } else {
            AppUtils.showAlertDialog(ResetPasswordWithEmailActivity.this,
                new ParseError(ResetPasswordWithEmailActivity.this, task.getError(), false).getErrorStringRes());
          }

          return null;
        }, Task.UI_THREAD_EXECUTOR);
  }
}

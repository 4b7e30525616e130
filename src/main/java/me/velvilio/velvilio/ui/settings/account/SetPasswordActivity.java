/*
 * Changes the signed-in user's password on the welcome flow's password-entry screen. The new
 * password is put on the user and saved. On success the local cache is updated and the user is
 * logged in again with the username and new password. If that login fails, the user is told, and
 * after tapping OK is logged out and sent to WelcomeActivity. A failed save reverts the user
 * object and shows an error.
 */
package me.velvilio.velvilio.ui.settings.account;

import android.content.DialogInterface;
import android.os.Bundle;

import app.data.realm.CachedUser;
import app.chat.invite.AppUser;
import app.helpers.AppUtils;

import androidx.appcompat.app.AlertDialog;

import bolts.Task;

import com.parse.ParseException;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.views.WaitView;
import me.velvilio.velvilio.ui.welcome.WelcomeActivity;
import me.velvilio.velvilio.ui.welcome.common.EnterPasswordActivity;

/**
 * Set password.
 */
public class SetPasswordActivity extends EnterPasswordActivity {

    /**
     * Change user password.
     */
    @Override public void onConfirmButtonClick() {
        // One wait view covers the save, the new login and, on the failure path, the logout. Each
        // path dismisses it at its own end.
        final WaitView waitView = new WaitView(this, R.string._WaitView_Saving, false);
        waitView.show();

        final String newPassword = mPasswordEditText.getText().toString();
        final AppUser currentUser = AppUser.getCurrentUser();

        // The new value sits on the user object until the save succeeds or revert drops it.
        currentUser.put("password", newPassword);

        currentUser.saveInBackground((ParseException e) -> {
            if (e == null) {
                // UPDATE local profile
                CachedUser.saveAccount(currentUser, currentUser.getObjectId());

                waitView.setMessage(SetPasswordActivity.this, R.string._WaitView_AlmostDone);

                // Log in again with the new password
                AppUser.logInWithEmailOrUsername(currentUser.getUsername(), newPassword).continueWith(task -> {
                    if (!task.isFaulted()) {
                        waitView.dismiss();
                        AppUtils.showAlertDialog(SetPasswordActivity.this, R.string._EnterPassword_PasswordChanged);
                    } else {
                        // Ask user to NEED TO RE-LOGIN
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SetPasswordActivity.this);
                        alertDialogBuilder.setMessage(R.string._EnterPassword_PasswordChangedButReLoginRequired);
                        alertDialogBuilder.setPositiveButton(R.string._OK, (DialogInterface dialog, int which) -> {
                                    // Show a message for a moment and log user out
                                    waitView.setMessage(SetPasswordActivity.this, R.string._WaitView_LoggingOut);

                                    AppUser.logOutAndClearInstallation().continueWith(logoutTask -> {
                                        waitView.dismiss();
                                        // continueWith runs after the logout whether it succeeded
                                        // or failed, so the welcome screen always opens.
                                        AppUtils.startActivityWithFlags(SetPasswordActivity.this, WelcomeActivity.class, true);

                                        return null;
                                    }, Task.UI_THREAD_EXECUTOR);
                                });
                        alertDialogBuilder.create().show();
                    }

                    return null;
                }, Task.UI_THREAD_EXECUTOR);
            } else { // Failed, revert back to original values immediately
                waitView.dismiss();
                // Reverting removes the unsaved password, so the object matches its last saved
                // state.
                currentUser.revert();

                new ParseError(SetPasswordActivity.this, e, true);
                AppUtils.showAlertDialog(SetPasswordActivity.this, R.string._EnterPassword_PasswordChangeError);
            }
        });

    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleRes(R.string._EnterPassword_ChangePasswordTitle);
        mPasswordEditText.setHint(R.string._EnterPassword_ChangePasswordPasswordPlaceholder);

        mConfirmButton.setText(R.string._EnterPassword_ChangePasswordButton);

        // minLength and maxLength come from the superclass and fill the prompt's two placeholders
        // in that order.
        mPromptTextView.setText(String.format(getResources().getString(R.string._EnterPassword_ChangePasswordPrompt), minLength, maxLength));
    }
}

/*
 * Adds or changes the signed-in user's email on the welcome flow's email-entry screen. onCreate
 * picks add or change wording by whether the user has an email now. requestVerificationCode sends
 * the typed address to get a code. submitVerificationCode sends the address with the code and
 * closes the screen on success.
 */
package me.velvilio.velvilio.ui.settings.account;

import android.os.Bundle;
import android.text.TextUtils;

import app.chat.invite.AppUser;
import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;

import bolts.Task;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.views.WaitView;
import me.velvilio.velvilio.ui.welcome.common.EnterEmailActivity;

/**
 * Set (add or change) email.
 */
public class SetEmailActivity extends EnterEmailActivity {

    /**
     * The address is read from mEmailEditText by the two request methods below.
     */
    @Override public void onEmailEntered(String email) {
        // Do nothing
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both branches set the same hint; only the title and prompt differ.
        if (TextUtils.isEmpty(AppUser.getCurrentUser().getEmail())) {
            setTitleRes(R.string._EnterEmail_AddEmailTitle);
            mEmailEditText.setHint(R.string._EnterEmail_EmailPlaceholder);
            mPromptTextView.setText(R.string._EnterEmail_AddEmailPrompt);
        } else {
            setTitleRes(R.string._EnterEmail_ChangeEmailTitle);
            mEmailEditText.setHint(R.string._EnterEmail_EmailPlaceholder);
            mPromptTextView.setText(R.string._EnterEmail_ChangeEmailPrompt);
        }
    }

    @Override public void requestVerificationCode() {
        final WaitView waitView = new WaitView(this, R.string._WaitView_OneMoment, false);
        waitView.show();

        AppUser.requestAddOrChangeEmail(mEmailEditText.getText().toString())
                .continueWith(task -> {
                    waitView.dismiss();
                    // Success and failure both go to the superclass's handleCodeRequestResult,
                    // after the wait view is closed.
                    SetEmailActivity.this.handleCodeRequestResult(task);

                    return null;
                }, Task.UI_THREAD_EXECUTOR);
    }

    @Override public void submitVerificationCode() {
        final WaitView waitView = new WaitView(this, R.string._WaitView_OneMoment, false);
        waitView.show();

        // The field is read again at submit time, so an address edited after the code request is
        // what gets submitted.
        AppUser.addOrChangePhoneOrEmail(mEmailEditText.getText().toString(), mVerificationCodeEditText.getText().toString())
                .continueWith(task -> {
                    waitView.dismiss();
                    if (task.isFaulted()) {
                        AppUtils.showAlertDialog(SetEmailActivity.this, new ParseError(SetEmailActivity.this, task.getError(), true).getErrorStringRes());
                    } else { // Successful
                        AnalyticsTracker.updateEmailTrait();
                        // Verification state is finished in the superclass before the screen is
                        // closed.
                        SetEmailActivity.this.finishCodeVerification();
                        SetEmailActivity.this.finish();
                    }

                    return null;
                }, Task.UI_THREAD_EXECUTOR);
    }
}

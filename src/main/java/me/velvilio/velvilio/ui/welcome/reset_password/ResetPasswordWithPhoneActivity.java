/*
 * Runs the phone password reset as three server calls in order: onSendCodeClick asks AppUser to
 * send a reset code, onCheckCodeClick checks the typed code and on success opens
 * ResetPasswordEnterPasswordActivity, and submitCode sends the phone, the new password and the
 * code together. Each call shows a WaitView first and handles its Bolts task on
 * Task.UI_THREAD_EXECUTOR, so views can be touched in the continuations. All three build the phone
 * number the same way from the code prefix and the typed number, and they rely on the code still
 * being in mVerificationCodeEditText.
 */
package me.velvilio.velvilio.ui.welcome.reset_password;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import app.chat.invite.AppUser;
import app.helpers.AppUtils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.views.WaitView;
import me.velvilio.velvilio.ui.welcome.common.EnterPhoneActivity;

/**
 * Phone variant of the password reset. It fills in the send-code and check-code steps of the shared
 * phone form; the new password comes back from the screen started with request code 2 and goes to
 * submitCode.
 */
public class ResetPasswordWithPhoneActivity extends EnterPhoneActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleRes(R.string._EnterPhone_ResetPasswordTitle);
        // The region picker is hidden here, but the phone number is still prefixed with whatever
        // mSelectedPhoneCodeTextView shows.
        mSelectedRegionTextView.setVisibility(View.GONE);
        mPhoneNumberEditText.setHint(R.string._EnterPhone_ResetPasswordPhonePlaceholder);
        ((TextView) findViewById(R.id.promptTextView)).setText(R.string._EnterPhone_ResetPasswordPrompt);
    }

    /**
     * Only a request code 2 result that has RESULT_OK and an intent goes on; a cancelled password
     * screen or a missing intent leaves the form as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 is the new-password screen started from onCheckCodeClick.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            submitCode(data.getStringExtra("password"));
        }
    }

    @Override
    public final void onSendCodeClick() {

        final WaitView waitView = new WaitView(this, R.string._WaitView_OneMoment, false);
        waitView.show();

        // The number sent is the text of mSelectedPhoneCodeTextView joined to the typed digits, so
        // "+1" and "5550100" give "+15550100"; no separator or cleanup is added.
        AppUser.requestResetPassword(mSelectedPhoneCodeTextView.getText() + mPhoneNumberEditText.getText().toString()).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                // The wait view is dismissed before onSendCodeResult, which gets the task whether
                // it failed or not.
                waitView.dismiss();
                onSendCodeResult(task);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, null);
    }

    @Override
    public final void onCheckCodeClick() {

        final WaitView waitView = new WaitView(this, R.string._WaitView_OneMoment, false);
        waitView.show();

        String phone = mSelectedPhoneCodeTextView.getText() + mPhoneNumberEditText.getText().toString();

        // checkResetCode takes the code first and the phone second, the reverse of how
        // resetPasswordWithCode orders them below.
        AppUser.checkResetCode(mVerificationCodeEditText.getText().toString(), phone).continueWith(new Continuation<AppUser, Object>() {
            @Override
            public Object then(Task<AppUser> task) throws Exception {
                waitView.dismiss();

                if (!task.isFaulted()) {
                    // If success, go to next step
                    AppUtils.startActivityForResultOf(ResetPasswordWithPhoneActivity.this, ResetPasswordEnterPasswordActivity.class, 2);
                } else {

                    ParseError errorFormatter = new ParseError(ResetPasswordWithPhoneActivity.this, task.getError(), true);
                    AppUtils.showAlertDialog(ResetPasswordWithPhoneActivity.this, errorFormatter.getErrorStringRes());
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, null);
    }

    /**
     * Runs after the password screen returns, so the phone fields and the code checked earlier are
     * read again here and must still hold the same values.
     */
    public final void submitCode(String password) {

        final WaitView waitView = new WaitView(this, R.string._WaitView_OneMoment, false);
        waitView.show();

        String phone = mSelectedPhoneCodeTextView.getText() + mPhoneNumberEditText.getText().toString();

        AppUser.resetPasswordWithCode(
                phone, password,
                mVerificationCodeEditText.getText().toString()
        ).continueWith(new Continuation<AppUser, Object>() {
            @Override
            public Object then(Task<AppUser> task) throws Exception {

                if (!task.isFaulted()) {

                    // On success the wait view stays up until the account fetch finishes, and only
                    // then does the app go on as the signed-in user.
                    AppUser.getCurrentUser().<AppUser>fetchInBackground().continueWith(new Continuation<AppUser, Object>() {
                        @Override
                        public Object then(Task<AppUser> task) throws Exception {
                            waitView.dismiss();
                            navigateNext(true, true);
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR, null);

                } else {

                    // No fetch follows a failed reset, so the wait view is closed here before the
                    // error alert.
                    waitView.dismiss();

                    ParseError errorFormatter = new ParseError(ResetPasswordWithPhoneActivity.this, task.getError(), true);
                    AppUtils.showAlertDialog(ResetPasswordWithPhoneActivity.this, errorFormatter.getErrorStringRes());
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, null);
    }
}

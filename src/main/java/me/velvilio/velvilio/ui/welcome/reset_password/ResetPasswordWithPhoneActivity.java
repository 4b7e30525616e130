package me.velvilio.velvilio.ui.welcome.reset_password;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.api.account.AccountApi;
import me.velvilio.velvilio.common.ParseErrorFormatter;
import me.velvilio.velvilio.common.util.ActivityNavigator;
import me.velvilio.velvilio.common.util.DialogUtils;
import me.velvilio.velvilio.ui.general.WaitView;
import me.velvilio.velvilio.ui.welcome.common.WelcomeFormActivity;

/**
 * Phone variant of the password reset. It fills in the requestCode, verifyPhone and submitCode
 * steps of the shared welcome form.
 */
public class ResetPasswordWithPhoneActivity extends WelcomeFormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string._EnterPhone_ResetPasswordTitle);
        // The region picker is hidden here, but the phone number is still prefixed with whatever
        // phoneCodeTextView shows.
        regionTextView.setVisibility(View.GONE);
        phoneNumberEditText.setHint(R.string._EnterPhone_ResetPasswordPhonePlaceholder);
        promptTextView.setText(R.string._EnterPhone_ResetPasswordPrompt);
    }

    @Override
    protected final void requestCode() {

        final WaitView waitView = new WaitView(this, R.string._WaitView_OneMoment);
        waitView.show();

        // The phone is the code text joined to the number with no separator: "+1" and "5550100"
        // give "+15550100". All three calls build it the same way, so the server sees one number
        // throughout.
        AccountApi.requestResetCode(phoneCodeTextView.getText() + phoneNumberEditText.getText().toString(), null).a(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) throws Exception {
                // The continuation runs on the UI thread, so it can dismiss the wait view and
                // touch views directly.
                waitView.dismiss();
                handleResult(task);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, null);
    }

    @Override
    protected final void verifyPhone() {

        final WaitView waitView = new WaitView(this, R.string._WaitView_OneMoment);
        waitView.show();

        String phone = phoneCodeTextView.getText() + phoneNumberEditText.getText().toString();

        AccountApi.verifyResetCode(codeEditText.getText().toString(), phone, null).a(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) throws Exception {
                waitView.dismiss();

                if (!task.d()) {
                    // If success, go to next step
                    ActivityNavigator.start(ResetPasswordWithPhoneActivity.this, ResetPasswordEnterPasswordActivity.class, 2);
                } else {

                    ParseErrorFormatter errorFormatter = new ParseErrorFormatter(ResetPasswordWithPhoneActivity.this, task.f());
                    DialogUtils.showMessage((Context) ResetPasswordWithPhoneActivity.this, errorFormatter.getMessage());
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, null);
    }

    @Override
    protected final void submitCode(String password) {

        final WaitView waitView = new WaitView(this, R.string._WaitView_OneMoment);
        waitView.show();

        String phone = phoneCodeTextView.getText() + phoneNumberEditText.getText().toString();

        AccountApi.resetPassword(
                codeEditText.getText().toString(),
                phone, null, password
        ).a(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {

                if (!task.d()) {

                    // On success the wait view stays up until the account fetch finishes, and only
                    // then is loading switched on.
                    AccountApi.fetchAccount().a(new Continuation<Void, Object>() {
                        @Override
                        public Object then(Task<Void> task) throws Exception {
                            waitView.dismiss();
                            setLoading(true);
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR, null);

                } else {

                    // On failure the wait view is dismissed at once and the formatted error is
                    // shown instead.
                    waitView.dismiss();

                    ParseErrorFormatter errorFormatter = new ParseErrorFormatter(ResetPasswordWithPhoneActivity.this, task.f());
                    DialogUtils.showMessage((Context) ResetPasswordWithPhoneActivity.this, errorFormatter.getMessage());
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, null);
    }
}

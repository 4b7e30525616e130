/*
 * Drives phone sign-up on the shared welcome form in three steps: requestCode checks the number
 * with AccountApi.checkPhoneRegistered and passes the task to handleResult, verifyPhone sends the
 * typed code and either offers login or goes on, and submitCode chains signUp, confirmSignUp and
 * fetchAccount. The waitView field is shared: verifyPhone shows it and leaves it up when it calls
 * submitCode, and submitCode dismisses it on whichever branch ends the chain. All continuations
 * run on Task.UI_THREAD_EXECUTOR, so they can show dialogs directly.
 */
package me.velvilio.velvilio.ui.welcome.sign_up;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import bolts.Continuation;
import bolts.Task;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.api.account.AccountApi;
import me.velvilio.velvilio.common.ParseErrorFormatter;
import me.velvilio.velvilio.common.analytics.Analytics;
import me.velvilio.velvilio.common.util.ActivityNavigator;
import me.velvilio.velvilio.common.util.DialogUtils;
import me.velvilio.velvilio.ui.general.views.WaitView;
import me.velvilio.velvilio.ui.welcome.common.WelcomeFormActivity;
import me.velvilio.velvilio.ui.welcome.login.LoginWithPhoneActivity;

public class SignUpWithPhoneActivity extends WelcomeFormActivity {

    /**
     * Set by requestCode and verifyPhone; submitCode never creates one, so it must only run after
     * verifyPhone has assigned this field.
     */
    WaitView waitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string._EnterPhone_SignUpTitle);
        phoneNumberEditText.setHint(R.string._EnterPhone_SignUpPhonePlaceholder);
        promptTextView.setText(R.string._EnterPhone_SignUpPrompt);

        Analytics.trackSignUpScreen();
    }

    @Override
    protected final void requestCode() {

        waitView = new WaitView(this, R.string._WaitView_OneMoment);
        waitView.show();

        // The phone string is the code prefix text joined directly to the typed number, and it is
        // built the same way again in verifyPhone and submitCode.
        AccountApi.checkPhoneRegistered(phoneCodeTextView.getText() + phoneNumberEditText.getText().toString())
                .a(new Continuation<Boolean, Object>() {
                    @Override
                    public Object then(Task<Boolean> task) throws Exception {
                        waitView.dismiss();
                        if (!task.d()) {
                            Analytics.trackPhoneCheckSucceeded();
                        }
                        // handleResult is called on both branches; only the analytics event
                        // depends on task.d().
                        handleResult(task);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR, null);
    }

    @Override
    protected final void verifyPhone() {

        waitView = new WaitView(this, R.string._WaitView_OneMoment);
        waitView.show();

        String phone = phoneCodeTextView.getText() + phoneNumberEditText.getText().toString();

        AccountApi.sendSignUpCode(codeEditText.getText().toString(), phone).a(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) throws Exception {

                if (!task.d()) {

                    Analytics.trackCodeRequestSucceeded();

                    Boolean isPhoneRegistered = task.e();

                    // A null result counts as not registered, so the flow goes on to submitCode
                    // rather than to the dialog.
                    if (isPhoneRegistered != null && isPhoneRegistered) {

                        waitView.dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(SignUpWithPhoneActivity.this);
                        builder.b(R.string._EnterPhone_PhoneAlreadyInUse);
                        // The positive button opens LoginWithPhoneActivity; the cancel listener
                        // does nothing, so the user stays on this form.
                        builder.a(R.string._Login, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityNavigator.start(SignUpWithPhoneActivity.this, LoginWithPhoneActivity.class);
                            }
                        });
                        builder.b(R.string._Cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.b().show();

                    } else {

                        // The waitView is left showing here, and submitCode closes it. The same
                        // token is sent to both signUp and confirmSignUp, so it is made once and
                        // passed in.
                        String token = DialogUtils.randomCode(10);
                        submitCode(token);
                    }
                } else {

                    waitView.dismiss();

                    ParseErrorFormatter errorFormatter = new ParseErrorFormatter(SignUpWithPhoneActivity.this, task.f());
                    DialogUtils.showMessage((Context) SignUpWithPhoneActivity.this, errorFormatter.getMessage());
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, null);
    }

    @Override
    protected final void submitCode(final String token) {

        // Declared final because the nested continuations read it when confirmSignUp is called.
        final String phone = phoneCodeTextView.getText() + phoneNumberEditText.getText().toString();

        // The password field comes from the base form, not from this method's arguments; the token
        // and the code in codeEditText are sent with it.
        AccountApi.signUp(phone, password, token, codeEditText.getText().toString()).a(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                if (!task.d()) {

                    // Each stage starts only when the one before it has task.d() false; the first
                    // stage to report otherwise dismisses the wait view and shows a message, and
                    // the later stages are skipped.
                    AccountApi.confirmSignUp(phone, token).a(new Continuation<Void, Object>() {
                        @Override
                        public Object then(Task<Void> task) throws Exception {
                            if (!task.d()) {

                                AccountApi.fetchAccount().a(new Continuation<Void, Object>() {
                                    @Override
                                    public Object then(Task<Void> task) throws Exception {
                                        waitView.dismiss();
                                        if (task.d()) {
                                            ParseErrorFormatter errorFormatter = new ParseErrorFormatter(SignUpWithPhoneActivity.this, task.f());
                                            // The same pair of SignUpSuccessfulBut strings is used
                                            // as after a failed confirm step; error code 100
                                            // chooses the internet one.
                                            DialogUtils.showMessage((Context) SignUpWithPhoneActivity.this, (errorFormatter.errorCode == 100) ?
                                                    R.string._EnterPhone_Error_SignUpSuccessfulButInternet : R.string._EnterPhone_Error_SignUpSuccessfulButLogin);
                                            return null;
                                        }
                                        // Reached only when task.d() is false for the fetch; the
                                        // early return above keeps setLoading and the sign-up
                                        // analytics from running after an error.
                                        setLoading(true);

                                        Analytics.setLoggedIn(true);
                                        Analytics.trackSignUpSuccess();

                                        return null;
                                    }
                                }, Task.UI_THREAD_EXECUTOR, null);
                            } else {

                                waitView.dismiss();

                                ParseErrorFormatter errorFormatter = new ParseErrorFormatter(SignUpWithPhoneActivity.this, task.f());
                                // Error code 100 means the connection failed
                                DialogUtils.showMessage((Context) SignUpWithPhoneActivity.this, (errorFormatter.errorCode == 100) ?
                                        R.string._EnterPhone_Error_SignUpSuccessfulButInternet : R.string._EnterPhone_Error_SignUpSuccessfulButLogin);
                            }

                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR, null);

                } else {

                    waitView.dismiss();
                    // A failed signUp shows the formatter's own message, unlike the later stages,
                    // which pick one of two fixed strings.
                    ParseErrorFormatter errorFormatter = new ParseErrorFormatter(SignUpWithPhoneActivity.this, task.f());
                    DialogUtils.showMessage((Context) SignUpWithPhoneActivity.this, errorFormatter.getMessage());
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, null);
    }
}

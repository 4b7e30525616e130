/*
 * Logs a user in with an email address or a username plus a password. onCreate binds the views,
 * caps the length of both fields and attaches one LoginTextWatcher to both. updateLoginButtonState
 * enables the login button only while both lengths fit the allowed ranges. After a successful
 * login prepareSession runs before navigating, and analytics records success or failure, labelled
 * by whether the input was a valid email.
 */
package me.velvilio.velvilio.ui.welcome.login_or_sign_up;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import bolts.Task;

import app.analytics.AnalyticsTracker;
import app.realm.migration.ViewUtils;
import app.helpers.AppUtils;
import app.chat.invite.AppUser;
import app.ui.base.BaseActivity;
import app.core.shared.ui.welcome.login.LoginTextWatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.views.WaitView;
import me.velvilio.velvilio.ui.welcome.reset_password.ResetPasswordWithEmailActivity;

public class LoginWithEmailOrUsernameActivity extends BaseActivity.NavToolbarActivity {

    public EditText mEmailOrUsernameEditText;
    public EditText mPasswordEditText;
    public Button mLoginButton;
    public TextView mForgotPasswordTextView;

    /**
     * One watcher instance is shared by both fields.
     */
    public TextWatcher textWatcher;

    // refreshes the login button of the given activity
    public static void refreshLoginButtonState(LoginWithEmailOrUsernameActivity activity) {
        activity.updateLoginButtonState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_with_email_or_username);
        // Binding must run before the fields are used below, because they stay null until then.
        ButterKnife.bind(this);

        initToolbar();
        setTitleRes(R.string._Login);

        // set textwatcher
        textWatcher = new LoginTextWatcher(this);

        // setup mEmailOrUsernameEditText
        List<InputFilter> emailFilters = new ArrayList<>(Arrays.asList(mEmailOrUsernameEditText.getFilters()));
        emailFilters.add(new InputFilter.LengthFilter(getResources().getInteger(R.integer.KCMaxEmailLength)));
        InputFilter[] emailNewFilter = emailFilters.toArray(new InputFilter[0]);
        mEmailOrUsernameEditText.setFilters(emailNewFilter);
        mEmailOrUsernameEditText.addTextChangedListener(textWatcher);

        // setup mPasswordEditText
        List<InputFilter> passwordFilters = new ArrayList<>(Arrays.asList(mPasswordEditText.getFilters()));
        passwordFilters.add(new InputFilter.LengthFilter(getResources().getInteger(R.integer.KCMaxPasswordLength)));
        InputFilter[] passwordNewFilter = passwordFilters.toArray(new InputFilter[0]);
        mPasswordEditText.setFilters(passwordNewFilter);
        mPasswordEditText.setTypeface(Typeface.DEFAULT);
        mPasswordEditText.addTextChangedListener(textWatcher);

        // mLoginButton and mForgotPasswordTextView
        ViewUtils.setRoundedBackground(mLoginButton, R.color.PURE_GREEN_COLOR_389C42, 8.0f);
        // Sets the initial enabled state before any text is typed.
        updateLoginButtonState();

        mLoginButton.setOnClickListener(v -> {
            // hide keyboard
            ViewUtils.hideKeyboard(mLoginButton);

            WaitView waitView = new WaitView(LoginWithEmailOrUsernameActivity.this, R.string._WaitView_OneMoment, false);
            waitView.show();

            // Checked once before the request, so the success and failure analytics both label the
            // attempt as email or ID from the same input.
            boolean validEmail = AppUtils.isValidEmail(mEmailOrUsernameEditText.getText() + "");
            AppUser.logInWithEmailOrUsername(mEmailOrUsernameEditText.getText() + "", mPasswordEditText.getText() + "").continueWith(task -> {
                // The wait view is dismissed here only on failure; on success it stays up until
                // prepareSession completes.
                if (task.isFaulted()) {
                    waitView.dismiss();

                    // show error
                    ParseError error = new ParseError(LoginWithEmailOrUsernameActivity.this, task.getError(), true);
                    // Error code 101 gets the email-or-ID wrong-credentials message; other codes
                    // fall back to ParseError's string resource.
                    int errorAr = error.getCode2() == 101 ? R.string._Login_WrongLoginCredentialForVelvilioIDOrEmailError : error.getErrorStringRes();
                    AppUtils.showAlertDialog(LoginWithEmailOrUsernameActivity.this, errorAr);

                    if (validEmail) {
                        AnalyticsTracker.trackLoginPasswordFail("Email", error);
                    } else {
                        AnalyticsTracker.trackLoginPasswordFail("Velvilio ID", error);
                    }
                } else {
                    // Navigation waits for prepareSession to finish, and happens whether that task
                    // succeeds or fails, because its result is not checked.
                    AppUser.prepareSession().continueWith(task2 -> {
                        waitView.dismiss();
                        navigateNext(true, true);

                        return null;
                    }, Task.UI_THREAD_EXECUTOR);

                    // Identification and success tracking run right away, without waiting for
                    // prepareSession.
                    AnalyticsTracker.identifyUser(false);
                    if (validEmail) {
                        AnalyticsTracker.trackLoginSuccess("Email");
                    } else {
                        AnalyticsTracker.trackLoginSuccess("Velvilio ID");
                    }
                }

                return null;
            }, Task.UI_THREAD_EXECUTOR);
        });

        // The forgot-password link opens the email reset screen.
        mForgotPasswordTextView.setOnClickListener(v -> AppUtils.openActivity(LoginWithEmailOrUsernameActivity.this, ResetPasswordWithEmailActivity.class));

        AnalyticsTracker.trackScreen("Login with Email or Velvilio ID", "Sign-Up and Login", null);
    }

    public final void updateLoginButtonState() {
        // The identifier bounds take the smaller of the username and email minimums and the larger
        // of their maximums, so input valid as either kind passes. With minimums of 3 and 5, for
        // example, a 3-character name is enough.
        boolean enable = mEmailOrUsernameEditText.length() >= Math.min(getResources().getInteger(R.integer.KCMinUsernameLength), getResources().getInteger(R.integer.KCMinEmailLength))
                && mEmailOrUsernameEditText.length() <= Math.max(getResources().getInteger(R.integer.KCMaxUsernameLength), getResources().getInteger(R.integer.KCMaxEmailLength))
                && mPasswordEditText.length() >= getResources().getInteger(R.integer.KCMinPasswordLength)
                && mPasswordEditText.length() <= getResources().getInteger(R.integer.KCMaxPasswordLength);

        ViewUtils.setEnabledWithAlpha(mLoginButton, enable);
    }

}

/*
 * Login screen that signs in with an email or a username plus a password. Both fields share one
 * TextWatcher, which rechecks their lengths after every edit and enables the login button only
 * when both are within range. A tap hides the keyboard, shows a wait view and calls
 * AppUser.logInWithEmailOrUsername. On failure the error is shown as an alert. On success the code
 * chains AppUser.prepareSession, logs which kind of identifier was used and opens the main screen.
 * A separate link opens the reset-password prompt.
 */
package me.velvilio.velvilio.ui.welcome.login;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bolts.Continuation;
import bolts.Task;

import com.parse.ParseException;

import me.velvilio.velvilio.R;
import app.chat.invite.AppUser;
import me.velvilio.velvilio.common.analytics.Analytics;
import me.velvilio.velvilio.common.ParseErrorFormatter;
import me.velvilio.velvilio.common.utils.ActivityNavigator;
import me.velvilio.velvilio.common.utils.DialogUtils;
import app.helpers.AppUtils;
import me.velvilio.velvilio.common.utils.ViewUtils;
import app.ui.base.BaseActivity;
import me.velvilio.velvilio.ui.general.views.WaitView;
import me.velvilio.velvilio.ui.welcome.reset_password.ResetPasswordPromptActivity;

public class LoginWithEmailOrUsernameActivity extends BaseActivity.ToolbarActivity {

    EditText emailOrUsernameField;
    EditText passwordField;
    Button loginButton;

    private TextView forgotPasswordView;

    /**
     * A single watcher instance is attached to both fields, so an edit in either one re-runs the
     * same length check.
     */
    private TextWatcher textWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_with_email_or_username);
        setupToolbar();

        // Set the page title
        setToolbarTitle(R.string._Login);

        emailOrUsernameField = (EditText) findViewById(R.id.emailOrUsernameEditText);
        passwordField = (EditText) findViewById(R.id.passwordEditText);
        loginButton = (Button) findViewById(R.id.loginButton);
        forgotPasswordView = (TextView) findViewById(R.id.forgotPasswordTextView);

        // Add text watcher for the email and password fields
        textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        };

        // Limit the maximum number of characters allowed for the email field
        List<InputFilter> emailFieldFilters = new ArrayList<>(Arrays.asList(emailOrUsernameField.getFilters()));
        // The identifier field is capped at the email maximum, while updateLoginButtonState allows
        // up to the larger of the username and email maximums.
        emailFieldFilters.add(new InputFilter.LengthFilter(getResources().getInteger(R.integer.KCMaxEmailLength)));
        InputFilter[] emailFieldFiltersArray = new InputFilter[emailFieldFilters.size()];
        emailFieldFilters.toArray(emailFieldFiltersArray);
        emailOrUsernameField.setFilters(emailFieldFiltersArray);
        emailOrUsernameField.addTextChangedListener(textWatcher);

        // Limit the maximum number of characters allowed for the password field
        List<InputFilter> passwordFieldFilters = new ArrayList<>(Arrays.asList(passwordField.getFilters()));
        passwordFieldFilters.add(new InputFilter.LengthFilter(getResources().getInteger(R.integer.KCMaxPasswordLength)));
        InputFilter[] passwordFieldFiltersArray = new InputFilter[passwordFieldFilters.size()];
        passwordFieldFilters.toArray(passwordFieldFiltersArray);
        passwordField.setFilters(passwordFieldFiltersArray);
        // Sets the password field's typeface to the platform default.
        passwordField.setTypeface(Typeface.DEFAULT);
        passwordField.addTextChangedListener(textWatcher);

        // Change color and rounded corners for the login button
        ViewUtils.setRoundedBackground(loginButton, R.color.PURE_GREEN_COLOR_389C42, 8.0f);

        // Runs once before any typing, so the button starts disabled for empty fields and matches
        // any text already present.
        updateLoginButtonState();

        assert loginButton != null;
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ViewUtils.hideKeyboard(loginButton);

                final WaitView waitView = new WaitView(LoginWithEmailOrUsernameActivity.this, R.string._WaitView_OneMoment);
                waitView.show();

                // Prepending "" turns each Editable into a String. Both calls and the later
                // continuations are scheduled with Task.c_3.
                AppUser.logInWithEmailOrUsername("" + emailOrUsernameField.getText(), "" + passwordField.getText()).a(new Continuation() {
                    @Override
                    public Object then(Task task) throws Exception {
                        // The wait view is dismissed here on the error path. On the success path
                        // it is dismissed only after prepareSession's continuation runs.
                        if (task.d()) {
                            waitView.dismiss();

                            ParseErrorFormatter errorFormatter = new ParseErrorFormatter(LoginWithEmailOrUsernameActivity.this, task.f());
                            // OBJECT_NOT_FOUND is shown as a wrong-credentials message. Every
                            // other error code uses the formatter's own message.
                            DialogUtils.showAlert((Context) LoginWithEmailOrUsernameActivity.this, errorFormatter.errorCode == ParseException.OBJECT_NOT_FOUND ? R.string._Login_Error_WrongLoginCredentialForVelvilioIDOrEmail : errorFormatter.messageResId());
                        } else {
                            AppUser.prepareSession().a(new Continuation() {

                                @Override
                                public Object then(Task task) throws Exception {
                                    Analytics.logLogin(false);

                                    // The identifier kind is decided again from the field's
                                    // current text with isValidEmail, so any non-email input is
                                    // logged as a username login.
                                    if (AppUtils.isValidEmail("" + emailOrUsernameField.getText())) {
                                        Analytics.logLoginWithEmail();
                                    } else {
                                        Analytics.logLoginWithUsername();
                                    }

                                    waitView.dismiss();

                                    // The main screen opens only after prepareSession completes.
                                    openMainScreen(true);

                                    return null;
                                }
                            }, Task.c_3, null);
                        }

                        return null;
                    }
                }, Task.c_3, null);
            }
        });

        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.startActivity(LoginWithEmailOrUsernameActivity.this, ResetPasswordPromptActivity.class);
            }
        });

        Analytics.logLoginScreenShown();
    }

    /**
     * The identifier length must lie between the smaller of the username and email minimums and
     * the larger of their maximums, so one range accepts either kind. For example, with a username
     * minimum below the email minimum, a short username is enough. The password must lie within
     * its own minimum and maximum, both inclusive.
     */
    final void updateLoginButtonState() {
        final boolean isEmailOrUsernameSet = emailOrUsernameField.length() >= Math.min(getResources().getInteger(R.integer.KCMinUsernameLength), getResources().getInteger(R.integer.KCMinEmailLength))
                && emailOrUsernameField.length() <= Math.max(getResources().getInteger(R.integer.KCMaxUsernameLength), getResources().getInteger(R.integer.KCMaxEmailLength))
                && passwordField.length() >= getResources().getInteger(R.integer.KCMinPasswordLength)
                && passwordField.length() <= getResources().getInteger(R.integer.KCMaxPasswordLength);

        ViewUtils.setButtonEnabled(loginButton, isEmailOrUsernameSet);
    }
}

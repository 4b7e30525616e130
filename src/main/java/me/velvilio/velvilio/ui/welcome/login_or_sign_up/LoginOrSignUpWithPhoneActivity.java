/*
 * Lets a user log in or sign up by phone number, either with a texted verification code or with a
 * password. onSendCodeClick requests a code, records analytics and passes the task to
 * onSendCodeResult. onCheckCodeClick verifies the entered code; for a new account it starts
 * SignUpEnterPasswordActivity under request code 2, and onActivityResult saves the returned
 * password on the current user before moving on. The password route sends the dial code plus
 * number, and the password, to loginWithPhone from the continue button. onRegionReset enables that
 * button only while the phone number and password lengths both lie within their configured ranges,
 * and the password field's watcher reruns it on every edit.
 */
package me.velvilio.velvilio.ui.welcome.login_or_sign_up;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import bolts.Task;

import com.segment.analytics.Properties;

import app.analytics.AnalyticsTracker;
import app.realm.migration.ViewUtils;
import app.helpers.AppUtils;
import app.chat.invite.AppUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.views.WaitView;
import me.velvilio.velvilio.ui.welcome.common.EnterPhoneActivity;

public class LoginOrSignUpWithPhoneActivity extends EnterPhoneActivity {

    /**
     * Assigned by the view binding; tapping it switches the screen from the code flow to the
     * password flow.
     */
    public TextView mUsePasswordTextView;
    /**
     * Also assigned by the view binding; its length is one half of the continue-button rule in
     * onRegionReset.
     */
    public EditText mPasswordEditText;

    /**
     * Shared by onCheckCodeClick and onActivityResult; each replaces it before showing it and
     * dismisses it in its async callback.
     */
    public WaitView waitView;

    @Override
    public void onCheckCodeClick() {
        waitView = new WaitView(this, R.string._WaitView_OneMoment, false);
        waitView.show();

        // verify code
        final String phoneNumberWithCode = mSelectedPhoneCodeTextView.getText() + mPhoneNumberEditText.getText().toString();
        final String regionCode = mRegionCode;
        // Sends the dial code text joined to the typed number (a code "+44" with "7700900123"
        // gives "+447700900123"), the region code and the typed code. The continuation runs on the
        // UI thread because it shows dialogs and starts activities.
        AppUser.verifyPhoneLogin(phoneNumberWithCode, regionCode, mVerificationCodeEditText.getText().toString()).continueWith(task -> {

            waitView.dismiss();
            // On failure the error becomes a message dialog and the user stays on this screen to
            // retry.
            if (task.isFaulted()) {
                ParseError error = new ParseError(LoginOrSignUpWithPhoneActivity.this, task.getError(), false);
                // dialog for user failure
                AppUtils.showAlertDialog(LoginOrSignUpWithPhoneActivity.this, error.getErrorStringRes());
            }
            else {
                // A cancelled task neither shows an error nor navigates, so the screen is left as
                // it is with the wait view dismissed.
                if (!task.isCancelled()) {
                    // logged in, move on
                    clearSavedVerificationState();
                    // A new account is sent to create a password first. Returning here skips
                    // navigateNext, which onActivityResult calls instead once that screen
                    // finishes.
                    if (task.getResult().isNew()) {
                        // a new account creates its password first
                        AppUtils.startActivityForResultOf(LoginOrSignUpWithPhoneActivity.this, SignUpEnterPasswordActivity.class, 2);
                        return null;
                    }
                    // Existing accounts are already logged in and proceed straight away.
                    navigateNext(true, true);
                }
            }

            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 is the one onCheckCodeClick uses to start SignUpEnterPasswordActivity.
        if (requestCode == 2) {
            // If the password screen is left without confirming, no password is saved here and the
            // flow still proceeds, since the user is already logged in.
            if (resultCode != RESULT_OK) {
                navigateNext(true, true);
                return;
            }
            waitView = new WaitView(this, R.string._WaitView_Saving, false);
            waitView.show();
            AppUser currentUser = AppUser.getCurrentUser();
            // The password comes from the "password" extra that SignUpEnterPasswordActivity puts
            // in its result intent.
            currentUser.put("password", data.getStringExtra("password"));
            currentUser.saveInBackground(e -> {
                waitView.dismiss();
                // A failed save only shows a toast; navigateNext runs whether or not the save
                // succeeded.
                if (e != null) {
                    AppUtils.showToastResId(R.string._EnterPassword_PasswordChangeError);
                }
                navigateNext(true, true);
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleRes(R.string._EnterPhone_LoginOrSignUpWithPhoneTitle);

        // Points the inherited continue button at the loginButton view so the password login below
        // can use it.
        mContinueButton = findViewById(R.id.loginButton);
        // Tapping the link switches to the password flow. It hides the code views and the link
        // itself, makes the number editable again and rewires the continue button to log in with
        // the password.
        mUsePasswordTextView.setOnClickListener(v -> {
            ViewUtils.hideKeyboard(v);

            // hide verification-code fields & button
            mSendVerificationCodeButton.setVisibility(View.GONE);
            mVerificationCodeEditText.setVisibility(View.GONE);
            mCheckVerificationCodeButton.setVisibility(View.GONE);

            // hide usePassword options
            mUsePasswordTextView.setVisibility(View.GONE);

            // reset properties
            mDestroyed = false;

            // make phone number editable again
            ViewUtils.setEnabledWithAlpha(mPhoneNumberEditText, true);

            // set up password edittext
            setupPasswordField();

            ViewUtils.setRoundedBackground(mContinueButton, R.color.PURE_GREEN_COLOR_389C42, 8.0f);
            // Recomputes the continue button's enabled state from the current number and password
            // lengths before the button is shown.
            onRegionReset();
            mContinueButton.setOnClickListener(v2 -> {
                // hide keyboard
                ViewUtils.hideKeyboard(mContinueButton);

                WaitView waitView = new WaitView(LoginOrSignUpWithPhoneActivity.this, R.string._WaitView_OneMoment, false);
                waitView.show();

                // perform the login
                String phoneNumber = "" + mSelectedPhoneCodeTextView.getText() + mPhoneNumberEditText.getText();
                String password = "" + mPasswordEditText.getText();
                // Logs in with the dial code text joined to the typed number, plus the password;
                // the result is handled on the UI thread.
                AppUser.loginWithPhone(phoneNumber, password).continueWith(loginTask -> {
                    waitView.dismiss();
                    if (loginTask.isFaulted()) {
                        // show error
                        ParseError error = new ParseError(LoginOrSignUpWithPhoneActivity.this, loginTask.getError(), false);
                        // Error code 101 gets the phone-specific wrong-credentials message; any
                        // other code uses ParseError's own string resource.
                        int errorAr = error.getCode2() == 101 ? R.string._Login_WrongLoginCredentialForPhoneError : error.getErrorStringRes();
                        AppUtils.showAlertDialog(LoginOrSignUpWithPhoneActivity.this, errorAr);
                    }
                    else {
                        // logged in, move on
                        clearSavedVerificationState();
                        navigateNext(true, true);
                    }

                    return null;
                }, Task.UI_THREAD_EXECUTOR);
            });

            // show password field and login button
            mPasswordEditText.setVisibility(View.VISIBLE);
            mContinueButton.setVisibility(View.VISIBLE);
        });

        // The link is visible from the start, so the user can leave the code flow at once.
        mUsePasswordTextView.setVisibility(View.VISIBLE);

        // The same password-login wiring is applied up front, so the continue button already works
        // and tracks input lengths before the link is tapped.
        setupPasswordField();
        ViewUtils.setRoundedBackground(mContinueButton, R.color.PURE_GREEN_COLOR_389C42, 8.0f);
        onRegionReset();
        mContinueButton.setOnClickListener(v -> {
            // hide keyboard
            ViewUtils.hideKeyboard(mContinueButton);

            WaitView waitView = new WaitView(LoginOrSignUpWithPhoneActivity.this, R.string._WaitView_OneMoment, false);
            waitView.show();

            // perform the login
            String phoneNumber = "" + mSelectedPhoneCodeTextView.getText() + mPhoneNumberEditText.getText();
            String password = "" + mPasswordEditText.getText();
            AppUser.loginWithPhone(phoneNumber, password).continueWith(loginTask -> {
                waitView.dismiss();
                if (loginTask.isFaulted()) {
                    // show error
                    ParseError error = new ParseError(LoginOrSignUpWithPhoneActivity.this, loginTask.getError(), false);
                    int errorAr = error.getCode2() == 101 ? R.string._Login_WrongLoginCredentialForPhoneError : error.getErrorStringRes();
                    AppUtils.showAlertDialog(LoginOrSignUpWithPhoneActivity.this, errorAr);
                }
                else {
                    // logged in, move on
                    clearSavedVerificationState();
                    navigateNext(true, true);
                }

                return null;
            }, Task.UI_THREAD_EXECUTOR);
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, not only on first creation.
        AnalyticsTracker.trackScreen("Login or Sign-Up with Phone", "Sign-Up and Login", null);
    }

    @Override
    public void onSendCodeClick() {
        waitView = new WaitView(this, R.string._WaitView_OneMoment, false);
        waitView.show();

        // track about to request code
        AnalyticsTracker.trackEvent("Request Verification Code",
                AnalyticsTracker.buildProperties(AnalyticsTracker.buildAuthenticationLabel("Phone"), null));
        // request code
        final String phoneNumberWithCode = mSelectedPhoneCodeTextView.getText() + mPhoneNumberEditText.getText().toString();
        // Requests a code for the dial code text joined to the typed number; the callback runs on
        // the UI thread.
        AppUser.requestPhoneSignUpCode(phoneNumberWithCode).continueWith(task -> {
            waitView.dismiss();
            if (task.isFaulted()) {
                ParseError error = new ParseError(LoginOrSignUpWithPhoneActivity.this, task.getError(), true);
                // track fail code request
                Properties properties = AnalyticsTracker.buildProperties(AnalyticsTracker.buildAuthenticationLabel("Phone"), error.getCode2() + "-" + error.getDetailCode());
                properties.putValue("Parse Error Code", error.getCode2());
                properties.putValue("Custom Error Code", error.getDetailCode());
                AnalyticsTracker.trackEvent("Request Verification Code Fail", properties);
            }
            else {
                // track successful code request
                AnalyticsTracker.trackEvent("Request Verification Code Success",
                        AnalyticsTracker.buildProperties(AnalyticsTracker.buildAuthenticationLabel("Phone"), null));
            }

            // Called on both success and failure, after analytics, so the inherited handler
            // decides what the screen shows next.
            onSendCodeResult(task);

            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onRegionReset() {
        // update state
        boolean enable = mPhoneNumberEditText.length() >= getResources().getInteger(R.integer.KCMinPhoneNumberLength) &&
                mPhoneNumberEditText.length() <= getResources().getInteger(R.integer.KCMaxPhoneNumberLength) &&
                mPasswordEditText.length() >= getResources().getInteger(R.integer.KCMinPasswordLength) &&
                mPasswordEditText.length() <= getResources().getInteger(R.integer.KCMaxPasswordLength);

        ViewUtils.setEnabledWithAlpha(mContinueButton, enable);
    }

    public final void setupPasswordField() {
        // setup mPasswordEditText
        List<InputFilter> passwordFilters = new ArrayList<>(Arrays.asList(mPasswordEditText.getFilters()));
        passwordFilters.add(new InputFilter.LengthFilter(getResources().getInteger(R.integer.KCMaxPasswordLength)));
        InputFilter[] passwordNewFilter = passwordFilters.toArray(new InputFilter[0]);
        mPasswordEditText.setFilters(passwordNewFilter);
        mPasswordEditText.setTypeface(Typeface.DEFAULT);
        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit reruns onRegionReset, so the continue button follows the password
                // length as it changes.
                onRegionReset();
            }
        });
    }

}

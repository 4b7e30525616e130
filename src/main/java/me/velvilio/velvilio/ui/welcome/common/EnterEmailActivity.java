package me.velvilio.velvilio.ui.welcome.common;

import bolts.Task;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import app.helpers.AppUtils;
import app.realm.migration.ViewUtils;
import app.ui.base.BaseActivity;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;

/**
 * Base screen for entering an email address and then the verification code sent to it. Subclasses
 * set the texts and decide what requesting and submitting the code do. A new password typed on the
 * screen started with request code 2 comes back to submitNewPassword.
 */
public abstract class EnterEmailActivity extends BaseActivity.NavToolbarActivity {

    public TextView mPromptTextView;
    public EditText mEmailEditText;
    public Button mSendVerificationCodeButton;
    public EditText mVerificationCodeEditText;
    public Button mCheckVerificationCodeButton;

    public boolean mDestroyed = false;

    /** Null while no resend wait is running. */
    public Date mResendStartTime;

    /** The email the last code was requested for; the code can be checked only for it. */
    public String mRequestedEmail;

    public abstract void requestVerificationCode();

    public abstract void submitVerificationCode();

    /** Called with the typed email when the send button is clicked, before the code is requested. */
    public void onEmailEntered(String email) {
    }

    /** Called with the new password returned by the screen started with request code 2. */
    public void submitNewPassword(String password) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            submitNewPassword(data.getStringExtra("password"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_email);

        initToolbar();

        mPromptTextView = findViewById(R.id.promptTextView);
        mEmailEditText = findViewById(R.id.emailEditText);
        mSendVerificationCodeButton = findViewById(R.id.sendVerificationCodeButton);
        mVerificationCodeEditText = findViewById(R.id.verificationCodeEditText);
        mCheckVerificationCodeButton = findViewById(R.id.checkVerificationCodeButton);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshButtonStates();
            }
        };
        mEmailEditText.addTextChangedListener(watcher);
        mVerificationCodeEditText.addTextChangedListener(watcher);

        ViewUtils.setRoundedBackground(mSendVerificationCodeButton, R.color.DEEP_BLUE_COLOR_163654, 8.0F);
        mSendVerificationCodeButton.setOnClickListener(view -> {
            ViewUtils.hideKeyboard(view);
            onEmailEntered(mEmailEditText.getText().toString());
            requestVerificationCode();
        });

        ViewUtils.setRoundedBackground(mCheckVerificationCodeButton, R.color.PURE_GREEN_COLOR_389C42, 8.0F);
        mCheckVerificationCodeButton.setOnClickListener(view -> {
            ViewUtils.hideKeyboard(view);
            submitVerificationCode();
        });

        refreshButtonStates();

        // Hide the keyboard when touching somewhere else in the empty space
        findViewById(android.R.id.content).setOnClickListener(ViewUtils::hideKeyboard);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
    }

    /**
     * Sending is possible for a well-formed email while no resend wait runs; checking needs a
     * six-digit code for the email the code was requested for.
     */
    public final void refreshButtonStates() {
        String email = mEmailEditText.getText().toString();
        ViewUtils.setEnabledWithAlpha(mSendVerificationCodeButton,
                mResendStartTime == null && Patterns.EMAIL_ADDRESS.matcher(email).matches());
        ViewUtils.setEnabledWithAlpha(mCheckVerificationCodeButton,
                mVerificationCodeEditText.length() == 6 && email.equals(mRequestedEmail));
    }

    /**
     * Only a task that is not faulted starts the resend wait. Otherwise the task's error is shown and
     * sending stays available.
     */
    public void handleCodeRequestResult(Task<Object> task) {
        if (!task.isFaulted()) {
            mRequestedEmail = mEmailEditText.getText().toString();
            mVerificationCodeEditText.setText("");
            mVerificationCodeEditText.setVisibility(View.VISIBLE);
            mCheckVerificationCodeButton.setVisibility(View.VISIBLE);
            mResendStartTime = new Date();
            updateResendCountDown();
        } else {
            ParseError e = new ParseError(this, task.getError(), true);
            AppUtils.showAlertDialog(this, e.getErrorStringRes());
        }
    }

    /** Ends the resend wait once the code has been accepted. */
    public void finishCodeVerification() {
        mResendStartTime = null;
        mSendVerificationCodeButton.setText(R.string._EnterPhone_ResendVerificationCode);
        refreshButtonStates();
    }

    /**
     * Re-posts itself every 100 ms to keep the seconds label current. At 0 it unlocks the send
     * button and sets mResendStartTime back to null.
     */
    public final void updateResendCountDown() {
        if (mResendStartTime == null || mDestroyed) {
            return;
        }
        long diff = TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - mResendStartTime.getTime());
        long remainingSeconds = 60 - diff;

        if (remainingSeconds > 0) {
            mSendVerificationCodeButton.setText(String.format(getResources().getString(R.string._EnterPhone_WaitToResendVerificationCode), remainingSeconds));
            refreshButtonStates();
            new Handler().postDelayed(this::updateResendCountDown, 100);
        } else {
            finishCodeVerification();
        }
    }
}

/*
 * Reads the password length bounds from integer resources, caps typing at the upper bound with a
 * length filter, and re-checks the confirm button after every edit. A click hides the keyboard
 * first and then hands off to onConfirmButtonClick. onCreate must run before
 * updateConfirmButtonState, because the bounds are only set there.
 */
package me.velvilio.velvilio.ui.welcome.common;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.realm.migration.ViewUtils;
import app.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.velvilio.velvilio.R;

/**
 * Base screen for typing a password. The confirm button is enabled only while the length is within
 * the configured bounds; subclasses set the texts and decide what confirming does.
 */
public abstract class EnterPasswordActivity extends BaseActivity.NavToolbarActivity {

    public TextView mPromptTextView;
    public EditText mPasswordEditText;
    public Button mConfirmButton;

    /**
     * Both bounds stay 0 until onCreate reads them from resources.
     */
    public int minLength;
    public int maxLength;

    public abstract void onConfirmButtonClick();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_password);
        initToolbar();

        mPromptTextView = findViewById(R.id.promptTextView);
        mPasswordEditText = findViewById(R.id.passwordEditText);
        mConfirmButton = findViewById(R.id.confirmButton);

        minLength = getResources().getInteger(R.integer.KCMinPasswordLength);
        maxLength = getResources().getInteger(R.integer.KCMaxPasswordLength);

        // The layout's existing filters are copied and the length cap is appended, so no filter
        // already on the field is dropped.
        List<InputFilter> passwordFilters = new ArrayList<>(Arrays.asList(mPasswordEditText.getFilters()));
        passwordFilters.add(new InputFilter.LengthFilter(maxLength));
        mPasswordEditText.setFilters(passwordFilters.toArray(new InputFilter[0]));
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
                updateConfirmButtonState();
            }
        });

        ViewUtils.setRoundedBackground(mConfirmButton, R.color.PURE_GREEN_COLOR_389C42, 8.0f);
        // Runs once before any typing, so an empty field starts with the button disabled whenever
        // minLength is above 0.
        updateConfirmButtonState();
        mConfirmButton.setOnClickListener(v -> {
            ViewUtils.hideKeyboard(v);
            onConfirmButtonClick();
        });
    }

    /**
     * If the bounds were 8 and 32, a 7-character password leaves the button disabled and 8 enables
     * it. The length filter keeps the text from passing maxLength.
     */
    public final void updateConfirmButtonState() {
        ViewUtils.setEnabledWithAlpha(mConfirmButton, mPasswordEditText.length() >= minLength && mPasswordEditText.length() <= maxLength);
    }
}

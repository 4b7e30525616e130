/*
 * Logs a user in with a phone number and password. onCreate starts from the default region from
 * RegionUtils and shows its country name and a "+<country code>" prefix. Tapping the region label
 * opens a picker, and onActivityResult applies its answer under request code 1. Both input fields
 * share one TextWatcher that re-runs updateLoginButton, so the button is enabled only while each
 * field's length is within its configured minimum and maximum. On tap, the prefix text and the
 * typed number are joined and sent to AppUser.loginWithPhone. Success prepares a session before
 * completeLogin runs, and failure shows an alert.
 */
package me.velvilio.velvilio.ui.welcome.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import bolts.Continuation;
import bolts.Task;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseErrorFormatter;
import me.velvilio.velvilio.common.analytics.Analytics;
import me.velvilio.velvilio.common.utils.ActivityNavigator;
import me.velvilio.velvilio.common.utils.DialogUtils;
import me.velvilio.velvilio.common.utils.RegionUtils;
import me.velvilio.velvilio.common.utils.ViewUtils;
import app.chat.invite.AppUser;
import app.ui.base.BaseActivity;
import me.velvilio.velvilio.ui.general.views.WaitView;
import me.velvilio.velvilio.ui.welcome.common.RegionCodePickerActivity;
import me.velvilio.velvilio.ui.welcome.reset_password.ResetPasswordPromptActivity;

public class LoginWithPhoneActivity extends BaseActivity.ToolbarActivity {

    private TextView regionTextView;
    TextView phoneCodeTextView;
    EditText phoneNumberEditText;
    EditText passwordEditText;
    Button loginButton;
    private TextView forgotPasswordTextView;

    /**
     * Current region code: handed to the picker as its starting value and replaced by the picker's
     * result.
     */
    String regionCode;
    /**
     * One watcher instance is attached to both the phone and password fields.
     */
    private TextWatcher textWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_with_phone);

        setupToolbar();

        setToolbarTitle(R.string._Login);

        regionTextView = (TextView) findViewById(R.id.selectedRegionTextView);
        phoneCodeTextView = (TextView) findViewById(R.id.selectedPhoneCodeTextView);
        phoneNumberEditText = (EditText) findViewById(R.id.phoneNumberEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        loginButton = (Button) findViewById(R.id.loginButton);
        forgotPasswordTextView = (TextView) findViewById(R.id.forgotPasswordTextView);

        // Only afterTextChanged does work: after any edit to either field, the button's enabled
        // state is worked out again.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateLoginButton();
            }
        };

        // Prepare region picker
        regionCode = RegionUtils.getDefaultRegionCode(this);
        // A Locale with an empty language and only a region makes getDisplayCountry return the
        // country name, shown in the device's default locale.
        Locale l = new Locale("", regionCode);
        // libphonenumber returns the dialling code for the region, for example 1 for "US", which
        // is shown as "+1"; an unrecognised region gives 0.
        int regionPhoneCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(regionCode);
        regionTextView.setText(l.getDisplayCountry());
        phoneCodeTextView.setText(TextUtils.concat("+", String.valueOf(regionPhoneCode)));
        regionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1 must match the check in onActivityResult, or the chosen region is
                // never applied.
                ActivityNavigator.openActivityForResult(LoginWithPhoneActivity.this, RegionCodePickerActivity.class,
                        1, "regionCode", regionCode);
            }
        });

        // EditText
        List<InputFilter> phoneNumberInputFilters = new ArrayList<>(Arrays.asList(phoneNumberEditText.getFilters()));
        // setFilters replaces the whole array, so the layout's existing filters are copied first
        // and the length cap is appended to them.
        phoneNumberInputFilters.add(new InputFilter.LengthFilter(getResources().getInteger(R.integer.KCMaxPhoneNumberLength)));
        // The array is sized to the list so toArray fills it in place rather than allocating a new
        // one.
        InputFilter[] phoneNumberfilterArray = new InputFilter[phoneNumberInputFilters.size()];
        phoneNumberEditText.setFilters(phoneNumberInputFilters.toArray(phoneNumberfilterArray));
        phoneNumberEditText.addTextChangedListener(textWatcher);

        List<InputFilter> filters = new ArrayList<>(Arrays.asList(passwordEditText.getFilters()));
        filters.add(new InputFilter.LengthFilter(getResources().getInteger(R.integer.KCMaxPasswordLength)));
        InputFilter[] passwordfilterArray = new InputFilter[filters.size()];
        passwordEditText.setFilters(filters.toArray(passwordfilterArray));
        // Password input types can switch the field to a monospace font; this sets it back to the
        // default typeface.
        passwordEditText.setTypeface(Typeface.DEFAULT);
        passwordEditText.addTextChangedListener(textWatcher);

        ViewUtils.styleButton(loginButton, R.color.PURE_GREEN_COLOR_389C42, 8.0F);
        // The watcher fires only on edits, so the starting state of the button is computed once
        // here.
        updateLoginButton();
        assert loginButton != null;
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.hideKeyboard(loginButton);

                final WaitView waitView = new WaitView(LoginWithPhoneActivity.this, R.string._WaitView_OneMoment);
                waitView.show();

                // The "" + prefix turns each CharSequence into a String. The phone code text
                // already holds the "+", so "+1" and "5551234" become "+15551234".
                AppUser.loginWithPhone(
                        "" + phoneCodeTextView.getText() + phoneNumberEditText.getText(),
                        "" + passwordEditText.getText())
                        .continueWith(new Continuation() {
                            @Override
                            public Object then(Task task) throws Exception {
                                // The continuation runs on the UI thread executor, so it can
                                // dismiss the wait view and show dialogs.
                                if (task.isFaulted()) {
                                    waitView.dismiss();

                                    ParseErrorFormatter formatter = new ParseErrorFormatter(LoginWithPhoneActivity.this, task.getError());
                                    // OBJECT_NOT_FOUND is shown as a wrong phone-or-password
                                    // message; every other error code uses the formatter's own
                                    // message.
                                    int messageResId = formatter.errorCode == ParseException.OBJECT_NOT_FOUND
                                            ? R.string._Login_Error_WrongLoginCredentialForPhone
                                            : formatter.getMessageResId();
                                    DialogUtils.showAlert(LoginWithPhoneActivity.this, messageResId);
                                } else {
                                    // The wait view stays on screen until prepareSession finishes
                                    // and this inner continuation runs on the UI thread.
                                    AppUser.prepareSession().continueWith(
                                            new Continuation() {
                                                @Override
                                                public Object then(Task task) throws Exception {
                                                    Analytics.setIsNewUser(false);
                                                    Analytics.trackLoggedInWithPhone();
                                                    waitView.dismiss();
                                                    completeLogin(true);

                                                    return null;
                                                }
                                            }, Task.UI_THREAD_EXECUTOR, null
                                    );
                                }

                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR, null);
            }
        });

        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.openActivity(LoginWithPhoneActivity.this, ResetPasswordPromptActivity.class);
            }
        });

        Analytics.trackLoginWithPhoneShown();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the region picker's request code is handled; a cancelled pick leaves the current
        // region and prefix unchanged.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                regionCode = data.getStringExtra("regionCode");
                // If the picker sets no phone code extra, the prefix falls back to +1.
                int regionPhoneCode = data.getIntExtra("regionPhoneCode", 1);
                String regionName = data.getStringExtra("regionName");
                regionTextView.setText(regionName);
                phoneCodeTextView.setText(TextUtils.concat("+", String.valueOf(regionPhoneCode)));
            }
        }
    }

    /**
     * Enables the login button only when both fields are within their bounds. For example, with a
     * minimum phone length of 6, five typed digits keep it disabled whatever the password holds.
     */
    final void updateLoginButton() {
        boolean isEnabled = true;
        if (phoneNumberEditText.length() < getResources().getInteger(R.integer.KCMinPhoneNumberLength) ||
                phoneNumberEditText.length() > getResources().getInteger(R.integer.KCMaxPhoneNumberLength))
            isEnabled = false;
        if (passwordEditText.length() < getResources().getInteger(R.integer.KCMinPasswordLength) ||
                passwordEditText.length() > getResources().getInteger(R.integer.KCMaxPasswordLength))
            isEnabled = false;

        ViewUtils.setViewEnabled(loginButton, isEnabled);
    }
}

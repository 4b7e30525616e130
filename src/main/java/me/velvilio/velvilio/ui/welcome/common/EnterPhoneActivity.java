/*
 * Collects a phone number under a chosen region dialing code, lets the user request a verification
 * code, and then enter a six-digit code to check it, while subclasses do the actual sending and
 * checking in onSendCodeClick and onCheckCodeClick. onCreate restores earlier progress from the
 * DefaultPreferences store. A request made under 60 seconds ago resumes the resend countdown, one
 * up to 1800 seconds old restores the number and offers a resend, and anything older falls back to
 * the current user's number or the device country. A subclass reports a send through
 * onSendCodeResult, which starts the countdown. The countdown saves the request and records
 * mRequestedPhoneNumber and mPhoneCode, so checking is allowed only while the inputs still match
 * what was sent. The region picker is started with request code 1 and answers through
 * onActivityResult, after which refreshButtonStates recomputes every enabled state.
 */
package me.velvilio.velvilio.ui.welcome.common;

import bolts.Task;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.i18n.phonenumbers.NumberParseException;

import app.chat.invite.AppUser;
import app.helpers.AppPreferences;
import app.helpers.AppUtils;
import app.realm.migration.ViewUtils;
import app.ui.base.BaseActivity;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import ui.regions.CodeTextWatcher;
import ui.regions.PhoneTextWatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;

public abstract class EnterPhoneActivity extends BaseActivity.NavToolbarActivity {

    public TextView mSelectedRegionTextView;

    public TextView mSelectedPhoneCodeTextView;

    public EditText mPhoneNumberEditText;

    public Button mSendVerificationCodeButton;

    public EditText mVerificationCodeEditText;

    public Button mCheckVerificationCodeButton;

    public Button mContinueButton;

    /**
     * Set in onDestroy so updateResendCountDown stops posting further ticks once the activity is
     * gone.
     */
    public boolean mDestroyed = false;

    /**
     * Region code passed to PhoneNumberUtil to get the dialing code and to Locale to get the
     * country name; it comes from the picker, saved preferences, the current user or the device.
     */
    public String mRegionCode;

    /**
     * Null means no countdown is running; while non-null, updateSendButtonEnabled keeps sending
     * disabled.
     */
    public Date mResendStartTime;

    // Store some verification info so that if the "Check" button is pressed, can make sure
    // the current phone code/number/region code are the same as the requested ones
    public String mRequestedPhoneNumber;
    /**
     * Both of these are written together, in onCreate and when a new countdown starts.
     */
    public int mPhoneCode;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one used when the picker is started; without a phone code extra,
        // the label falls back to +1.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            mRegionCode = data.getStringExtra("regionCode");
            int regionPhoneCode = data.getIntExtra("regionPhoneCode", 1);
            String regionName = data.getStringExtra("regionName");

            mSelectedRegionTextView.setText(regionName);
            mSelectedPhoneCodeTextView.setText(TextUtils.concat("+", String.valueOf(regionPhoneCode)));
            
            // A new region changes the full number and the dialing code compared against
            // mPhoneCode, so both buttons and the code field must be reevaluated.
            refreshButtonStates();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_phone);
        ButterKnife.bind(this);

        initToolbar();

        // Set the limit to the maximum possible phone number length
        List<InputFilter> phoneNumberFilterList = new ArrayList<>(Arrays.asList(mPhoneNumberEditText.getFilters()));
        // The length cap is appended to the field's existing filters instead of replacing them.
        phoneNumberFilterList.add(new InputFilter.LengthFilter(getResources().getInteger(R.integer.KCMaxPhoneNumberLength)));
        InputFilter[] phoneNumberFilters = phoneNumberFilterList.toArray(new InputFilter[0]);
        mPhoneNumberEditText.setFilters(phoneNumberFilters);

        mPhoneNumberEditText.addTextChangedListener(new PhoneTextWatcher(this));

        // The Done key closes the keyboard and consumes the event; any other action returns false
        // so default handling continues.
        mPhoneNumberEditText.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                ViewUtils.hideKeyboard(textView);
                textView.clearFocus();

                return true;
            }

            return false;
        });

        ViewUtils.setRoundedBackground(mSendVerificationCodeButton, R.color.DEEP_BLUE_COLOR_163654, 8.0F);
        updateSendButtonEnabled();
        
        mSendVerificationCodeButton.setOnClickListener(view -> {
            ViewUtils.hideKeyboard(view);
            mPhoneNumberEditText.clearFocus();
            mVerificationCodeEditText.clearFocus();

            onSendCodeClick();
        });

        // Set the max length of the verification code to 6
        List<InputFilter> verificationCodeFilterList = new ArrayList<>(Arrays.asList(mVerificationCodeEditText.getFilters()));
        verificationCodeFilterList.add(new InputFilter.LengthFilter(6));
        InputFilter[] verificationCodeFilters = verificationCodeFilterList.toArray(new InputFilter[0]);
        mVerificationCodeEditText.setFilters(verificationCodeFilters);

        mVerificationCodeEditText.addTextChangedListener(new CodeTextWatcher(this));

        mVerificationCodeEditText.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                ViewUtils.hideKeyboard(textView);
                textView.clearFocus();

                return true;
            }

            return false;
        });

        ViewUtils.setRoundedBackground(mCheckVerificationCodeButton, R.color.PURE_GREEN_COLOR_389C42, 8.0F);
        updateCheckButtonEnabled();
        
        mCheckVerificationCodeButton.setOnClickListener(view -> {
            ViewUtils.hideKeyboard(view);
            mPhoneNumberEditText.clearFocus();
            mVerificationCodeEditText.clearFocus();

            onCheckCodeClick();
        });

        SharedPreferences defaultPreferences = getSharedPreferences("DefaultPreferences", Context.MODE_PRIVATE);
        // A missing key reads as 0, the epoch, so diff is huge and the stale-state path below is
        // taken on first use.
        mResendStartTime  = new Date(defaultPreferences.getLong("PhoneVerificationCodeResendCountDownStartTime", 0));
        Date now = new Date();
        long diff= TimeUnit.MILLISECONDS.toSeconds(now.getTime() - mResendStartTime.getTime());
        // Example: a request saved 25 s ago gives diff 25 and 35 remaining seconds, so the
        // countdown resumes.
        long remainingSeconds =  60 - diff;

        if (remainingSeconds > 0) {
            mRegionCode = getSharedPreferences("DefaultPreferences", Context.MODE_PRIVATE)
                    .getString("PhoneRegionCodeUsedToObtainVerificationCode", "");
            mPhoneNumberEditText.setText(getSharedPreferences("DefaultPreferences", Context.MODE_PRIVATE)
                    .getString("PhoneNumberUsedToObtainVerificationCode", ""));

            // mResendStartTime is already set here, so startResendCountDown keeps the saved start
            // time and values, and only locks the inputs and starts ticking.
            startResendCountDown();

            mVerificationCodeEditText.setVisibility(View.VISIBLE);
            mCheckVerificationCodeButton.setVisibility(View.VISIBLE);
        } else {
            mResendStartTime = null;
            // More than 1800 seconds since the last request: the saved request is dropped and the
            // number is prefilled from the current user, if one has a number.
            if(diff> 1800) {
                AppUser currentUser = AppUser.getCurrentUser();
                if(currentUser != null && !TextUtils.isEmpty(currentUser.getPhoneNumber())) {
                    if(!TextUtils.isEmpty(currentUser.getRegionCode())) {
                        mRegionCode = currentUser.getRegionCode();
                    } else {
                        try {
                            // With a null default region the stored number is only parsed when
                            // written in international form with a leading +; otherwise the
                            // exception leaves mRegionCode unchanged.
                            Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse((CharSequence) currentUser.getPhoneNumber(), (String) null);
                            mRegionCode = PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber);
                        } catch (NumberParseException e) {
                            // Not a valid phone number, ignore
                        }
                    }

                    if(!TextUtils.isEmpty(mRegionCode)) {
                        StringBuilder prefixBuilder = new StringBuilder("+");
                        prefixBuilder.append(PhoneNumberUtil.getInstance().getCountryCodeForRegion(mRegionCode));

                        String prefix = prefixBuilder.toString();
                        // Strips the + and dialing code. Example: "+15551234567" with region US
                        // gives prefix "+1" of length 2, leaving "5551234567".
                        mPhoneNumberEditText.setText(currentUser.getPhoneNumber().substring(prefix.length()));
                    } else {
                        mRegionCode = AppUtils.getCountryCode(this);
                        mPhoneNumberEditText.setText("");
                    }
                } else {
                    mRegionCode = AppUtils.getCountryCode(this);
                    mPhoneNumberEditText.setText("");
                }

                ViewUtils.setEnabledWithAlpha(mSendVerificationCodeButton, false);
                clearSavedVerificationState();
            } else {
                mRegionCode = getSharedPreferences("DefaultPreferences", Context.MODE_PRIVATE)
                        .getString("PhoneRegionCodeUsedToObtainVerificationCode", "");
                mPhoneNumberEditText.setText(getSharedPreferences("DefaultPreferences", Context.MODE_PRIVATE)
                        .getString("PhoneNumberUsedToObtainVerificationCode", ""));

                // Between 60 and 1800 seconds: the saved number is restored and a resend is
                // offered, with the code entry left open for the earlier code.
                mSendVerificationCodeButton.setText(R.string._EnterPhone_ResendVerificationCode);
                ViewUtils.setEnabledWithAlpha(mSendVerificationCodeButton, true);
                ViewUtils.setEnabledWithAlpha(mVerificationCodeEditText, true);
                mVerificationCodeEditText.setVisibility(View.VISIBLE);
                mCheckVerificationCodeButton.setVisibility(View.VISIBLE);
            }
        }

        // Both branches meet here, so the restored input counts as the requested one and a code
        // typed after a restart can still be checked.
        mPhoneCode= PhoneNumberUtil.getInstance().getCountryCodeForRegion(mRegionCode);
        mRequestedPhoneNumber = mPhoneNumberEditText.getText().toString();

        // A Locale with no language serves only to get the localized country name for the region.
        Locale locale = new Locale("", mRegionCode);
        int phoneCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(mRegionCode);

        mSelectedRegionTextView.setText(locale.getDisplayCountry());
        mSelectedPhoneCodeTextView.setText(TextUtils.concat("+", String.valueOf(phoneCode)));
        
        View.OnClickListener regionCodePickerClickListener = view -> {
            ViewUtils.hideKeyboard(view);
            mPhoneNumberEditText.clearFocus();
            mVerificationCodeEditText.clearFocus();
            
            // Request code 1 ties the picker's result to the branch in onActivityResult; the
            // current region is passed so the picker can mark it.
            AppUtils.startActivityWithExtra(EnterPhoneActivity.this, RegionCodePickerActivity.class, 1, "regionCode", mRegionCode);
        };

        mSelectedRegionTextView.setOnClickListener(regionCodePickerClickListener);
        mSelectedPhoneCodeTextView.setOnClickListener(regionCodePickerClickListener);
        findViewById(R.id.selectedRegionArrowImageView).setOnClickListener(regionCodePickerClickListener);

        // Hide the keyboard when touching somewhere else in the empty space
        findViewById(android.R.id.content).setOnClickListener(ViewUtils::hideKeyboard);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
    }

    /**
     * Checking needs a valid-length number, exactly six code digits, and the same number and
     * dialing code that the code was requested for.
     */
    public final void updateCheckButtonEnabled() {
        boolean enabled = mPhoneNumberEditText.length() >= getResources().getInteger(R.integer.KCMinPhoneNumberLength) && mPhoneNumberEditText.length() <= getResources().getInteger(R.integer.KCMaxPhoneNumberLength)
                && mVerificationCodeEditText.length() == 6
                && mRequestedPhoneNumber.equals(mPhoneNumberEditText.getText().toString())
                && mPhoneCode == PhoneNumberUtil.getInstance().getCountryCodeForRegion(mRegionCode);
        
        ViewUtils.setEnabledWithAlpha(mCheckVerificationCodeButton, enabled);
    }

    public final void updateSendButtonEnabled() {
        AppUser currentUser = AppUser.getCurrentUser();
        // Sending is blocked while a countdown runs, or when the full number equals the current
        // user's. Example: region US (code 1) with "5551234567" builds "+15551234567".
        boolean enabled = mPhoneNumberEditText.length() >= getResources().getInteger(R.integer.KCMinPhoneNumberLength) && mPhoneNumberEditText.length() <= getResources().getInteger(R.integer.KCMaxPhoneNumberLength)
                && (currentUser == null || TextUtils.isEmpty(currentUser.getPhoneNumber()) || !currentUser.getPhoneNumber().equals(
                        new StringBuilder("+").append(PhoneNumberUtil.getInstance().getCountryCodeForRegion(mRegionCode)).append(mPhoneNumberEditText.getText()).toString()))
                && mResendStartTime == null;

        ViewUtils.setEnabledWithAlpha(mSendVerificationCodeButton, enabled);
    }
    
    /**
     * Passes null for each saved value; onCreate calls this when the previous request is over 1800
     * seconds old.
     */
    public void clearSavedVerificationState() {
        AppPreferences.savePhoneResendTime(this, null);
        AppPreferences.savePhoneRegionForVerification(this, null);
        AppPreferences.savePhoneForVerification(this, null);
    }

    public static void refreshCheckButton(EnterPhoneActivity activity) {
        activity.updateCheckButtonEnabled();

    }
    
    public final void refreshButtonStates() {
        updateSendButtonEnabled();
        updateCheckButtonEnabled();

        // Before any request has been recorded, the code field keeps its current enabled state;
        // otherwise it is usable only while number and dialing code match the request.
        if(mRequestedPhoneNumber != null && mPhoneCode > 0) {
            ViewUtils.setEnabledWithAlpha(mVerificationCodeEditText, mRequestedPhoneNumber.equals(mPhoneNumberEditText.getText().toString()) && mPhoneCode == PhoneNumberUtil.getInstance().getCountryCodeForRegion(mRegionCode));
        }
    }

    public abstract void onSendCodeClick();

    public abstract void onCheckCodeClick();

    public void onRegionReset() {
    }

    /**
     * Only a task that is not faulted starts the resend wait. Otherwise the task's error is shown and
     * sending stays available.
     */
    public void onSendCodeResult(Task<Object> task) {
        if(!task.isFaulted()) {
            startResendCountDown();
        } else {
            ParseError e = new ParseError(this, task.getError(), true);
            AppUtils.showAlertDialog(this, e.getErrorStringRes());
        }
    }

    /**
     * Locks the number, opens the code field and greys out the send button for the wait.
     */
    public final void startResendCountDown() {
        ViewUtils.setEnabledWithAlpha(mPhoneNumberEditText, false);
        ViewUtils.setEnabledWithAlpha(mVerificationCodeEditText, true);
        ViewUtils.setRoundedBackground(mSendVerificationCodeButton, R.color.IOS_DARK_GRAY_COLOR_555555, 8.0F);
        ViewUtils.setEnabledWithAlpha(mSendVerificationCodeButton, false);

        // Only the first call for a request saves start time, region and number and resets the
        // code field; a resumed countdown keeps the values restored in onCreate.
        if(mResendStartTime == null) {
            mResendStartTime = new Date();

            AppPreferences.savePhoneResendTime(EnterPhoneActivity.this, mResendStartTime);
            AppPreferences.savePhoneRegionForVerification(EnterPhoneActivity.this, mRegionCode);
            AppPreferences.savePhoneForVerification(EnterPhoneActivity.this, mPhoneNumberEditText.getText().toString());
            mPhoneCode= PhoneNumberUtil.getInstance().getCountryCodeForRegion(mRegionCode);
            mRequestedPhoneNumber = mPhoneNumberEditText.getText().toString();
            
            mVerificationCodeEditText.setText("");
            mVerificationCodeEditText.setVisibility(View.VISIBLE);
            mCheckVerificationCodeButton.setVisibility(View.VISIBLE);
        }

        updateResendCountDown();
    }

    /**
     * Recomputes the remaining time from the wall clock on each tick. Example: a start 42.3 s ago
     * gives diff 42, so the label shows 18.
     */
    public final void updateResendCountDown() {
        Date now = new Date();
        long diff= TimeUnit.MILLISECONDS.toSeconds(now.getTime() - mResendStartTime.getTime());
        long remainingSeconds =  60 - diff;

        if(remainingSeconds > 0) {
            if(!mDestroyed ) {
                mSendVerificationCodeButton.setText(String.format(getResources().getString(R.string._EnterPhone_WaitToResendVerificationCode), remainingSeconds));
                // Polls every 100 ms so the seconds label changes promptly; no further tick is
                // posted after onDestroy.
                new Handler().postDelayed(this::updateResendCountDown, 100);
            }
        } else {
            // Wait over: the button looks and acts as a resend button again, the number can be
            // edited, and the null start time allows sending.
            ViewUtils.setRoundedBackground(mSendVerificationCodeButton, R.color.DEEP_BLUE_COLOR_163654, 8.0F);
            mSendVerificationCodeButton.setText(R.string._EnterPhone_ResendVerificationCode);
            ViewUtils.setEnabledWithAlpha(mSendVerificationCodeButton, true);
            ViewUtils.setEnabledWithAlpha(mPhoneNumberEditText, true);
            mResendStartTime = null;
        }
    }
}

package ui.regions;

import android.text.Editable;
import android.text.TextWatcher;

import me.velvilio.velvilio.ui.welcome.common.EnterPhoneActivity;

/**
 * Re-checks the phone screen's buttons after every edit of the phone number.
 */
public class PhoneTextWatcher implements TextWatcher {
    public final EnterPhoneActivity activity;

    public PhoneTextWatcher(EnterPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        this.activity.refreshButtonStates();
        // The continue button is set by the subclass after the base onCreate has filled in the
        // number, so its state is checked only once it exists (the subclass checks it then).
        if (this.activity.mContinueButton != null) {
            this.activity.onRegionReset();
        }
    }
}

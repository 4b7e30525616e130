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
        this.activity.onRegionReset();
    }
}

/*
 * Forwards each finished edit of the code field to EnterPhoneActivity.refreshCheckButton for the
 * activity it was built with; the other two TextWatcher callbacks do nothing.
 */
package ui.regions;

import android.text.Editable;
import android.text.TextWatcher;

import me.velvilio.velvilio.ui.welcome.common.EnterPhoneActivity;

/**
 * Re-checks the check button after every edit of the verification code.
 */
public class CodeTextWatcher implements TextWatcher {
    public final EnterPhoneActivity activity;

    public CodeTextWatcher(EnterPhoneActivity activity) {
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
        // afterTextChanged runs once the edit is applied, so the check sees the code as it now
        // stands.
        EnterPhoneActivity.refreshCheckButton(this.activity);
    }
}

/*
 * Assigns the six views of EnterPhoneActivity's layout to its public fields by resource id, and
 * sets them back to null on unbind. The one-argument constructor searches the activity window's
 * decor view, and the other searches any given root. Utils.findRequiredViewAsType fails at bind
 * time if a view is missing or of the wrong type, which ButterKnife.bind in onCreate triggers
 * before onCreate reads any field.
 */
package me.velvilio.velvilio.ui.welcome.common;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class EnterPhoneActivity_ViewBinding implements Unbinder {
    private EnterPhoneActivity target;

    public EnterPhoneActivity_ViewBinding(EnterPhoneActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public EnterPhoneActivity_ViewBinding(EnterPhoneActivity target, View source) {
        this.target = target;

        target.mSelectedRegionTextView = Utils.findRequiredViewAsType(source, R.id.selectedRegionTextView, "field 'mSelectedRegionTextView'", TextView.class);
        target.mSelectedPhoneCodeTextView = Utils.findRequiredViewAsType(source, R.id.selectedPhoneCodeTextView, "field 'mSelectedPhoneCodeTextView'", TextView.class);
        target.mPhoneNumberEditText = Utils.findRequiredViewAsType(source, R.id.phoneNumberEditText, "field 'mPhoneNumberEditText'", EditText.class);
        target.mSendVerificationCodeButton = Utils.findRequiredViewAsType(source, R.id.sendVerificationCodeButton, "field 'mSendVerificationCodeButton'", Button.class);
        target.mVerificationCodeEditText = Utils.findRequiredViewAsType(source, R.id.verificationCodeEditText, "field 'mVerificationCodeEditText'", EditText.class);
        target.mCheckVerificationCodeButton = Utils.findRequiredViewAsType(source, R.id.checkVerificationCodeButton, "field 'mCheckVerificationCodeButton'", Button.class);
    }

    @Override
    public void unbind() {
        EnterPhoneActivity target = this.target;
        // Unbinding twice throws; the target reference is cleared first so the binding no longer
        // holds the activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSelectedRegionTextView = null;
        target.mSelectedPhoneCodeTextView = null;
        target.mPhoneNumberEditText = null;
        target.mSendVerificationCodeButton = null;
        target.mVerificationCodeEditText = null;
        target.mCheckVerificationCodeButton = null;
    }
}

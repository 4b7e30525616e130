/*
 * Adds or changes the signed-in user's phone number on the welcome flow's phone-entry screen.
 * onSendCodeClick requests a verification code for the full number. onCheckCodeClick submits the
 * same number with the region code and the entered code. On success it clears the saved
 * verification state and closes the screen. Both requests dismiss their wait view before handling
 * the result on the UI thread.
 */
package me.velvilio.velvilio.ui.settings.account;

import android.os.Bundle;
import android.text.TextUtils;

import app.chat.invite.AppUser;
import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;

import bolts.Task;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.views.WaitView;
import me.velvilio.velvilio.ui.welcome.common.EnterPhoneActivity;

/**
 * Set (add or change) phone number.
 */
public class SetPhoneActivity extends EnterPhoneActivity {

    @Override public void onCheckCodeClick() {
        final WaitView waitView = new WaitView(this, R.string._WaitView_OneMoment, false);
        waitView.show();

        // The full number is the dialing-code text joined directly to the typed digits, so "+1"
        // and "5550100" give "+15550100". The send request builds it the same way, so the two
        // match as long as neither field changes between them.
        AppUser.linkAccountWithCode(mSelectedPhoneCodeTextView.getText() + mPhoneNumberEditText.getText().toString(), mRegionCode, mVerificationCodeEditText.getText().toString())
                .continueWith(task -> {
                    waitView.dismiss();
                    if (task.isFaulted()) {
                        AppUtils.showAlertDialog(SetPhoneActivity.this, new ParseError(SetPhoneActivity.this, task.getError(), true).getErrorStringRes());
                    } else { // Successful
                        AnalyticsTracker.updatePhoneTrait();
                        // Saved verification state is cleared before finishing, so it is not
                        // carried into a later number entry.
                        SetPhoneActivity.this.clearSavedVerificationState();
                        SetPhoneActivity.this.finish();
                    }

                    return null;
                }, Task.UI_THREAD_EXECUTOR);
    }

    @Override public void onSendCodeClick() {
        final WaitView waitView = new WaitView(this, R.string._WaitView_OneMoment, false);
        waitView.show();

        AppUser.requestAddOrChangePhone(mSelectedPhoneCodeTextView.getText() + mPhoneNumberEditText.getText().toString())
                .continueWith(task -> {
                    waitView.dismiss();
                    // Success and failure both go to the superclass's onSendCodeResult.
                    SetPhoneActivity.this.onSendCodeResult(task);

                    return null;
                }, Task.UI_THREAD_EXECUTOR);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title depends only on whether the user has a phone number when the screen opens.
        setTitleRes(TextUtils.isEmpty(AppUser.getCurrentUser().getPhoneNumber()) ? R.string._EnterPhone_AddPhoneTitle
                : R.string._EnterPhone_ChangePhoneTitle);
    }
}

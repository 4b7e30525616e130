package me.velvilio.velvilio.ui.welcome.login_or_sign_up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseCloud;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.chat.invite.AppUser;
import app.data.realm.CachedUser;
import io.realm.Realm;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.welcome.common.RegionCodePickerActivity;
import me.velvilio.velvilio.ui.welcome.onboarding.OnboardingHomeActivity;

/** Sign-up with a phone number and a texted code, then logging in again as that user. */
@RunWith(RobolectricTestRunner.class)
public class SignUpWithPhoneTest {

    /** Picks the region in the app's region picker, as the phone screen opens it, and returns its answer. */
    static Intent pickRegion(Intent pickerIntent, String regionCode) throws Exception {
        RegionCodePickerActivity picker = Robolectric.buildActivity(RegionCodePickerActivity.class, pickerIntent).setup().get();
        int position = 0;
        while (!picker.regions.get(position).name.equals(regionCode)) {
            position++;
        }
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        list.scrollToPosition(position);
        Server.idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    /** Types the number, asks for a code, types the code the server sent and checks it. */
    static LoginOrSignUpWithPhoneActivity signInWithCode(String regionCode, String localNumber) throws Exception {
        LoginOrSignUpWithPhoneActivity screen = Robolectric.buildActivity(LoginOrSignUpWithPhoneActivity.class).setup().get();
        screen.mSelectedRegionTextView.performClick();
        ShadowActivity.IntentForResult pickerStart = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity();
        assertEquals(RegionCodePickerActivity.class.getName(), pickerStart.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(pickerStart.intent, Activity.RESULT_OK, pickRegion(pickerStart.intent, regionCode));

        screen.mPhoneNumberEditText.setText(localNumber);
        assertTrue(screen.mSendVerificationCodeButton.isEnabled());
        screen.mSendVerificationCodeButton.performClick();
        String phone = screen.mSelectedPhoneCodeTextView.getText() + localNumber;
        // The screen starts its resend wait once the server answered.
        for (int i = 0; i < 200 && screen.mResendStartTime == null; i++) {
            Server.settle(50);
        }
        String code = Server.codeFor(phone);
        screen.mVerificationCodeEditText.setText(code);
        assertTrue(screen.mCheckVerificationCodeButton.isEnabled());
        screen.mCheckVerificationCodeButton.performClick();
        for (int i = 0; i < 200 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
            Server.settle(50);
        }
        return screen;
    }

    @Test
    public void signUpWithPhoneThenLogInAgain() throws Exception {
        app.helpers.AppUtils.setCurrentRecord(null); // no earlier test's user in the maintenance record, as in a new process
        String phone = Server.newPhone();          // "+1555nnnnnnn"
        String localNumber = phone.substring(2);

        // Sign up: a new account for the number, with the region picked (Canada, +1).
        LoginOrSignUpWithPhoneActivity screen = signInWithCode("CA", localNumber);
        // A new account creates its password on the next screen, then onboarding follows.
        ShadowActivity.IntentForResult passwordStart = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity();
        assertEquals(SignUpEnterPasswordActivity.class.getName(), passwordStart.intent.getComponent().getClassName());
        JSONArray users = Server.find("_User", new JSONObject().put("phoneNumber", phone).toString());
        assertEquals(1, users.length());
        assertEquals("CA", users.getJSONObject(0).getString("regionCode"));
        String userId = users.getJSONObject(0).getString("objectId");
        assertEquals(userId, AppUser.getCurrentUserId());

        SignUpEnterPasswordActivity createPassword = Robolectric.buildActivity(SignUpEnterPasswordActivity.class, passwordStart.intent).setup().get();
        createPassword.mPasswordEditText.setText("chosen1");
        assertTrue(createPassword.mConfirmButton.isEnabled());
        createPassword.mConfirmButton.performClick();
        shadowOf(screen).receiveResult(passwordStart.intent, shadowOf(createPassword).getResultCode(), shadowOf(createPassword).getResultIntent());
        for (int i = 0; i < 200 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
            Server.settle(50);
        }
        assertEquals(OnboardingHomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The server now logs the account in with that password, as the phone screen's password path does.
        String sessionToken = Server.rest("POST", "functions/loginWithPhone",
                new JSONObject().put("phoneNumber", phone).put("password", "chosen1")).getString("result");
        assertEquals(userId, Server.find("_Session", new JSONObject().put("sessionToken", sessionToken).toString())
                .getJSONObject(0).getJSONObject("user").getString("objectId"));

        // Log out, as the app does, then log in again with a new code: the same account.
        Server.await(AppUser.logOutAndClearInstallation());
        assertEquals("", AppUser.getCurrentUserId());
        screen = signInWithCode("CA", localNumber);
        // An existing account skips the password screen.
        assertEquals(OnboardingHomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(userId, AppUser.getCurrentUserId());
        assertEquals(1, Server.find("_User", new JSONObject().put("phoneNumber", phone).toString()).length());

        // The session's cloud call (getCurrentUserAndFriends) left the account in the local store.
        Realm realm = ParseCloud.getRealm(userId);
        CachedUser cached = CachedUser.findByObjectId(realm, userId);
        assertNotNull("the cloud call's user is stored locally", cached);
        assertEquals(phone, cached.getPhoneNumber());
        realm.close();
    }
}

package me.velvilio.velvilio.ui.welcome.login_or_sign_up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseCloud;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.chat.invite.AppUser;
import app.data.realm.CachedUser;
import io.realm.Realm;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.general.views.WaitView;
import me.velvilio.velvilio.ui.settings.account.SetPasswordActivity;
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
        String phone = Server.newPhone();          // "+1555nnnnnnn"
        String localNumber = phone.substring(2);

        // Sign up: a new account for the number, with the region picked (Canada, +1).
        LoginOrSignUpWithPhoneActivity screen = signInWithCode("CA", localNumber);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull("a screen follows the code check", next);
        assertEquals(OnboardingHomeActivity.class.getName(), next.getComponent().getClassName());
        JSONArray users = Server.find("_User", new JSONObject().put("phoneNumber", phone).toString());
        assertEquals(1, users.length());
        assertEquals("CA", users.getJSONObject(0).getString("regionCode"));
        String userId = users.getJSONObject(0).getString("objectId");
        assertEquals(userId, AppUser.getCurrentUserId());

        // The new account's password, set where the app lets a phone account set one (Settings,
        // password): the server then logs the account in with it, as the phone screen's password path does.
        SetPasswordActivity setPassword = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        setPassword.mPasswordEditText.setText("chosen12");
        assertTrue(setPassword.mConfirmButton.isEnabled());
        setPassword.mConfirmButton.performClick();
        // The screen saves the password, then logs in again with it and says so.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() instanceof WaitView; i++) {
            Server.settle(50);
        }
        TextView said = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(setPassword.getString(R.string._EnterPassword_PasswordChanged), said.getText().toString());
        String sessionToken = Server.rest("POST", "functions/loginWithPhone",
                new JSONObject().put("phoneNumber", phone).put("password", "chosen12")).getString("result");
        assertEquals(userId, Server.find("_Session", new JSONObject().put("sessionToken", sessionToken).toString())
                .getJSONObject(0).getJSONObject("user").getString("objectId"));

        // Log out, as the app does, then log in again with a new code: the same account.
        Server.await(AppUser.logOutAndClearInstallation());
        assertEquals("", AppUser.getCurrentUserId());
        screen = signInWithCode("CA", localNumber);
        assertNotNull(shadowOf(screen).getNextStartedActivity());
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

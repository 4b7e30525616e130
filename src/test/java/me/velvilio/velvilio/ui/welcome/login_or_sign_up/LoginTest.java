package me.velvilio.velvilio.ui.welcome.login_or_sign_up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.chat.invite.AppUser;
import me.velvilio.velvilio.Server;

/**
 * Logging in with a password: by phone number (the phone screen's password path), by e-mail and by
 * username (the e-mail or username screen); each goes through its own server call.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    static JSONObject newAccount(String phone, String email) throws Exception {
        return Server.createUser(new JSONObject()
                .put("phoneNumber", phone)
                .put("email", email)
                .put("displayName", "Login Tester")
                .put("languageFilterCodes", new JSONArray().put("en")));
    }

    /** Waits until the screen starts the next one (or shows an error) and checks who is logged in. */
    static void assertLoggedInAs(Activity screen, JSONObject account) throws Exception {
        for (int i = 0; i < 300 && shadowOf(screen).peekNextStartedActivity() == null
                && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Server.settle(50);
        }
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull("a screen follows the log-in", shadowOf(screen).getNextStartedActivity());
        assertEquals(account.getString("objectId"), AppUser.getCurrentUserId());
    }

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        String phone = Server.newPhone();
        JSONObject account = newAccount(phone, null);
        LoginOrSignUpWithPhoneActivity screen = Robolectric.buildActivity(LoginOrSignUpWithPhoneActivity.class).setup().get();

        screen.mUsePasswordTextView.performClick();
        assertEquals(View.VISIBLE, screen.mPasswordEditText.getVisibility());
        assertEquals(View.GONE, screen.mVerificationCodeEditText.getVisibility());
        assertEquals("+1", screen.mSelectedPhoneCodeTextView.getText().toString());
        screen.mPhoneNumberEditText.setText(phone.substring(2));
        screen.mPasswordEditText.setText("secret12");
        assertTrue(screen.mContinueButton.isEnabled());
        screen.mContinueButton.performClick();

        assertLoggedInAs(screen, account);
    }

    @Test
    public void logInWithEmailOrUsername() throws Exception {
        String email = "login" + System.nanoTime() + "@example.com";
        JSONObject account = newAccount(Server.newPhone(), email);

        LoginWithEmailOrUsernameActivity byEmail = Robolectric.buildActivity(LoginWithEmailOrUsernameActivity.class).setup().get();
        byEmail.mEmailOrUsernameEditText.setText(email);
        byEmail.mPasswordEditText.setText("secret12");
        assertTrue(byEmail.mLoginButton.isEnabled());
        byEmail.mLoginButton.performClick();
        assertLoggedInAs(byEmail, account);

        Server.await(AppUser.logOutAndClearInstallation());
        LoginWithEmailOrUsernameActivity byUsername = Robolectric.buildActivity(LoginWithEmailOrUsernameActivity.class).setup().get();
        byUsername.mEmailOrUsernameEditText.setText(account.getString("username"));
        byUsername.mPasswordEditText.setText("secret12");
        byUsername.mLoginButton.performClick();
        assertLoggedInAs(byUsername, account);
    }
}

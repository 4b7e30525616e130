/*
 * Exercises resetting a forgotten password by phone and by e-mail under Robolectric against a test
 * server. Each test creates an account with newAccount, opens its reset screen through
 * openFromPrompt, sends a code, types the code Server.codeFor reports and hands over to
 * enterNewPassword. That helper fills in the new password, passes the answer back and checks where
 * the app goes and which password logs in. waitFor stops early on any alert dialog and then fails,
 * so an error shown by the app fails the test.
 */
package me.velvilio.velvilio.ui.welcome.reset_password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.chat.invite.AppUser;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.welcome.onboarding.OnboardingFindFriendsPromptActivity;

/** Resetting a forgotten password with a code sent to the account's phone or e-mail. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    /**
     * Creates the account on the server with the given phone and e-mail (null in the phone test),
     * a display name and English as its only language filter.
     */
    static JSONObject newAccount(String phone, String email) throws Exception {
        return Server.createUser(new JSONObject()
                .put("phoneNumber", phone)
                .put("email", email)
                .put("displayName", "Reset Tester")
                .put("languageFilterCodes", new JSONArray().put("en")));
    }

    /** Opens the reset prompt, picks the way (phone or e-mail row) and opens the screen it starts. */
    static <T extends Activity> T openFromPrompt(int rowId, Class<T> screenClass) {
        ResetPasswordPromptActivity prompt = Robolectric.buildActivity(ResetPasswordPromptActivity.class).setup().get();
        prompt.findViewById(rowId).performClick();
        Intent started = shadowOf(prompt).getNextStartedActivity();
        // Also pops the for-result record of the same start, so neither queue keeps it for later
        // peeks.
        shadowOf(prompt).getNextStartedActivityForResult();
        assertEquals(screenClass.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screenClass, started).setup().get();
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        // Stops when the condition holds, when an alert dialog appears, or after 300 rounds of 50
        // ms; a dialog then fails the assertion below.
        for (int i = 0; i < 300 && !done.getAsBoolean() && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Server.settle(50);
        }
        assertNull("no error shown", ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * After the code check: types the new password in the screen started for it, hands its answer
     * back, and checks that the app goes on as the account and that only the new password works.
     */
    static void enterNewPassword(Activity screen, JSONObject account) throws Exception {
        // The code check succeeds by starting the password screen for a result.
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ResetPasswordEnterPasswordActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(screen).getNextStartedActivity();
        ResetPasswordEnterPasswordActivity passwordScreen = Robolectric.buildActivity(ResetPasswordEnterPasswordActivity.class, started.intent).setup().get();
        passwordScreen.mPasswordEditText.setText("newpass34");
        passwordScreen.mConfirmButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(passwordScreen).getResultCode());
        // Delivers the password screen's result to the reset screen as Android would, which lets
        // it go on to the next step.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(passwordScreen).getResultIntent());

        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(OnboardingFindFriendsPromptActivity.class.getName(), next.getComponent().getClassName());
        OnboardingFindFriendsPromptActivity prompt = Robolectric.buildActivity(OnboardingFindFriendsPromptActivity.class, next).setup().get();
        prompt.mProceedButton.performClick(); // asks to skip, from the session's local data
        assertNotNull(shadowOf(prompt.getApplication()).getLatestPopupWindow());
        assertEquals(account.getString("objectId"), AppUser.getCurrentUserId());
        // The same object is reused; put replaces the password, so the first login tries the new
        // one and must give a session token, and the second tries secret12 and must not.
        JSONObject login = new JSONObject().put("username", account.getString("username"));
        assertNotNull(Server.rest("POST", "login", login.put("password", "newpass34")).optString("sessionToken", null));
        assertFalse(Server.rest("POST", "login", login.put("password", "secret12")).has("sessionToken"));
    }

    @Test
    public void resetPasswordByPhone() throws Exception {
        String phone = Server.newPhone();
        JSONObject account = newAccount(phone, null);
        ResetPasswordWithPhoneActivity screen = openFromPrompt(R.id.phoneTextView, ResetPasswordWithPhoneActivity.class);

        // substring(2) removes the leading "+1" of the numbers Server.newPhone returns, leaving
        // the local number the field expects.
        screen.mPhoneNumberEditText.setText(phone.substring(2));
        screen.mSendVerificationCodeButton.performClick();
        // mResendStartTime is set once the send was answered, which is when a code exists to ask
        // Server.codeFor for.
        waitFor(() -> screen.mResendStartTime != null);
        screen.mVerificationCodeEditText.setText(Server.codeFor(phone));
        screen.mCheckVerificationCodeButton.performClick();

        enterNewPassword(screen, account);
    }

    @Test
    public void resetPasswordByEmail() throws Exception {
        String email = "reset" + System.nanoTime() + "@example.com";
        JSONObject account = newAccount(Server.newPhone(), email);
        ResetPasswordWithEmailActivity screen = openFromPrompt(R.id.emailTextView, ResetPasswordWithEmailActivity.class);
        // The screen promises the code that it sends
        assertTrue(screen.mPromptTextView.getText().toString().contains("code"));

        screen.mEmailEditText.setText(email);
        screen.mSendVerificationCodeButton.performClick();
        waitFor(() -> screen.mResendStartTime != null);
        // A wrong code: the app says that it is incorrect
        screen.mVerificationCodeEditText.setText("000000");
        screen.mCheckVerificationCodeButton.performClick();
        // The wait view stays up while the check runs; polling for up to 100 rounds lets the error
        // dialog replace it.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() instanceof me.velvilio.velvilio.ui.general.views.WaitView; i++) {
            Server.settle(50);
        }
        assertEquals(screen.getString(R.string._Error_IncorrectVerificationCode),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // After the error, the right code for the e-mail is typed and checked again on the same
        // screen.
        screen.mVerificationCodeEditText.setText(Server.codeFor(email));
        screen.mCheckVerificationCodeButton.performClick();

        enterNewPassword(screen, account);
    }
}

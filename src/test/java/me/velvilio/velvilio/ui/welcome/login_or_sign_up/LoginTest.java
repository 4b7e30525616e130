/*
 * Robolectric tests of logging in with phone and password, with e-mail or username and password,
 * and of signing in with WeChat. newAccount creates a server user, and the tests log in with the
 * password secret12. assertLoggedInAs waits for the screen to start its successor or show an
 * alert. It then requires no alert, a started screen, and the account as the current user. The
 * WeChat test calls installWeChat before clicking the welcome screen's button and answerWeChatAuth
 * after it, since the latter reads the auth request the app started toward WeChat.
 */
package me.velvilio.velvilio.ui.welcome.login_or_sign_up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import app.chat.invite.AppUser;
import app.wechat.share.WeChatManager;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.welcome.WelcomeActivity;
import me.velvilio.velvilio.ui.welcome.onboarding.OnboardingHomeActivity;
import me.velvilio.velvilio.wxapi.WXEntryActivity;

/**
 * Logging in with a password: by phone number (the phone screen's password path), by e-mail and by
 * username (the e-mail or username screen); each goes through its own server call.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    static JSONObject newAccount(String phone, String email) throws Exception {
        // JSONObject.put with a null value removes the key, so a null phone or email leaves that
        // field out of the new user.
        return Server.createUser(new JSONObject()
                .put("phoneNumber", phone)
                .put("email", email)
                .put("displayName", "Login Tester")
                .put("languageFilterCodes", new JSONArray().put("en")));
    }

    /** Waits until the screen starts the next one (or shows an error) and checks who is logged in. */
    static void assertLoggedInAs(Activity screen, JSONObject account) throws Exception {
        // Polls at most 300 rounds of Server.settle(50) and stops as soon as a started activity or
        // an alert dialog appears. Peeking leaves the started intent in place for the check below.
        for (int i = 0; i < 300 && shadowOf(screen).peekNextStartedActivity() == null
                && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Server.settle(50);
        }
        // An alert means the log-in failed, so its absence is asserted before the started screen
        // is taken.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull("a screen follows the log-in", shadowOf(screen).getNextStartedActivity());
        assertEquals(account.getString("objectId"), AppUser.getCurrentUserId());
    }

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        String phone = Server.newPhone();
        JSONObject account = newAccount(phone, null);
        LoginOrSignUpWithPhoneActivity screen = Robolectric.buildActivity(LoginOrSignUpWithPhoneActivity.class).setup().get();

        // Switching to the password path shows the password field and hides the verification-code
        // field. The country code shows +1.
        screen.mUsePasswordTextView.performClick();
        assertEquals(View.VISIBLE, screen.mPasswordEditText.getVisibility());
        assertEquals(View.GONE, screen.mVerificationCodeEditText.getVisibility());
        assertEquals("+1", screen.mSelectedPhoneCodeTextView.getText().toString());
        // The number is typed without its first two characters, the +1 country code shown apart;
        // for example, +15550100 is typed as 5550100.
        screen.mPhoneNumberEditText.setText(phone.substring(2));
        screen.mPasswordEditText.setText("secret12");
        // With both the number and the password filled in, Continue must be enabled.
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

        // Logs out and waits, so the username log-in starts with no current user and can't pass on
        // the first session.
        Server.await(AppUser.logOutAndClearInstallation());
        LoginWithEmailOrUsernameActivity byUsername = Robolectric.buildActivity(LoginWithEmailOrUsernameActivity.class).setup().get();
        // The same field takes the username, so the second log-in types the username from the
        // server's answer for the account.
        byUsername.mEmailOrUsernameEditText.setText(account.getString("username"));
        byUsername.mPasswordEditText.setText("secret12");
        byUsername.mLoginButton.performClick();
        assertLoggedInAs(byUsername, account);
    }

    /** The phone has WeChat installed, signed with the certificate the WeChat SDK checks for. */
    public static void installWeChat(Application app) throws Exception {
        // Reads the SDK's private static signature string by reflection and uses its value as is.
        // The package installed under com.tencent.mm then carries exactly the signature the SDK
        // compares against.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /**
     * WeChat answers the app's pending auth request (its state read from the request WeChat got)
     * with the code: the SDK's own response bundle, sent by the SDK's own message helper as the
     * WeChat app, opens the app's WXEntryActivity.
     */
    public static void answerWeChatAuth(Application app, String code) {
        // The app's auth request is the last started activity, and it must target the WeChat
        // package. Its state extra is echoed into the response, so the response matches that
        // request.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        SendAuth.Resp resp = new SendAuth.Resp(new Bundle());
        resp.errCode = SendAuth.Resp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = request.getStringExtra("_wxapi_sendauth_req_state");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // The ContextWrapper reports com.tencent.mm as its package name, so the send is made under
        // WeChat's package. The activity it starts is taken from the application's shadow on the
        // next line.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        Intent response = shadowOf(app).getNextStartedActivity();
        // The SDK's message token extra is put on the started intent before WXEntryActivity is
        // built with it.
        response.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        Robolectric.buildActivity(WXEntryActivity.class, response).setup();
    }

    /** Signing in with WeChat (a new account for a WeChat account the server knows). */
    @Test
    public void signInWithWeChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installWeChat(app);
        // The stamped open id keeps the KCWeChatAccount row and the user made from it unique. The
        // stored code "c" plus the open id is the code answerWeChatAuth sends back later.
        String openId = "wx" + System.nanoTime();
        Server.rest("POST", "classes/KCWeChatAccount", new JSONObject().put("openId", openId).put("accessToken", "t" + openId)
                .put("code", "c" + openId).put("displayName", "We Chat").put("gender", "female"));

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The screen's bottom line says what going on means; the consent dialog's button is a label
        assertTrue(((android.widget.TextView) welcome.findViewById(R.id.privacyPolicyAndEULADisclaimerTextView)).getText().toString().startsWith("By going on"));
        // Clicking the WeChat button shows a consent dialog, and its positive button must read
        // Agree before it is clicked.
        welcome.findViewById(R.id.weChatButton).performClick();
        android.widget.Button agree = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Agree", agree.getText().toString());
        agree.performClick();
        Server.idle();
        answerWeChatAuth(app, "c" + openId);

        // Polls up to 300 rounds for the next screen. Unlike assertLoggedInAs, this loop doesn't
        // stop on an alert.
        for (int i = 0; i < 300 && shadowOf(welcome).peekNextStartedActivity() == null; i++) {
            Server.settle(50);
        }
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertNotNull("a screen follows the WeChat sign-in", next);
        assertEquals(OnboardingHomeActivity.class.getName(), next.getComponent().getClassName());
        // Exactly one user must carry the open id in authData.wechat.id, and that user must be the
        // one now logged in. The next screen must be OnboardingHomeActivity.
        JSONArray users = Server.find("_User", new JSONObject().put("authData.wechat.id", openId).toString());
        assertEquals(1, users.length());
        assertEquals(users.getJSONObject(0).getString("objectId"), AppUser.getCurrentUserId());
    }
}

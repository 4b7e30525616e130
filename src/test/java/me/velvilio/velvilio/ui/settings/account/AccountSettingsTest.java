/*
 * Robolectric tests for the account settings screens. Each test logs in a fresh user through
 * LoggedIn.user and drives the screen's exposed views directly. It waits with Server.settle or
 * waitFor, then checks the server row from LoggedIn.row and, in several cases, the local
 * CachedUser. The Facebook test injects answers through static hooks:
 * ParseFacebookUtils.setAuthData, AccessToken.setCurrentAccessToken and GraphRequest.setAnswer.
 * The @After method clears the first two of these. laidOut is public and static for use by other
 * tests. shownAlert and waitFor work together, so an error alert ends a wait and fails it.
 */
package me.velvilio.velvilio.ui.settings.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.parse.facebook.ParseFacebookUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.data.realm.CachedUser;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.MainActivity;
import me.velvilio.velvilio.ui.welcome.login_or_sign_up.LoginTest;
import me.velvilio.velvilio.ui.settings.LoggedIn;
import me.velvilio.velvilio.ui.settings.account.blocked_users.BlockedUsersActivity;
import me.velvilio.velvilio.ui.settings.account.chats_info_bubble_color.SetChatsInfoBubbleColorActivity;
import me.velvilio.velvilio.ui.users.main_tab.FriendsTabTest;
import me.velvilio.velvilio.ui.users.profile.UserProfileTest;

/** Account settings: the username and the chat bubble colour are saved on the account. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /** Facebook's answers are process-wide, as the SDK's are: none carries over to the next test. */
    @After
    public void signOutOfFacebook() {
        ParseFacebookUtils.setAuthData(null);
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void setsUsernameAndBubbleColour() throws Exception {
        JSONObject user = LoggedIn.user(new JSONObject().put("displayName", "Account Owner"));

        SetUsernameActivity username = Robolectric.buildActivity(SetUsernameActivity.class).setup().get();
        // The username screen opens with the current username already filled in.
        assertEquals(user.getString("username"), username.mEditText.getText().toString());
        // The new username is "u" plus nanoTime in base 36, which is short and unique per run; for
        // example, a nanoTime of 1000000 gives "ulfls".
        String chosen = "u" + Long.toString(System.nanoTime(), 36);
        username.mEditText.setText(chosen);
        username.mSaveButton.performClick();
        Server.settle(2500);
        assertEquals(chosen, LoggedIn.row(user).getString("username"));
        assertEquals(chosen, CachedUser.getCurrentUser().getUsername());
        assertTrue(username.isFinishing());

        SetChatsInfoBubbleColorActivity colour = Robolectric.buildActivity(SetChatsInfoBubbleColorActivity.class).setup().get();
        // Adding 3 modulo 5 always picks a different index from the current one when selectedColor
        // is in 0..4; for example, 4 gives 7 % 5 = 2.
        int next = (colour.selectedColor + 3) % 5;
        // The list must be measured and laid out first, because a RecyclerView that has not been
        // laid out has no view holders to find.
        laidOut(colour.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(next).itemView.performClick();
        // After a colour is picked, a tap on the preview bubble is what the test expects to save
        // it. The row and cache checks that follow confirm the save.
        colour.mChatsInfoBubble.performClick();
        Server.settle(2500);
        assertEquals(next, LoggedIn.row(user).getInt("chatsInfoBubbleColorIndex"));
        assertEquals(next, CachedUser.getCurrentUser().getChatsInfoBubbleColorIndex());
        assertTrue(colour.isFinishing());
    }

    /** Facebook's answer to the sign-in is its account row and token; linking stores the account on the user. */
    @Test
    public void connectsFacebook() throws Exception {
        JSONObject user = LoggedIn.user(new JSONObject().put("displayName", "Face Owner"));
        String facebookId = "fb" + System.nanoTime();
        String token = "token" + System.nanoTime();
        // A KCFacebookAccount row is seeded with the same id and token that the injected sign-in
        // answer below carries.
        Server.rest("POST", "classes/KCFacebookAccount", new JSONObject().put("facebookId", facebookId).put("accessToken", token)
                .put("name", "Face Book").put("email", facebookId + "@example.com").put("permissions", new JSONArray().put("user_friends")));
        Map<String, String> answer = new HashMap<>();
        answer.put("id", facebookId);
        answer.put("access_token", token);
        // setAuthData supplies the Facebook sign-in result as a map of "id" and "access_token".
        ParseFacebookUtils.setAuthData(answer);
        AccessToken.setCurrentAccessToken(new AccessToken(token, facebookId, null));
        // The Graph "me" answer carries the display name that the screen is later checked to show.
        GraphRequest.setAnswer("me", new JSONObject().put("name", "Face Book").put("gender", "female").put("email", facebookId + "@example.com")
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", "http://127.0.0.1:4568/none.jpg"))).toString());

        ConnectFacebookActivity connect = Robolectric.buildActivity(ConnectFacebookActivity.class).setup().get();
        connect.mLinkOrUnlinkButton.performClick();
        Server.settle(4000);

        // The link is proven on the server: the row's authData.facebook.id must equal the injected
        // Facebook id.
        assertEquals(facebookId, LoggedIn.row(user).getJSONObject("authData").getJSONObject("facebook").getString("id"));
        assertEquals("Face Book", connect.mUserFacebookDisplayNameTextView.getText().toString());
    }

    /** WeChat answers the link request with a code; the server turns it into the account stored on the user. */
    @Test
    public void connectsWeChat() throws Exception {
        JSONObject user = LoggedIn.user(new JSONObject().put("displayName", "Chat Owner"));
        // WeChat is registered on the test application through LoginTest before the screen is
        // built.
        LoginTest.installWeChat(RuntimeEnvironment.getApplication());
        String openId = "wx" + System.nanoTime();
        // The seeded KCWeChatAccount row's code is "c" + openId, the same code answered below,
        // which is what ties the answer to this account.
        Server.rest("POST", "classes/KCWeChatAccount", new JSONObject().put("openId", openId).put("accessToken", "t" + openId)
                .put("code", "c" + openId).put("displayName", "We Chat").put("gender", "male"));

        ConnectWeChatActivity connect = Robolectric.buildActivity(ConnectWeChatActivity.class).setup().get();
        connect.mLinkOrUnlinkButton.performClick();
        // The auth answer is given after the button tap, since that tap is what starts the link
        // request.
        LoginTest.answerWeChatAuth(RuntimeEnvironment.getApplication(), "c" + openId);
        Server.settle(4000);

        assertEquals(openId, LoggedIn.row(user).getJSONObject("authData").getJSONObject("wechat").getString("id"));
        assertEquals("We Chat", connect.mUserWeChatDisplayNameTextView.getText().toString());
    }

    /** The list laid out on a phone-sized screen, its rows bound. */
    public static RecyclerView laidOut(RecyclerView list) {
        // The measure specs are EXACTLY 1080 by 1920, so the layout does not depend on
        // Robolectric's default display size.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The alert the app shows (AppUtils.showAlertDialog), while it shows. */
    static AlertDialog shownAlert() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // WaitView is excluded, as are dialogs no longer showing. Only a visible app alert is
        // returned; anything else gives null.
        return dialog instanceof AlertDialog && !(dialog instanceof me.velvilio.velvilio.ui.general.views.WaitView) && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Waits (running the main looper) until done, or an alert shows. */
    static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        // The wait runs up to 200 rounds of 50 ms, about 10 s, and stops early when the condition
        // holds or any alert appears. Callers check the condition's effect themselves afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean() && shownAlert() == null; i++) {
            Server.settle(50);
        }
        assertNull("no error shown", shownAlert());
    }

    /** E-mail and phone changed with the codes sent to them, a new password, privacy, and a user unblocked. */
    @Test
    public void changesEmailPhonePasswordPrivacyAndUnblocks() throws Exception {
        // The blocked user is created first so that its id can go into the owner's blockedUserIds.
        // It never logs in here, so the app stores nothing about it.
        JSONObject blocked = Server.createUser(new JSONObject().put("displayName", "Blocked One"));
        JSONObject user = LoggedIn.user(new JSONObject().put("displayName", "Careful Owner").put("phoneNumber", Server.newPhone())
                .put("blockedUserIds", new JSONArray().put(blocked.getString("objectId"))));

        String email = "owner" + System.nanoTime() + "@example.com";
        SetEmailActivity setEmail = Robolectric.buildActivity(SetEmailActivity.class).setup().get();
        setEmail.mEmailEditText.setText(email);
        setEmail.mSendVerificationCodeButton.performClick();
        // A non-null mResendStartTime is taken as the sign that the code was sent.
        waitFor(() -> setEmail.mResendStartTime != null);
        setEmail.mVerificationCodeEditText.setText(Server.codeFor(email));
        setEmail.mCheckVerificationCodeButton.performClick();
        waitFor(setEmail::isFinishing);
        assertEquals(email, LoggedIn.row(user).getString("email"));
        // A new MainActivity is built so that the settings list is read after the change.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabLayout.getTabAt(MainActivity.TAB_SETTINGS).view.performClick();
        Server.idle();
        assertTrue(FriendsTabTest.text(laidOut(main.findViewById(R.id.settingsRecyclerView))).contains(email));

        String phone = Server.newPhone();
        SetPhoneActivity setPhone = Robolectric.buildActivity(SetPhoneActivity.class).setup().get();
        // The field gets the number without its first two characters. The row is later checked
        // against the full number.
        setPhone.mPhoneNumberEditText.setText(phone.substring(2));
        setPhone.mSendVerificationCodeButton.performClick();
        // Besides the resend timer, the wait also needs the code field to be enabled before a code
        // can be typed.
        waitFor(() -> setPhone.mResendStartTime != null && setPhone.mVerificationCodeEditText.isEnabled());
        setPhone.mVerificationCodeEditText.setText(Server.codeFor(phone));
        setPhone.mCheckVerificationCodeButton.performClick();
        waitFor(setPhone::isFinishing);
        assertEquals(phone, LoggedIn.row(user).getString("phoneNumber"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabLayout.getTabAt(MainActivity.TAB_SETTINGS).view.performClick();
        Server.idle();
        assertTrue(FriendsTabTest.text(laidOut(main.findViewById(R.id.settingsRecyclerView))).contains(phone));

        // "My QR code", long-pressed and saved to the phone
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        java.io.ByteArrayOutputStream gallery = new java.io.ByteArrayOutputStream();
        // The output stream is registered for the MediaStore image URI with id 1, so bytes the app
        // writes there land in gallery, which is checked to be non-empty.
        shadowOf(main.getContentResolver()).registerOutputStream(android.content.ContentUris.withAppendedId(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);
        // Settings row 3 opens the QR code dialog.
        laidOut(main.findViewById(R.id.settingsRecyclerView)).findViewHolderForAdapterPosition(3).itemView.performClick();
        // The parent of the dialog's name text is the view that receives the long press.
        View qrCode = (View) ((me.velvilio.velvilio.ui.general.views.QRCodeView) ShadowDialog.getLatestDialog()).mNameTextView.getParent();
        Server.idle();
        qrCode.performLongClick();
        UserProfileTest.button(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                main.getString(R.string._QRCodes_SaveQRCodeToDevice)).performClick();
        String saved = main.getString(R.string._QRCodes_QRCodeSaved);
        // The loop polls up to 100 rounds of 50 ms for the "saved" toast.
        for (int i = 0; i < 100 && !saved.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Server.settle(50);
        }
        assertEquals(saved, ShadowToast.getTextOfLatestToast());
        assertTrue(gallery.size() > 0);
        qrCode.performClick();

        SetPasswordActivity setPassword = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        setPassword.mPasswordEditText.setText("newpass34");
        setPassword.mConfirmButton.performClick();
        // The test polls here instead of calling waitFor, because the expected result is an alert,
        // and waitFor would fail on it.
        for (int i = 0; i < 200 && shownAlert() == null; i++) {
            Server.settle(50);
        }
        assertEquals(setPassword.getString(R.string._EnterPassword_PasswordChanged),
                ((TextView) shownAlert().findViewById(android.R.id.message)).getText().toString());
        shownAlert().dismiss();
        // A direct REST login with the new password shows that the server accepted the change.
        assertTrue(Server.rest("POST", "login", new JSONObject().put("username", user.getString("username")).put("password", "newpass34")).has("sessionToken"));

        PrivacySettingsActivity privacy = Robolectric.buildActivity(PrivacySettingsActivity.class).setup().get();
        // This taps the switch in row 1 of the privacy list. The wait then lasts until
        // hidePostsItem is enabled again.
        laidOut(privacy.findViewById(R.id.settingsRecyclerView)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.switchDisplay).performClick();
        waitFor(() -> privacy.hidePostsItem.enabled);
        assertTrue(LoggedIn.row(user).getBoolean("hidePostsFromNonFriends"));
        assertTrue(CachedUser.getCurrentUser().isHidePostsFromNonFriends());

        BlockedUsersActivity blockedUsers = Robolectric.buildActivity(BlockedUsersActivity.class).setup().get();
        // The blocked user is not stored here: its row shows it once the screen has fetched it
        waitFor(() -> FriendsTabTest.text(laidOut(blockedUsers.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(1).itemView).contains("Blocked One"));
        // The row is fetched again after the wait, because laying the list out again can bind a
        // different view.
        View row = laidOut(blockedUsers.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(1).itemView;
        assertTrue(FriendsTabTest.text(row).contains("Blocked One"));
        row.performLongClick();
        ViewGroup sheet = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        String unblock = blockedUsers.getString(R.string._Settings_BlockedUsersUnblockConfirmationMenuItem);
        // The unblock entry is found in the popup sheet by matching the text of each TextView
        // child against the menu item string.
        for (int i = 0; i < sheet.getChildCount(); i++) {
            if (sheet.getChildAt(i) instanceof TextView && unblock.equals(((TextView) sheet.getChildAt(i)).getText().toString())) {
                sheet.getChildAt(i).performClick();
            }
        }
        waitFor(blockedUsers::isFinishing);
        assertTrue("the screen closes with no blocked user left", blockedUsers.isFinishing());
        // After unblocking, the server row keeps blockedUserIds as an empty array.
        assertEquals(0, LoggedIn.row(user).optJSONArray("blockedUserIds").length());
    }
}

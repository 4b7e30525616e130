package me.velvilio.velvilio.ui.settings.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import app.data.realm.CachedUser;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.welcome.login_or_sign_up.LoginTest;
import me.velvilio.velvilio.ui.settings.LoggedIn;
import me.velvilio.velvilio.ui.settings.account.chats_info_bubble_color.SetChatsInfoBubbleColorActivity;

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
        assertEquals(user.getString("username"), username.mEditText.getText().toString());
        String chosen = "u" + Long.toString(System.nanoTime(), 36);
        username.mEditText.setText(chosen);
        username.mSaveButton.performClick();
        Server.settle(2500);
        assertEquals(chosen, LoggedIn.row(user).getString("username"));
        assertEquals(chosen, CachedUser.getCurrentUser().getUsername());
        assertTrue(username.isFinishing());

        SetChatsInfoBubbleColorActivity colour = Robolectric.buildActivity(SetChatsInfoBubbleColorActivity.class).setup().get();
        int next = (colour.selectedColor + 3) % 5;
        colour.onPositionSelected(next);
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
        Server.rest("POST", "classes/KCFacebookAccount", new JSONObject().put("facebookId", facebookId).put("accessToken", token)
                .put("name", "Face Book").put("email", facebookId + "@example.com").put("permissions", new JSONArray().put("user_friends")));
        Map<String, String> answer = new HashMap<>();
        answer.put("id", facebookId);
        answer.put("access_token", token);
        ParseFacebookUtils.setAuthData(answer);
        AccessToken.setCurrentAccessToken(new AccessToken(token, facebookId, null));
        GraphRequest.setAnswer("me", new JSONObject().put("name", "Face Book").put("gender", "female").put("email", facebookId + "@example.com")
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", "http://127.0.0.1:4568/none.jpg"))).toString());

        ConnectFacebookActivity connect = Robolectric.buildActivity(ConnectFacebookActivity.class).setup().get();
        connect.mLinkOrUnlinkButton.performClick();
        Server.settle(4000);

        assertEquals(facebookId, LoggedIn.row(user).getJSONObject("authData").getJSONObject("facebook").getString("id"));
        assertEquals("Face Book", connect.mUserFacebookDisplayNameTextView.getText().toString());
    }

    /** WeChat answers the link request with a code; the server turns it into the account stored on the user. */
    @Test
    public void connectsWeChat() throws Exception {
        JSONObject user = LoggedIn.user(new JSONObject().put("displayName", "Chat Owner"));
        LoginTest.installWeChat(RuntimeEnvironment.getApplication());
        String openId = "wx" + System.nanoTime();
        Server.rest("POST", "classes/KCWeChatAccount", new JSONObject().put("openId", openId).put("accessToken", "t" + openId)
                .put("code", "c" + openId).put("displayName", "We Chat").put("gender", "male"));

        ConnectWeChatActivity connect = Robolectric.buildActivity(ConnectWeChatActivity.class).setup().get();
        connect.mLinkOrUnlinkButton.performClick();
        LoginTest.answerWeChatAuth(RuntimeEnvironment.getApplication(), "c" + openId);
        Server.settle(4000);

        assertEquals(openId, LoggedIn.row(user).getJSONObject("authData").getJSONObject("wechat").getString("id"));
        assertEquals("We Chat", connect.mUserWeChatDisplayNameTextView.getText().toString());
    }
}

/*
 * Drives the onboarding screens under Robolectric against a test server, one test per route: a
 * blank new user from the home screen through basics, language choice and the find-friends prompt
 * to the main screen; a Facebook user whose name and gender come from stubbed Graph answers; an
 * invited phone number that accepts its invite; matched contacts leading to a friend request and a
 * circle join; and the Facebook and WeChat link prompts. Each test gets a user through
 * LoggedIn.user and starts every screen from the intent the previous screen recorded. It lets
 * server work finish with Server.settle or polling loops, then reads the stored user row back
 * through LoggedIn.row.
 */
package me.velvilio.velvilio.ui.welcome.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static me.velvilio.velvilio.ui.settings.languages.LanguageSettingsTest.pressRight;
import static me.velvilio.velvilio.ui.settings.languages.LanguageSettingsTest.row;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.parse.facebook.ParseFacebookUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.helpers.AppUtils;
import app.language.Language;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.MainActivity;
import me.velvilio.velvilio.ui.settings.LoggedIn;
import me.velvilio.velvilio.ui.settings.account.AccountSettingsTest;
import me.velvilio.velvilio.ui.settings.profile.ProfileSettingsActivity;
import me.velvilio.velvilio.ui.settings.profile.ProfileSettingsTest;
import me.velvilio.velvilio.ui.users.profile.UserProfileActivity;
import me.velvilio.velvilio.ui.welcome.WelcomeActivity;
import me.velvilio.velvilio.ui.welcome.login_or_sign_up.LoginTest;

/** Onboarding after a first sign-up, screen by screen as navigateNext leads. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /** Facebook's answers are process-wide, as the SDK's are: none carries over to the next test. */
    @After
    public void signOutOfFacebook() {
        // Both values are cleared because facebookUserStartsWithFacebookName sets only the access
        // token while linkPromptsLinkAccounts sets the Parse auth data as well.
        ParseFacebookUtils.setAuthData(null);
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void newUserGoesThroughOnboardingToMainScreen() throws Exception {
        // An empty object gives a user with no extra fields, so onboarding starts from a blank
        // profile; the returned object is later handed to LoggedIn.row to read the stored row
        // back.
        JSONObject user = LoggedIn.user(new JSONObject());

        OnboardingHomeActivity home = Robolectric.buildActivity(OnboardingHomeActivity.class).setup().get();
        // Lets the home screen's startup work finish before the tap, so the wrapper click leads
        // straight to the basics screen.
        Server.settle(500);
        home.findViewById(R.id.onboardingHomeWrapperRelativeLayout).performClick();
        // getNextStartedActivity removes the intent it returns, so each started screen is checked
        // once and the next call sees the following start.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(OnboardingSetBasicsActivity.class.getName(), next.getComponent().getClassName());

        OnboardingSetBasicsActivity basics = Robolectric.buildActivity(OnboardingSetBasicsActivity.class, next).setup().get();
        // A '%' left in the prompt would mean a format placeholder was not filled in.
        assertFalse(basics.mPromptTextView.getText().toString().contains("%"));
        basics.mDisplayNameEditText.setText("Ona Board");
        basics.mSaveButton.performClick();
        // Saving goes to the server, so three seconds of settled time pass before the stored
        // displayName is read back.
        Server.settle(3000);

        assertEquals("Ona Board", LoggedIn.row(user).getString("displayName"));
        next = shadowOf(basics).getNextStartedActivity();
        assertEquals(OnboardingLanguagesPromptActivity.class.getName(), next.getComponent().getClassName());

        OnboardingLanguagesPromptActivity prompt = Robolectric.buildActivity(OnboardingLanguagesPromptActivity.class, next).setup().get();
        prompt.findViewById(R.id.proceedButton).performClick();
        next = shadowOf(prompt).getNextStartedActivity();
        OnboardingSelectLanguagesActivity languages = Robolectric.buildActivity(OnboardingSelectLanguagesActivity.class, next).setup().get();
        // French is found by its index in the screen's own language list, so the test does not
        // depend on the list's order.
        int french = Language.extractCodes(languages.languages).indexOf("fr");
        row(languages, french).performClick();
        // Copies the selection as it stands before the right button is pressed, so the comparison
        // uses exactly what the screen saved.
        List<String> chosen = new ArrayList<>(languages.selectedLanguageCodes);
        pressRight(languages);
        Server.settle(2000);

        JSONObject row = LoggedIn.row(user);
        JSONArray codes = row.getJSONArray("languageFilterCodes");
        // The stored array's text is reshaped to List.toString form: for example ["en","fr"] loses
        // its quotes and gains a space after the comma, giving [en, fr].
        assertEquals(chosen.toString(), codes.toString().replace("\"", "").replace(",", ", "));
        // and the language filter is switched on, so the chosen languages apply
        assertTrue(row.toString(), row.optBoolean("useLanguageFilter"));
        next = shadowOf(languages).getNextStartedActivity();
        assertEquals(OnboardingFindFriendsPromptActivity.class.getName(), next.getComponent().getClassName());

        // No contacts or Facebook access given: proceeding asks to skip, and skipping ends onboarding
        OnboardingFindFriendsPromptActivity friends = Robolectric.buildActivity(OnboardingFindFriendsPromptActivity.class, next).setup().get();
        friends.mProceedButton.performClick();
        // The skip question appears as buttons in the latest popup window, not as a dialog; the
        // loop collects every button label and clicks only the one whose text is the skip string.
        ViewGroup sheet = (ViewGroup) shadowOf(friends.getApplication()).getLatestPopupWindow().getContentView();
        java.util.List<String> choices = new java.util.ArrayList<>();
        for (int i = 0; i < sheet.getChildCount(); i++) {
            View item = sheet.getChildAt(i);
            if (item instanceof Button) choices.add(((Button) item).getText().toString());
            if (item instanceof Button && ((Button) item).getText().toString().equals(friends.getString(R.string._FindFriends_SkipMenuItem))) {
                item.performClick();
            }
        }
        // Each choice says what it does (the contacts and Facebook ones differ)
        assertEquals(choices.toString(), choices.size(), new java.util.HashSet<>(choices).size());
        next = shadowOf(friends).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Skipping also records in DefaultPreferences that the find-friends prompt has been shown.
        assertTrue(friends.getSharedPreferences("DefaultPreferences", 0).getBoolean("OnboardingFindFriendsShownRecord", false));

        // Switching account from the onboarding's start logs out and returns to the welcome screen
        home.mSwitchAccountTextView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logging out runs in the background, so this polls in 50 ms steps, for at most 200
        // rounds, until the home screen starts its next activity.
        for (int i = 0; i < 200 && shadowOf(home).peekNextStartedActivity() == null; i++) {
            Server.settle(50);
        }
        assertEquals(WelcomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** A user signed up with Facebook: the name and gender Facebook gives are offered and saved. */
    @Test
    public void facebookUserStartsWithFacebookName() throws Exception {
        // nanoTime makes the Facebook id unique, so rows left by earlier tests on the same server
        // are never matched.
        String facebookId = "fb" + System.nanoTime();
        // The same id and token go into the stored Facebook account row, the user's authData and
        // the SDK's current access token, so all three agree.
        Server.rest("POST", "classes/KCFacebookAccount", new JSONObject().put("facebookId", facebookId).put("accessToken", "t" + facebookId)
                .put("name", "Face Book"));
        JSONObject user = LoggedIn.user(new JSONObject().put("authData", new JSONObject()
                .put("facebook", new JSONObject().put("id", facebookId).put("access_token", "t" + facebookId))));
        AccessToken.setCurrentAccessToken(new AccessToken("t" + facebookId, facebookId, null));
        // Stubs the Graph "me" request: the name should prefill the basics screen, the gender is
        // given as female, and the picture is marked as a silhouette.
        GraphRequest.setAnswer("me", new JSONObject().put("name", "Face Book").put("gender", "female")
                .put("picture", new JSONObject().put("data", new JSONObject().put("is_silhouette", true))).toString());

        OnboardingHomeActivity home = Robolectric.buildActivity(OnboardingHomeActivity.class).setup().get();
        Server.settle(1000);
        home.mWrapperRelativeLayout.performClick();
        OnboardingSetBasicsActivity basics = Robolectric.buildActivity(OnboardingSetBasicsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The name field is already filled from the Graph answer before anything is typed.
        assertEquals("Face Book", basics.mDisplayNameEditText.getText().toString());
        basics.mSaveButton.performClick();
        Server.settle(3000);

        JSONObject row = LoggedIn.row(user);
        assertEquals("Face Book", row.getString("displayName"));
        // The gender is stored as the app's own Female string, not as the raw value Facebook
        // answered with.
        assertEquals(basics.getString(R.string.Female), row.optString("gender"));
    }

    /** Someone invited the new user's phone number before it signed up: the invite is shown and accepting it makes them friends. */
    @Test
    public void invitedUserAcceptsSignUpInvite() throws Exception {
        JSONObject inviter = Server.createUser(new JSONObject().put("displayName", "In Viter"));
        String phone = Server.newPhone();
        // The invite is keyed by the phone number the new user has, is neither accepted nor
        // expired, and points at the inviter as a _User pointer in Parse REST form.
        Server.rest("POST", "classes/KCSignUpInvite", new JSONObject().put("phoneNumber", phone).put("accepted", false).put("expired", false)
                .put("inviter", new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", inviter.getString("objectId"))));
        JSONObject user = LoggedIn.user(new JSONObject().put("phoneNumber", phone));

        OnboardingHomeActivity home = Robolectric.buildActivity(OnboardingHomeActivity.class).setup().get();
        // A longer settle than in the other tests, so the home screen's startup work, which here
        // meets a pending invite, is done before the tap.
        Server.settle(1500);
        home.mWrapperRelativeLayout.performClick();
        OnboardingSetBasicsActivity basics = Robolectric.buildActivity(OnboardingSetBasicsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        basics.mDisplayNameEditText.setText("In Vitee");
        basics.mSaveButton.performClick();
        Server.settle(3000);
        Intent next = shadowOf(basics).getNextStartedActivity();
        // Because an invite exists, saving the basics leads to the invites screen instead of the
        // language prompt seen in the first test.
        assertEquals(AcceptSignUpInvitesActivity.class.getName(), next.getComponent().getClassName());

        AcceptSignUpInvitesActivity invites = Robolectric.buildActivity(AcceptSignUpInvitesActivity.class, next).setup().get();
        RecyclerView list = invites.findViewById(R.id.recyclerView);
        // The list gets no real layout by itself; measuring and laying it out at 1080x1920 creates
        // the view holders that findViewHolderForAdapterPosition needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        SingleSignUpInviteViewHolder row = (SingleSignUpInviteViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("In Viter", row.mDisplayNameTextView.getText().toString());
        row.mSignUpInviteActionTextView.performClick();
        Server.settle(3000);
        // Laying out again after the accept rebinds the row, so its status text shows the accepted
        // state.
        list.layout(0, 0, 1080, 1920);
        assertEquals(invites.getString(R.string._SignUpInvite_Accepted),
                ((SingleSignUpInviteViewHolder) list.findViewHolderForAdapterPosition(1)).mSignUpInviteStatusTextView.getText().toString());

        // Accepting writes each user into the other's friendIds and marks the invite row accepted.
        assertEquals(inviter.getString("objectId"), LoggedIn.row(user).getJSONArray("friendIds").getString(0));
        assertEquals(user.getString("objectId"), LoggedIn.row(inviter).getJSONArray("friendIds").getString(0));
        assertTrue(Server.find("KCSignUpInvite", new JSONObject().put("phoneNumber", phone).toString()).getJSONObject(0).getBoolean("accepted"));
    }

    /** A user with matched contacts picks them, gets past suggested circles, and declines the Facebook and WeChat prompts. */
    @Test
    public void matchedContactsCirclesAndLinkPrompts() throws Exception {
        String phone = Server.newPhone();
        JSONObject friend = Server.createUser(new JSONObject().put("displayName", "Con Tact").put("phoneNumber", phone));
        // A code unique to this run ties both circles to this test, so circles from other tests
        // cannot be suggested.
        String code = "x" + System.nanoTime();
        // Friends of friends may join this one (scope 2); nobody finds the secret one (scope 0)
        String circleId = Server.rest("POST", "classes/KCCircle", new JSONObject().put("name", "Suggested").put("languageFilterCode", code).put("scope", 2)
                .put("ownerId", friend.getString("objectId")).put("memberIds", new JSONArray().put(friend.getString("objectId")))).getString("objectId");
        Server.rest("POST", "classes/KCCircle", new JSONObject().put("name", "Secret").put("languageFilterCode", code).put("scope", 0));
        // Only the suggested circle is listed as joined by the friend; the secret circle has no
        // owner or members.
        Server.rest("PUT", "users/" + friend.getString("objectId"), new JSONObject().put("cachedJoinedCircleIds", new JSONArray().put(circleId)));
        // The user's languageFilterCodes include the run's code, which both circles carry as their
        // languageFilterCode.
        JSONObject user = LoggedIn.user(new JSONObject().put("languageFilterCodes", new JSONArray().put(code).put("zh")));
        // Server.await blocks until contact matching is done, so the find-friends screen opens
        // with the friend already matched.
        Server.await(AppUtils.fetchContactMatches(Collections.singletonList(phone))); // as the find-friends prompt does

        OnboardingFindFriendsActivity find = Robolectric.buildActivity(OnboardingFindFriendsActivity.class).setup().get();
        // A matched contact starts out selected.
        assertTrue(find.selectedObjectIds.contains(friend.getString("objectId")));
        pressRight(find);
        Server.settle(3000);
        // Exactly one friend request reaches the friend after the right button is pressed.
        assertEquals(1, Server.find("KCFriendRequest", new JSONObject().put("recipientId", friend.getString("objectId")).toString()).length());
        Intent next = shadowOf(find).getNextStartedActivity();
        assertEquals(OnboardingSelectCirclesActivity.class.getName(), next.getComponent().getClassName());

        OnboardingSelectCirclesActivity circles = Robolectric.buildActivity(OnboardingSelectCirclesActivity.class, next).setup().get();
        Server.settle(2000);
        // Only the suggested circle is preselected; the scope 0 circle is not offered at all.
        assertEquals(Collections.singletonList(circleId), circles.selectedCircleIds);
        assertTrue(circles.joinMenuItem.isEnabled());
        // The scan button offers the camera scanner
        circles.findViewById(R.id.scanQRCodeButton).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        assertEquals(me.velvilio.velvilio.ui.general.BarcodeScannerActivity.class.getName(), shadowOf(circles).getNextStartedActivity().getComponent().getClassName());
        // The contact has made her a friend meanwhile, and its circle lets friends join at once (no realtime update comes before the main screen)
        Server.rest("PUT", "users/" + friend.getString("objectId"), new JSONObject().put("friendIds", new JSONArray().put(user.getString("objectId"))));
        Server.rest("PUT", "classes/KCCircle/" + circleId, new JSONObject().put("joinAutoApprovedLevel", 2));
        pressRight(circles);
        Server.settle(2000);
        // The join request recorded for the circle names the new user as requester.
        assertEquals(user.getString("objectId"), Server.find("KCJoinCircleRequest", new JSONObject().put("circleId", circleId).toString())
                .getJSONObject(0).getJSONObject("requester").getString("objectId"));
        assertEquals(MainActivity.class.getName(), shadowOf(circles).getNextStartedActivity().getComponent().getClassName());

        // The circle joined at once shows on the circles tab and on "View my profile"
        org.robolectric.android.controller.ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(MainActivity.TAB_CIRCLES);
        List<String> tiles = new ArrayList<>();
        // Polls for up to ten seconds of wall time, settling 300 ms per round and re-reading the
        // laid-out tiles' texts, until "Suggested" appears on the circles tab.
        for (long end = System.currentTimeMillis() + 10000; !tiles.contains("Suggested") && System.currentTimeMillis() < end; ) {
            Server.settle(300);
            tiles.clear();
            app.chats.home.ChatsTabTest.texts(AccountSettingsTest.laidOut(main.findViewById(R.id.circlesRecyclerView)), tiles);
        }
        assertTrue(tiles.toString(), tiles.contains("Suggested"));
        ProfileSettingsActivity settings = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        // Position 4 of the profile settings list is the row that opens the user's own profile.
        AccountSettingsTest.laidOut(settings.findViewById(R.id.settingsRecyclerView)).findViewHolderForAdapterPosition(4).itemView.performClick();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        Server.settle(1000);
        assertEquals(Collections.singletonList("Suggested"), ProfileSettingsTest.names(profile.mJoinedShowCirclesRecyclerView));
        // Takes the main screen through pause, stop and destroy before the link prompts are
        // tested.
        mainScreen.pause().stop().destroy();

        FacebookPromptActivity facebook = Robolectric.buildActivity(FacebookPromptActivity.class).setup().get();
        facebook.mCancelButton.performClick();
        // Cancelling a prompt finishes it without linking anything.
        assertTrue(facebook.isFinishing());
        WeChatPromptActivity wechat = Robolectric.buildActivity(WeChatPromptActivity.class).setup().get();
        wechat.mCancelButton.performClick();
        assertTrue(wechat.isFinishing());
        // Cancelling the two prompts records both link requests in DefaultPreferences.
        assertTrue(wechat.getSharedPreferences("DefaultPreferences", 0).getBoolean("LinkFacebookSettingsRequestRecord", false));
        assertTrue(wechat.getSharedPreferences("DefaultPreferences", 0).getBoolean("LinkWeChatSettingsRequestRecord", false));
    }

    /** The Facebook and WeChat prompts' proceed buttons link the accounts the services answer with. */
    @Test
    public void linkPromptsLinkAccounts() throws Exception {
        JSONObject user = LoggedIn.user(new JSONObject().put("displayName", "Prompted"));
        String facebookId = "fb" + System.nanoTime();
        Server.rest("POST", "classes/KCFacebookAccount", new JSONObject().put("facebookId", facebookId).put("accessToken", "t" + facebookId)
                .put("name", "Face Book").put("email", facebookId + "@example.com"));
        HashMap<String, String> answer = new HashMap<>();
        answer.put("id", facebookId);
        answer.put("access_token", "t" + facebookId);
        // setAuthData supplies the answer the Facebook login gives, with the id and token that
        // match the stored account row.
        ParseFacebookUtils.setAuthData(answer);
        AccessToken.setCurrentAccessToken(new AccessToken("t" + facebookId, facebookId, null));
        GraphRequest.setAnswer("me", new JSONObject().put("name", "Face Book").put("email", facebookId + "@example.com").toString());

        FacebookPromptActivity facebook = Robolectric.buildActivity(FacebookPromptActivity.class).setup().get();
        facebook.mProceedButton.performClick();
        // The Facebook screen finishes once linking is done; this waits up to 80 rounds of 50 ms.
        for (int i = 0; i < 80 && !facebook.isFinishing(); i++) {
            Server.settle(50);
        }
        assertTrue(facebook.isFinishing());
        // The user's authData now holds a facebook entry whose id is the Facebook id.
        assertEquals(facebookId, LoggedIn.row(user).getJSONObject("authData").getJSONObject("facebook").getString("id"));

        LoginTest.installWeChat(RuntimeEnvironment.getApplication());
        String openId = "wx" + System.nanoTime();
        Server.rest("POST", "classes/KCWeChatAccount", new JSONObject().put("openId", openId).put("accessToken", "t" + openId)
                .put("code", "c" + openId).put("displayName", "We Chat"));
        WeChatPromptActivity wechat = Robolectric.buildActivity(WeChatPromptActivity.class).setup().get();
        wechat.mProceedButton.performClick();
        // The WeChat answer carries the code stored with the WeChat account row, which relates it
        // to the openId checked below.
        LoginTest.answerWeChatAuth(RuntimeEnvironment.getApplication(), "c" + openId);
        Server.settle(3000);
        // The user's authData now holds a wechat entry whose id is the openId.
        assertEquals(openId, LoggedIn.row(user).getJSONObject("authData").getJSONObject("wechat").getString("id"));
    }
}

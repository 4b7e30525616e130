/*
 * Robolectric test of a user's profile as seen by the logged-in viewer. Carl is a friend of both
 * Ann and the viewer, and Ann is given a post, a shown circle, a region, an intro and a hashtag.
 * The test opens Ann's profile and checks what it shows and where each of its buttons leads. It
 * then blocks Ann and removes Carl through their dialogs, and checks the stored _User row and both
 * screens' footers. The helpers create users and sessions, find a TextView by its exact text, and
 * poll a condition with until.
 */
package me.velvilio.velvilio.ui.users.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chat.invite.AppUser;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.chatroom.ChatRoomActivity;
import me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragmentTest;
import me.velvilio.velvilio.ui.settings.profile.ProfileSettingsTest;

/** A friend's profile: shown with the mutual friends, its message button, and blocking the user. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    /**
     * Logs in through the REST login endpoint with the fixed password secret12 and returns the
     * session token from the answer.
     */
    static String sessionOf(JSONObject user) throws Exception {
        return Server.rest("GET", "login?username=" + user.getString("username") + "&password=secret12", null)
                .getString("sessionToken");
    }

    /**
     * The given friends must already exist, because their objectIds are written into the new
     * user's friendIds; with none given, the list is empty. Every user gets English as its
     * language filter.
     */
    static JSONObject newUser(String name, JSONObject... friends) throws Exception {
        JSONArray ids = new JSONArray();
        for (JSONObject friend : friends) {
            ids.put(friend.getString("objectId"));
        }
        return Server.createUser(new JSONObject().put("displayName", name).put("friendIds", ids)
                .put("languageFilterCodes", new JSONArray().put("en")));
    }

    static String id(JSONObject user) throws Exception {
        return user.getString("objectId");
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /**
     * Polls check with Server.settle(100) between tries for at most 10 seconds from the call. It
     * then asserts once more, so a condition that turns true at the deadline still passes, and one
     * that never does fails with "in time".
     */
    static void until(Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!check.holds() && System.currentTimeMillis() < end) {
            Server.settle(100);
        }
        assertTrue("in time", check.holds());
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly, ignoring
     * visibility. A Button is a TextView, so buttons and chips match too. Returns null when
     * nothing matches, so a caller that clicks the result throws NullPointerException if the label
     * is absent.
     */
    public static View button(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void friendProfileShowsMutualFriendsOpensChatAndBlocks() throws Exception {
        long n = System.nanoTime();
        // Carl is created first so that Ann can list him, and both exist before the viewer. That
        // makes Carl the only friend Ann and the viewer share.
        JSONObject carl = newUser("Carl " + n);
        JSONObject ann = newUser("Ann " + n, carl);
        JSONObject me = newUser("Me " + n, ann, carl);
        // The post points at Ann with a REST Pointer to the _User class, and isDeleted is false,
        // so it can show as her latest post.
        Server.rest("POST", "classes/KCPost", new JSONObject().put("words", "Ann's latest " + n).put("isDeleted", false)
                .put("poster", new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", id(ann))));
        // Ann shows on her profile a circle of Carl's that she is a member of (and the viewer is not)
        String annCircle = "Ann's circle " + n;
        String annCircleId = CirclesTabFragmentTest.newCircle(annCircle, carl, carl, ann);
        Server.rest("PUT", "users/" + id(ann), new JSONObject().put("postHashtags", new JSONArray().put("hiking"))
                .put("showCircleIds", new JSONArray().put(annCircleId))
                .put("regionLevel1", "Norway").put("regionLevel2", "Oslo").put("regionLevel3", "Grunerlokka")
                .put("intro", "Hiking on weekends").put("email", "ann" + n + "@example.org"));
        ParseUser.become(sessionOf(me));
        Server.await(AppUser.prepareSession());

        Intent intent = new Intent().putExtra("userId", id(ann)).putExtra("source", 108);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        // Mutual friends load asynchronously, so the test waits until the list is set and its
        // title is visible before reading any field.
        until(() -> activity.mutualFriends != null && activity.mMutualFriendsTitle.getVisibility() == View.VISIBLE);
        assertEquals("Ann " + n, activity.mDisplayNameTextView.getText().toString());
        // The region line shows the region's levels, the intro its own line, and no e-mail
        assertEquals("Grunerlokka, Oslo, Norway", activity.mRegionTextView.getText().toString());
        assertEquals("Hiking on weekends", activity.mIntroTextView.getText().toString());
        // Carl is the only shared friend, so the title's text must contain the count 1, and the
        // list's first entry must be Carl.
        assertTrue(activity.mMutualFriendsTitle.getText().toString(), activity.mMutualFriendsTitle.getText().toString().contains("1"));
        assertEquals(id(carl), activity.mutualFriends.get(0).getObjectId());
        // Her shown circle is in the joined section
        until(() -> activity.mJoinedShowCirclesWrapperRelativeLayout.isShown()
                && ProfileSettingsTest.names(activity.mJoinedShowCirclesRecyclerView).contains(annCircle));
        // The latest post shows inside its wrapper
        until(() -> activity.latestPost != null && activity.mLatestPostWrapper.isShown());
        TextView preview = activity.mLatestPostWrapper.findViewById(R.id.postPreviewTextView);
        assertTrue(preview.getText().toString(), preview.getText().toString().contains("Ann's latest " + n));
        // The user's hashtags are chips that search the user's posts
        button(activity.getWindow().getDecorView(), "#hiking").performClick();
        // The chip's click starts another activity, and its hashtag extra holds the tag without
        // the # sign.
        assertEquals("hiking", shadowOf(activity).getNextStartedActivity().getStringExtra("hashtag"));

        // The mutual-friends row starts an activity. That intent is built into a real
        // MutualFriendsActivity, so the test can check that its list also holds only Carl.
        activity.mMutualFriendsWrapperRelativeLayout.performClick();
        Intent mutual = shadowOf(activity).getNextStartedActivity();
        MutualFriendsActivity list = Robolectric.buildActivity(MutualFriendsActivity.class, mutual).setup().get();
        assertEquals(1, list.items.size());
        assertEquals(id(carl), ((app.model2.User) list.items.get(0).item).getObjectId());

        // For a friend, the main action button opens a chat room, with Ann's id as the userId
        // extra.
        activity.mMainActionButton.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(id(ann), chat.getStringExtra("userId"));

        // The "Remove friend" footer asks first
        assertTrue(activity.mFooterButton.isShown());
        activity.mFooterButton.performClick();
        androidx.appcompat.app.AlertDialog removal = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(removal.isShowing());
        // Cancelling with the negative button leaves Ann a friend, so the block below still takes
        // the path for a friend.
        removal.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();

        // The toolbar's options item, Block, then the confirmation for a friend
        ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuItemRight, 0);
        // The options item shows its choices in a PopupWindow, taken from the application's
        // shadow. The Block entry is found there by its localized label, and the dialog that
        // follows is confirmed with its positive button.
        android.widget.PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        button(sheet.getContentView(), activity.getString(R.string._BlockUsers_BlockUserMenuItem)).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Selects the viewer's own _User row by objectId. The test waits until blockedUserIds has
        // been stored in that row.
        String where = new JSONObject().put("objectId", id(me)).toString();
        until(() -> Server.find("_User", where).getJSONObject(0).optJSONArray("blockedUserIds") != null);
        JSONObject stored = Server.find("_User", where).getJSONObject(0);
        assertEquals(id(ann), stored.getJSONArray("blockedUserIds").getString(0));
        // Blocking a friend also takes Ann's id out of the viewer's friendIds.
        assertTrue(!stored.getJSONArray("friendIds").toString().contains(id(ann)));
        // A blocked user's profile hides the footer with its button
        until(() -> !activity.mFooterButton.isShown());

        // "Remove friend" confirmed on Carl's open profile turns it to a non-friend's
        UserProfileActivity carlScreen = Robolectric.buildActivity(UserProfileActivity.class, new Intent().putExtra("userId", id(carl))).setup().get();
        // Carl's profile is opened with only a userId extra. Its footer removes the friend, and
        // the positive button of the confirmation carries the removal out.
        carlScreen.mFooterButton.performClick();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // then the message that the friend was removed
        until(() -> !carlScreen.mFooterButton.isShown() && org.robolectric.shadows.ShadowDialog.getLatestDialog() != confirm);
        // Once Carl is no longer a friend, the main action button shows the Add Friend string.
        assertEquals(carlScreen.getString(R.string._UserProfile_AddFriend), carlScreen.mMainActionButton.getText().toString());
    }
}

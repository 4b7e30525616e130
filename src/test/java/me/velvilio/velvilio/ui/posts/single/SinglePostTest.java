/*
 * Opens a single post's screen the ways the app does, by id in an intent or by a deep link through
 * the welcome and main screens, and checks what it shows or why it refuses. It also holds helpers
 * the other post tests share. screen turns an activity's view tree into text through
 * StartTestAccess.describe, loggedInUserWithPost makes, logs in and posts as a new user, and
 * openLink plays the link chain. Posts come from the app's Post object or directly from
 * Server.rest, and server actions go through ChatRealtimeTest.callAs.
 */
package me.velvilio.velvilio.ui.posts.single;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chat.invite.AppUser;
import app.core.main.data.parse.Post;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragmentTest;
import me.velvilio.velvilio.ui.circles.profile.CircleProfileTest;

/** Job 7: one post, opened by its id, as a notification or a link opens it. */
@RunWith(RobolectricTestRunner.class)
public class SinglePostTest {

    /**
     * Every contains-check in these post tests runs on this text, so what describe emits for each
     * view decides what an assertion can see.
     */
    public static String screen(Activity activity) {
        StringBuilder text = new StringBuilder();
        me.velvilio.velvilio.StartTestAccess.describe(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    /** Logs a fresh user in and saves one post of theirs through the app's Post object. */
    public static Post loggedInUserWithPost(String words) throws Exception {
        // Each call creates a new user, so no two tests share a poster.
        JSONObject me = Server.createUser(new JSONObject().put("displayName", "Poster")
                .put("languageFilterCodes", new org.json.JSONArray().put("en")));
        // The login succeeds only if createUser gave the user the password secret12.
        Server.await(ParseUser.logInInBackground(me.getString("username"), "secret12"));
        // The session is prepared before AppUser.getCurrentUser is read for the poster pointer.
        Server.await(AppUser.prepareSession());
        Post post = new Post();
        post.put("words", words);
        post.put("poster", AppUser.getCurrentUser());
        Server.await(post.saveInBackground());
        return post;
    }

    @Test
    public void showsThePost() throws Exception {
        // The URL at the end gives the link tap below a target, and nanoTime makes the words this
        // post's own.
        Post post = loggedInUserWithPost("a post to open " + System.nanoTime() + " https://example.com/x");
        // Setting curatedAt from the client and saving again adds the curated label and a second
        // save, which must not count as an edit.
        post.put("curatedAt", new java.util.Date());
        Server.await(post.saveInBackground());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SinglePostActivity.class)
                .putExtra("postId", post.getObjectId());
        Activity activity = Robolectric.buildActivity(SinglePostActivity.class, intent).setup().get();
        Server.settle(3000);
        String shown = screen(activity);
        // Prints the screen dump to the test output.
        System.out.println(shown);
        assertTrue(shown, shown.contains(post.getString("words")));
        // No empty copies of the body or its labels; appended strings keep their separators
        assertTrue(shown, !shown.contains("View full text") && !shown.contains("Open on YouTube"));
        assertTrue(shown, shown.contains("0 friends joined") && shown.contains("Curated post Posted"));
        // Saved twice but never edited: no "Edited" time
        assertTrue(shown, !shown.contains("Edited"));
        // The URL in the words is a link that opens the browser
        android.widget.TextView words = activity.findViewById(me.velvilio.velvilio.R.id.wordsTextView);
        // The tap point is the first 'https' character, 2 px in from its top-left, in view
        // coordinates. For example, padding 16, horizontal position 120 and line top 40 give x =
        // 138 and y = 58.
        android.text.Layout layout = words.getLayout();
        int at = words.getText().toString().indexOf("https");
        float x = words.getTotalPaddingLeft() + layout.getPrimaryHorizontal(at) + 2;
        float y = words.getTotalPaddingTop() + layout.getLineTop(layout.getLineForOffset(at)) + 2;
        // Down and up are sent at the same point, so the pair reads as a tap on that character.
        words.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        words.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // The URL arrives as the url extra of the next intent the post screen started.
        org.junit.Assert.assertEquals("https://example.com/x", org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // The poster adds a hashtag in the post's chat settings; the post opened again reads "Edited"
        Activity settings = me.velvilio.velvilio.ui.chatroom.chat_settings.PostChatSettingsTest.settingsFromChatRoom(post.getObjectId());
        // Row 0 of the post's settings starts the hashtag editor for a result, and the editor is
        // built from that request's intent.
        me.velvilio.velvilio.ui.create_post.CreatePostTest.row(settings.findViewById(me.velvilio.velvilio.R.id.recyclerView), 0).itemView.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult request = org.robolectric.Shadows.shadowOf(settings).getNextStartedActivityForResult();
        Activity editor = Robolectric.buildActivity(me.velvilio.velvilio.ui.general.hashtags.post_hashtags_editors.UserPostHashtagsFullEditorActivity.class, request.intent).setup().get();
        // Adding gives the current-hashtags list a row whose text field takes 'tea'.
        editor.findViewById(me.velvilio.velvilio.R.id.addHashtagImageView).performClick();
        androidx.recyclerview.widget.RecyclerView current = editor.findViewById(me.velvilio.velvilio.R.id.currentPostHashtagsRecyclerView);
        ((android.widget.EditText) me.velvilio.velvilio.ui.create_post.CreatePostTest.row(current, 0).itemView.findViewById(me.velvilio.velvilio.R.id.hashtagEditText)).setText("tea");
        me.velvilio.velvilio.ui.create_post.CreatePostTest.pressToolbarItem(editor);
        // Robolectric doesn't pass results between separately built activities, so the editor's
        // result code and intent are handed to settings by hand.
        org.robolectric.Shadows.shadowOf(settings).receiveResult(request.intent, org.robolectric.Shadows.shadowOf(editor).getResultCode(), org.robolectric.Shadows.shadowOf(editor).getResultIntent());
        // A new post screen is built from the same intent, and the loop gives it up to 8 s to show
        // 'Edited'.
        activity = Robolectric.buildActivity(SinglePostActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 8000;
        while (!screen(activity).contains("Edited") && System.currentTimeMillis() < end) {
            Server.settle(100);
        }
        shown = screen(activity);
        assertTrue(shown, shown.contains("#tea") && shown.contains("Posted moments ago • Edited moments ago"));
    }

    /** The post's link opened as the system hands it to the app: the welcome screen, then the main screen, which opens the post's screen. */
    static org.robolectric.android.controller.ActivityController<SinglePostActivity> openLink(String searchId) {
        android.app.Application application = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(application.getString(me.velvilio.velvilio.R.string.KCWebAppURLString)
                + application.getString(me.velvilio.velvilio.R.string.KCPrefixDeepLinkPostQuery) + searchId)).setPackage(application.getPackageName());
        org.robolectric.android.controller.ActivityController<?> welcome = Robolectric.buildActivity(me.velvilio.velvilio.ui.welcome.WelcomeActivity.class, view).setup();
        org.robolectric.android.controller.ActivityController<?> main = Robolectric.buildActivity(me.velvilio.velvilio.ui.MainActivity.class,
                org.robolectric.Shadows.shadowOf((Activity) welcome.get()).getNextStartedActivity()).setup();
        Intent opened = org.robolectric.Shadows.shadowOf((Activity) main.get()).getNextStartedActivity();
        while (opened != null && !SinglePostActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = org.robolectric.Shadows.shadowOf((Activity) main.get()).getNextStartedActivity();
        }
        main.pause().stop().destroy();
        welcome.pause().stop().destroy();
        return Robolectric.buildActivity(SinglePostActivity.class, opened).setup();
    }

    /** A post's link that can't show the post says why: deleted, hidden by its poster, private; its poster and a joined user still open the hidden one. */
    @Test
    public void linkSaysWhyThePostIsNotShown() throws Exception {
        // Three users: the poster, one listed in every post's joinedUserIds, and a reader who is
        // in neither role.
        JSONObject poster = Server.createUser(null);
        JSONObject joined = Server.createUser(null);
        JSONObject reader = Server.createUser(null);
        String[] words = new String[3];
        String[] searchIds = new String[3];
        for (int i = 0; i < 3; i++) {
            words[i] = "not for all " + i + " " + System.nanoTime();
            // Index 0 is deleted and index 1 hidden below, and only index 2 is private, so each
            // link maps to one entry of why.
            String id = Server.rest("POST", "classes/KCPost", new JSONObject().put("words", words[i]).put("isPrivate", i == 2)
                    .put("poster", new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", poster.getString("objectId")))
                    .put("joinedUserIds", new org.json.JSONArray().put(joined.getString("objectId")))).getString("objectId");
            // The test never sets searchId, so it is read back from the row the server stored.
            searchIds[i] = Server.rest("GET", "classes/KCPost/" + id, null).getString("searchId");
            if (i < 2) {
                // The poster deletes the first post and hides the second from walls (deletePost reads only postId)
                me.velvilio.velvilio.ui.ChatRealtimeTest.callAs(poster.getString("sessionToken"), i == 0 ? "deletePost" : "updatePostLockAndHiddenStatus",
                        new JSONObject().put("postId", id).put("isHidden", true));
            }
        }
        // A reader in none of their chats opens each link: an alert says why
        int[] why = {me.velvilio.velvilio.R.string._SinglePost_PostIsDeleted, me.velvilio.velvilio.R.string._SinglePost_PostIsHidden, me.velvilio.velvilio.R.string._SinglePost_PostIsPrivate};
        // The reader logs in once for all three links.
        me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragmentTest.logIn(reader);
        for (int i = 0; i < 3; i++) {
            org.robolectric.android.controller.ActivityController<SinglePostActivity> single = openLink(searchIds[i]);
            Server.settle(3000);
            android.app.Dialog alert = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // A missing alert compares null against the expected text, so the failure shows both.
            org.junit.Assert.assertEquals(single.get().getString(why[i]), alert == null ? null
                    : ((android.widget.TextView) alert.findViewById(android.R.id.message)).getText().toString());
            assertTrue(!screen(single.get()).contains(words[i]));
            // The alert is dismissed so it is not still showing when the next link opens.
            alert.dismiss();
            single.pause().stop().destroy();
        }
        // The hidden post's poster and a user in its chat still see it
        for (JSONObject user : new JSONObject[]{poster, joined}) {
            // Only the hidden post is reopened. It must stay visible to its poster and to a user
            // in joinedUserIds.
            me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragmentTest.logIn(user);
            org.robolectric.android.controller.ActivityController<SinglePostActivity> single = openLink(searchIds[1]);
            Server.settle(3000);
            assertTrue(user.getString("objectId") + ": " + screen(single.get()), screen(single.get()).contains(words[1]));
            single.pause().stop().destroy();
        }
    }

    /** A circle's post stays open while its reader leaves another circle, and closes once they leave the post's circle. */
    @Test
    public void leavingThePostsCircleClosesIt() throws Exception {
        JSONObject owner = CirclesTabFragmentTest.newUser();
        JSONObject member = CirclesTabFragmentTest.newUser();
        // The names end with the last five digits of nanoTime. The owner and the member are passed
        // to both circles alike.
        String postCircleId = CirclesTabFragmentTest.newCircle("Post circle " + System.nanoTime() % 100000, owner, owner, member);
        String otherCircleId = CirclesTabFragmentTest.newCircle("Other circle " + System.nanoTime() % 100000, owner, owner, member);
        String words = "for the circle " + System.nanoTime();
        // The post is created over REST in the owner's name and points only at the post circle.
        String postId = Server.rest("POST", "classes/KCPost", new JSONObject().put("words", words)
                .put("poster", new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", owner.getString("objectId")))
                .put("circles", new org.json.JSONArray().put(new JSONObject().put("__type", "Pointer").put("className", "KCCircle").put("objectId", postCircleId))))
                .getString("objectId");
        CirclesTabFragmentTest.logIn(member);
        // The member's joined circles are loaded before the screen opens. Leaving below changes
        // that membership.
        Server.await(app.chat.invite.Circle.fetchJoinedCircles());
        org.robolectric.android.controller.ActivityController<SinglePostActivity> single = Robolectric.buildActivity(SinglePostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SinglePostActivity.class).putExtra("postId", postId)).setup();
        // Up to 100 rounds of 100 ms wait for the words to appear.
        for (int i = 0; i < 100 && !screen(single.get()).contains(words); i++) {
            Server.settle(100);
        }
        assertTrue(screen(single.get()), screen(single.get()).contains(words));

        // isFinishing is checked right after each leave returns. Leaving the other circle must not
        // close the screen, and leaving the post's circle must.
        CircleProfileTest.leave(otherCircleId);
        assertTrue("open after leaving another circle", !single.get().isFinishing());
        CircleProfileTest.leave(postCircleId);
        assertTrue("closed after leaving the post's circle", single.get().isFinishing());
        single.pause().stop().destroy();
    }

    /** Another user awards the poster's message in the post's chat; the givers screen lists them. */
    @Test
    public void awardedMessageListsItsGivers() throws Exception {
        Post post = loggedInUserWithPost("a post with a chat " + System.nanoTime());
        // The poster's message in the post's chat (as publishChatMessage stores one)
        String messageId = Server.rest("POST", "classes/KCChatMessage", new JSONObject().put("type", 1)
                .put("senderId", AppUser.getCurrentUserId()).put("receiverId", post.getObjectId())
                .put("message", "welcome").put("awards", new org.json.JSONArray())).getString("objectId");
        // The poster's session token is kept so the test can switch back after acting as the
        // giver.
        String posterSession = ParseUser.getCurrentUser().getSessionToken();
        String giverName = "Gem Giver " + System.nanoTime();
        // The giver's name carries nanoTime, so the check on the givers screen matches this user
        // only.
        JSONObject giver = Server.createUser(new JSONObject().put("displayName", giverName));
        ParseUser.become(giver.getString("sessionToken"));
        Server.await(AppUser.prepareSession());

        // The award is given while the giver's session is current, with the message id and its
        // post id.
        Server.await(app.chat.invite.ContentAwardObject.giveAward(messageId, post.getObjectId()));
        // include=awards makes the Parse REST API return the award objects in place of pointers,
        // so giverId can be read from each.
        org.json.JSONArray awards = Server.rest("GET", "classes/KCChatMessage/" + messageId + "?include=awards", null).getJSONArray("awards");
        assertTrue(awards.toString(), awards.length() == 1 && giver.getString("objectId").equals(awards.getJSONObject(0).getString("giverId")));

        // The poster looks at who awarded the message
        ParseUser.become(posterSession);
        Server.await(AppUser.prepareSession());
        // The givers screen takes the user ids directly as an extra, so the giver's id is passed,
        // not the message.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), me.velvilio.velvilio.ui.chatroom.content_awards.ContentAwardGiversActivity.class)
                .putStringArrayListExtra("userIds", new java.util.ArrayList<>(java.util.Collections.singletonList(giver.getString("objectId"))));
        Activity givers = Robolectric.buildActivity(me.velvilio.velvilio.ui.chatroom.content_awards.ContentAwardGiversActivity.class, intent).setup().get();
        Server.settle(2000);
        String shown = screen(givers);
        assertTrue(shown, shown.contains(giverName));
    }
}

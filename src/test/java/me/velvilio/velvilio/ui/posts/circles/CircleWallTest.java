/*
 * Checks the circle wall against the test server. The first test saves one post outside a new
 * circle and one shared to it, opens CircleWallActivity with the circle id, and expects only the
 * circle's post; the owner's toolbar menu must offer Circle settings, which starts
 * CircleSettingsActivity. The second test gives a circle post two chat messages and expects a tip
 * popup that closes on a tap. Opened again, the wall must show the chat lines without the tip, and
 * the user's KCUserTips row on the server must list the tip's key.
 */
package me.velvilio.velvilio.ui.posts.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.parse.ParseObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import app.chat.invite.AppUser;
import app.chat.invite.Circle;
import app.core.main.data.parse.Post;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.circles.settings.CircleSettingsActivity;
import me.velvilio.velvilio.ui.create_post.CreatePostTest;
import me.velvilio.velvilio.ui.posts.single.SinglePostTest;

/** Job 9: a circle's wall lists the posts shared to the circle. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class CircleWallTest {

    @Test
    public void showsTheCirclesPosts() throws Exception {
        // The helper logs a user in with a post outside the circle, whose words must not reach the
        // wall.
        SinglePostTest.loggedInUserWithPost("not in the circle");
        String me = AppUser.getCurrentUserId();
        // The new circle lists the user as its owner, as an admin, and through a pointer as a
        // member.
        String circleId = Server.rest("POST", "classes/KCCircle", new JSONObject()
                .put("name", "Circle " + System.nanoTime()).put("ownerId", me).put("adminIds", new JSONArray().put(me))
                .put("members", new JSONArray().put(new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", me))))
                .getString("objectId");
        Post post = new Post();
        post.put("words", "in the circle " + System.nanoTime());
        post.put("poster", AppUser.getCurrentUser());
        // createWithoutData builds a pointer from the circle id alone, which is all the circles
        // field needs.
        post.put("circles", Collections.singletonList(ParseObject.createWithoutData(Circle.class, circleId)));
        Server.await(post.saveInBackground());
        // The circle fetch is awaited, so it has finished before the wall activity is built.
        Server.await(Circle.fetchCirclesWithIds(circleId));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleWallActivity.class)
                .putExtra("circleId", circleId);
        Activity activity = Robolectric.buildActivity(CircleWallActivity.class, intent).setup().get();
        // The wall gets 3000 ms of settled work before its screen text is read.
        Server.settle(3000);
        String shown = SinglePostTest.screen(activity);
        assertTrue(shown, shown.contains(post.getString("words")));
        assertTrue(shown, !shown.contains("not in the circle"));

        // Its owner, with no friends to add, finds "Circle settings" in the toolbar menu, not "Add members"
        CreatePostTest.pressToolbarItem(activity);
        // The menu is read from the wall fragment's popupMenu after pressToolbarItem, and is
        // checked for item visibility, not just presence.
        android.view.Menu menu = ((CircleWallFragment) ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.activity_posts_circle_fragment)).popupMenu.getMenu();
        assertTrue(menu.findItem(R.id.circleSettingsMenuItem).isVisible() && !menu.findItem(R.id.addCircleMembersMenuItem).isVisible());
        // Choosing the item must start CircleSettingsActivity, read from the intent Robolectric
        // recorded.
        menu.performIdentifierAction(R.id.circleSettingsMenuItem, 0);
        assertEquals(CircleSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The tip on a post people chat about, closed with a tap, is recorded as seen and stays away when the wall opens again. */
    @Test
    public void closedChatTipStaysClosed() throws Exception {
        SinglePostTest.loggedInUserWithPost("not in the circle");
        String myId = AppUser.getCurrentUserId();
        String circleId = me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragmentTest.newCircle("Circle " + System.nanoTime(),
                Server.createUser(null), new JSONObject().put("objectId", myId)); // a member, not its admin (who gets another tip)
        Post post = new Post();
        post.put("words", "in the circle " + System.nanoTime());
        post.put("poster", AppUser.getCurrentUser());
        post.put("circles", Collections.singletonList(ParseObject.createWithoutData(Circle.class, circleId)));
        Server.await(post.saveInBackground());
        // Two KCChatMessage rows of type 1 whose receiverId is the post's id give the post a chat;
        // the second text is what the reopened wall waits for.
        for (String text : new String[] {"first word", "second word"}) {
            Server.rest("POST", "classes/KCChatMessage", new JSONObject().put("type", 1).put("senderId", myId)
                    .put("receiverId", post.getObjectId()).put("message", text).put("awards", new JSONArray()));
        }
        Server.await(Circle.fetchCirclesWithIds(circleId));
        app.helpers.UserTipsManager.clearTips(); // none left on screen by earlier tests, as in a new process
        // The key the test uses both in UserTipsManager.popups and in the server's androidTips
        // array.
        String tip = "Android-TopicWithMessagesOnWallsShownFirstTime-2";

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleWallActivity.class).putExtra("circleId", circleId);
        org.robolectric.android.controller.ActivityController<CircleWallActivity> wall = Robolectric.buildActivity(CircleWallActivity.class, intent).setup();
        // Polls at most 100 times with 100 ms settles each, about ten seconds, until the popup is
        // registered.
        for (int i = 0; i < 100 && app.helpers.UserTipsManager.popups.get(tip) == null; i++) {
            Server.settle(100);
        }
        me.velvilio.velvilio.ui.general.views.UserTipsPopup popup = app.helpers.UserTipsManager.popups.get(tip);
        assertTrue(popup != null && popup.getVisibility() == android.view.View.VISIBLE);
        popup.performClick(); // the bubble closes on a tap
        assertEquals(android.view.View.GONE, popup.getVisibility());
        // Settles before destroying the wall, so work started by the tap can finish.
        Server.settle(1000);
        wall.pause().stop().destroy();

        // Opened again, the post shows its chat lines but not the tip
        wall = Robolectric.buildActivity(CircleWallActivity.class, intent).setup();
        String shown = "";
        // Polls up to 100 times until the second chat line shows; the extra settle after it leaves
        // time for a tip to appear before asserting none did.
        for (int i = 0; i < 100 && !shown.contains("second word"); i++) {
            Server.settle(100);
            shown = SinglePostTest.screen(wall.get());
        }
        Server.settle(500);
        assertTrue(shown, shown.contains("second word"));
        assertEquals(null, app.helpers.UserTipsManager.popups.get(tip));
        // Recorded as seen on the user's tips row on the server
        JSONObject row = Server.rest("GET", "classes/KCUserTips?where=" + java.net.URLEncoder.encode(new JSONObject().put("user",
                new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", myId)).toString(), "UTF-8"), null)
                .getJSONArray("results").getJSONObject(0);
        assertTrue(row.toString(), row.getJSONArray("androidTips").toString().contains(tip));
        wall.pause().stop().destroy();
    }
}

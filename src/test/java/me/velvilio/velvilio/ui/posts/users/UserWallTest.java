/*
 * Robolectric tests that open UserWallActivity for a user id and check that the rendered screen
 * text contains that user's post. The first test uses SinglePostTest's helper to log in a user who
 * already has a post, then opens that user's own wall. The second writes a post for a separate
 * user straight to the server through REST, logs in as a different user, and polls the wall until
 * the post appears. It then checks the non-friend chat bubble and that tapping it starts
 * SendFriendRequestActivity. Post text carries System.nanoTime(), so a match can only come from
 * the post made in that run.
 */
package me.velvilio.velvilio.ui.posts.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.chat.invite.AppUser;
import app.core.main.data.parse.Post;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.posts.single.SinglePostTest;
import me.velvilio.velvilio.ui.users.friend_requests.SendFriendRequestActivity;

/** Job 9: a user's wall lists the user's posts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class UserWallTest {

    @Test
    public void showsTheUsersPosts() throws Exception {
        Post post = SinglePostTest.loggedInUserWithPost("on my wall " + System.nanoTime());
        // The wall's "userId" extra is the logged-in user's own id, and that user is the poster of
        // the post just made.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserWallActivity.class)
                .putExtra("userId", AppUser.getCurrentUserId());
        // setup() takes the activity through create, start and resume, so its loading has begun
        // before the fixed settle.
        Activity activity = Robolectric.buildActivity(UserWallActivity.class, intent).setup().get();
        Server.settle(3000);
        String shown = SinglePostTest.screen(activity);
        // The whole screen text is the assertion message, so a failure shows what the wall
        // rendered instead.
        assertTrue(shown, shown.contains(post.getString("words")));
    }

    /** Another user's wall, with that user not stored on the phone: it loads once the profile comes in and lists their post, whose chat a non-friend is offered a friend request for. */
    @Test
    public void showsAnotherUsersPostsOnceProfileLoads() throws Exception {
        JSONObject other = Server.createUser(new JSONObject().put("displayName", "Other"));
        String words = "on the other wall " + System.nanoTime();
        // The post is created over REST with a "poster" pointer to the other user's _User row, and
        // before anyone logs in, so the app holds no copy of that user.
        Server.rest("POST", "classes/KCPost", new JSONObject().put("words", words)
                .put("poster", new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", other.getString("objectId"))));
        JSONObject me = Server.createUser(new JSONObject().put("displayName", "Me"));
        // "secret12" is the same password LoggedIn.user falls back to when no password field is
        // given.
        Server.await(ParseUser.logInInBackground(me.getString("username"), "secret12"));
        Server.await(AppUser.prepareSession());

        ActivityController<UserWallActivity> wall = Robolectric.buildActivity(UserWallActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserWallActivity.class).putExtra("userId", other.getString("objectId"))).setup();
        String shown = "";
        // The test polls instead of waiting a fixed time because the post only shows after the
        // profile arrives. The loop runs 100 ms settles for at most 10 s and stops as soon as the
        // words appear.
        long end = System.currentTimeMillis() + 10000;
        while (!shown.contains(words) && System.currentTimeMillis() < end) {
            Server.settle(100);
            shown = SinglePostTest.screen(wall.get());
        }
        assertTrue(shown, shown.contains(words));
        // Not a friend: the post's chats bubble says so, and tapping it offers a friend request
        assertTrue(shown, shown.contains(wall.get().getString(R.string._SinglePostCell_ChatNotAvailableToNonFriends, "Other")));
        wall.get().findViewById(R.id.chatsInfoBubble).performClick();
        // getNextStartedActivity returns the intent the tap launched, and its component must name
        // the friend-request screen.
        assertEquals(SendFriendRequestActivity.class.getName(), shadowOf(wall.get()).getNextStartedActivity().getComponent().getClassName());
        // The controller is taken through pause, stop and destroy so the activity does not outlive
        // the test.
        wall.pause().stop().destroy();
    }
}

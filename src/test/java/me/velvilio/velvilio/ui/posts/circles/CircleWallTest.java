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
        SinglePostTest.loggedInUserWithPost("not in the circle");
        String me = AppUser.getCurrentUserId();
        String circleId = Server.rest("POST", "classes/KCCircle", new JSONObject()
                .put("name", "Circle " + System.nanoTime()).put("ownerId", me).put("adminIds", new JSONArray().put(me))
                .put("members", new JSONArray().put(new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", me))))
                .getString("objectId");
        Post post = new Post();
        post.put("words", "in the circle " + System.nanoTime());
        post.put("poster", AppUser.getCurrentUser());
        post.put("circles", Collections.singletonList(ParseObject.createWithoutData(Circle.class, circleId)));
        Server.await(post.saveInBackground());
        Server.await(Circle.fetchCirclesWithIds(circleId));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleWallActivity.class)
                .putExtra("circleId", circleId);
        Activity activity = Robolectric.buildActivity(CircleWallActivity.class, intent).setup().get();
        Server.settle(3000);
        String shown = SinglePostTest.screen(activity);
        assertTrue(shown, shown.contains(post.getString("words")));
        assertTrue(shown, !shown.contains("not in the circle"));

        // Its owner, with no friends to add, finds "Circle settings" in the toolbar menu, not "Add members"
        CreatePostTest.pressToolbarItem(activity);
        android.view.Menu menu = ((CircleWallFragment) ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.activity_posts_circle_fragment)).popupMenu.getMenu();
        assertTrue(menu.findItem(R.id.circleSettingsMenuItem).isVisible() && !menu.findItem(R.id.addCircleMembersMenuItem).isVisible());
        menu.performIdentifierAction(R.id.circleSettingsMenuItem, 0);
        assertEquals(CircleSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

package app.ui.home;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.main.data.parse.Post;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.MainActivity;
import me.velvilio.velvilio.ui.posts.single.SinglePostTest;

/** Job 6: the home screen's first tab loads the latest news and the wall of the logged-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class HomePostsTest {

    @Test
    public void postsTabShowsTheWall() throws Exception {
        Post post = SinglePostTest.loggedInUserWithPost("on the home wall " + System.nanoTime());
        // News items are the news service's rows on the server.
        String title = "News title " + System.nanoTime();
        Server.rest("POST", "classes/News", new org.json.JSONObject().put("title", title)
                .put("sourceName", "Daily Test").put("URLString", "https://example.com/news"));
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Server.settle(4000);
        String shown = SinglePostTest.screen(activity);
        assertTrue(shown, shown.contains(post.getString("words")));
        assertTrue(shown, shown.contains(title));
    }
}

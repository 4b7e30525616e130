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

/** Job 7: one post, opened by its id, as a notification or a link opens it. */
@RunWith(RobolectricTestRunner.class)
public class SinglePostTest {

    static String screen(Activity activity) {
        StringBuilder text = new StringBuilder();
        me.velvilio.velvilio.StartTestAccess.describe(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    /** Logs a fresh user in and saves one post of theirs through the app's Post object. */
    static Post loggedInUserWithPost(String words) throws Exception {
        System.out.println("DBG start " + System.currentTimeMillis());
        JSONObject me = Server.createUser(new JSONObject().put("displayName", "Poster")
                .put("languageFilterCodes", new org.json.JSONArray().put("en")));
        Server.await(ParseUser.logInInBackground(me.getString("username"), "secret12"));
        System.out.println("DBG become " + System.currentTimeMillis());
        Server.await(AppUser.prepareSession());
        System.out.println("DBG logged in " + System.currentTimeMillis());
        Post post = new Post();
        post.put("words", words);
        post.put("poster", AppUser.getCurrentUser());
        Server.await(post.saveInBackground());
        return post;
    }

    @Test
    public void showsThePost() throws Exception {
        Post post = loggedInUserWithPost("a post to open " + System.nanoTime());
        long t0 = System.currentTimeMillis();
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("postId", post.getObjectId());
        java.util.Map r = Server.await(com.parse.ParseCloud.<java.util.Map>callFunctionInBackground("getAccessiblePost", params));
        Post p = (Post) r.get("post");
        bolts.Task<Void> t = app.data.realm.LocalPost.syncPost(p, AppUser.getCurrentUserId());
        try { Server.await(t); } catch (Throwable e) { e.printStackTrace(System.out); }
        try { Post.finishAccessiblePost(AppUser.getCurrentUserId(), p, r, new bolts.TaskCompletionSource(), t); } catch (Throwable e) { e.printStackTrace(System.out); }

        System.out.println("DBG fetch " + Server.await(Post.fetchAccessiblePost(post.getObjectId(), false)) + " in " + (System.currentTimeMillis() - t0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SinglePostActivity.class)
                .putExtra("postId", post.getObjectId());
        Activity activity = Robolectric.buildActivity(SinglePostActivity.class, intent).setup().get();
        Server.settle(3000);
        String shown = screen(activity);
        System.out.println(shown);
        assertTrue(shown, shown.contains(post.getString("words")));
    }
}

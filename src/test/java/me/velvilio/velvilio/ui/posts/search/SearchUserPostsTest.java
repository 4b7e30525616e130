package me.velvilio.velvilio.ui.posts.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import app.chat.invite.AppUser;
import app.core.main.data.parse.Post;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.posts.single.SinglePostTest;

/** Job 8: a hashtag search among one user's posts lists only the posts with that hashtag. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class SearchUserPostsTest {

    @Test
    public void findsTheUsersPostsWithTheHashtag() throws Exception {
        SinglePostTest.loggedInUserWithPost("without the hashtag");
        Post tagged = new Post();
        tagged.put("words", "tagged post " + System.nanoTime());
        tagged.put("poster", AppUser.getCurrentUser());
        tagged.put("hashtags", Collections.singletonList("travel"));
        Server.await(tagged.saveInBackground());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchUserPostsActivity.class)
                .putExtra("userId", AppUser.getCurrentUserId()).putExtra("hashtag", "travel");
        Activity activity = Robolectric.buildActivity(SearchUserPostsActivity.class, intent).setup().get();
        Server.settle(3000);
        String shown = SinglePostTest.screen(activity);
        assertTrue(shown, shown.contains(tagged.getString("words")));
        assertFalse(shown, shown.contains("without the hashtag"));
    }

    /** The curated system tag of a user's wall lists only the user's curated posts. */
    @Test
    public void curatedFilterListsOnlyCuratedPosts() throws Exception {
        SinglePostTest.loggedInUserWithPost("not curated");
        Post curated = new Post();
        curated.put("words", "curated post " + System.nanoTime());
        curated.put("poster", AppUser.getCurrentUser());
        Server.await(curated.saveInBackground());
        // Curating is the editors' work on the server.
        Server.rest("PUT", "classes/KCPost/" + curated.getObjectId(), new org.json.JSONObject()
                .put("curatedAt", new org.json.JSONObject().put("__type", "Date").put("iso", "2026-01-01T00:00:00.000Z")));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), me.velvilio.velvilio.ui.posts.system_tag_filter.SystemTagUserPostsActivity.class)
                .putExtra("userId", AppUser.getCurrentUserId()).putExtra("filter", Post.WallFilter.CURATED_AT);
        Activity activity = Robolectric.buildActivity(me.velvilio.velvilio.ui.posts.system_tag_filter.SystemTagUserPostsActivity.class, intent).setup().get();
        Server.settle(3000);
        String shown = SinglePostTest.screen(activity);
        assertTrue(shown, shown.contains(curated.getString("words")));
        assertFalse(shown, shown.contains("not curated"));
    }
}

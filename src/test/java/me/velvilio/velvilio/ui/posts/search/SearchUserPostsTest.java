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
}

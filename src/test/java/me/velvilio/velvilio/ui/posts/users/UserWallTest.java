package me.velvilio.velvilio.ui.posts.users;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.chat.invite.AppUser;
import app.core.main.data.parse.Post;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.posts.single.SinglePostTest;

/** Job 9: a user's wall lists the user's posts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class UserWallTest {

    @Test
    public void showsTheUsersPosts() throws Exception {
        Post post = SinglePostTest.loggedInUserWithPost("on my wall " + System.nanoTime());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserWallActivity.class)
                .putExtra("userId", AppUser.getCurrentUserId());
        Activity activity = Robolectric.buildActivity(UserWallActivity.class, intent).setup().get();
        Server.settle(3000);
        String shown = SinglePostTest.screen(activity);
        assertTrue(shown, shown.contains(post.getString("words")));
    }
}

package me.velvilio.velvilio.ui.posts.single;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.core.main.data.parse.Post;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.chatroom.chat_settings.PostChatPosterSettingsActivity;

/** Job 7: the poster hides a post from walls, then deletes it, from the post's settings. */
@RunWith(RobolectricTestRunner.class)
public class PostSettingsTest {

    @Test
    public void posterHidesThenDeletesThePost() throws Exception {
        Post post = SinglePostTest.loggedInUserWithPost("to hide and delete " + System.nanoTime());
        Server.await(Post.fetchAccessiblePost(post.getObjectId(), false));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostChatPosterSettingsActivity.class)
                .putExtra("postId", post.getObjectId());
        PostChatPosterSettingsActivity activity = Robolectric.buildActivity(PostChatPosterSettingsActivity.class, intent).setup().get();

        activity.onPositionSelected(4);
        Server.settle(2000);
        JSONObject row = Server.rest("GET", "classes/KCPost/" + post.getObjectId(), null);
        assertTrue(row.toString(), row.getBoolean("hiddenFromWall"));

        activity.confirmFinalDeletion();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Server.settle(2000);
        row = Server.rest("GET", "classes/KCPost/" + post.getObjectId(), null);
        assertTrue(row.toString(), row.getBoolean("isDeleted"));
        assertTrue(activity.isFinishing());
    }
}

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
import me.velvilio.velvilio.ui.chatroom.chat_settings.PostChatSettingsTest;
import me.velvilio.velvilio.ui.create_post.CreatePostTest;

/** Job 7: the poster hides a post from walls, then deletes it, from the post's settings. */
@RunWith(RobolectricTestRunner.class)
public class PostSettingsTest {

    @Test
    public void posterHidesThenDeletesThePost() throws Exception {
        Post post = SinglePostTest.loggedInUserWithPost("to hide and delete " + System.nanoTime());
        Server.await(Post.fetchAccessiblePost(post.getObjectId(), false));
        PostChatPosterSettingsActivity activity = PostChatSettingsTest.settingsFromChatRoom(post.getObjectId());
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(me.velvilio.velvilio.R.id.recyclerView);

        // The switch of the "hide post" row
        ((app.ui.settings.SettingViewHolder) CreatePostTest.row(list, 4)).toggle.performClick();
        Server.settle(2000);
        JSONObject row = Server.rest("GET", "classes/KCPost/" + post.getObjectId(), null);
        assertTrue(row.toString(), row.getBoolean("hiddenFromWall"));

        // Its footer's delete button: with no one else in the chat, only the final confirmation
        CreatePostTest.row(list, list.getAdapter().getItemCount() - 1).itemView.findViewById(me.velvilio.velvilio.R.id.footerButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Server.settle(2000);
        row = Server.rest("GET", "classes/KCPost/" + post.getObjectId(), null);
        assertTrue(row.toString(), row.getBoolean("isDeleted"));
        assertTrue(activity.isFinishing());
    }

    /** Job 7: with others in its chat, the poster's delete (footer button, two confirmations) empties the post. */
    @Test
    public void posterDeletesTheContentOfAPostWithParticipants() throws Exception {
        Post post = SinglePostTest.loggedInUserWithPost("to empty " + System.nanoTime());
        Server.rest("PUT", "classes/KCPost/" + post.getObjectId(), new JSONObject().put("joinedUserIds", new org.json.JSONArray()
                .put(app.chat.invite.AppUser.getCurrentUserId()).put(Server.createUser(null).getString("objectId"))));
        Server.await(Post.fetchAccessiblePost(post.getObjectId(), false));
        PostChatPosterSettingsActivity activity = PostChatSettingsTest.settingsFromChatRoom(post.getObjectId());
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(me.velvilio.velvilio.R.id.recyclerView);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Server.settle(100);
        activity.findViewById(me.velvilio.velvilio.R.id.footerButton).performClick();
        // The warning says what goes and what stays, a space before its suggestion
        String warning = ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(warning, warning.contains("removes its words, pictures and links for them too; the chat stays. Others are chatting"));
        for (int i = 0; i < 2; i++) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Server.settle(100);
        }
        // The final confirmation counts the chat's two participants, the poster among them
        String message = ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("words, pictures and links will be deleted for its 2 participants, you included. Its chat and participants stay."));
        Server.settle(2000);
        JSONObject row = Server.rest("GET", "classes/KCPost/" + post.getObjectId(), null);
        assertTrue(row.toString(), !row.has("words") && !row.getBoolean("isDeleted"));
        assertTrue(activity.isFinishing());
    }

    /** Job 7: another user shares the post to a chat from its cell, and reports it from its settings. */
    @Test
    public void visitorSharesAndReportsThePost() throws Exception {
        Post post = SinglePostTest.loggedInUserWithPost("to share and report " + System.nanoTime());
        JSONObject visitor = Server.createUser(new JSONObject().put("displayName", "Visitor")
                .put("languageFilterCodes", new org.json.JSONArray().put("en")));
        com.parse.ParseUser.become(visitor.getString("sessionToken"));
        Server.await(app.chat.invite.AppUser.prepareSession());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SinglePostActivity.class)
                .putExtra("postId", post.getObjectId());
        SinglePostActivity single = Robolectric.buildActivity(SinglePostActivity.class, intent).setup().get();
        Server.settle(3000);
        single.findViewById(me.velvilio.velvilio.R.id.sharePostRelativeLayout).performClick();
        android.widget.Button share = button(RuntimeEnvironment.getApplication().getString(me.velvilio.velvilio.R.string._ChatRoom_ShareToAnotherChat));
        share.performClick();
        Intent picker = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(String.valueOf(picker), picker != null && post.getObjectId().equals(picker.getStringExtra("postId")));

        android.app.Activity settings = PostChatSettingsTest.settingsFromChatRoom(post.getObjectId());
        assertTrue(settings.getClass().getName(), settings instanceof me.velvilio.velvilio.ui.chatroom.chat_settings.PostChatVisitorSettingsActivity);
        CreatePostTest.pressToolbarItem(settings);
        button(settings.getString(me.velvilio.velvilio.R.string._ReportPosts_MenuItem)).performClick();
        String reason = settings.getString(me.velvilio.velvilio.R.string._ReportPosts_SpamOrSolicitation);
        button(reason).performClick();
        Server.settle(2000);
        org.json.JSONArray reports = Server.find("KCPostReport", new JSONObject().put("reportedPostId", post.getObjectId()).toString());
        assertTrue(reports.toString(), reports.length() == 1 && reason.equals(reports.getJSONObject(0).getString("reason")));
    }

    /** The button with this text in the latest action sheet. */
    static android.widget.Button button(String text) {
        android.view.ViewGroup sheet = (android.view.ViewGroup) org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < sheet.getChildCount(); i++) {
            if (sheet.getChildAt(i) instanceof android.widget.Button && text.equals(((android.widget.Button) sheet.getChildAt(i)).getText().toString())) {
                return (android.widget.Button) sheet.getChildAt(i);
            }
        }
        throw new AssertionError("no " + text);
    }
}

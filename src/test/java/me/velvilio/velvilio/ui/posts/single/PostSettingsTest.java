/*
 * Exercises a post's settings and share sheet from both sides: the poster hides, deletes or
 * empties a post, and another user shares it, reports it or copies its link. Tests start from
 * SinglePostTest.loggedInUserWithPost and may switch sessions with ParseUser.become. They open
 * screens under Robolectric and click rows and dialog buttons. Then they read the post or report
 * back through Server.rest or Server.find to check what the server kept. button finds action-sheet
 * entries by text in the latest popup window, so each sheet must be opened right before its entry
 * is looked up.
 */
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
        // The post is fetched through the app before its settings screen is reached through the
        // chat room.
        Server.await(Post.fetchAccessiblePost(post.getObjectId(), false));
        PostChatPosterSettingsActivity activity = PostChatSettingsTest.settingsFromChatRoom(post.getObjectId());
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(me.velvilio.velvilio.R.id.recyclerView);

        // The switch of the "hide post" row
        ((app.ui.settings.SettingViewHolder) CreatePostTest.row(list, 4)).toggle.performClick();
        // The hide switch is found by position 4, so adding or reordering rows above it breaks
        // this step. The settle call comes before the row is read back.
        Server.settle(2000);
        // The row is read over REST rather than through the client object, so the check sees what
        // the server stored.
        JSONObject row = Server.rest("GET", "classes/KCPost/" + post.getObjectId(), null);
        assertTrue(row.toString(), row.getBoolean("hiddenFromWall"));

        // Its footer's delete button: with no one else in the chat, only the final confirmation
        CreatePostTest.row(list, list.getAdapter().getItemCount() - 1).itemView.findViewById(me.velvilio.velvilio.R.id.footerButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only one confirmation is clicked, because no one else joined the chat. The next test
        // takes the multi-dialog path.
        Server.settle(2000);
        row = Server.rest("GET", "classes/KCPost/" + post.getObjectId(), null);
        // The GET still returns the row, so a delete here marks isDeleted instead of removing it.
        assertTrue(row.toString(), row.getBoolean("isDeleted"));
        // The settings screen finishes itself once the post is deleted.
        assertTrue(activity.isFinishing());
    }

    /** Job 7: with others in its chat, the poster's delete (footer button, two confirmations) empties the post. */
    @Test
    public void posterDeletesTheContentOfAPostWithParticipants() throws Exception {
        Post post = SinglePostTest.loggedInUserWithPost("to empty " + System.nanoTime());
        // joinedUserIds is set over REST to the poster plus a new user, giving the chat two
        // participants. That switches delete to emptying the post.
        Server.rest("PUT", "classes/KCPost/" + post.getObjectId(), new JSONObject().put("joinedUserIds", new org.json.JSONArray()
                .put(app.chat.invite.AppUser.getCurrentUserId()).put(Server.createUser(null).getString("objectId"))));
        Server.await(Post.fetchAccessiblePost(post.getObjectId(), false));
        PostChatPosterSettingsActivity activity = PostChatSettingsTest.settingsFromChatRoom(post.getObjectId());
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(me.velvilio.velvilio.R.id.recyclerView);
        // The footer is the last row. Scrolling there lets the RecyclerView bind it, so
        // findViewById on the activity can reach its button.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Server.settle(100);
        activity.findViewById(me.velvilio.velvilio.R.id.footerButton).performClick();
        // The warning says what goes and what stays, a space before its suggestion
        String warning = ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(warning, warning.contains("removes its words, pictures and links for them too; the chat stays. Others are chatting"));
        // Each round clicks the positive button of whichever dialog is latest at that moment,
        // stepping through the confirmations.
        for (int i = 0; i < 2; i++) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Server.settle(100);
        }
        // The final confirmation counts the chat's two participants, the poster among them
        String message = ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("words, pictures and links will be deleted for its 2 participants, you included. Its chat and participants stay."));
        Server.settle(2000);
        JSONObject row = Server.rest("GET", "classes/KCPost/" + post.getObjectId(), null);
        // Emptying drops the words field but leaves isDeleted false, unlike the plain delete in
        // the first test.
        assertTrue(row.toString(), !row.has("words") && !row.getBoolean("isDeleted"));
        assertTrue(activity.isFinishing());
    }

    /** Job 7: another user shares the post to a chat from its cell, and reports it from its settings. */
    @Test
    public void visitorSharesAndReportsThePost() throws Exception {
        Post post = SinglePostTest.loggedInUserWithPost("to share and report " + System.nanoTime());
        JSONObject visitor = Server.createUser(new JSONObject().put("displayName", "Visitor")
                .put("languageFilterCodes", new org.json.JSONArray().put("en")));
        // become swaps the Parse session to the visitor. prepareSession is awaited so the app's
        // user state matches before any screen opens.
        com.parse.ParseUser.become(visitor.getString("sessionToken"));
        Server.await(app.chat.invite.AppUser.prepareSession());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SinglePostActivity.class)
                .putExtra("postId", post.getObjectId());
        SinglePostActivity single = Robolectric.buildActivity(SinglePostActivity.class, intent).setup().get();
        Server.settle(3000);
        single.findViewById(me.velvilio.velvilio.R.id.sharePostRelativeLayout).performClick();
        // Tapping the cell's share area opens an action sheet, and button finds the share-to-chat
        // entry by its localized text.
        android.widget.Button share = button(RuntimeEnvironment.getApplication().getString(me.velvilio.velvilio.R.string._ChatRoom_ShareToAnotherChat));
        share.performClick();
        // The picker screen is not built. Only the postId extra of the started intent is checked.
        Intent picker = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(String.valueOf(picker), picker != null && post.getObjectId().equals(picker.getStringExtra("postId")));

        android.app.Activity settings = PostChatSettingsTest.settingsFromChatRoom(post.getObjectId());
        // For a user who is not the poster, the same route opens the visitor's settings screen.
        assertTrue(settings.getClass().getName(), settings instanceof me.velvilio.velvilio.ui.chatroom.chat_settings.PostChatVisitorSettingsActivity);
        // The toolbar item opens a sheet with the report entry. Choosing a reason from the next
        // sheet files the report.
        CreatePostTest.pressToolbarItem(settings);
        button(settings.getString(me.velvilio.velvilio.R.string._ReportPosts_MenuItem)).performClick();
        String reason = settings.getString(me.velvilio.velvilio.R.string._ReportPosts_SpamOrSolicitation);
        button(reason).performClick();
        Server.settle(2000);
        // Exactly one report, carrying the chosen reason's localized text, must exist for the
        // post. A second filing would fail the length check.
        org.json.JSONArray reports = Server.find("KCPostReport", new JSONObject().put("reportedPostId", post.getObjectId()).toString());
        assertTrue(reports.toString(), reports.length() == 1 && reason.equals(reports.getJSONObject(0).getString("reason")));
    }

    /** Job 7: a post with pictures only and a circle post offer "Copy post link" from their cells on a wall; the copied link opens the post. */
    @Test
    public void copiedPostLinkOpensThePost() throws Exception {
        Post pictures = SinglePostTest.loggedInUserWithPost("pictures only " + System.nanoTime());
        String posterId = app.chat.invite.AppUser.getCurrentUserId();
        // The reader created below is neither owner nor admin of this circle, yet the link is
        // expected to open its post.
        String circleId = Server.rest("POST", "classes/KCCircle", new JSONObject().put("name", "Linkers " + System.nanoTime())
                .put("ownerId", posterId).put("adminIds", new org.json.JSONArray().put(posterId))).getString("objectId");
        Post inCircle = new Post();
        inCircle.put("words", "in a circle " + System.nanoTime());
        inCircle.put("poster", app.chat.invite.AppUser.getCurrentUser());
        inCircle.put("circles", java.util.Collections.singletonList(com.parse.ParseObject.createWithoutData(app.chat.invite.Circle.class, circleId)));
        pictures.put("imageURLStrings", java.util.Collections.singletonList("http://127.0.0.1:4568/velvilio/images/pc/sky.png"));
        // Each with the post's language, as the create-post screen gives it
        pictures.setLanguageFilterCode("en");
        inCircle.setLanguageFilterCode("en");
        // Both posts are saved in one batch, after the picture list and language codes are set on
        // them.
        Server.await(com.parse.ParseObject.saveAllInBackground(java.util.Arrays.asList(pictures, inCircle)));
        // The reader shares the posts' language filter code.
        JSONObject reader = Server.createUser(new JSONObject().put("phoneNumber", Server.newPhone()).put("displayName", "Reader")
                .put("languageFilterCodes", new org.json.JSONArray().put("en")));
        com.parse.ParseUser.become(reader.getString("sessionToken"));
        Server.await(app.chat.invite.AppUser.prepareSession());
        android.app.Application application = RuntimeEnvironment.getApplication();
        app.helpers.AppPreferences.setOnboardingFindFriendsShown(application);
        org.robolectric.android.controller.ActivityController<?> wall = Robolectric.buildActivity(me.velvilio.velvilio.ui.posts.users.UserWallActivity.class,
                new Intent(application, me.velvilio.velvilio.ui.posts.users.UserWallActivity.class).putExtra("userId", posterId)).setup();
        Server.settle(3000);
        androidx.recyclerview.widget.RecyclerView list = ((android.app.Activity) wall.get()).findViewById(me.velvilio.velvilio.R.id.wallsRecyclerView);
        for (Post post : new Post[]{pictures, inCircle}) {
            me.velvilio.velvilio.ui.posts.common.SinglePostViewHolder cell = null;
            // Walks the wall's rows and stops as soon as cell holds this post. Holders of other
            // types leave cell null and the walk goes on.
            for (int i = 0; i < list.getAdapter().getItemCount() && (cell == null || !post.getObjectId().equals(cell.postData.post.getObjectId())); i++) {
                androidx.recyclerview.widget.RecyclerView.ViewHolder row = CreatePostTest.row(list, i);
                cell = row instanceof me.velvilio.velvilio.ui.posts.common.SinglePostViewHolder ? (me.velvilio.velvilio.ui.posts.common.SinglePostViewHolder) row : null;
            }
            cell.sharePostRelativeLayout.performClick();
            button(application.getString(me.velvilio.velvilio.R.string._ChatRoom_GetPostLink)).performClick();
            // The link is read back from the clipboard as the app put it there, not built by the
            // test.
            String link = ((android.content.ClipboardManager) application.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
            // The link tapped elsewhere: the system hands it to the app's activity that takes it, which opens the main screen
            Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)).setPackage(application.getPackageName());
            // resolveActivity confirms the manifest routes this link to WelcomeActivity before the
            // chain is played by hand.
            org.junit.Assert.assertEquals(me.velvilio.velvilio.ui.welcome.WelcomeActivity.class.getName(), application.getPackageManager().resolveActivity(view, 0).activityInfo.name);
            // Robolectric starts no activities on its own, so each hop is built from the previous
            // one's next started intent: welcome to main, then main to the post.
            org.robolectric.android.controller.ActivityController<?> welcome = Robolectric.buildActivity(me.velvilio.velvilio.ui.welcome.WelcomeActivity.class, view).setup();
            org.robolectric.android.controller.ActivityController<?> main = Robolectric.buildActivity(me.velvilio.velvilio.ui.MainActivity.class,
                    org.robolectric.Shadows.shadowOf((android.app.Activity) welcome.get()).getNextStartedActivity()).setup();
            Intent opened = org.robolectric.Shadows.shadowOf((android.app.Activity) main.get()).getNextStartedActivity();
            // Main may start other screens first. Intents are drained until one targets
            // SinglePostActivity, and opened ends null if none does.
            while (opened != null && !SinglePostActivity.class.getName().equals(opened.getComponent().getClassName())) {
                opened = org.robolectric.Shadows.shadowOf((android.app.Activity) main.get()).getNextStartedActivity();
            }
            org.robolectric.android.controller.ActivityController<SinglePostActivity> single = Robolectric.buildActivity(SinglePostActivity.class, opened).setup();
            Server.settle(3000);
            assertTrue(link, opened != null && SinglePostTest.screen(single.get()).contains(post.getString("words")));
            // Each round destroys its three activities, so the next post's chain starts from a
            // fresh welcome and main.
            single.pause().stop().destroy();
            main.pause().stop().destroy();
            welcome.pause().stop().destroy();
        }
        wall.pause().stop().destroy();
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

/*
 * Drives a direct chat room under Robolectric against the local test server and checks the chat
 * files screen that the room opens from its toolbar. Users and friendships are made through REST,
 * the friend's messages are published through the friend's realtime session, and only then does
 * the test log in, so the rooms load this user's chats. Uploads, queries and list updates land
 * asynchronously, so each check polls with Server.settle until a deadline. The assertions run
 * after the deadline whether or not the wait succeeded, so a timeout shows as a failed assertion
 * with the collected texts, not as a hang.
 */
package me.velvilio.velvilio.ui.chatroom.chat_files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.TextView;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.chat.invite.AppUser;
import app.chat.message.LinkAttachment;
import app.chats.home.ChatsTabTest;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.ChatRealtimeTest;
import me.velvilio.velvilio.ui.chatroom.ChatRoomActivity;
import me.velvilio.velvilio.ui.create_post.CreatePostTest;

/** Chat files: a direct chat's pictures and links, reached from the room's toolbar. */
@RunWith(RobolectricTestRunner.class)
public class ChatFilesTest {

    /**
     * Builds a direct-chat room by passing only the other user's objectId as the "userId" extra.
     * setup() runs create, start and resume, so the toolbar menu exists before pressChatFiles
     * reads it. The caller owns the returned controller and tears it down with pause, stop and
     * destroy.
     */
    static ActivityController<ChatRoomActivity> room(JSONObject friend) throws Exception {
        return Robolectric.buildActivity(ChatRoomActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class)
                .putExtra("userId", friend.getString("objectId"))).setup();
    }

    /** Presses the room's right toolbar item, titled "Chat files", and opens the screen it starts. */
    static ChatFilesActivity pressChatFiles(ChatRoomActivity room) {
        // The title is checked before the press, so if a different item sits on the right the test
        // fails here rather than later on an unexpected screen.
        MenuItem item = room.toolbar.getMenu().findItem(R.id.menuItemRight);
        assertEquals("Chat files", item.getTitle().toString());
        CreatePostTest.pressToolbarItem(room);
        // getNextStartedActivity consumes the intent recorded by the press; Robolectric does not
        // launch it, so the files screen is built by hand from that same intent and keeps whatever
        // extras the room put on it.
        Intent files = shadowOf(room).getNextStartedActivity();
        assertEquals(ChatFilesActivity.class.getName(), files.getComponent().getClassName());
        return Robolectric.buildActivity(ChatFilesActivity.class, files).setup().get();
    }

    @Test
    public void listsFilesOfDirectChatFromRoomToolbar() throws Exception {
        // Three users: the friend who shares, a quiet friend with nothing shared, and the user who
        // logs in.
        JSONObject friend = Server.createUser(new JSONObject().put("displayName", "Friend"));
        JSONObject quiet = Server.createUser(new JSONObject().put("displayName", "Quiet friend"));
        JSONObject me = Server.createUser(new JSONObject().put("displayName", "Me")
                .put("friendIds", new JSONArray().put(friend.getString("objectId")).put(quiet.getString("objectId"))));
        String myId = me.getString("objectId");
        // Friendship is written on both sides: the user lists both friends at creation, and each
        // friend then lists the user.
        for (JSONObject other : new JSONObject[]{friend, quiet}) {
            Server.rest("PUT", "users/" + other.getString("objectId"), new JSONObject().put("friendIds", new JSONArray().put(myId)));
        }
        // The friend shares a link (a room has no link button: links come from the web browser) and a plain text, which is no file
        String link = "http://127.0.0.1:4568/velvilio/test/" + System.nanoTime() + "/page.html";
        // Type 0 with a user's objectId as receiverId is the direct-chat form; the post chat tests
        // use type 1 with a post id instead. isMediaMessage with LinkAttachment markup makes this
        // message a link entry.
        ChatRealtimeTest.callAs(ChatRealtimeTest.sessionOf(friend), "publishChatMessage", new JSONObject().put("type", 0)
                .put("receiverId", myId).put("isMediaMessage", true).put("message", LinkAttachment.buildMarkup(link, null, null)));
        ChatRealtimeTest.callAs(ChatRealtimeTest.sessionOf(friend), "publishChatMessage", new JSONObject()
                .put("type", 0).put("receiverId", myId).put("message", "a plain text"));
        // The login comes after both messages are on the server, so the session prepared next
        // already has them to load.
        Server.await(ParseUser.logInInBackground(me.getString("username"), "secret12"));
        Server.await(AppUser.prepareSession());

        // Nothing shared with the quiet friend
        ActivityController<ChatRoomActivity> quietRoom = room(quiet);
        ChatFilesActivity none = pressChatFiles(quietRoom.get());
        List<String> texts = new ArrayList<>();
        // Polls for up to 10 s; texts is cleared and gathered again on each pass because the
        // empty-state view is filled only after the chat's query returns.
        long end = System.currentTimeMillis() + 10000;
        while (!texts.contains("No pictures, videos or links have been shared in this chat yet.") && System.currentTimeMillis() < end) {
            Server.settle(100);
            texts.clear();
            ChatsTabTest.texts(none.mNoDataView, texts);
        }
        // The empty view must be shown and carry the message; passing texts as the assertion
        // message shows what was on screen if the wait ran out.
        assertTrue(texts.toString(), none.mNoDataView.isShown() && texts.contains("No pictures, videos or links have been shared in this chat yet."));
        // The quiet room is torn down before the friend's room is built, so a single room is live
        // when the toolbar is pressed again.
        quietRoom.pause().stop().destroy();

        // Two pictures sent from the friend's room
        ActivityController<ChatRoomActivity> roomScreen = room(friend);
        ChatRoomActivity room = roomScreen.get();
        // Each pickFromGallery call sends one picture through the input toolbar's picture button,
        // so two calls give two image messages from this user.
        CreatePostTest.pickFromGallery(room, room.mChatRoomInputToolbar.chatRoomInputToolbarPictureButton);
        CreatePostTest.pickFromGallery(room, room.mChatRoomInputToolbar.chatRoomInputToolbarPictureButton);
        JSONArray sent = new JSONArray();
        end = System.currentTimeMillis() + 15000;
        // Waits up to 15 s for both uploads to appear as KCChatMessage rows with this user as
        // sender; sent keeps the last query result for the check below.
        while (sent.length() < 2 && System.currentTimeMillis() < end) {
            Server.settle(200);
            sent = Server.find("KCChatMessage", new JSONObject().put("senderId", myId).toString());
        }
        // Gives the client a further half second after the rows appear before the files screen is
        // opened and runs its own query.
        Server.settle(500);
        ChatFilesActivity files = pressChatFiles(room);
        end = System.currentTimeMillis() + 10000;
        // Waits until the screen holds at least two pictures, sent by this user, and at least one
        // link, sent by the friend, so both sides of the chat are listed.
        while ((files.imageItems.size() < 2 || files.linkItems.isEmpty()) && System.currentTimeMillis() < end) {
            Server.settle(100);
        }
        // Checked after the wait, so a slow upload fails here with the count rather than in the
        // loop.
        assertEquals(2, sent.length());
        for (int i = 0; i < 2; i++) {
            // JSONArray.toString escapes "/" as "\/", so each shown image URL is escaped the same
            // way before it is searched in the raw rows. For example a/b/c.jpg is looked up as
            // a\/b\/c.jpg. Each of the two shown URLs must belong to one of the uploaded messages.
            assertTrue(sent.toString(), sent.toString().contains(files.imageUrls.get(i).replace("/", "\\/")));
        }
        // The plain text message is not a file, so the single shared link is the only link item.
        assertEquals(1, files.linkItems.size());
        // The grid: the pictures header, the two pictures, the link header and the link
        texts.clear();
        // Row 4, the last of the five rows, is used only to reach the grid's root view, so the
        // texts gathered cover every bound row rather than that row alone.
        ChatsTabTest.texts(CreatePostTest.row(files.mRecyclerView, 4).itemView.getRootView(), texts);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Pictures", "Link", link)));

        // "View in chat" on a picture opens the room with the friend
        CreatePostTest.row(files.mRecyclerView, 1).itemView.performLongClick();
        // The long click opens a popup window; its content's first child is taken as the action to
        // check and press.
        TextView view = (TextView) ((android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
        assertEquals("View in chat", view.getText().toString());
        view.performClick();
        Intent opened = shadowOf(files).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), opened.getComponent().getClassName());
        // The room opened from the picture receives the friend's id under "userId", the same extra
        // room() uses to open a direct chat.
        assertEquals(friend.getString("objectId"), opened.getStringExtra("userId"));
        roomScreen.pause().stop().destroy();
    }
}

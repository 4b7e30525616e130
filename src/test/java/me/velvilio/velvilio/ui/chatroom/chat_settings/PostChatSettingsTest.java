/*
 * Sets up posts and circles directly through the server's REST API, logs in as a user with one
 * relation to the post, and reaches that role's chat settings through the post's chat room.
 * settingsFromChatRoom is the shared path: the room chooses which settings activity to start, and
 * the test builds whatever class the intent names. The tests cover the poster, a joined user, a
 * circle admin and a visitor. Each changes or reads a setting and then polls the server row, the
 * local Realm record or the screen until the change shows or a 10 s deadline passes. The row
 * positions passed to CreatePostTest.row are fixed indices into each screen's settings list.
 */
package me.velvilio.velvilio.ui.chatroom.chat_settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chat.invite.AppUser;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.ui.ChatRealtimeTest;
import me.velvilio.velvilio.ui.MainActivity;
import me.velvilio.velvilio.ui.chatroom.ChatRoomActivity;
import me.velvilio.velvilio.ui.create_post.CreatePostTest;

/** The poster's chat settings: muting the post's chat notifications. */
@RunWith(RobolectricTestRunner.class)
public class PostChatSettingsTest {

    /**
     * Returns the Parse REST pointer form, an object with "__type" set to "Pointer" plus className
     * and objectId, so fields such as poster and circles store references rather than bare ids.
     */
    static JSONObject pointer(String className, String id) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", id);
    }

    /** Opens the post's chat room, and from the right item of its toolbar the chat settings for the user's role. */
    @SuppressWarnings("unchecked")
    public static <T extends android.app.Activity> T settingsFromChatRoom(String postId) throws Exception {
        // A "postId" extra, rather than the "userId" used for direct chats, makes the room a post
        // chat.
        Intent room = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class).putExtra("postId", postId);
        org.robolectric.android.controller.ActivityController<ChatRoomActivity> roomScreen = Robolectric.buildActivity(ChatRoomActivity.class, room).setup();
        ChatRoomActivity chatRoom = roomScreen.get();
        // performIdentifierAction runs the same menu handler as tapping the item, so the room
        // starts the settings screen that matches the user's role.
        chatRoom.toolbar.getMenu().performIdentifierAction(R.id.menuItemRight, 0);
        Intent settings = org.robolectric.Shadows.shadowOf(chatRoom).getNextStartedActivity();
        // The settings open over the room, which pauses
        roomScreen.pause();
        // The cast to T is unchecked. If the class the room chose does not match the caller's
        // variable, the ClassCastException is thrown at the call site, not here. The room's
        // controller is left paused, not destroyed.
        return Robolectric.buildActivity((Class<T>) Class.forName(settings.getComponent().getClassName()), settings).setup().get();
    }

    @Test
    public void posterMutesChatNotifications() throws Exception {
        // The poster is the only circle member and the only joined user, so the room opens the
        // poster's settings.
        JSONObject me = Server.createUser(new JSONObject().put("displayName", "Poster"));
        String myId = me.getString("objectId");
        JSONObject circle = Server.rest("POST", "classes/KCCircle", new JSONObject().put("name", "Picnics")
                .put("ownerId", myId).put("memberIds", new JSONArray().put(myId)));
        JSONObject post = Server.rest("POST", "classes/KCPost", new JSONObject()
                .put("poster", pointer("_User", myId)).put("title", "Picnic plans").put("text", "Who comes?")
                .put("circles", new JSONArray().put(pointer("KCCircle", circle.getString("objectId"))))
                .put("joinedUserIds", new JSONArray().put(myId)));
        String postId = post.getString("objectId");
        Server.await(ParseUser.logInInBackground(me.getString("username"), "secret12"));
        Server.await(AppUser.prepareSession());
        // The post is fetched and awaited before the room is built, so the fetch has finished when
        // the room looks the post up.
        Server.await(app.core.main.data.parse.Post.fetchWallPostById(postId));

        PostChatPosterSettingsActivity settings = settingsFromChatRoom(postId);
        assertTrue("opened", !settings.isFinishing());
        // The starting state is unmuted, so a later true can only come from the toggle.
        assertEquals(false, settings.muteItem.flagged);
        // The switch of the "mute notifications" row
        ((app.ui.settings.SettingViewHolder) CreatePostTest.row(settings.findViewById(R.id.recyclerView), 2)).toggle.performClick();

        JSONArray muted = new JSONArray();
        long end = System.currentTimeMillis() + 10000;
        // The field is absent until someone mutes, so a null optJSONArray becomes an empty array
        // and the loop keeps polling. Once it is stored, the first id must be the poster's.
        while (muted.length() == 0 && System.currentTimeMillis() < end) {
            Server.settle(200);
            JSONObject stored = Server.rest("GET", "classes/KCPost/" + postId, null);
            muted = stored.optJSONArray("notificationMutedUserIds") == null ? new JSONArray() : stored.getJSONArray("notificationMutedUserIds");
        }
        assertEquals(myId, muted.getString(0));
        // A further pause lets the screen's item catch up with the saved state before its flag is
        // read.
        Server.settle(300);
        assertEquals(true, settings.muteItem.flagged);
    }

    /** A joined user's chat settings: quitting the post's chat after confirming. */
    @Test
    public void joinedUserQuitsChat() throws Exception {
        // Only the joined user logs in; the poster is used later just to publish a message through
        // its own session.
        JSONObject poster = Server.createUser(new JSONObject().put("displayName", "Poster"));
        JSONObject me = Server.createUser(new JSONObject().put("displayName", "Joined"));
        String myId = me.getString("objectId");
        String posterId = poster.getString("objectId");
        JSONObject circle = Server.rest("POST", "classes/KCCircle", new JSONObject().put("name", "Picnics")
                .put("ownerId", posterId).put("memberIds", new JSONArray().put(posterId).put(myId)));
        String postId = Server.rest("POST", "classes/KCPost", new JSONObject()
                .put("poster", pointer("_User", posterId)).put("words", "Picnic plans")
                .put("circles", new JSONArray().put(pointer("KCCircle", circle.getString("objectId"))))
                .put("joinedUserIds", new JSONArray().put(posterId).put(myId))).getString("objectId");
        // The static realtime instance is cleared before login so none from an earlier test
        // carries into this session. MainActivity is set up below and awaitSubscribed waits for
        // the subscription before any message is published.
        app.push.handlers.RealtimeManager.instance = null;
        Server.await(ParseUser.logInInBackground(me.getString("username"), "secret12"));
        Server.await(AppUser.prepareSession());
        Server.await(app.core.main.data.parse.Post.fetchWallPostById(postId));
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ChatRealtimeTest.awaitSubscribed();

        // The chat's local record, as joining the post leaves it
        VelvilioApp.instance.getRealm().executeTransaction(r -> r.createObject(app.data.realm.Chat.class, postId).setType(1));
        PostChatJoinedSettingsActivity settings = settingsFromChatRoom(postId);
        assertTrue("opened", !settings.isFinishing());
        // "Stick on top" makes the chat sticky, as the chats list reads it
        androidx.recyclerview.widget.RecyclerView list = settings.findViewById(R.id.recyclerView);
        // Measuring and laying out the list at 1080 by 1920 makes it bind its rows, so
        // findViewHolderForAdapterPosition can return row 3; before a layout pass it returns null.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        ((app.ui.settings.SettingViewHolder) list.findViewHolderForAdapterPosition(3)).toggle.performClick();
        // The sticky flag is read from the local Realm record rather than the server.
        Server.settle(500);
        assertTrue("sticky", app.data.realm.Chat.findByChatId(VelvilioApp.instance.getRealm(), postId).isStarred());
        // A message that mentions no one leaves the chat sticky, as the settings opened again show
        ChatRealtimeTest.callAs(ChatRealtimeTest.sessionOf(poster), "publishChatMessage",
                new JSONObject().put("type", 1).put("receiverId", postId).put("message", "who brings food?"));
        long end = System.currentTimeMillis() + 10000;
        // Polls until the local chat's last message is the poster's text, which shows the realtime
        // message reached this client before the settings are opened again.
        while (!"who brings food?".equals(app.data.realm.Chat.findByChatId(VelvilioApp.instance.getRealm(), postId).getLastMessage()) && System.currentTimeMillis() < end) {
            Server.settle(100);
        }
        // A second room and settings screen are built; the first settings screen stays alive, and
        // its list is the one used below for the quit button.
        PostChatJoinedSettingsActivity again = settingsFromChatRoom(postId);
        assertTrue("still sticky", ((app.ui.settings.SettingViewHolder) CreatePostTest.row(again.findViewById(R.id.recyclerView), 3)).toggle.isChecked());
        // The footer's quit button
        CreatePostTest.row(list, list.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.footerButton).performClick();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        JSONArray joined = new JSONArray().put(myId);
        end = System.currentTimeMillis() + 10000;
        // Starts as an array holding this user's id so the loop runs at least once, and ends once
        // the server's joinedUserIds no longer contains it.
        while (joined.toString().contains(myId) && System.currentTimeMillis() < end) {
            Server.settle(200);
            joined = Server.rest("GET", "classes/KCPost/" + postId, null).optJSONArray("joinedUserIds");
        }
        // Compared as exact JSON text: only the poster remains, for example ["abc"] when the
        // poster's id is abc.
        assertEquals("[\"" + posterId + "\"]", joined.toString());
        main.pause().stop().destroy();
    }

    /**
     * Creates a circle owned by the poster from circleFields, which supplies members and admins
     * and gets name and ownerId added in place. It then creates a post in that circle with
     * hiddenFromWall false and the given joined ids in argument order, and returns the post's
     * objectId. No joined ids gives an empty joinedUserIds array.
     */
    static String postInCircle(String posterId, JSONObject circleFields, String... joinedIds) throws Exception {
        JSONObject circle = Server.rest("POST", "classes/KCCircle", circleFields.put("name", "Picnics").put("ownerId", posterId));
        JSONArray joined = new JSONArray();
        for (String id : joinedIds) {
            joined.put(id);
        }
        return Server.rest("POST", "classes/KCPost", new JSONObject()
                .put("poster", pointer("_User", posterId)).put("words", "Picnic plans").put("hiddenFromWall", false)
                .put("circles", new JSONArray().put(pointer("KCCircle", circle.getString("objectId"))))
                .put("joinedUserIds", joined)).getString("objectId");
    }

    /** The circle admin's chat settings: hiding a member's post from the circle wall. */
    @Test
    public void adminHidesPostFromWall() throws Exception {
        JSONObject poster = Server.createUser(new JSONObject().put("displayName", "Poster"));
        JSONObject me = Server.createUser(new JSONObject().put("displayName", "Admin"));
        String myId = me.getString("objectId");
        String posterId = poster.getString("objectId");
        // This user is an admin and member of the poster's circle and also a joined user of the
        // post.
        String postId = postInCircle(posterId, new JSONObject().put("adminIds", new JSONArray().put(myId))
                .put("memberIds", new JSONArray().put(posterId).put(myId)), posterId, myId);
        Server.await(ParseUser.logInInBackground(me.getString("username"), "secret12"));
        Server.await(AppUser.prepareSession());
        Server.await(app.core.main.data.parse.Post.fetchWallPostById(postId));

        PostChatAdminSettingsActivity settings = settingsFromChatRoom(postId);
        assertTrue("opened", !settings.isFinishing());
        // The switch of the "hide post" row
        ((app.ui.settings.SettingViewHolder) CreatePostTest.row(settings.findViewById(R.id.recyclerView), 4)).toggle.performClick();

        boolean hidden = false;
        long end = System.currentTimeMillis() + 10000;
        while (!hidden && System.currentTimeMillis() < end) {
            Server.settle(200);
            // optBoolean yields false while the field is missing or false, so the loop ends only
            // once the server stores true.
            hidden = Server.rest("GET", "classes/KCPost/" + postId, null).optBoolean("hiddenFromWall");
        }
        assertTrue("hidden from the wall", hidden);
    }

    /** A visitor's chat settings: the screen opens on a post chat the user has not joined, with its participants (fetched when not stored). */
    @Test
    public void visitorSeesParticipants() throws Exception {
        JSONObject poster = Server.createUser(new JSONObject().put("displayName", "Picnic Poster"));
        JSONObject me = Server.createUser(new JSONObject().put("displayName", "Visitor"));
        String posterId = poster.getString("objectId");
        String otherId = Server.createUser(new JSONObject().put("displayName", "Other Joiner")).getString("objectId");
        // The visitor is neither a circle member nor joined; Other Joiner is a member and joined,
        // and neither is stored locally for this user.
        String postId = postInCircle(posterId, new JSONObject().put("memberIds", new JSONArray().put(posterId).put(otherId)), posterId, otherId);
        // A private participant, not stored here either
        String guestId = Server.createUser(new JSONObject().put("displayName", "Invited Guest")).getString("objectId");
        // includedUserIds adds the guest as a participant who is in no circle and has not joined.
        Server.rest("PUT", "classes/KCPost/" + postId, new JSONObject().put("includedUserIds", new JSONArray().put(guestId)));
        Server.await(ParseUser.logInInBackground(me.getString("username"), "secret12"));
        Server.await(AppUser.prepareSession());
        Server.await(app.core.main.data.parse.Post.fetchWallPostById(postId));

        PostChatVisitorSettingsActivity settings = settingsFromChatRoom(postId);
        assertTrue("opened", !settings.isFinishing());
        androidx.recyclerview.widget.RecyclerView list = settings.findViewById(R.id.recyclerView);
        java.util.List<String> shown = new java.util.ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        // Each pass lays the list out again and rereads its texts, because participants fetched
        // from the server arrive after the first bind. The loop stops once both fetched names
        // show.
        while (!(shown.contains("Other Joiner") && shown.contains("Invited Guest")) && System.currentTimeMillis() < end) {
            Server.settle(200);
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            shown.clear();
            app.chats.home.ChatsTabTest.texts(list, shown);
        }
        // The poster's name is not part of the wait condition and is checked only once the wait
        // ends.
        assertTrue(shown.toString(), shown.contains("Picnic Poster"));
        assertTrue(shown.toString(), shown.contains("Other Joiner"));
        assertTrue(shown.toString(), shown.contains("Invited Guest"));
    }
}

/*
 * Robolectric tests drive ChatRoomActivity against a test server reached through the Server
 * helpers. Each test creates users, then logs one in with ParseUser and AppUser.prepareSession
 * before any activity is built. It opens the room from an Intent carrying the partner's userId, or
 * from the intent the post screen starts, and acts on the input toolbar or on rows. It then polls
 * Server.find for stored KCChatMessage or ContentAward records, or the room's row texts, until a
 * deadline passes. The static helpers shown and tapAwards lay out the room's RecyclerView and
 * reach its view holders.
 */
package me.velvilio.velvilio.ui.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.chat.invite.AppUser;
import app.chats.home.ChatsTabTest;
import app.push.handlers.RealtimeManager;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.ui.ChatRealtimeTest;
import me.velvilio.velvilio.ui.MainActivity;
import me.velvilio.velvilio.ui.chatroom.view_holders.TextMessageViewHolder;
import me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragmentTest;
import me.velvilio.velvilio.ui.chatroom.view_holders.LinkPostCircleUserMessageViewHolder;
import me.velvilio.velvilio.ui.chatroom.media_messages.CirclePickerActivity;
import me.velvilio.velvilio.ui.chatroom.media_messages.PostPickerActivity;
import me.velvilio.velvilio.ui.chatroom.media_messages.ShareContactsActivity;
import me.velvilio.velvilio.ui.create_post.CreatePostTest;
import me.velvilio.velvilio.ui.posts.single.SinglePostActivity;
import me.velvilio.velvilio.ui.posts.single.SinglePostTest;

/** A one-to-one chat room: a typed message is sent, and the partner's answer shows in real time. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {

    /**
     * Returns the texts of the rows the list currently has attached. It first measures and lays
     * out the list at an exact 1080 x 1920 size, so rows added to the adapter since the last pass
     * are bound and attached before they are read. Only rows that fit in that height are attached,
     * so rows beyond it give no text. Polling loops call this on every round so that newly arrived
     * messages appear.
     */
    public static List<String> shown(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        // The helper is handed the list and the empty result list; whatever it collects under the
        // list is what the tests later search with contains.
        ChatsTabTest.texts(list, texts);
        return texts;
    }

    /** Taps the awards of the message's row in the room's list. */
    static void tapAwards(ChatRoomActivity room, String messageId) {
        // Walks only the attached children, so callers lay the list out first (through shown) or
        // the row may be missing. If no row matches, nothing is clicked, and the caller's wait for
        // the popup runs to its deadline. A row matches only if it is a TextMessageViewHolder
        // whose chatMessage id equals messageId.
        for (int i = 0; i < room.mChatRoomRecyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = room.mChatRoomRecyclerView.getChildViewHolder(room.mChatRoomRecyclerView.getChildAt(i));
            // Calling equals on messageId, rather than on the holder's id, means a row whose id is
            // still null just fails the match.
            if (holder instanceof TextMessageViewHolder && messageId.equals(((TextMessageViewHolder) holder).chatMessage.id)) {
                ((TextMessageViewHolder) holder).mChatRoomMessageViewContentAwardsWrapperLayout.performClick();
            }
        }
    }

    @Test
    public void sendsMessageAndShowsAnswer() throws Exception {
        JSONObject me = Server.createUser(new JSONObject().put("displayName", "Me"));
        JSONObject friend = Server.createUser(new JSONObject().put("displayName", "Friend"));
        // The static realtime instance is cleared before login and MainActivity setup, so an
        // instance left by an earlier test is not carried into this one.
        RealtimeManager.instance = null;
        // Order matters: the login is awaited, then the session is prepared, and only then are
        // activities built.
        Server.await(ParseUser.logInInBackground(me.getString("username"), "secret12"));
        Server.await(AppUser.prepareSession());
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The friend's answer is published later over realtime, so the test waits for the
        // subscription before acting. Otherwise that answer could be published before anyone is
        // listening for it.
        ChatRealtimeTest.awaitSubscribed();

        // The userId extra names the partner, which makes this a direct chat rather than a post
        // chat.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class)
                .putExtra("userId", friend.getString("objectId"));
        org.robolectric.android.controller.ActivityController<ChatRoomActivity> roomScreen = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup();
        ChatRoomActivity room = roomScreen.get();
        room.mChatRoomInputToolbar.getChatRoomInputToolbarEditText().setText("lunch at noon?");
        room.mChatRoomInputToolbar.chatRoomInputToolbarSendButton.performClick();

        // Polls for up to 10 seconds. Each round settles for 200 ms, then queries the server for
        // messages whose senderId is the user's id, for example the where clause {"senderId": "<my
        // objectId>"}. The loop stops on the first hit, and the following assert of exactly one
        // also catches a doubled send.
        JSONArray sent = new JSONArray();
        long end = System.currentTimeMillis() + 10000;
        while (sent.length() == 0 && System.currentTimeMillis() < end) {
            Server.settle(200);
            sent = Server.find("KCChatMessage", new JSONObject().put("senderId", me.getString("objectId")).toString());
        }
        assertEquals(1, sent.length());
        assertEquals("lunch at noon?", sent.getJSONObject(0).getString("message"));
        assertEquals(friend.getString("objectId"), sent.getJSONObject(0).getString("receiverId"));

        // The answer is published with the friend's session through the publishChatMessage cloud
        // function. It reaches the room only through realtime, not through the room's own send
        // path.
        ChatRealtimeTest.callAs(ChatRealtimeTest.sessionOf(friend), "publishChatMessage",
                new JSONObject().put("type", 0).put("receiverId", me.getString("objectId")).put("message", "yes, see you"));
        // The list is laid out again on each round until the answer's text appears or 10 seconds
        // pass.
        List<String> texts = shown(room.mChatRoomRecyclerView);
        end = System.currentTimeMillis() + 10000;
        while (!texts.contains("yes, see you") && System.currentTimeMillis() < end) {
            Server.settle(100);
            texts = shown(room.mChatRoomRecyclerView);
        }
        System.out.println("Chat room shows: " + texts);
        // The row texts are passed as the assert message, so a failure shows what the room held.
        assertTrue(texts.toString(), texts.contains("lunch at noon?"));
        assertTrue(texts.toString(), texts.contains("yes, see you"));
        // No post to follow in a direct chat: the header's follow prompt is hidden with its wrapper
        org.junit.Assert.assertFalse(room.findViewById(R.id.chatRoomHeaderJoinPostPromptTextView).isShown());
        // Closed, so that their receivers hear no later test's broadcasts
        roomScreen.pause().stop().destroy();
        // MainActivity, built earlier for the realtime subscription, is torn down after the room.
        main.pause().stop().destroy();
    }

    /** A message the server refuses (the friend has blocked the sender) shows the failed mark on its row, not the sent state. */
    @Test
    public void showsFailedStateWhenServerRefusesMessage() throws Exception {
        // The friend lists the user in blockedUserIds from creation, so the server refuses the
        // user's message to them.
        JSONObject me = Server.createUser(new JSONObject().put("displayName", "Me"));
        JSONObject friend = Server.createUser(new JSONObject().put("displayName", "Friend")
                .put("blockedUserIds", new JSONArray().put(me.getString("objectId"))));
        Server.await(ParseUser.logInInBackground(me.getString("username"), "secret12"));
        Server.await(AppUser.prepareSession());
        // No MainActivity or realtime subscription is set up here, because only the answer to the
        // send is under test.
        org.robolectric.android.controller.ActivityController<ChatRoomActivity> roomScreen = Robolectric.buildActivity(ChatRoomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class).putExtra("userId", friend.getString("objectId"))).setup();
        ChatRoomActivity room = roomScreen.get();
        room.mChatRoomInputToolbar.getChatRoomInputToolbarEditText().setText("are you there?");
        room.mChatRoomInputToolbar.chatRoomInputToolbarSendButton.performClick();

        // Polls until an outgoing row exists and its status image is shown, or 10 seconds pass.
        // Each round lays out the list again and takes the last outgoing holder in child order,
        // keeping the previous one when none is attached.
        TextMessageViewHolder.Outgoing row = null;
        long end = System.currentTimeMillis() + 10000;
        while ((row == null || !row.mChatRoomMessageViewOutgoingStatusImageView.isShown()) && System.currentTimeMillis() < end) {
            Server.settle(100);
            shown(room.mChatRoomRecyclerView);
            for (int i = 0; i < room.mChatRoomRecyclerView.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = room.mChatRoomRecyclerView.getChildViewHolder(room.mChatRoomRecyclerView.getChildAt(i));
                row = holder instanceof TextMessageViewHolder.Outgoing ? (TextMessageViewHolder.Outgoing) holder : row;
            }
        }
        // No stored message confirms that the server refused the send, while the row still keeps
        // the typed text.
        assertEquals(0, Server.find("KCChatMessage", new JSONObject().put("senderId", me.getString("objectId")).toString()).length());
        assertEquals("are you there?", row.chatMessage.message);
        assertTrue("failed mark shown", row.mChatRoomMessageViewOutgoingStatusImageView.isShown());
        roomScreen.pause().stop().destroy();
    }

    /** The media buttons of the input toolbar: a picture, a contact, a circle and a post go out as media messages. */
    @Test
    public void sendsMediaMessages() throws Exception {
        // A friend, whose card the user shares back to them
        JSONObject friend = Server.createUser(new JSONObject().put("displayName", "Friend"));
        // Friendship is set on both sides: the user is created listing the friend, and the friend
        // is updated through REST to list the user.
        JSONObject me = Server.createUser(new JSONObject().put("displayName", "Me")
                .put("friendIds", new JSONArray().put(friend.getString("objectId"))));
        String myId = me.getString("objectId");
        Server.rest("PUT", "users/" + friend.getString("objectId"), new JSONObject().put("friendIds", new JSONArray().put(myId)));
        // The circle's id is later expected inside one of the sent media messages, and its name on
        // the friend's card.
        String circleId = CirclesTabFragmentTest.newCircle("Shared circle", me, me);
        // The post is created directly through REST, with poster as a Parse pointer to the user's
        // _User record.
        String postId = Server.rest("POST", "classes/KCPost", new JSONObject().put("words", "a shared post")
                .put("poster", new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", myId))).getString("objectId");
        Server.await(ParseUser.logInInBackground(me.getString("username"), "secret12"));
        Server.await(AppUser.prepareSession());
        // The circle is loaded by id before the room opens; the circle picker's first row is the
        // one tapped later.
        Server.await(app.chat.invite.Circle.fetchCirclesWithIds(circleId));
        // The post's local chat record, as joining the post leaves it: the post picker lists it
        Server.await(app.core.main.data.parse.Post.fetchWallPostById(postId));
        // This must run after the post fetch above, because LocalPost.findById looks up the stored
        // post that the fetch leaves. The Chat record takes postId as its key.
        VelvilioApp.instance.getRealm().executeTransaction(r -> {
            app.data.realm.Chat chat = r.createObject(app.data.realm.Chat.class, postId);
            chat.setType(1);
            chat.setContent(app.data.realm.LocalPost.findById(r, postId));
        });

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class)
                .putExtra("userId", friend.getString("objectId"));
        org.robolectric.android.controller.ActivityController<ChatRoomActivity> roomScreen = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup();
        ChatRoomActivity room = roomScreen.get();
        // The shadow records activities the room starts and feeds picker results back through
        // receiveResult. This stands in for a real activity round trip, which the test drives by
        // hand for each picker.
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(room);
        // Each button opens its picker, and what is picked there comes back to the room
        CreatePostTest.pickFromGallery(room, room.mChatRoomInputToolbar.chatRoomInputToolbarPictureButton);
        // Clears what the gallery pick queued, so the next getNextStartedActivity returns the
        // contacts request.
        shadow.clearNextStartedActivities();
        room.mChatRoomInputToolbar.chatRoomInputToolbarContactsButton.performClick();
        Intent request = shadow.getNextStartedActivity();
        // The picker is built from the exact intent the room started, so it sees the same extras.
        ShareContactsActivity contacts = Robolectric.buildActivity(ShareContactsActivity.class, request).setup().get();
        // The friend's row is tapped and the toolbar item confirms. The picker's result code and
        // intent are then handed back to the room as the answer to its request.
        CreatePostTest.row(contacts.findViewById(R.id.usersRecyclerView), CreatePostTest.userRow(contacts, friend.getString("objectId"))).itemView.performClick();
        CreatePostTest.pressToolbarItem(contacts);
        shadow.receiveResult(request, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        room.mChatRoomInputToolbar.chatRoomInputToolbarCircleButton.performClick();
        request = shadow.getNextStartedActivity();
        CirclePickerActivity circles = Robolectric.buildActivity(CirclePickerActivity.class, request).setup().get();
        // The first circle row is tapped and the dialog's positive button confirms. The short
        // settle gives the picker time to set its result before it is read.
        CreatePostTest.row(circles.findViewById(R.id.recyclerView), 0).itemView.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Server.settle(100);
        shadow.receiveResult(request, shadowOf(circles).getResultCode(), shadowOf(circles).getResultIntent());
        room.mChatRoomInputToolbar.chatRoomInputToolbarPostButton.performClick();
        request = shadow.getNextStartedActivity();
        PostPickerActivity posts = Robolectric.buildActivity(PostPickerActivity.class, request).setup().get();
        CreatePostTest.row(posts.findViewById(R.id.chatsRecyclerView), 0).itemView.performClick();
        ((android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
        shadow.receiveResult(request, shadowOf(posts).getResultCode(), shadowOf(posts).getResultIntent());

        JSONArray sent = new JSONArray();
        long end = System.currentTimeMillis() + 15000;
        // Waits for all four media messages, for up to 15 seconds, since the picture must be
        // uploaded first.
        while (sent.length() < 4 && System.currentTimeMillis() < end) {
            Server.settle(200);
            sent = Server.find("KCChatMessage", new JSONObject().put("senderId", myId).toString());
        }
        List<String> markups = new ArrayList<>();
        for (int i = 0; i < sent.length(); i++) {
            // optBoolean gives false when the field is absent, so a message without the media flag
            // fails here.
            assertTrue(sent.getJSONObject(i).toString(), sent.getJSONObject(i).optBoolean("isMediaMessage"));
            markups.add(sent.getJSONObject(i).getString("message"));
        }
        System.out.println("Media messages sent: " + markups);
        // Checked after the loop: if fewer than four arrived before the deadline, this fails and
        // shows the markups collected.
        assertEquals(markups.toString(), 4, markups.size());
        String all = markups.toString();
        // The picture as its uploaded url in the storage, the contact, the circle and the post by their ids
        assertTrue(all, all.contains("[img][u]http://127.0.0.1:4568/"));
        // The picked picture's size (40 x 30), read through the content resolver
        assertTrue(all, all.contains("[w]0.25[/w][h]0.1875[/h]"));
        // The contact, circle and post are matched by their ids appearing anywhere in the joined
        // markups.
        assertTrue(all, all.contains(friend.getString("objectId")));
        assertTrue(all, all.contains(circleId));
        assertTrue(all, all.contains(postId));

        // The shared post is shown, and a tap on it opens it
        end = System.currentTimeMillis() + 10000;
        // The list is laid out again on each round until the shared post's words show.
        while (!shown(room.mChatRoomRecyclerView).contains("a shared post") && System.currentTimeMillis() < end) {
            Server.settle(100);
        }
        // Counts contact cards, which must come to exactly one; each must hide the post preview.
        int cards = 0;
        for (int i = 0; i < room.mChatRoomRecyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder row = room.mChatRoomRecyclerView.getChildViewHolder(room.mChatRoomRecyclerView.getChildAt(i));
            if (row instanceof LinkPostCircleUserMessageViewHolder && ((LinkPostCircleUserMessageViewHolder) row).message.content instanceof app.chat.message.ContactContent) {
                // The contact card shows no post preview
                cards++;
                assertFalse(((LinkPostCircleUserMessageViewHolder) row).mPostPreviewTextView.isShown());
            }
            if (row instanceof LinkPostCircleUserMessageViewHolder && ((LinkPostCircleUserMessageViewHolder) row).message.content instanceof app.chat.message.PostAttachment) {
                // The shared post's row shows no name left by an earlier contact or circle row
                TextView name = ((LinkPostCircleUserMessageViewHolder) row).mChatRoomMessageViewMessageMiddleLabelTextView;
                assertFalse(name.getText().toString(), name.isShown());
                ((LinkPostCircleUserMessageViewHolder) row).mChatRoomMessageViewMessageWrapperLayout.performClick();
            }
        }
        assertEquals(1, cards);
        // The tap on the post row starts a screen whose intent carries the shared post's id.
        // Earlier entries in the queue were already taken by the picker requests.
        assertEquals(postId, shadow.getNextStartedActivity().getStringExtra("postId"));
        roomScreen.pause().stop().destroy();

        // The friend, outside the circle and without it stored, opens the room: the circle's card shows its shared name
        CirclesTabFragmentTest.logIn(friend);
        roomScreen = Robolectric.buildActivity(ChatRoomActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class)
                .putExtra("userId", myId)).setup();
        end = System.currentTimeMillis() + 10000;
        while (!shown(roomScreen.get().mChatRoomRecyclerView).contains("Shared circle") && System.currentTimeMillis() < end) {
            Server.settle(100);
        }
        List<String> texts = shown(roomScreen.get().mChatRoomRecyclerView);
        // Both the circle's name and the localized shared-circle label must be among the row
        // texts.
        assertTrue(texts.toString(), texts.contains("Shared circle") && texts.contains(room.getString(R.string._ChatMessage_SharedCircle)));
        roomScreen.pause().stop().destroy();
    }

    /** In a post chat, the post button shares another joined post both ways; the room's own post is greyed out. */
    @Test
    public void sharesAnotherPostBothWaysFromAPostChat() throws Exception {
        JSONObject me = Server.createUser(new JSONObject().put("displayName", "Me"));
        String myId = me.getString("objectId");
        // As in the first test, the realtime instance is reset and MainActivity is subscribed
        // before acting, since this test depends on realtime copies and deletions.
        RealtimeManager.instance = null;
        Server.await(ParseUser.logInInBackground(me.getString("username"), "secret12"));
        Server.await(AppUser.prepareSession());
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ChatRealtimeTest.awaitSubscribed();
        // Two joined posts, with their local chat records as joining leaves them (the stored posts read as joined)
        String[] ids = new String[2];
        // Builds two posts: index 0 is the room's own post and index 1 the one to be shared. The
        // user is in each post's joinedUserIds.
        for (int i = 0; i < 2; i++) {
            // A fresh local id on each pass gives the Realm lambda an effectively final value to
            // capture; ids[i] with a changing i could not be captured.
            String id = ids[i] = Server.rest("POST", "classes/KCPost", new JSONObject().put("words", i == 0 ? "picnic plans" : "movie night")
                    .put("poster", new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", myId))
                    .put("joinedUserIds", new JSONArray().put(myId))).getString("objectId");
            Server.await(app.core.main.data.parse.Post.fetchWallPostById(id));
            VelvilioApp.instance.getRealm().executeTransaction(r -> {
                app.data.realm.Chat chat = r.createObject(app.data.realm.Chat.class, id);
                chat.setType(1);
                chat.setContent(app.data.realm.LocalPost.findById(r, id));
            });
        }
        // The room is opened from the post's screen, once its chat preview has loaded
        org.robolectric.android.controller.ActivityController<SinglePostActivity> postScreen = Robolectric.buildActivity(SinglePostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SinglePostActivity.class).putExtra("postId", ids[0])).setup();
        long end = System.currentTimeMillis() + 10000;
        while (!SinglePostTest.screen(postScreen.get()).contains("Be the first to chat") && System.currentTimeMillis() < end) {
            Server.settle(100);
        }
        // The room is built from the intent the post screen started, so its extras are exactly
        // those the post screen sends.
        postScreen.get().findViewById(R.id.chatsInfoBubble).performClick();
        org.robolectric.android.controller.ActivityController<ChatRoomActivity> roomScreen = Robolectric.buildActivity(ChatRoomActivity.class,
                shadowOf(postScreen.get()).getNextStartedActivity()).setup();
        ChatRoomActivity room = roomScreen.get();
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(room);
        room.mChatRoomInputToolbar.chatRoomInputToolbarPostButton.performClick();
        Intent request = shadow.getNextStartedActivity();
        PostPickerActivity posts = Robolectric.buildActivity(PostPickerActivity.class, request).setup().get();
        RecyclerView list = posts.findViewById(R.id.chatsRecyclerView);
        // Lays out the picker list so that both rows are attached before they are inspected.
        shown(list);
        View other = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            ChatsTabTest.texts(list.getChildAt(i), texts);
            View wrapper = list.getChildAt(i).findViewById(R.id.singlePostChatWrapper);
            // Only the other post can be picked
            assertEquals(texts.toString(), texts.toString().contains("movie night"), wrapper.isEnabled());
            other = texts.toString().contains("movie night") ? list.getChildAt(i) : other;
        }
        // Exactly two rows are expected: the room's own post and the other joined post.
        assertEquals(2, list.getChildCount());
        other.performClick();
        // In the popup, child 0 holds the confirmation text and child 2 the two-way item that is
        // tapped.
        android.view.ViewGroup sheet = (android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(room.getString(R.string._Chats_ShareSelectedPostToChatConfirmation), ((TextView) sheet.getChildAt(0)).getText().toString());
        assertEquals(room.getString(R.string._Chats_ShareTwoWayMenuItem), ((TextView) sheet.getChildAt(2)).getText().toString());
        sheet.getChildAt(2).performClick();
        shadow.receiveResult(request, shadowOf(posts).getResultCode(), shadowOf(posts).getResultIntent());

        // Each post's chat gets a message sharing the other post. The main thread stays busy until the
        // server has stored both and its answers and realtime copies have come in; then it runs one
        // task at a time, the realtime copy being stored in between: it reaches the room before the
        // sent row takes its server id
        JSONArray sent = new JSONArray();
        // Polls with Thread.sleep rather than settle, so the main looper is not drained and its
        // tasks pile up while the server works.
        end = System.currentTimeMillis() + 15000;
        while (sent.length() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            sent = Server.find("KCChatMessage", new JSONObject().put("senderId", myId).toString());
        }
        // The extra pause lets the server's answers and the realtime copies arrive before
        // main-thread tasks are released.
        Thread.sleep(300);
        // Runs at most 150 main-looper tasks, one at a time, with 20 ms pauses in between.
        // Background work such as storing the realtime copy can then happen between tasks, giving
        // the order that the comment above describes.
        for (int i = 0; i < 150; i++) {
            if (!shadowOf(android.os.Looper.getMainLooper()).isIdle()) {
                shadowOf(android.os.Looper.getMainLooper()).runOneTask();
            }
            Thread.sleep(20);
        }
        // A final settle drains whatever is still queued before the checks.
        Server.settle(500);
        assertEquals(sent.toString(), 2, sent.length());
        for (int i = 0; i < 2; i++) {
            JSONObject message = sent.getJSONObject(i);
            // Picks which post each message went to. For example, a message with receiverId ids[0]
            // gives to = 0, so its text must contain ids[1], the other post.
            int to = message.getString("receiverId").equals(ids[0]) ? 0 : 1;
            assertEquals(ids[to], message.getString("receiverId"));
            assertTrue(message.toString(), message.getString("message").contains(ids[1 - to]));
        }
        // The two messages must go to different posts: one into each chat.
        assertFalse(sent.getJSONObject(0).getString("receiverId").equals(sent.getJSONObject(1).getString("receiverId")));
        // The room shows the shared post once: the sent row, not also the stored copy merged before it
        shown(room.mChatRoomRecyclerView);
        // Counts shared-post cards in the room; more than one would mean the stored copy was shown
        // next to the sent row.
        int cards = 0;
        for (int i = 0; i < room.mChatRoomRecyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder row = room.mChatRoomRecyclerView.getChildViewHolder(room.mChatRoomRecyclerView.getChildAt(i));
            if (row instanceof LinkPostCircleUserMessageViewHolder && ((LinkPostCircleUserMessageViewHolder) row).message.content instanceof app.chat.message.PostAttachment) {
                cards++;
            }
        }
        assertEquals(1, cards);
        roomScreen.pause().stop().destroy();

        // The poster deletes the shared post; once realtime has dropped its stored copy, the room opened again says so on its card
        ChatRealtimeTest.callAs(me.getString("sessionToken"), "deletePost", new JSONObject().put("postId", ids[1]));
        end = System.currentTimeMillis() + 10000;
        // Waits up to 10 seconds for the local copy of the deleted post to disappear from Realm.
        while (app.data.realm.LocalPost.findById(VelvilioApp.instance.getRealm(), ids[1]) != null && System.currentTimeMillis() < end) {
            Server.settle(100);
        }
        // Reopens the room with the same intent as the controller just destroyed.
        roomScreen = Robolectric.buildActivity(ChatRoomActivity.class, roomScreen.getIntent()).setup();
        // The destroyed room is used only to read a string resource.
        String deleted = room.getString(R.string._ChatMessage_SharedPostIsDeleted);
        end = System.currentTimeMillis() + 10000;
        while (!shown(roomScreen.get().mChatRoomRecyclerView).contains(deleted) && System.currentTimeMillis() < end) {
            Server.settle(100);
        }
        assertTrue(shown(roomScreen.get().mChatRoomRecyclerView).toString(), shown(roomScreen.get().mChatRoomRecyclerView).contains(deleted));
        roomScreen.pause().stop().destroy();
        postScreen.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    /** The emoji picker: the emoji button opens the grid, and a picked emoji goes into the message sent. */
    @Test
    public void sendsPickedEmoji() throws Exception {
        JSONObject me = Server.createUser(new JSONObject().put("displayName", "Me"));
        JSONObject friend = Server.createUser(new JSONObject().put("displayName", "Friend"));
        Server.await(ParseUser.logInInBackground(me.getString("username"), "secret12"));
        Server.await(AppUser.prepareSession());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class)
                .putExtra("userId", friend.getString("objectId"));
        org.robolectric.android.controller.ActivityController<ChatRoomActivity> roomScreen = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup();
        ChatRoomActivity room = roomScreen.get();
        // The text "thanks " is 7 characters long, so selection 7 puts the cursor at its end,
        // where picked emoji are inserted.
        room.mChatRoomInputToolbar.getChatRoomInputToolbarEditText().setText("thanks ");
        room.mChatRoomInputToolbar.getChatRoomInputToolbarEditText().setSelection(7);
        room.mChatRoomInputToolbar.chatRoomInputToolbarEmojiButton.performClick();
        assertEquals(View.VISIBLE, room.emojiPanel.getVisibility());
        android.widget.GridView grid = room.findViewById(R.id.Emoji_GridView);
        // Picks grid position 1 twice, with id 1, which inserts the same emoji two times.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 1, 1);
        // The panel's backspace button deletes the second one
        room.emojiPanel.getChildAt(0).performClick();
        assertEquals("thanks \uD83D\uDE01", room.mChatRoomInputToolbar.getChatRoomInputToolbarEditText().getText().toString());
        // The emoji button toggles the panel: the first press showed it, this second press hides
        // it.
        room.mChatRoomInputToolbar.chatRoomInputToolbarEmojiButton.performClick();
        assertEquals(View.GONE, room.emojiPanel.getVisibility());
        room.mChatRoomInputToolbar.chatRoomInputToolbarSendButton.performClick();

        JSONArray sent = new JSONArray();
        long end = System.currentTimeMillis() + 10000;
        while (sent.length() == 0 && System.currentTimeMillis() < end) {
            Server.settle(200);
            sent = Server.find("KCChatMessage", new JSONObject().put("senderId", me.getString("objectId")).toString());
        }
        // The stored message must match the edited text exactly, including the single emoji left
        // after the backspace.
        assertEquals("thanks \uD83D\uDE01", sent.getJSONObject(0).getString("message"));
        roomScreen.pause().stop().destroy();
    }

    /** Content awards: the user gives an award to a friend's message from the awards popup. */
    @Test
    public void givesContentAwardToMessage() throws Exception {
        JSONObject me = Server.createUser(new JSONObject().put("displayName", "Me"));
        JSONObject friend = Server.createUser(new JSONObject().put("displayName", "Friend"));
        // The friend publishes a message to the user before the user logs in. Its returned
        // objectId is the id the awards row is matched on.
        String messageId = ChatRealtimeTest.callAs(ChatRealtimeTest.sessionOf(friend), "publishChatMessage", new JSONObject()
                .put("type", 0).put("receiverId", me.getString("objectId")).put("message", "a good tip")).getJSONObject("result").getString("objectId");
        Server.await(ParseUser.logInInBackground(me.getString("username"), "secret12"));
        Server.await(AppUser.prepareSession());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class)
                .putExtra("userId", friend.getString("objectId"));
        org.robolectric.android.controller.ActivityController<ChatRoomActivity> roomScreen = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup();
        ChatRoomActivity room = roomScreen.get();
        long end = System.currentTimeMillis() + 10000;
        while (!shown(room.mChatRoomRecyclerView).contains("a good tip") && System.currentTimeMillis() < end) {
            Server.settle(100);
        }
        tapAwards(room, messageId);
        end = System.currentTimeMillis() + 10000;
        // The popup field stays null until the first tap on the awards opens it, so the test waits
        // for it.
        while (room.contentAwardsPopup == null && System.currentTimeMillis() < end) {
            Server.settle(100);
        }
        // Before any award is given, the give button must be enabled.
        assertTrue("give button enabled", room.contentAwardsPopup.giveAwardButton.isEnabled());
        room.contentAwardsPopup.giveAwardButton.performClick();

        JSONArray awards = new JSONArray();
        end = System.currentTimeMillis() + 10000;
        while (awards.length() == 0 && System.currentTimeMillis() < end) {
            Server.settle(200);
            // Polls the server for awards on this message for up to 10 seconds, then checks the
            // giver and the recipient.
            awards = Server.find("ContentAward", new JSONObject().put("chatMessageId", messageId).toString());
        }
        assertEquals(1, awards.length());
        assertEquals(me.getString("objectId"), awards.getJSONObject(0).getString("giverId"));
        assertEquals(friend.getString("objectId"), awards.getJSONObject(0).getString("recipientId"));
        // The message has its award at once: its awards open as given
        Server.settle(300);
        // Keeps the first popup, so the wait below can tell when the second tap has replaced it
        // with a new one.
        app.chatroom.contentawards.ContentAwardsPopup first = room.contentAwardsPopup;
        tapAwards(room, messageId);
        end = System.currentTimeMillis() + 10000;
        while (room.contentAwardsPopup == first && System.currentTimeMillis() < end) {
            Server.settle(100);
        }
        // After the award, the reopened popup's give button must be disabled.
        assertFalse(room.contentAwardsPopup.giveAwardButton.isEnabled());
        roomScreen.pause().stop().destroy();

        // Loaded again from the server, as on a new phone: the message's awards show it as given
        CirclesTabFragmentTest.logIn(me);
        // Rebuilds the room from the same intent after logging in again, so the message's state
        // comes from the server.
        ChatRoomActivity again = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().get();
        end = System.currentTimeMillis() + 10000;
        while (!shown(again.mChatRoomRecyclerView).contains("a good tip") && System.currentTimeMillis() < end) {
            Server.settle(100);
        }
        tapAwards(again, messageId);
        end = System.currentTimeMillis() + 10000;
        while (again.contentAwardsPopup == null && System.currentTimeMillis() < end) {
            Server.settle(100);
        }
        // The give button must show the already-given label and stay disabled.
        assertEquals(again.getString(R.string._ChatRoom_ContentAwardsGiveGemButtonAlreadyGiven), again.contentAwardsPopup.giveAwardButton.getText().toString());
        assertFalse(again.contentAwardsPopup.giveAwardButton.isEnabled());
    }
}

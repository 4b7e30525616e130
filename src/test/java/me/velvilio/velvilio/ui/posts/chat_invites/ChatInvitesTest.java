/*
 * Checks chat invites across the home screen, the invites list and the chat room, using
 * Robolectric and a test server. The first test gives a friend a circle and three posts, invites
 * the user to two of them, and follows the Home tab count from two to one: viewing a chat marks
 * only that chat's invite read. It also checks the room's join row, joining by emoji, and deleting
 * an invite. The second test shows that invites arriving by realtime after the main screen is
 * destroyed are counted once it is built again. awaitTab and openRoom poll under a ten-second
 * deadline because server and realtime work completes later than the calls that start it.
 */
package me.velvilio.velvilio.ui.posts.chat_invites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.chat.invite.AppUser;
import app.chats.home.ChatsTabTest;
import app.push.handlers.RealtimeManager;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.ChatRealtimeTest;
import me.velvilio.velvilio.ui.MainActivity;
import me.velvilio.velvilio.ui.chatroom.ChatRoomActivity;

/** Chat invites: a friend invites the user to the chat of the friend's post. */
@RunWith(RobolectricTestRunner.class)
public class ChatInvitesTest {

    /** Waits until the tab reads the text. */
    static void awaitTab(com.google.android.material.tabs.TabLayout.Tab tab, String text) throws Exception {
        // The ten-second deadline bounds the loop; if the text never appears, the loop ends and
        // the assertion reports the expected and actual text instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!text.equals(String.valueOf(tab.getText())) && System.currentTimeMillis() < end) {
            Server.settle(100);
        }
        org.junit.Assert.assertEquals(text, String.valueOf(tab.getText()));
    }

    /** Opens the chat room the intent starts and waits until its header has loaded. */
    static org.robolectric.android.controller.ActivityController<ChatRoomActivity> openRoom(android.content.Intent intent) throws Exception {
        // setup takes the room through create, start and resume before the header is polled.
        org.robolectric.android.controller.ActivityController<ChatRoomActivity> room = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup();
        long end = System.currentTimeMillis() + 10000;
        // The list is measured and laid out by hand at a fixed 1080 by 1920 so its rows, including
        // the header whose loading flag ends the loop, get bound; the do-while does this at least
        // once.
        do {
            Server.settle(200);
            room.get().mChatRoomRecyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            room.get().mChatRoomRecyclerView.layout(0, 0, 1080, 1920);
        } while (room.get().messageAdapter.isHeaderLoading && System.currentTimeMillis() < end);
        return room;
    }

    @Test
    public void showsInviteToPostChat() throws Exception {
        JSONObject me = Server.createUser(new JSONObject().put("displayName", "Me"));
        JSONObject friend = Server.createUser(new JSONObject().put("displayName", "Friend Poster"));
        String title = "Picnic plans " + System.nanoTime();
        JSONObject circle = Server.rest("POST", "classes/KCCircle", new JSONObject().put("name", "Picnics").put("ownerId", friend.getString("objectId"))
                .put("memberIds", new JSONArray().put(friend.getString("objectId"))));
        // A Parse pointer to the friend's _User row, used as the poster of all three posts.
        JSONObject poster = new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", friend.getString("objectId"));
        // This post is shared to the friend's circle named Picnics and already lists the friend as
        // joined, so the invite can name that circle.
        JSONObject post = Server.rest("POST", "classes/KCPost", new JSONObject().put("poster", poster)
                .put("words", title).put("circles", new JSONArray().put(new JSONObject().put("__type", "Pointer").put("className", "KCCircle").put("objectId", circle.getString("objectId")))).put("joinedUserIds", new JSONArray().put(friend.getString("objectId"))));
        // Two more posts: one she is invited to as well, one whose chat she left (no invite)
        JSONObject other = Server.rest("POST", "classes/KCPost", new JSONObject().put("poster", poster).put("words", "Other plans"));
        // leftUserIds marks the user as having left this chat; it gets no invite, and its room
        // must later show no join row.
        JSONObject left = Server.rest("POST", "classes/KCPost", new JSONObject().put("poster", poster).put("words", "Left plans")
                .put("leftUserIds", new JSONArray().put(me.getString("objectId"))));
        // Only post and other are sent invites, so the Home tab starts at two unread.
        for (JSONObject invited : new JSONObject[] {post, other}) {
            // The cloud function is called with the friend's session, so the friend is the sender
            // of each invite.
            ChatRealtimeTest.callAs(ChatRealtimeTest.sessionOf(friend), "sendChatInvitesForPost", new JSONObject()
                    .put("postId", invited.getString("objectId")).put("recipientIds", new JSONArray().put(me.getString("objectId"))));
        }
        // Login and session preparation are awaited before any screen is built, so every screen
        // starts with the user's session in place.
        Server.await(ParseUser.logInInBackground(me.getString("username"), "secret12"));
        Server.await(AppUser.prepareSession());

        // The Home tab counts the unread invites
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        com.google.android.material.tabs.TabLayout.Tab home = main.get().tabLayout.getTabAt(MainActivity.TAB_HOME);
        awaitTab(home, "Home (2)");
        // The home list's alert of the invite opens the chat invites
        main.get().findViewById(R.id.featureWrapperFrameLayout).performClick();
        android.content.Intent invites = org.robolectric.Shadows.shadowOf(main.get()).getNextStartedActivity();
        org.junit.Assert.assertEquals(ChatInvitesActivity.class.getName(), invites.getComponent().getClassName());
        // The main screen stays, under the invites, to count them
        main.pause().stop();

        org.robolectric.android.controller.ActivityController<ChatInvitesActivity> invitesScreen = Robolectric.buildActivity(ChatInvitesActivity.class, invites).setup();
        ChatInvitesActivity activity = invitesScreen.get();
        // The invites list is the first fragment in the activity's support fragment manager; its
        // RecyclerView is read directly.
        ChatInvitesFragment fragment = (ChatInvitesFragment) activity.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = fragment.mRecyclerView;
        List<String> shown = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        // Each pass lays the list out at 1080 by 1920 and collects its texts afresh after
        // clearing, so rows from an earlier pass don't count.
        while (!shown.contains(title) && System.currentTimeMillis() < end) {
            Server.settle(100);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            shown.clear();
            ChatsTabTest.texts(list, shown);
        }
        System.out.println("Chat invites show: " + shown);
        // The invite to the chat of the post in its circle, from its poster
        assertTrue(shown.toString(), shown.contains("You are invited to chat in Picnics"));
        assertTrue(shown.toString(), shown.contains("Friend Poster"));
        assertTrue(shown.toString(), shown.contains(title));
        // The invite's row: its post's words once, and its actions only its two buttons
        View row = null;
        // Finds the row holding the title and asserts the title appears in it once; if no row
        // matches, row stays null and the lookup below throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            ChatsTabTest.texts(list.getChildAt(i), texts);
            if (texts.contains(title)) {
                row = list.getChildAt(i);
                org.junit.Assert.assertEquals(texts.toString(), 1, Collections.frequency(texts, title));
            }
        }
        List<String> actions = new ArrayList<>();
        // The view button's parent is the row's actions container, and its texts must be exactly
        // the two labels, in this order.
        ChatsTabTest.texts((View) row.findViewById(R.id.viewChatButton).getParent(), actions);
        org.junit.Assert.assertEquals(java.util.Arrays.asList("View chat", "Delete chat invite"), actions);

        // "View chat" opens the post's chat: titled "Post" (not the post's search id), with the join row for her
        row.findViewById(R.id.viewChatButton).performClick();
        org.robolectric.android.controller.ActivityController<ChatRoomActivity> room = openRoom(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
        org.junit.Assert.assertEquals("Post", String.valueOf(room.get().getSupportActionBar().getTitle()));
        assertTrue("join row", room.get().findViewById(R.id.chatRoomHeaderJoinPostWrapper).isShown());
        // Viewing the chat read its invite, and only that one
        awaitTab(home, "Home (1)");
        // Every invite sent to the user is checked: only the one whose post pointer is the viewed
        // post is read, so post's invite reads true and other's false.
        JSONArray sent = Server.find("KCChatInvitation", new JSONObject().put("recipientId", me.getString("objectId")).toString());
        for (int i = 0; i < sent.length(); i++) {
            boolean toPost = post.getString("objectId").equals(sent.getJSONObject(i).getJSONObject("post").getString("objectId"));
            org.junit.Assert.assertEquals(sent.toString(), toPost, sent.getJSONObject(i).getBoolean("read"));
        }
        // A tapped emoji joins her to the chat
        room.get().findViewById(R.id.firstEmojiLabel).performClick();
        String joined = "";
        end = System.currentTimeMillis() + 10000;
        // Polls the post's joinedUserIds on the server for up to ten seconds until it holds the
        // user's id.
        while (!joined.contains(me.getString("objectId")) && System.currentTimeMillis() < end) {
            Server.settle(200);
            joined = Server.rest("GET", "classes/KCPost/" + post.getString("objectId"), null).getJSONArray("joinedUserIds").toString();
        }
        assertTrue(joined, joined.contains(me.getString("objectId")));
        room.pause().stop().destroy();
        // Its chat viewed again, or a chat with no invite viewed, reads no more invites
        row.findViewById(R.id.viewChatButton).performClick();
        // The same chat viewed a second time is opened and closed at once; the unchanged count is
        // checked after the next room.
        openRoom(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()).pause().stop().destroy();
        // The left post is fetched, then its room is opened from an intent carrying only postId,
        // since it has no invite row to tap.
        Server.await(app.core.main.data.parse.Post.fetchWallPostById(left.getString("objectId")));
        room = openRoom(new android.content.Intent(activity, ChatRoomActivity.class).putExtra("postId", left.getString("objectId")));
        // The chat she left shows her no join row
        org.junit.Assert.assertFalse("join row", room.get().findViewById(R.id.chatRoomHeaderJoinPostWrapper).isShown());
        room.pause().stop().destroy();
        Server.settle(500);
        // A plain assertion, not awaitTab: the count must still read one after both rooms, so
        // neither marked another invite read.
        org.junit.Assert.assertEquals("Home (1)", String.valueOf(home.getText()));

        // findViewById returns the first delete button in the list; after deleting, one of the two
        // invite wrappers must remain.
        list.findViewById(R.id.deleteChatInviteButton).performClick();
        org.junit.Assert.assertEquals(1, fragment.wrappers.size());
        invitesScreen.pause().stop().destroy();
        main.destroy();
    }

    /** Invites that come by realtime while no main screen is open are counted when it opens again. */
    @Test
    public void mainScreenOpenedAgainCountsInvitesThatCameMeanwhile() throws Exception {
        JSONObject me = Server.createUser(new JSONObject().put("displayName", "Me"));
        JSONObject friend = Server.createUser(new JSONObject().put("displayName", "Friend Poster"));
        // Clearing RealtimeManager.instance keeps anything left by earlier tests from being reused
        // for this user's subscription.
        RealtimeManager.instance = null;
        Server.await(ParseUser.logInInBackground(me.getString("username"), "secret12"));
        Server.await(AppUser.prepareSession());
        // The main screen opens (realtime subscribes) and is backed out of; the app runs on
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ChatRealtimeTest.awaitSubscribed();
        // Unlike the first test, the main screen is fully destroyed, so both invites arrive with
        // no main screen open.
        main.pause().stop().destroy();

        // Meanwhile the friend invites her to the chats of two posts; both come by realtime
        Context context = RuntimeEnvironment.getApplication();
        List<Intent> fetched = new ArrayList<>();
        // The receiver stores each broadcast of the fetched-invite action; the wait below counts
        // them.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                fetched.add(intent);
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(context.getString(R.string.KCDidReceiveAndFetchChatInviteNotification)));
        JSONObject poster = new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", friend.getString("objectId"));
        // The nanoTime suffixes make both texts unique, so the containsAll checks cannot match
        // older posts.
        List<String> words = Arrays.asList("Picnic " + System.nanoTime(), "Hike " + System.nanoTime());
        for (String w : words) {
            JSONObject post = Server.rest("POST", "classes/KCPost", new JSONObject().put("poster", poster).put("words", w));
            ChatRealtimeTest.callAs(ChatRealtimeTest.sessionOf(friend), "sendChatInvitesForPost", new JSONObject()
                    .put("postId", post.getString("objectId")).put("recipientIds", new JSONArray().put(me.getString("objectId"))));
        }
        long end = System.currentTimeMillis() + 10000;
        // Waits up to ten seconds for two broadcasts, one per invite.
        while (fetched.size() < 2 && System.currentTimeMillis() < end) {
            Server.settle(100);
        }
        assertEquals(2, fetched.size());
        // Unregistered once both are counted, so no later broadcast reaches this test's list.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);

        // The main screen opened again counts them: its Home tab and its alert row, which opens the invites
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The rebuilt main screen must count both invites, on the Home tab and in the alert row's
        // text.
        awaitTab(main.get().tabLayout.getTabAt(MainActivity.TAB_HOME), "Home (2)");
        TextView alert = main.get().findViewById(R.id.featureTextView);
        assertEquals("2 new chat invites", String.valueOf(alert.getText()));
        assertTrue(alert.isShown());
        main.get().findViewById(R.id.featureWrapperFrameLayout).performClick();
        Intent invites = Shadows.shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ChatInvitesActivity.class.getName(), invites.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<ChatInvitesActivity> invitesScreen = Robolectric.buildActivity(ChatInvitesActivity.class, invites).setup();
        RecyclerView list = ((ChatInvitesFragment) invitesScreen.get().getSupportFragmentManager().getFragments().get(0)).mRecyclerView;
        List<String> shown = new ArrayList<>();
        end = System.currentTimeMillis() + 10000;
        // Same polling as in the first test, until the words of both posts are listed.
        while (!shown.containsAll(words) && System.currentTimeMillis() < end) {
            Server.settle(100);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            shown.clear();
            ChatsTabTest.texts(list, shown);
        }
        assertTrue(shown.toString(), shown.containsAll(words));
        invitesScreen.pause().stop().destroy();
        main.pause().stop().destroy();
    }
}

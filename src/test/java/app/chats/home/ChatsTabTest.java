/*
 * Robolectric tests that drive MainActivity's chats tab against the Server test backend. Each test
 * creates users through Server, clears RealtimeManager.instance, logs in, builds MainActivity and
 * waits for the realtime subscription. Lists are read by laying them out at 1080×1920 and
 * gathering every TextView's text with texts, polling with Server.settle until the expected text
 * shows or ten seconds pass. Screens opened by clicks are built from the next intent the shadow
 * recorded. Each test tears down the activities it built before it returns.
 */
package app.chats.home;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.chat.invite.AppUser;
import app.push.handlers.RealtimeManager;
import chats.regular.list.RegularChatsFragment;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.ChatRealtimeTest;
import me.velvilio.velvilio.ui.MainActivity;
import me.velvilio.velvilio.ui.chatroom.ChatRoomActivity;
import me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragmentTest;
import me.velvilio.velvilio.ui.create_post.CreatePostTest;
import me.velvilio.velvilio.ui.users.main_tab.FriendsTabTest;

/** The chats tab lists a one-to-one chat that a friend started before the login, and the chat search finds its message. */
@RunWith(RobolectricTestRunner.class)
public class ChatsTabTest {

    /**
     * Walks the tree depth first, in child order, adding the text of every TextView (Buttons and
     * EditTexts included) and recursing into ViewGroups; any other view adds nothing.
     */
    public static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The texts that the screen shows, laid out on a phone's screen. */
    static List<String> screenTexts(android.app.Activity screen) {
        View root = screen.getWindow().getDecorView();
        // Measuring and laying out at a fixed phone size makes lists lay out the rows that fit; an
        // activity that was never laid out would have no rows to read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> found = new ArrayList<>();
        texts(root, found);
        return found;
    }

    @Test
    public void directMessagesTabShowsChatWithFriend() throws Exception {
        // The friendship is made both ways: the user is created with the friend's id, then the
        // friend is updated through REST with the user's id.
        JSONObject friend = Server.createUser(new JSONObject().put("displayName", "Friend Chatter"));
        JSONObject me = Server.createUser(new JSONObject().put("displayName", "Me")
                .put("friendIds", new org.json.JSONArray().put(friend.getString("objectId"))));
        Server.rest("PUT", "users/" + friend.getString("objectId"), new JSONObject()
                .put("friendIds", new org.json.JSONArray().put(me.getString("objectId"))));
        // The friend wrote before the user logged in on this phone: the resync at connection fetches it
        ChatRealtimeTest.callAs(ChatRealtimeTest.sessionOf(friend), "publishChatMessage",
                new JSONObject().put("type", 0).put("receiverId", me.getString("objectId")).put("message", "see you at noon"));
        // Drops the shared RealtimeManager instance, so that none from an earlier test is reused
        // for this login.
        RealtimeManager.instance = null;
        // The login and the session preparation are awaited before MainActivity is built, so the
        // activity starts with a ready session.
        Server.await(ParseUser.logInInBackground(me.getString("username"), "secret12"));
        Server.await(AppUser.prepareSession());

        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        // Waits for the subscription before switching tabs, so the chat list is read only after
        // the connection is up.
        ChatRealtimeTest.awaitSubscribed();

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(MainActivity.TAB_CHATS);
        // Gives the tab time to create its fragments before they are looked up by type.
        Server.settle(300);
        ChatsFragment chats = (ChatsFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ChatsFragment).findFirst().get();
        // Page 1 of the inner pager is the direct messages list; the second test uses page 0 for
        // post chats, which matches the "Posts" and "Messages" tab labels asserted below.
        chats.viewPager.setCurrentItem(1);
        RegularChatsFragment regular = (RegularChatsFragment) chats.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RegularChatsFragment).findFirst().get();

        List<String> shown = new ArrayList<>();
        // Rows arrive asynchronously, so the list is laid out and read again on each pass; the
        // loop stops at the first pass that shows the row, or after ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!shown.contains("Friend Chatter: see you at noon") && System.currentTimeMillis() < end) {
            Server.settle(100);
            RecyclerView list = regular.mRecyclerView;
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            shown.clear();
            texts(list, shown);
        }
        System.out.println("Direct messages tab shows: " + shown);
        // The last message with its sender, and one unread message
        assertTrue(shown.toString(), shown.contains("Friend Chatter: see you at noon"));
        assertTrue(shown.toString(), shown.contains("Friend Chatter"));
        assertTrue(shown.toString(), shown.contains("1"));
        // The unread direct message is counted on the Messages tab, not on Posts
        org.junit.Assert.assertEquals("Posts/Messages (1)", chats.tabLayout.getTabAt(0).getText() + "/" + chats.tabLayout.getTabAt(1).getText());
        // Opening the chat from its row reads it: back on the list, neither the row nor the tab counts it
        CreatePostTest.row(regular.mRecyclerView, 0).itemView.performClick();
        // Main is paused while the chat room is in front, and its row is read only after it
        // resumes, as in a real return from the room.
        main.pause();
        org.robolectric.android.controller.ActivityController<ChatRoomActivity> room = Robolectric.buildActivity(
                ChatRoomActivity.class, org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()).setup();
        Server.settle(500);
        room.pause().stop().destroy();
        main.resume();
        String row = FriendsTabTest.text(CreatePostTest.row(regular.mRecyclerView, 0).itemView);
        assertTrue(row, row.contains("see you at noon") && !row.contains("\n1\n"));
        org.junit.Assert.assertEquals("Posts/Messages", chats.tabLayout.getTabAt(0).getText() + "/" + chats.tabLayout.getTabAt(1).getText());

        // The search box of the tab opens the search overview on the direct messages tab
        chats.searchView.setQuery("noon", false);
        // Clears the intents recorded earlier, such as the chat room's, so that
        // getNextStartedActivity returns the search screen's intent.
        org.robolectric.Shadows.shadowOf(activity).clearNextStartedActivities();
        chats.searchChatMessagesLayout.performClick();
        android.content.Intent search = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<me.velvilio.velvilio.ui.chats.search.overview.ChatSearchOverviewActivity> searchScreen =
                Robolectric.buildActivity(me.velvilio.velvilio.ui.chats.search.overview.ChatSearchOverviewActivity.class, search).setup();
        // The search screen gets a longer settle than the lists before its texts are read.
        Server.settle(1500);
        List<String> found = screenTexts(searchScreen.get());
        System.out.println("Search shows: " + found);
        // The friend's chat with the matching message, the text before the match cut off
        assertTrue(found.toString(), found.contains("Friend Chatter: \u2026you at noon"));
        // Closed, so that their receivers hear no later test's broadcasts
        searchScreen.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    /** The post chats page of the tab lists the chat of a post the user joined, with its last message. */
    @Test
    public void postChatsTabShowsJoinedPostChat() throws Exception {
        JSONObject poster = Server.createUser(new JSONObject().put("displayName", "Picnic Poster"));
        JSONObject me = Server.createUser(new JSONObject().put("displayName", "Me"));
        // The nanoTime suffix makes the post's words unique, so the contains checks cannot match a
        // post left by an earlier run.
        String words = "Picnic plans " + System.nanoTime();
        // The user is in the post's circle: the chat picker lets its post chat be picked
        String circleId = CirclesTabFragmentTest.newCircle("Picnics", poster, poster, me);
        // The post is created through REST with pointers to its poster and circle, and with both
        // users in joinedUserIds.
        JSONObject post = Server.rest("POST", "classes/KCPost", new JSONObject().put("words", words)
                .put("poster", new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", poster.getString("objectId")))
                .put("circles", new org.json.JSONArray().put(new JSONObject().put("__type", "Pointer").put("className", "KCCircle").put("objectId", circleId)))
                .put("joinedUserIds", new org.json.JSONArray().put(poster.getString("objectId")).put(me.getString("objectId"))));
        RealtimeManager.instance = null;
        Server.await(ParseUser.logInInBackground(me.getString("username"), "secret12"));
        Server.await(AppUser.prepareSession());

        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        ChatRealtimeTest.awaitSubscribed();
        // Unlike the first test, the message is sent after the subscription is up; its returned
        // objectId is kept for the search details screen below.
        String messageId = ChatRealtimeTest.callAs(ChatRealtimeTest.sessionOf(poster), "publishChatMessage",
                new JSONObject().put("type", 1).put("receiverId", post.getString("objectId")).put("message", "bring a blanket"))
                .getJSONObject("result").getString("objectId");
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(MainActivity.TAB_CHATS);
        Server.settle(300);
        ChatsFragment chats = (ChatsFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ChatsFragment).findFirst().get();
        chats.viewPager.setCurrentItem(0);
        chats.post.list.PostChatsFragment postChats = (chats.post.list.PostChatsFragment) chats.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof chats.post.list.PostChatsFragment).findFirst().get();

        List<String> shown = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        // Matches against the whole joined list, since the post's words may appear inside a longer
        // text.
        while (!shown.toString().contains(words) && System.currentTimeMillis() < end) {
            Server.settle(100);
            RecyclerView list = postChats.mRecyclerView;
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            shown.clear();
            texts(list, shown);
        }
        System.out.println("Post chats tab shows: " + shown);
        assertTrue(shown.toString(), shown.toString().contains("bring a blanket"));
        assertTrue(shown.toString(), shown.toString().contains(words));

        // The search box of the posts tab finds the message in the post's chat
        chats.searchView.setQuery("blanket", false);
        org.robolectric.Shadows.shadowOf(activity).clearNextStartedActivities();
        chats.searchChatMessagesLayout.performClick();
        org.robolectric.android.controller.ActivityController<me.velvilio.velvilio.ui.chats.search.overview.ChatSearchOverviewActivity> searchScreen =
                Robolectric.buildActivity(me.velvilio.velvilio.ui.chats.search.overview.ChatSearchOverviewActivity.class, org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()).setup();
        Server.settle(1500);
        List<String> found = screenTexts(searchScreen.get());
        assertTrue(found.toString(), found.toString().contains("bring a blanket"));
        searchScreen.pause().stop().destroy();

        // The chat picker (sharing another post to a chat) lists the post chat; picking it returns it
        String otherPostId = Server.rest("POST", "classes/KCPost", new JSONObject().put("words", "Another post " + System.nanoTime())
                .put("poster", new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", me.getString("objectId")))).getString("objectId");
        // Awaiting the fetch makes sure the other post is loaded before the picker starts.
        Server.await(app.core.main.data.parse.Post.fetchWallPostById(otherPostId));
        android.content.Intent pick = new android.content.Intent(activity, me.velvilio.velvilio.ui.chats.picker.ChatPickerActivity.class)
                .putExtra("postId", otherPostId);
        org.robolectric.android.controller.ActivityController<me.velvilio.velvilio.ui.chats.picker.ChatPickerActivity> pickerScreen =
                Robolectric.buildActivity(me.velvilio.velvilio.ui.chats.picker.ChatPickerActivity.class, pick).setup();
        Server.settle(300);
        chats.picker.post.PickerPostChatsFragment picker = (chats.picker.post.PickerPostChatsFragment) pickerScreen.get().getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof chats.picker.post.PickerPostChatsFragment).findFirst().get();
        CreatePostTest.row(picker.mRecyclerView, 0).itemView.performClick();
        // The latest popup window recorded for the application is the action sheet that the row
        // click opened.
        android.view.ViewGroup sheet = (android.view.ViewGroup) org.robolectric.Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        // Its items: share, share both ways (the shared post is loaded), cancel
        org.junit.Assert.assertEquals("Share both ways", ((TextView) sheet.getChildAt(2)).getText().toString());
        // Clicking the child at index 1, just before the asserted one, finishes the picker with
        // the chat's id and type in its result.
        sheet.getChildAt(1).performClick();
        android.content.Intent result = org.robolectric.Shadows.shadowOf(pickerScreen.get()).getResultIntent();
        assertTrue("picked", pickerScreen.get().isFinishing());
        org.junit.Assert.assertEquals(post.getString("objectId"), result.getStringExtra("chatId"));
        // The expected chat type 1 is the same type this post chat's message was published with.
        org.junit.Assert.assertEquals(1, result.getIntExtra("chatType", -1));
        pickerScreen.pause().stop().destroy();

        // The chat room's post button opens the post picker: it lists the post chat, and sharing it hands back its post
        org.robolectric.android.controller.ActivityController<me.velvilio.velvilio.ui.chatroom.ChatRoomActivity> room = Robolectric.buildActivity(
                me.velvilio.velvilio.ui.chatroom.ChatRoomActivity.class, new android.content.Intent(activity, me.velvilio.velvilio.ui.chatroom.ChatRoomActivity.class)
                        .putExtra("userId", poster.getString("objectId"))).setup();
        room.get().mChatRoomInputToolbar.chatRoomInputToolbarPostButton.performClick();
        org.robolectric.android.controller.ActivityController<me.velvilio.velvilio.ui.chatroom.media_messages.PostPickerActivity> postPicker = Robolectric.buildActivity(
                me.velvilio.velvilio.ui.chatroom.media_messages.PostPickerActivity.class, org.robolectric.Shadows.shadowOf(room.get()).getNextStartedActivity()).setup();
        RecyclerView posts = postPicker.get().findViewById(R.id.chatsRecyclerView);
        posts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        posts.layout(0, 0, 1080, 1920);
        shown.clear();
        texts(posts, shown);
        assertTrue(shown.toString(), shown.toString().contains(words));
        // The first laid-out row is the joined post, and index 1 of its sheet hands back that
        // post's id as the picker's result.
        posts.getChildAt(0).performClick();
        sheet = (android.view.ViewGroup) org.robolectric.Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        sheet.getChildAt(1).performClick();
        org.junit.Assert.assertEquals(post.getString("objectId"), org.robolectric.Shadows.shadowOf(postPicker.get()).getResultIntent().getStringExtra("postId"));
        postPicker.pause().stop().destroy();
        room.pause().stop().destroy();

        // The search details screen of the post chat lists its matching message
        android.content.Intent details = new android.content.Intent(activity, me.velvilio.velvilio.ui.chats.search.details.ChatSearchDetailsActivity.class)
                .putExtra("chatId", post.getString("objectId")).putExtra("searchString", "blanket")
                .putStringArrayListExtra("localChatMessageIds", new ArrayList<>(java.util.Collections.singletonList(messageId)));
        org.robolectric.android.controller.ActivityController<me.velvilio.velvilio.ui.chats.search.details.ChatSearchDetailsActivity> detailsScreen =
                Robolectric.buildActivity(me.velvilio.velvilio.ui.chats.search.details.ChatSearchDetailsActivity.class, details).setup();
        Server.settle(300);
        View detailsRoot = detailsScreen.get().getWindow().getDecorView();
        detailsRoot.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        detailsRoot.layout(0, 0, 1080, 1920);
        List<String> detailTexts = new ArrayList<>();
        texts(detailsRoot, detailTexts);
        System.out.println("Search details show: " + detailTexts);
        assertTrue(detailTexts.toString(), detailTexts.toString().contains("bring a blanket"));
        detailsScreen.pause().stop().destroy();
        // Main is destroyed last, because the intents and popups above were read through it and
        // its application.
        main.pause().stop().destroy();
    }
}

package me.velvilio.velvilio.ui.posts.chat_invites;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.chat.invite.AppUser;
import app.chats.home.ChatsTabTest;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.ChatRealtimeTest;
import me.velvilio.velvilio.ui.MainActivity;

/** Chat invites: a friend invites the user to the chat of the friend's post. */
@RunWith(RobolectricTestRunner.class)
public class ChatInvitesTest {

    @Test
    public void showsInviteToPostChat() throws Exception {
        JSONObject me = Server.createUser(new JSONObject().put("displayName", "Me"));
        JSONObject friend = Server.createUser(new JSONObject().put("displayName", "Friend Poster"));
        String title = "Picnic plans " + System.nanoTime();
        JSONObject circle = Server.rest("POST", "classes/KCCircle", new JSONObject().put("name", "Picnics").put("ownerId", friend.getString("objectId"))
                .put("memberIds", new JSONArray().put(friend.getString("objectId"))));
        JSONObject post = Server.rest("POST", "classes/KCPost", new JSONObject()
                .put("poster", new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", friend.getString("objectId")))
                .put("words", title).put("circles", new JSONArray().put(new JSONObject().put("__type", "Pointer").put("className", "KCCircle").put("objectId", circle.getString("objectId")))).put("joinedUserIds", new JSONArray().put(friend.getString("objectId"))));
        ChatRealtimeTest.callAs(ChatRealtimeTest.sessionOf(friend), "sendChatInvitesForPost", new JSONObject()
                .put("postId", post.getString("objectId")).put("recipientIds", new JSONArray().put(me.getString("objectId"))));
        Server.await(ParseUser.logInInBackground(me.getString("username"), "secret12"));
        Server.await(AppUser.prepareSession());

        // The Home tab counts the unread invite
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        com.google.android.material.tabs.TabLayout.Tab home = main.get().tabLayout.getTabAt(MainActivity.TAB_HOME);
        long end = System.currentTimeMillis() + 10000;
        while (!"Home (1)".equals(String.valueOf(home.getText())) && System.currentTimeMillis() < end) {
            Server.settle(100);
        }
        org.junit.Assert.assertEquals("Home (1)", String.valueOf(home.getText()));
        // The home list's alert of the invite opens the chat invites
        main.get().findViewById(R.id.featureWrapperFrameLayout).performClick();
        android.content.Intent invites = org.robolectric.Shadows.shadowOf(main.get()).getNextStartedActivity();
        org.junit.Assert.assertEquals(ChatInvitesActivity.class.getName(), invites.getComponent().getClassName());
        main.pause().stop().destroy();

        ChatInvitesActivity activity = Robolectric.buildActivity(ChatInvitesActivity.class, invites).setup().get();
        ChatInvitesFragment fragment = (ChatInvitesFragment) activity.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = fragment.mRecyclerView;
        List<String> shown = new ArrayList<>();
        end = System.currentTimeMillis() + 10000;
        while (!shown.contains("Friend Poster") && System.currentTimeMillis() < end) {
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
        list.findViewById(R.id.deleteChatInviteButton).performClick();
        assertTrue(fragment.wrappers.isEmpty());
    }
}

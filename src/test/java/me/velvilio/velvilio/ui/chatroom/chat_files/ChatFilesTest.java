package me.velvilio.velvilio.ui.chatroom.chat_files;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.chat.invite.AppUser;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.ChatRealtimeTest;

/** Chat files: the pictures sent in a one-to-one chat, fetched from the server. */
@RunWith(RobolectricTestRunner.class)
public class ChatFilesTest {

    @Test
    public void listsPictureSentInChat() throws Exception {
        JSONObject me = Server.createUser(new JSONObject().put("displayName", "Me"));
        JSONObject friend = Server.createUser(new JSONObject().put("displayName", "Friend"));
        String picture = "http://127.0.0.1:4568/velvilio/chat/" + System.nanoTime() + ".jpg";
        ChatRealtimeTest.callAs(ChatRealtimeTest.sessionOf(friend), "publishChatMessage", new JSONObject()
                .put("type", 0).put("receiverId", me.getString("objectId")).put("isMediaMessage", true)
                .put("message", "[img][u]" + picture + "[/u][w]640[/w][h]480[/h][/img]"));
        ChatRealtimeTest.callAs(ChatRealtimeTest.sessionOf(friend), "publishChatMessage", new JSONObject()
                .put("type", 0).put("receiverId", me.getString("objectId")).put("message", "a plain text"));
        Server.await(ParseUser.logInInBackground(me.getString("username"), "secret12"));
        Server.await(AppUser.prepareSession());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatFilesActivity.class)
                .putExtra("receiverId", friend.getString("objectId")).putExtra("chatType", 0);
        ChatFilesActivity files = Robolectric.buildActivity(ChatFilesActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (files.imageItems.isEmpty() && System.currentTimeMillis() < end) {
            Server.settle(100);
        }

        assertEquals(Collections.singletonList(picture), files.imageUrls);
        assertEquals(0, files.linkItems.size());
        assertEquals(0, files.videoItems.size());
        // The grid: the pictures header and the one picture
        assertEquals(2, files.mRecyclerView.getAdapter().getItemCount());
    }
}

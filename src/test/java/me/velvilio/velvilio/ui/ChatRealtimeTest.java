/*
 * Logs the app in as one user, opens the main screen and waits until realtime has subscribed. A
 * second user then sends chat messages through a cloud function over REST, as another phone's app
 * would. The test checks that a direct message arrives as exactly one local broadcast and lands in
 * the user's Realm as both a message and a chat. It also checks that a first message in a post's
 * chat creates that chat locally. callAs, sessionOf and awaitSubscribed are shared with other
 * tests, such as the push tests.
 */
package me.velvilio.velvilio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.parse.ParseCloud;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.chat.invite.AppUser;
import app.data.realm.Chat;
import app.data.realm.ChatMessage;
import app.push.handlers.RealtimeManager;
import io.realm.Realm;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;

/** A chat message sent to the current user arrives in real time through the PubNub stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatRealtimeTest {

    /** Calls a cloud function as the user with this session (as another phone's app would). */
    public static JSONObject callAs(String sessionToken, String function, JSONObject params) throws Exception {
        // Unlike Server.rest, this sends the client key and the sender's session token instead of
        // the master key, so the function runs as that user.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/functions/" + function).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Parse-Application-Id", "velvilio");
        c.setRequestProperty("X-Parse-Client-Key", "velvilio-client");
        c.setRequestProperty("X-Parse-Session-Token", sessionToken);
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(params.toString().getBytes(StandardCharsets.UTF_8));
        }
        // A status of 400 or above is read from the error stream, so a failed call returns the
        // server's error JSON instead of throwing.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** Logs the user in through the REST API, as another phone would, and returns the session. */
    public static String sessionOf(JSONObject user) throws Exception {
        // The login goes over GET with createUser's default password in the query, so it only
        // works for users made without a password of their own.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/login?username="
                + user.getString("username") + "&password=secret12").openConnection();
        c.setRequestProperty("X-Parse-Application-Id", "velvilio");
        c.setRequestProperty("X-Parse-Client-Key", "velvilio-client");
        // getInputStream throws on an error status, so a failed login ends the calling test with
        // an exception.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("sessionToken");
        }
    }

    /** Waits until the app has subscribed to its channels at the PubNub stand-in. */
    public static void awaitSubscribed() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Polls the manager's subscribed flag about every 50 ms for up to ten seconds, then fails
        // if it is still unset.
        while (!RealtimeManager.getInstance().subscribed && System.currentTimeMillis() < end) {
            Server.settle(50);
        }
        assertTrue("subscribed", RealtimeManager.getInstance().subscribed);
        // A further half second of settling follows the flag, so work posted right after
        // subscribing has run before the caller sends anything.
        Server.settle(500);
    }

    @Test
    public void messageFromFriendReachesLocalDatabaseAndBroadcast() throws Exception {
        JSONObject me = Server.createUser(new JSONObject().put("displayName", "Me"));
        JSONObject friend = Server.createUser(new JSONObject().put("displayName", "Friend"));
        // The singleton is cleared so that this test's main screen sets up realtime for the user
        // logged in below, rather than reusing one an earlier test left.
        RealtimeManager.instance = null;
        Server.await(ParseUser.logInInBackground(me.getString("username"), "secret12"));
        Server.await(AppUser.prepareSession());

        Context context = RuntimeEnvironment.getApplication();
        List<Intent> received = new ArrayList<>();
        // The receiver only collects intents, filtered by the app's new-chat-message broadcast
        // name read from resources.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(context.getString(R.string.KCDidReceiveNewChatMessageNotification)));

        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        awaitSubscribed();

        // The friend's session comes from a fresh REST login. Type 0 with a user's objectId as
        // receiver, and later type 1 with a post's, are the two message forms this test sends; the
        // function's answer holds the new message's objectId under result.
        JSONObject sent = callAs(sessionOf(friend), "publishChatMessage",
                new JSONObject().put("type", 0).put("receiverId", me.getString("objectId")).put("message", "hello there"));
        String messageId = sent.getJSONObject("result").getString("objectId");

        long end = System.currentTimeMillis() + 10000;
        // Waits up to ten seconds for a broadcast, then requires exactly one, so a repeated
        // broadcast for the same message fails.
        while (received.isEmpty() && System.currentTimeMillis() < end) {
            Server.settle(50);
        }
        assertEquals(1, received.size());
        Realm realm = ParseCloud.getRealm(me.getString("objectId"));
        ChatMessage message = ChatMessage.findByObjectId(realm, messageId);
        assertNotNull(message);
        assertEquals("hello there", message.getMessage());
        // The direct chat is keyed by the friend's id, and its last message id must be the message
        // just received.
        Chat chat = Chat.findByChatId(realm, friend.getString("objectId"));
        assertNotNull(chat);
        assertEquals(messageId, chat.getLastMessageId());

        // The first message of a joined post's chat, its post not stored here yet: the chat is stored
        String postId = Server.rest("POST", "classes/KCPost", new JSONObject().put("words", "Picnic").put("joinedUserIds",
                new org.json.JSONArray().put(friend.getString("objectId")).put(me.getString("objectId")))).getString("objectId");
        callAs(sessionOf(friend), "publishChatMessage", new JSONObject().put("type", 1).put("receiverId", postId).put("message", "first"));
        end = System.currentTimeMillis() + 10000;
        // No broadcast is awaited for this message; instead the loop polls up to ten seconds until
        // a chat keyed by the post's id appears.
        while (Chat.findByChatId(realm, postId) == null && System.currentTimeMillis() < end) {
            Server.settle(50);
        }
        assertNotNull(Chat.findByChatId(realm, postId));
        realm.close();
        // Closed, so that its receivers hear no later test's broadcasts
        main.pause().stop().destroy();
    }
}

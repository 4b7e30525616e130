/*
 * Runs end to end against the test Parse server. Two users are created, the app's session becomes
 * the first one, and the app's realtime manager connects and subscribes. A session of the second
 * user then calls the createFriendRequest_v2 cloud function over plain HTTP, as another phone
 * would. The test waits for the local broadcast announcing that a friend request was received and
 * fetched. The receiver is registered and the subscription confirmed before the request is sent,
 * so the event cannot pass unobserved.
 */
package app.push.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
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
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;

/** A friend request sent from another phone reaches the app in real time, is fetched and announced. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestFetchCallbackTest {

    /**
     * Uses the server's REST login with the password all test users share and returns its
     * sessionToken; the username goes into the query unencoded, so it must need no escaping.
     */
    static String login(JSONObject user) throws Exception {
        return Server.rest("GET", "login?username=" + user.getString("username") + "&password=secret12", null).getString("sessionToken");
    }

    /** Calls a cloud function as the user with this session (as the other phone's app would). */
    static JSONObject callAs(String sessionToken, String function, JSONObject params) throws Exception {
        // The application id, client key and the given session token go in as headers, so the
        // function runs as that user, not as the user logged into the app.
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
        // For a status of 400 or above the error stream is read instead, because getInputStream
        // throws there; a failed call thus still yields the server's JSON body.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return new JSONObject(bytes.toString("UTF-8"));
    }

    @Test
    public void friendRequestArrivesInRealTime() throws Exception {
        JSONObject me = Server.createUser(new JSONObject().put("displayName", "Me"));
        JSONObject friend = Server.createUser(new JSONObject().put("displayName", "Friend"));
        // Clearing the singleton makes getInstance build a fresh manager for this user rather than
        // reuse one left by an earlier test.
        RealtimeManager.instance = null;
        // The app becomes the first user and prepares its session before the realtime manager is
        // created and connected.
        Server.await(ParseUser.becomeInBackground(login(me)));
        Server.await(AppUser.prepareSession());

        Context context = RuntimeEnvironment.getApplication();
        List<String> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter(context.getString(R.string.KCDidReceiveAndFetchFriendRequestNotification)));

        // as the main screen starts it for a logged-in user
        RealtimeManager realtime = RealtimeManager.getInstance();
        realtime.connect();
        // Polls for up to 200 rounds of Server.settle(50) until the manager reports subscribed,
        // then asserts it so a timeout fails with a clear message.
        for (int i = 0; i < 200 && !realtime.subscribed; i++) {
            Server.settle(50);
        }
        assertTrue("subscribed", realtime.subscribed);
        Server.settle(500);

        // The request is made with the friend's own fresh session, naming the first user's
        // objectId as recipient.
        JSONObject answer = callAs(login(friend), "createFriendRequest_v2", new JSONObject().put("recipientId", me.getString("objectId")));
        // The whole answer is the failure message, so a server error body shows up in the report.
        assertTrue(answer.toString(), answer.has("result"));
        // Waits for up to 200 rounds of Server.settle(50), stopping at the first broadcast.
        for (int i = 0; i < 200 && received.isEmpty(); i++) {
            Server.settle(50);
        }
        // Exactly one rather than at least one, so a duplicate delivered by the time the loop ends
        // fails the test.
        assertEquals(1, received.size());
    }
}

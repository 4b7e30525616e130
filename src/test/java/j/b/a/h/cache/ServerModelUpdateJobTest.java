/*
 * Follows AppUser.unfriend as an update job. Two users are made friends of each other on the
 * server, the first logs in and prepares its session, and the test checks that the friend is
 * cached locally. A receiver logs the will-begin and did-finish broadcasts with their job id and
 * task name. While the returned task runs, the registry must hold the job under taskKey(friendId,
 * "unfriend"). After it completes the key must be gone and exactly the two broadcasts must have
 * arrived in order. The first user's server friendIds must then be empty and the cached contacts
 * must no longer hold the friend.
 */
package j.b.a.h.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.parse.ParseCloud;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.chat.invite.AppUser;
import app.data.realm.CachedUser;
import io.realm.Realm;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;

/** A model update on the server (unfriend) runs as a job: announced, registered while it runs, then finished. */
@RunWith(RobolectricTestRunner.class)
public class ServerModelUpdateJobTest {

    @Test
    public void unfriendRunsAsAnUpdateJob() throws Exception {
        JSONObject me = Server.createUser(new JSONObject().put("displayName", "Me"));
        JSONObject friend = Server.createUser(new JSONObject().put("displayName", "Friend"));
        String meId = me.getString("objectId"), friendId = friend.getString("objectId");
        // Each user lists the other, set through REST on both sides.
        Server.rest("PUT", "users/" + meId, new JSONObject().put("friendIds", new JSONArray().put(friendId)));
        Server.rest("PUT", "users/" + friendId, new JSONObject().put("friendIds", new JSONArray().put(meId)));
        Server.await(ParseUser.becomeInBackground(Server.rest("GET", "login?username=" + me.getString("username")
                + "&password=secret12", null).getString("sessionToken")));
        // The session is prepared before the local realm is read; the cached row of the first user
        // is expected to exist only after that.
        Server.await(AppUser.prepareSession());
        Realm before = ParseCloud.getRealm(meId);
        // Exactly one contact, the friend, so the later removal is seen against a known start.
        assertEquals(List.of(friendId), CachedUser.findByObjectId(before, meId).getContactIds());
        before.close();

        Context context = RuntimeEnvironment.getApplication();
        List<String> seen = new ArrayList<>();
        // Each broadcast becomes one string of action, job id and task name, so order and content
        // are compared in single equality checks.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                seen.add(intent.getAction() + " " + intent.getStringExtra("serverModelUpdateJobId")
                        + " " + intent.getStringExtra("serverModelUpdateJobTaskName"));
            }
        };
        IntentFilter filter = new IntentFilter(context.getString(R.string.KCServerModelUpdateJobWillBeginNotification));
        // One filter holds both actions, so a single receiver logs begin and finish in the order
        // they were sent.
        filter.addAction(context.getString(R.string.KCServerModelUpdateJobDidFinishNotification));
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

        bolts.Task<Void> unfriend = AppUser.unfriend(friendId);
        // Checked right after unfriend returns and before waiting on it, so the job must be
        // registered as soon as the call starts.
        assertNotNull("the job is registered while it runs",
                UpdateJobRegistry.getInstance().get(ServerModelUpdateJob.taskKey(friendId, "unfriend")));
        Server.await(unfriend);

        // The key is removed once the job ends.
        assertNull(UpdateJobRegistry.getInstance().get(ServerModelUpdateJob.taskKey(friendId, "unfriend")));
        // Only two broadcasts were received, so no other job message was sent for this unfriend.
        assertEquals(2, seen.size());
        // The begin broadcast comes first and uses the friend's id as the job id with task name
        // "unfriend".
        assertEquals(context.getString(R.string.KCServerModelUpdateJobWillBeginNotification) + " " + friendId + " unfriend", seen.get(0));
        assertEquals(context.getString(R.string.KCServerModelUpdateJobDidFinishNotification) + " " + friendId + " unfriend", seen.get(1));
        // On the server, the first user's friendIds list is empty afterwards.
        assertEquals(0, Server.rest("GET", "users/" + meId, null).getJSONArray("friendIds").length());
        Realm realm = ParseCloud.getRealm(meId);
        // The local cached contacts follow the server and drop the friend.
        assertFalse(CachedUser.findByObjectId(realm, meId).getContactIds().contains(friendId));
        realm.close();
    }
}

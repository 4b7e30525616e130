/*
 * Puts a chat message for the logged-in user on the server and then runs the background fetch
 * worker directly, built the way WorkManager builds workers. It then waits for that message to
 * turn up in the user's local Realm. The message is written with the master key rather than sent
 * through the app, so only the worker's fetch can bring it into the local store.
 */
package me.velvilio.velvilio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.parse.ParseCloud;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.chat.invite.AppUser;
import app.data.realm.ChatMessage;
import io.realm.Realm;
import me.velvilio.velvilio.Server;

/** The periodic background fetch, run as WorkManager runs it, loads the user's new chat messages. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundFetchWorkerTest {

    @Test
    public void backgroundFetchStoresNewChatMessages() throws Exception {
        JSONObject me = Server.createUser(new JSONObject().put("displayName", "Me")
                .put("languageFilterCodes", new JSONArray().put("en").put("zh")).put("defaultLanguageFilterCode", "en"));
        JSONObject friend = Server.createUser(new JSONObject().put("displayName", "Friend"));
        // createUser already returns a session, but this test opens a new one by logging in over
        // REST with createUser's default password.
        Server.await(ParseUser.becomeInBackground(Server.rest("GET", "login?username=" + me.getString("username")
                + "&password=secret12", null).getString("sessionToken")));
        Server.await(AppUser.prepareSession());
        String messageId = Server.rest("POST", "classes/KCChatMessage", new JSONObject().put("type", 0)
                .put("senderId", friend.getString("objectId")).put("receiverId", me.getString("objectId"))
                .put("message", "hello from the background")).getString("objectId");

        Context context = RuntimeEnvironment.getApplication();
        Executor executor = Executors.newSingleThreadExecutor();
        // The parameters are filled in by hand: empty input data, no tags, run attempt 1, and one
        // single-thread executor serving both as the worker's executor and as its task executor.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), androidx.work.Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, executor, new WorkManagerTaskExecutor(executor),
                WorkerFactory.getDefaultWorkerFactory(), null, null);
        // Creating the worker through the default factory constructs it by class name with this
        // context and these parameters, as WorkManager would.
        BackgroundFetchWorker worker = (BackgroundFetchWorker) WorkerFactory.getDefaultWorkerFactory()
                .createWorkerWithDefaultFallback(context, BackgroundFetchWorker.class.getName(), params);
        // doWork runs on the test thread and must report success; the local store is then polled
        // rather than read once.
        assertEquals(ListenableWorker.Result.success(), worker.doWork());

        Realm realm = ParseCloud.getRealm(me.getString("objectId"));
        ChatMessage stored = null;
        // Up to 100 rounds of about 100 ms, so roughly ten seconds; refresh makes writes committed
        // on other threads visible to this Realm before each lookup.
        for (int i = 0; i < 100 && stored == null; i++) {
            Server.settle(100);
            realm.refresh();
            stored = ChatMessage.findByObjectId(realm, messageId);
        }
        assertNotNull("the fetched message is stored locally", stored);
        assertEquals("hello from the background", stored.getMessage());
        realm.close();
    }
}

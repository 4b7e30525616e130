/*
 * Toggles the notification sound and vibration switches and checks both the SoundPlayer singleton
 * and the "DefaultPreferences" file. It also runs the data management screen's two downloads, each
 * confirmed in a dialog, against posts and messages created over REST. The helpers lay out the
 * settings list by hand because Robolectric does no layout pass of its own. Each download is
 * polled until its row is enabled again, and only then is the dialog text checked.
 */
package me.velvilio.velvilio.ui.settings.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.data.realm.Chat;
import app.helpers.SoundPlayer;
import j.b.a.h.cache.FetchTimeCache;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.settings.LoggedIn;

/** Local settings: the notification sound and vibration switches are kept in the app's preferences. */
@RunWith(RobolectricTestRunner.class)
public class LocalSettingsTest {

    /**
     * Taps the switch in the row at adapter position 1 of a settings list, the row that holds the
     * switch on both the sound and the vibration screens.
     */
    static void tapSwitch(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.settingsRecyclerView);
        // measure(0, 0) passes UNSPECIFIED specs; the explicit 1080x1920 layout that follows is
        // what binds the rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.switchDisplay).performClick();
        // Runs the posted main-looper work so that the switch's change is applied before the
        // caller asserts.
        Server.idle();
    }

    /** Taps the row (the data management's confirmation follows) and proceeds. */
    static void tapRowAndProceed(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.settingsRecyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Server.idle();
    }

    @Test
    public void switchesSoundAndVibration() throws Exception {
        LoggedIn.user(new JSONObject().put("displayName", "Quiet One"));
        // The preferences file name and the keys below must match what the app writes, or
        // getBoolean just returns its default.
        SharedPreferences preferences = org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("DefaultPreferences", Context.MODE_PRIVATE);

        // The starting value is read first because the singleton keeps its state across tests. The
        // assertion expects the flipped value, so it holds whichever way the switch starts.
        boolean sound = SoundPlayer.getInstance().soundEnabled;
        tapSwitch(Robolectric.buildActivity(SetNotificationSoundActivity.class).setup().get());
        assertEquals(!sound, SoundPlayer.getInstance().soundEnabled);
        // The default passed is the old value. If the key was never written, getBoolean returns
        // the old value and the assertion fails, so this proves the write happened.
        assertEquals(!sound, preferences.getBoolean("SystemSoundPlayerSoundSetting", sound));

        boolean vibration = SoundPlayer.getInstance().vibrationEnabled;
        tapSwitch(Robolectric.buildActivity(SetNotificationVibrationActivity.class).setup().get());
        assertEquals(!vibration, SoundPlayer.getInstance().vibrationEnabled);
        assertEquals(!vibration, preferences.getBoolean("SystemSoundPlayerVibrationSetting", vibration));
    }

    /** Data management: the joined posts are fetched and each gets its local chat record. */
    @Test
    public void fetchesLocalChatRecordsOfJoinedPosts() throws Exception {
        JSONObject user = LoggedIn.user(new JSONObject().put("displayName", "Record Keeper"));
        String userId = user.getString("objectId");
        JSONObject poster = new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", userId);
        // The user is both the poster and listed in joinedUserIds, which makes this a joined post
        // for the download to find.
        String postId = Server.rest("POST", "classes/KCPost", new JSONObject().put("poster", poster).put("title", "Kept")
                .put("text", "A joined post").put("joinedUserIds", new JSONArray().put(userId))).getString("objectId");
        // Two messages of type 1 addressed to the post, which the second download should count as
        // 2 messages of 1 post chat.
        Server.rest("POST", "classes/KCChatMessage", new JSONObject().put("type", 1).put("receiverId", postId).put("senderId", userId).put("text", "Hi"));
        Server.rest("POST", "classes/KCChatMessage", new JSONObject().put("type", 1).put("receiverId", postId).put("senderId", userId).put("text", "Bye"));
        FetchTimeCache.getInstance().lastStatusTime = null; // no fetch in the last day on this phone

        DataManagementActivity screen = Robolectric.buildActivity(DataManagementActivity.class).setup().get();
        // Row 1 is the local chat records download.
        tapRowAndProceed(screen, 1);
        // Polls for at most 200 × 50 ms = 10 s until the item is enabled again, which is taken as
        // the end of the download.
        for (int i = 0; i < 200 && !screen.localRecordsItem.enabled; i++) {
            Server.settle(50);
        }
        Chat record = Chat.findByChatId(VelvilioApp.instance.getRealm(), postId);
        assertNotNull("a local chat record for the joined post", record);
        assertTrue(record.joined);
        // The success string is formatted with counts 1 and 1 for the one joined post, so it must
        // equal the dialog's message exactly.
        assertEquals(String.format(screen.getString(R.string._Settings_FetchLocalChatRecordsSucceeded), 1, 1),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Then the new record's post chat messages: its two messages, of its one chat
        tapRowAndProceed(screen, 2);
        // Same 10 s wait, for row 2's post chat messages download.
        for (int i = 0; i < 200 && !screen.postChatMessagesItem.enabled; i++) {
            Server.settle(50);
        }
        // The expected text is a literal English sentence, so this check relies on the default
        // English resources.
        assertEquals("Done: 2 messages of 1 post chats were downloaded.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}

package me.velvilio.velvilio.common.push_notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.deeplink.DeepLinkParser;
import me.velvilio.velvilio.VelvilioApp;

/** A push as Parse's push service hands it to the app: the notification shown and what tapping it opens. */
@RunWith(RobolectricTestRunner.class)
public class PushBroadcastReceiverTest {

    @Test
    public void newPostPushShowsNotificationThatOpensThePost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject data = new JSONObject().put("type", "newPost").put("searchId", "post42")
                .put("title", "Velvilio").put("alert", "Ann posted in Hikers");
        Intent push = new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", data.toString());
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification("npbf", "npbf".hashCode());
        assertNotNull("the push shows a notification under its tag", shown);
        assertEquals("Velvilio", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ann posted in Hikers", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // tapping it: the content intent reaches the receiver, which opens the app and keeps the post to show
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("tapping the notification opens the app", opened);
        assertEquals("me.velvilio.velvilio.ui.welcome.WelcomeActivity", opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("appOpenViaPushNotification", false));
        DeepLinkParser pending = (DeepLinkParser) VelvilioApp.instance.pendingDeepLink;
        assertEquals(DeepLinkParser.DeepLinkType.POST, pending.type);
        assertEquals("post42", pending.path);
        assertEquals(0, shadowOf(manager).size());
    }
}

/*
 * Feeds the app pushes in the shape the Parse push receiver gets them: a broadcast with the
 * RECEIVE action and the payload JSON as the com.parse.Data extra. It reads the resulting
 * notification from the shadow NotificationManager and fires its content intent, as a tap would.
 * After each step the main looper is idled, so the receiver and anything it posts have run before
 * the checks. Tests then follow what the tap starts: the welcome screen, then the main screen and
 * the post screen, or a link. Checks also read app-wide state a tap leaves in
 * VelvilioApp.instance.pendingDeepLink, and the realtime singleton is reset where a test needs its
 * own subscription.
 */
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

import com.parse.ParseUser;

import org.robolectric.Robolectric;

import app.chat.invite.AppUser;
import app.core.main.data.parse.Post;
import app.data.realm.Chat;
import app.deeplink.DeepLinkParser;
import app.helpers.AppPreferences;
import app.push.handlers.RealtimeManager;
import io.realm.Realm;
import com.parse.ParseCloud;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.ui.ChatRealtimeTest;
import me.velvilio.velvilio.ui.MainActivity;
import me.velvilio.velvilio.ui.posts.single.SinglePostActivity;
import me.velvilio.velvilio.ui.posts.single.SinglePostTest;
import me.velvilio.velvilio.ui.welcome.WelcomeActivity;

/** A push as Parse's push service hands it to the app: the notification shown and what tapping it opens. */
@RunWith(RobolectricTestRunner.class)
public class PushBroadcastReceiverTest {

    @Test
    public void newPostPushShowsNotificationThatOpensThePost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject data = new JSONObject().put("type", "newPost").put("searchId", "post42")
                .put("title", "Velvilio").put("alert", "Ann posted in Hikers");
        // setPackage aims the broadcast at this app's own receivers only, and the payload travels
        // as a JSON string in the extra.
        Intent push = new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", data.toString());
        app.sendBroadcast(push);
        // Idling the main looper delivers the broadcast and runs whatever the receiver posted, so
        // the notification exists by the lookup below.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by its tag together with an id equal to that tag's
        // hashCode; one posted under another tag or id reads as null here.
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
        // The tap leaves the post to show in the application object's pendingDeepLink rather than
        // in the intent: a POST link whose path is the push's searchId, here post42.
        DeepLinkParser pending = (DeepLinkParser) VelvilioApp.instance.pendingDeepLink;
        assertEquals(DeepLinkParser.DeepLinkType.POST, pending.type);
        assertEquals("post42", pending.path);
        // After the tap no notification is left, so tapping also removes it.
        assertEquals(0, shadowOf(manager).size());
    }

    /** Hands the app a push as Parse's push service does, then taps its notification; returns what opens. */
    static Intent receiveAndTap(JSONObject data, String tag, String title) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", data.toString()));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Same tag-and-hashCode lookup as in the first test, with the tag each push type is
        // expected to use.
        Notification shown = shadowOf(manager).getNotification(tag, tag.hashCode());
        assertNotNull(data.optString("type") + " shows a notification under " + tag, shown);
        assertEquals(title, shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The channel named on the notification must already be registered with the manager; an
        // unknown channel comes back null.
        assertNotNull("the app's start made its channel", manager.getNotificationChannel(shown.getChannelId()));
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Every call ends with no notifications left, so later calls start from an empty manager.
        assertEquals(0, shadowOf(manager).size());
        // Returns the next activity the app started, null if the tap started nothing; callers
        // check for that.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tappedPostPushOpensThePostOverTheMainScreen() throws Exception {
        // The nanoTime suffix makes the post's words unique, so the text searched for on the post
        // screen can only come from this post.
        String words = "a pushed post " + System.nanoTime();
        // a user who has an account as the launcher expects (a phone number), with a post of theirs
        JSONObject me = Server.createUser(new JSONObject().put("phoneNumber", Server.newPhone()).put("displayName", "Poster")
                .put("languageFilterCodes", new org.json.JSONArray().put("en")));
        Server.await(ParseUser.becomeInBackground(me.getString("sessionToken")));
        Server.await(AppUser.prepareSession());
        Post post = new Post();
        post.put("words", words);
        post.put("poster", AppUser.getCurrentUser());
        Server.await(post.saveInBackground());
        // No searchId is set here, yet one is read below, so the post is fetched after saving to
        // bring back the fields the server filled in.
        Server.await(post.fetchInBackground());
        Application app = RuntimeEnvironment.getApplication();
        // Marks onboarding as shown so that, as the checks below expect, the welcome screen
        // forwards to the main screen.
        AppPreferences.setOnboardingFindFriendsShown(app);

        // the app is in the background: tapping keeps the post and opens the launcher
        Intent opened = receiveAndTap(new JSONObject().put("type", "newPost").put("searchId", post.getString("searchId"))
                .put("alert", "Poster posted"), "npbf", app.getString(R.string.app_name));
        // The tapped intent is handed to the welcome screen as its starting intent; during setup
        // the welcome screen starts the main screen, whose intent is read next.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, opened).setup().get();
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class, main).setup();
        MainActivity mainActivity = mainScreen.get();
        // the post opens over the main screen (which may also prompt for Facebook)
        Intent single = shadowOf(mainActivity).getNextStartedActivity();
        // The main screen may start other activities first, so started intents are taken one by
        // one until the post screen's; the loop stops at null if that one never comes.
        while (single != null && !SinglePostActivity.class.getName().equals(single.getComponent().getClassName())) {
            single = shadowOf(mainActivity).getNextStartedActivity();
        }
        assertNotNull("the post screen opens", single);
        assertEquals(SinglePostActivity.class.getName(), single.getComponent().getClassName());
        // The post screen gets the searchId the push carried as its extra.
        assertEquals(post.getString("searchId"), single.getStringExtra("searchId"));
        org.robolectric.android.controller.ActivityController<SinglePostActivity> postController = Robolectric.buildActivity(SinglePostActivity.class, single).setup();
        SinglePostActivity postScreen = postController.get();
        String shown = SinglePostTest.screen(postScreen);
        // The post loads from the server, so its screen is read again about every 100 ms, up to
        // 100 times, until the words appear; the failure message is the last text read.
        for (int i = 0; i < 100 && !shown.contains(words); i++) {
            Server.settle(100);
            shown = SinglePostTest.screen(postScreen);
        }
        assertTrue(shown, shown.contains(words));
        // Once the post has been opened the pending link is null again, so it is used only once.
        assertEquals(null, VelvilioApp.instance.pendingDeepLink);
        // Both screens go through pause, stop and destroy so they don't stay open into later
        // tests.
        postController.pause().stop().destroy();
        mainScreen.pause().stop().destroy();
    }

    @Test
    public void eachPushTypeShowsItsNotificationAndOpensItsTarget() throws Exception {
        JSONObject me = Server.createUser(new JSONObject().put("displayName", "Pushed"));
        Server.await(ParseUser.becomeInBackground(me.getString("sessionToken")));
        Server.await(AppUser.prepareSession());
        // The singleton is cleared so the main screen built below sets up realtime anew for this
        // user, which awaitSubscribed then waits for.
        RealtimeManager.instance = null;
        // The main screen was shown once (realtime connected) and then backed out of: the app is in the background
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ChatRealtimeTest.awaitSubscribed();
        // Destroying the main screen after it subscribed leaves no activity in the foreground; the
        // last part of this test repeats a chat push with one in the foreground.
        main.pause().stop().destroy();
        String myId = me.getString("objectId");
        String appName = RuntimeEnvironment.getApplication().getString(R.string.app_name);
        String circleLink = RuntimeEnvironment.getApplication().getString(R.string.KCWebAppURLString) + "?c=circ1";
        // A complete chat message row, from friend1 to the current user, that the chat case
        // carries as its content.
        JSONObject chat = new JSONObject().put("objectId", "m" + System.nanoTime()).put("type", 0).put("senderId", "friend1")
                .put("receiverId", myId).put("message", "hi").put("createdAt", "2026-01-02T03:04:05.000Z").put("updatedAt", "2026-01-02T03:04:05.000Z");
        // type, channel code, fields of the type, notification tag, title, what tapping opens (a screen or a link)
        Object[][] cases = {
                {"chat", 1, new JSONObject().put("content", chat), "ic-friend1", appName, WelcomeActivity.class.getName()},
                {"chatInvite", 5, new JSONObject().put("chatInvitation", new JSONObject().put("postId", "post1")), "nci_post1", appName, WelcomeActivity.class.getName()},
                {"newFriendRequest", 5, new JSONObject().put("friendRequest", new JSONObject().put("senderId", "friend2")), "nfr-friend2", appName, WelcomeActivity.class.getName()},
                {"newJoinCircleRequest", 5, new JSONObject().put("circleId", "circ1"), "njcr-circ1", appName, WelcomeActivity.class.getName()},
                {"acceptedFriendRequest", 4, new JSONObject(), "afr", appName, WelcomeActivity.class.getName()},
                {"acceptedJoinCircleRequest", 4, new JSONObject().put("title", "Hikers"), "ajcr", "Hikers", WelcomeActivity.class.getName()},
                {"addIntoCircle", 0, new JSONObject().put("uri", circleLink), "aic", appName, circleLink},
                {"vote", 0, new JSONObject().put("searchId", "post2"), "o*", appName, WelcomeActivity.class.getName()},
        };
        for (Object[] c : cases) {
            // The type, channel code and alert are added to the case's own field object, so each
            // payload is that type's fields plus these three; the vote case, for example, sends
            // searchId post2, type vote, channelCode 0 and alert "about vote".
            JSONObject data = ((JSONObject) c[2]).put("type", c[0]).put("channelCode", c[1]).put("alert", "about " + c[0]);
            Intent opened = receiveAndTap(data, (String) c[3], (String) c[4]);
            assertNotNull(c[0] + " opens something", opened);
            // Screen cases compare the started component's class name; the addIntoCircle case
            // starts an intent with no component, so its data string is compared with circleLink.
            // The case's type is the failure message.
            assertEquals((String) c[0], c[5], opened.getComponent() != null ? opened.getComponent().getClassName() : opened.getDataString());
            assertTrue(opened.getBooleanExtra("appOpenViaPushNotification", false));
        }
        // the chat message was kept as the chat with its sender; the vote keeps its post to open
        Realm realm = ParseCloud.getRealm(myId);
        // The chat case's message is kept as a chat keyed by its sender's id, friend1.
        assertNotNull(Chat.findByChatId(realm, "friend1"));
        realm.close();
        // The vote case is last in the table, so the pending link read here is the one its tap
        // left, with path post2.
        assertEquals("post2", ((DeepLinkParser) VelvilioApp.instance.pendingDeepLink).path);

        // With an activity in the foreground a chat push shows nothing (realtime brings the message)
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        // A fresh objectId makes this a new message rather than a repeat of the one already
        // stored.
        chat.put("objectId", "m" + System.nanoTime()).put("message", "again");
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("com.parse.Data",
                new JSONObject().put("content", chat).put("type", "chat").put("channelCode", 1).put("alert", "again").toString()));
        shadowOf(Looper.getMainLooper()).idle();
        // With the main screen in the foreground, the chat push must leave the manager without any
        // notification.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        main.pause().stop().destroy();
    }

    /** A post link opened from outside the app (a browser, another app) opens the post over the main screen. */
    @Test
    public void postLinkOpenedFromOutsideOpensThePost() throws Exception {
        JSONObject me = Server.createUser(new JSONObject().put("phoneNumber", Server.newPhone()).put("displayName", "Reader")
                .put("languageFilterCodes", new org.json.JSONArray().put("en")));
        Server.await(ParseUser.becomeInBackground(me.getString("sessionToken")));
        Server.await(AppUser.prepareSession());
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences.setOnboardingFindFriendsShown(app);
        // The link is built from the same string resources the app uses for post links and ends in
        // the searchId abc123; no such post is created, since only the started intent's extra is
        // checked.
        String link = app.getString(R.string.KCWebAppURLString) + app.getString(R.string.KCPrefixDeepLinkPostQuery) + "abc123";
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)).setPackage(app.getPackageName());
        // resolveActivity confirms that the manifest routes this VIEW intent to the welcome
        // screen, which is then built with it as its starting intent.
        assertEquals(WelcomeActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, view).setup().get();
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent single = shadowOf(mainScreen.get()).getNextStartedActivity();
        // As in the push test, other started activities are skipped until the post screen's.
        while (single != null && !SinglePostActivity.class.getName().equals(single.getComponent().getClassName())) {
            single = shadowOf(mainScreen.get()).getNextStartedActivity();
        }
        assertNotNull("the post screen opens", single);
        assertEquals("abc123", single.getStringExtra("searchId"));
        mainScreen.pause().stop().destroy();
    }

}

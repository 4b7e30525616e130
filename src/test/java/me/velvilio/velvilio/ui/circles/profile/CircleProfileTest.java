/*
 * Tests circle profile flows end to end: a member leaving, a visitor joining, the friend-members
 * screen and the connectiveness screen. `memberSeesProfileAndLeaves` builds two circles, each with
 * a curated post, and opens the main screen so its Hot tab and circles tab load. It then opens the
 * profile and leaves through the confirm dialog. After that it checks the server row, the Hot tab,
 * the circles tab, the starred strip and the profile's options all reflect the leave. The static
 * `leave` helper does the same tap-and-confirm for other tests and waits for the app's local leave
 * broadcast. Each test first sets memberships, friendships and join levels on the server and logs
 * in, then polls the opened screens with `Server.settle` until they hold the data.
 */
package me.velvilio.velvilio.ui.circles.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.StartTestAccess;
import me.velvilio.velvilio.ui.ChatRealtimeTest;
import me.velvilio.velvilio.ui.MainActivity;
import me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragment;
import me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragmentTest;
import app.push.handlers.RealtimeManager;

/** Job 14: a member opens the circle's profile and leaves the circle. */
@RunWith(RobolectricTestRunner.class)
public class CircleProfileTest {

    @Test
    public void memberSeesProfileAndLeaves() throws Exception {
        JSONObject owner = CirclesTabFragmentTest.newUser();
        JSONObject member = CirclesTabFragmentTest.newUser();
        String name = "Profiled " + System.nanoTime() % 100000;
        // Both users are members, and the owner is the only admin, so the member can leave without
        // handing over admin rights.
        String circleId = CirclesTabFragmentTest.newCircle(name, owner, owner, member);
        // Friends join it at once (level 2), which the app reads as the circle's count that keeps its sharing options
        Server.rest("PUT", "classes/KCCircle/" + circleId, new JSONObject().put("joinAutoApprovedLevel", 2));
        // The member has starred the circle
        Server.rest("PUT", "users/" + member.getString("objectId"), new JSONObject().put("friendIds", new org.json.JSONArray().put(owner.getString("objectId")))
                .put("starredCircleIds", new JSONArray().put(circleId)));
        // The member is in a second circle too; each circle has a curated post on the home screen's Hot tab
        String otherId = CirclesTabFragmentTest.newCircle("Stayed " + System.nanoTime() % 100000, owner, owner, member);
        // One curated post per circle, so after the leave the test can tell the dropped post from
        // the kept one.
        String leftPostId = curatedPost(owner, circleId), keptPostId = curatedPost(owner, otherId);
        CirclesTabFragmentTest.logIn(member);

        // The joined circles as the circles tab fetches them: the profile opens from the local copy
        Server.await(app.chat.invite.Circle.fetchJoinedCircles());
        // Kept as a controller, not only as the activity, so the test can pause, stop and destroy
        // the main screen at the end.
        org.robolectric.android.controller.ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // The Hot tab is a child fragment of the home fragment inside the main activity, so it
        // takes two fragment-manager lookups; `findFirst().get()` throws if either fragment is
        // missing.
        app.ui.home.PostsTabOneFragment hot = (app.ui.home.PostsTabOneFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof app.ui.home.HomeFragment).findFirst().get().getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof app.ui.home.PostsTabOneFragment).findFirst().get();
        // Polls up to 100 times until both curated posts are among the Hot tab's wrappers.
        for (int i = 0; i < 100 && !postIds(hot).containsAll(java.util.Arrays.asList(leftPostId, keptPostId)); i++) {
            Server.settle(100);
        }
        assertTrue(postIds(hot).toString(), postIds(hot).containsAll(java.util.Arrays.asList(leftPostId, keptPostId)));
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(MainActivity.TAB_CIRCLES);
        Server.settle(2000);
        CirclesTabFragment tab = (CirclesTabFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CirclesTabFragment).findFirst().get();
        // Both circles the member belongs to are in the tab before the leave.
        assertEquals(2, tab.circles.size());
        // The strip shows because the member starred the circle that is about to be left.
        assertTrue("starred", main.findViewById(R.id.topCirclesRecyclerView).isShown());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleProfileActivity.class).putExtra("circleId", circleId);
        // Held as a controller so it can be torn down at the end, after the checks made once the
        // leave is done.
        org.robolectric.android.controller.ActivityController<CircleProfileActivity> profile = Robolectric.buildActivity(CircleProfileActivity.class, intent).setup();
        CircleProfileActivity activity = profile.get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Polls until the adapter reports its footer; the leave button is looked up only after
        // scrolling to the last row.
        for (int i = 0; i < 100 && !activity.adapter.hasFooter; i++) {
            Server.settle(100);
        }
        Server.settle(300);
        StringBuilder screen = new StringBuilder();
        StartTestAccess.describe(list, screen);
        assertTrue(screen.toString(), screen.toString().contains(name));
        // Two members (owner and member), and the owner is the viewer's one friend because the
        // member's `friendIds` holds the owner.
        assertTrue(screen.toString(), screen.toString().contains("2 members · 1 friend"));

        list.scrollToPosition(activity.adapter.getItemCount() - 1);
        Server.settle(100);
        Button leave = activity.findViewById(R.id.resignFromAdminOrLeaveCircleButton);
        // The tap opens a confirmation dialog; its positive button, pressed next, confirms the
        // leave.
        leave.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        boolean left = false;
        // Polls the server row up to 100 times until `members` no longer contains the member's id.
        for (int i = 0; i < 100 && !left; i++) {
            Server.settle(100);
            left = !Server.rest("GET", "classes/KCCircle/" + circleId, null).getJSONArray("members").toString().contains(member.getString("objectId"));
        }
        assertTrue("left the circle", left);
        // The app has the answer once its wait view is gone
        android.app.Dialog waitView = ShadowDialog.getLatestDialog();
        // The latest dialog after confirming is taken as the wait view; once it is hidden, the app
        // has handled the server's answer.
        for (int i = 0; i < 100 && waitView.isShowing(); i++) {
            Server.settle(100);
        }
        assertFalse("the leave answered, its wait view gone", waitView.isShowing());
        // The server also records the leaver in `leftUserIds`.
        assertTrue(Server.rest("GET", "classes/KCCircle/" + circleId, null).getJSONArray("leftUserIds").toString().contains(member.getString("objectId")));
        // The Hot tab drops the left circle's post and keeps the other circle's
        for (int i = 0; i < 50 && postIds(hot).contains(leftPostId); i++) {
            Server.settle(100);
        }
        // Waits at most 50 rounds above. Both halves must hold: only the left circle's post goes,
        // and the other stays.
        assertTrue("left " + leftPostId + ", kept " + keptPostId + ", shown " + postIds(hot), !postIds(hot).contains(leftPostId) && postIds(hot).contains(keptPostId));
        // Its tile is gone from the circles tab
        Server.settle(500);
        StringBuilder tiles = new StringBuilder();
        StartTestAccess.describe(tab.mRecyclerView, tiles);
        // Only the kept circle remains, and no tile text still carries the left circle's name.
        assertEquals(tiles.toString(), 1, tab.circles.size());
        assertFalse(tiles.toString(), tiles.toString().contains(name));
        android.view.View strip = main.findViewById(R.id.topCirclesRecyclerView);
        // The only starred circle was left, so the strip is either gone from the layout or hidden.
        assertTrue("no starred logo", strip == null || !strip.isShown());
        // and the profile no longer offers to leave
        list.scrollToPosition(activity.adapter.getItemCount() - 1);
        // The last row is bound again after scrolling, so the absence of the leave text is checked
        // on fresh rows.
        Server.settle(100);
        screen = new StringBuilder();
        StartTestAccess.describe(list, screen);
        assertFalse(screen.toString(), screen.toString().contains(activity.getString(R.string._CircleProfile_LeaveCircle)));
        // Its options lost the wall: the first one now shows the QR code, and tapping it does that
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(activity);
        // Cleared so the check below sees only what the option's tap starts.
        shadow.clearNextStartedActivities();
        // The row at adapter position 1 is taken as the first option.
        android.view.View first = me.velvilio.velvilio.ui.create_post.CreatePostTest.row(list, 1).itemView;
        StringBuilder option = new StringBuilder();
        StartTestAccess.describe(first, option);
        assertTrue(option.toString(), option.toString().contains(activity.getString(R.string._CircleProfile_ShowCircleQRCode)));
        first.performClick();
        android.content.Intent started = shadow.getNextStartedActivity();
        // A null next intent shows the tap started no activity; it opened the QR code dialog
        // instead.
        assertEquals("started " + (started == null ? null : started.getComponent()), null, started);
        assertTrue("QR code shown", ShadowDialog.getLatestDialog() instanceof me.velvilio.velvilio.ui.general.views.QRCodeView
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Tears down both screens at the end of the test.
        profile.pause().stop().destroy();
        home.pause().stop().destroy();
    }

    /** Leaves the joined circle as a member does (its profile's leave button, confirmed), until the app tells its screens. */
    public static void leave(String circleId) throws Exception {
        // A one-element array, because the anonymous receiver can only capture effectively final
        // locals and still needs to set the flag.
        boolean[] told = {false};
        android.content.BroadcastReceiver listener = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                // `|=` keeps the flag true once any broadcast for this circle arrives; broadcasts
                // for other circles leave it unchanged.
                told[0] |= circleId.equals(intent.getStringExtra("circleId"));
            }
        };
        // Registered before the profile opens, so no broadcast sent during the leave is missed.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(listener,
                new android.content.IntentFilter(RuntimeEnvironment.getApplication().getString(R.string.KCCurrentUserDidLeaveCircleNotification)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleProfileActivity.class).putExtra("circleId", circleId);
        org.robolectric.android.controller.ActivityController<CircleProfileActivity> profile = Robolectric.buildActivity(CircleProfileActivity.class, intent).setup();
        CircleProfileActivity activity = profile.get();
        for (int i = 0; i < 100 && !activity.adapter.hasFooter; i++) {
            Server.settle(100);
        }
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).scrollToPosition(activity.adapter.getItemCount() - 1);
        Server.settle(100);
        activity.findViewById(R.id.resignFromAdminOrLeaveCircleButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 100 times until the broadcast for this circle has arrived.
        for (int i = 0; i < 100 && !told[0]; i++) {
            Server.settle(100);
        }
        // Unregisters before the assertion, so a failing assertion cannot leave the receiver
        // registered.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(listener);
        assertTrue("left " + circleId, told[0]);
        profile.pause().stop().destroy();
    }

    /** A curated post of the poster's, shared to the circle; returns its id. */
    private static String curatedPost(JSONObject poster, String circleId) throws Exception {
        // Pointers and the `curatedAt` date use the REST JSON form with `__type`; the date is the
        // current instant, so the post counts as just curated.
        return Server.rest("POST", "classes/KCPost", new JSONObject().put("words", "curated in " + circleId)
                .put("poster", new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", poster.getString("objectId")))
                .put("circles", new JSONArray().put(new JSONObject().put("__type", "Pointer").put("className", "KCCircle").put("objectId", circleId)))
                .put("curatedAt", new JSONObject().put("__type", "Date").put("iso", java.time.Instant.now().toString()))).getString("objectId");
    }

    private static java.util.List<String> postIds(app.ui.home.PostsTabOneFragment tab) {
        // Ids in the tab's own order, one per wrapper.
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (app.chat.message.PostChatState wrapper : tab.wrappers) {
            ids.add(wrapper.post.getObjectId());
        }
        return ids;
    }

    @Test
    public void visitorJoinsPublicCircleAndSeesMembers() throws Exception {
        JSONObject owner = CirclesTabFragmentTest.newUser();
        JSONObject visitor = CirclesTabFragmentTest.newUser();
        String circleId = CirclesTabFragmentTest.newCircle("Open " + System.nanoTime() % 100000, owner, owner);
        // Level 2: the owner's friends, the visitor among them, join at once
        Server.rest("PUT", "classes/KCCircle/" + circleId, new JSONObject().put("joinAutoApprovedLevel", 2));
        // Friendship is set in both users' rows, so each lists the other.
        Server.rest("PUT", "users/" + owner.getString("objectId"), new JSONObject().put("friendIds", new JSONArray().put(visitor.getString("objectId"))));
        Server.rest("PUT", "users/" + visitor.getString("objectId"), new JSONObject().put("friendIds", new JSONArray().put(owner.getString("objectId"))));
        // Cleared so a new realtime manager is created for this log-in instead of one left over
        // from an earlier test.
        RealtimeManager.instance = null;
        CirclesTabFragmentTest.logIn(visitor);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the subscription before the join, so the realtime update the test expects
        // later is not missed.
        ChatRealtimeTest.awaitSubscribed();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(MainActivity.TAB_CIRCLES);
        CirclesTabFragment tab = (CirclesTabFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CirclesTabFragment).findFirst().get();

        // Not a member: the profile fetches the shared circle, and its button sends an auto-approved request
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleProfileActivity.class).putExtra("circleId", circleId);
        CircleProfileActivity activity = Robolectric.buildActivity(CircleProfileActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Button join = null;
        for (int i = 0; i < 100 && (join == null || !join.isShown()); i++) {
            Server.settle(100);
            list.scrollToPosition(activity.adapter.getItemCount() - 1);
            join = activity.findViewById(R.id.requestToJoinCircleButton);
        }
        // "Join" rather than "Request to join", because at level 2 the owner's friends join at
        // once.
        assertEquals("Join", join.getText().toString());
        join.performClick();
        boolean joined = false;
        for (int i = 0; i < 100 && !joined; i++) {
            Server.settle(100);
            joined = Server.rest("GET", "classes/KCCircle/" + circleId, null).getJSONArray("members").toString().contains(visitor.getString("objectId"));
        }
        assertTrue("joined the circle", joined);

        // The join reaches this device in real time: its circles tab gets the circle, the open profile the member's state
        for (int i = 0; i < 100 && tab.circles.stream().noneMatch(c -> circleId.equals(c.getObjectId())); i++) {
            Server.settle(100);
        }
        assertTrue("in the circles tab", tab.circles.stream().anyMatch(c -> circleId.equals(c.getObjectId())));
        list.scrollToPosition(activity.adapter.getItemCount() - 1);
        Server.settle(100);
        // The leave button being shown is the member's state on the same, still-open profile.
        assertTrue("member's state", activity.findViewById(R.id.resignFromAdminOrLeaveCircleButton).isShown());
        activity.finish();
        // Its tile opens the circle
        me.velvilio.velvilio.ui.create_post.CreatePostTest.row(tab.mRecyclerView, tab.adapter.hasHeader ? 2 : 1).itemView.performClick();
        // Tapping the tile starts the circle's wall screen; the tile's position is 2 when the tab
        // has a header, otherwise 1.
        assertEquals(me.velvilio.velvilio.ui.posts.circles.CircleWallActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // As a member now: the members list shows both
        intent = new Intent(RuntimeEnvironment.getApplication(), me.velvilio.velvilio.ui.circles.members.CircleMembersActivity.class).putExtra("circleId", circleId);
        me.velvilio.velvilio.ui.circles.members.CircleMembersActivity members = Robolectric.buildActivity(
                me.velvilio.velvilio.ui.circles.members.CircleMembersActivity.class, intent).setup().get();
        // Polls while the screen still reports loading, then settles once more so the rows are
        // bound.
        for (int i = 0; i < 100 && members.isLoadingMembers; i++) {
            Server.settle(100);
        }
        Server.settle(200);
        StringBuilder screen = new StringBuilder();
        StartTestAccess.describe(members.findViewById(R.id.usersRecyclerView), screen);
        // `split` with limit -1 keeps trailing empty pieces, so n matches give n+1 pieces: 3
        // pieces means "Circle Tester" appears twice, once for the owner and once for the visitor.
        assertEquals(screen.toString(), 3, screen.toString().split("Circle Tester", -1).length);
    }

    @Test
    public void visitorSeesFriendMembers() throws Exception {
        JSONObject owner = CirclesTabFragmentTest.newUser();
        JSONObject member = CirclesTabFragmentTest.newUser();
        JSONObject visitor = CirclesTabFragmentTest.newUser();
        String circleId = CirclesTabFragmentTest.newCircle("Friendly " + System.nanoTime() % 100000, owner, owner, member);
        Server.rest("PUT", "users/" + visitor.getString("objectId"), new JSONObject().put("friendIds",
                new org.json.JSONArray().put(owner.getString("objectId")).put(member.getString("objectId"))));
        CirclesTabFragmentTest.logIn(visitor);
        // The circle as the visitor's profile screen fetches it
        Server.await(app.chat.invite.Circle.fetchSharedCircleById(circleId));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleFriendMembersActivity.class).putExtra("circleId", circleId);
        CircleFriendMembersActivity activity = Robolectric.buildActivity(CircleFriendMembersActivity.class, intent).setup().get();
        // Not finishing means the screen found the circle fetched above and stayed open.
        assertEquals(false, activity.isFinishing());
        // Two headed groups: the admin friend, then the other friend
        assertEquals(4, activity.members.size());
        // Index 0 and 2 are group headers; index 1 is the admin friend (the owner) and index 3 the
        // other friend, each cast to `User`.
        assertEquals(owner.getString("objectId"), ((app.model2.User) activity.members.get(1).item).getObjectId());
        assertEquals(member.getString("objectId"), ((app.model2.User) activity.members.get(3).item).getObjectId());
    }

    @Test
    public void showsConnectivenessScore() throws Exception {
        JSONObject owner = CirclesTabFragmentTest.newUser();
        JSONObject ann = CirclesTabFragmentTest.newUser();
        JSONObject bob = CirclesTabFragmentTest.newUser();
        // Two of the three pairs of members are friends: two thirds of the pairs, a score of 1/3
        Server.rest("PUT", "users/" + owner.getString("objectId"), new JSONObject().put("friendIds",
                new JSONArray().put(ann.getString("objectId")).put(bob.getString("objectId"))));
        for (JSONObject friend : new JSONObject[]{ann, bob}) {
            Server.rest("PUT", "users/" + friend.getString("objectId"), new JSONObject().put("friendIds", new JSONArray().put(owner.getString("objectId"))));
        }
        String circleId = CirclesTabFragmentTest.newCircle("Scored " + System.nanoTime() % 100000, owner, owner, ann, bob);
        CirclesTabFragmentTest.logIn(owner);
        Server.await(app.chat.invite.Circle.fetchJoinedCircles());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleConnectivenessScoreActivity.class).putExtra("circleId", circleId);
        CircleConnectivenessScoreActivity activity = Robolectric.buildActivity(CircleConnectivenessScoreActivity.class, intent).setup().get();
        assertEquals(false, activity.isFinishing());
        // Checked with a tolerance of 0.001, as the score is a double.
        assertEquals(1.0 / 3, activity.circle.getScore(), 0.001);
        // Two thirds along the bar: the marker sits right of the middle
        android.view.View marker = activity.findViewById(R.id.circleConnectivenessScoreView);
        // The bar's expected width: the screen width in dp minus 32 dp, converted back to pixels.
        int bar = app.helpers.AppUtils.dpToPx(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels
                / RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density - 32f);
        int margin = ((android.view.ViewGroup.MarginLayoutParams) marker.getLayoutParams()).leftMargin;
        // The marker's left margin must lie strictly between half the bar and the full bar.
        assertTrue(margin + " of " + bar, margin > bar / 2 && margin < bar);
    }
}

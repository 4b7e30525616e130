/*
 * Covers received friend requests and sending one, each against server rows made over REST.
 * Requests to the current user are created first, then the requests screen is polled until it
 * shows them. Accepting must mark the request accepted and add the friend, and declining must
 * delete the request. For sending, Ann's profile sends a request that is checked on the server,
 * and Ann then accepts it as herself. The open profile and the friends tab must follow. Waits go
 * through until, which settles the main looper for up to 10 s. row binds list positions one by one
 * to find a request's view holder.
 */
package me.velvilio.velvilio.ui.users.friend_requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.chat.invite.AppUser;
import app.push.handlers.RealtimeManager;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.ChatRealtimeTest;
import me.velvilio.velvilio.ui.MainActivity;
import me.velvilio.velvilio.ui.users.main_tab.FriendsTabFragment;
import me.velvilio.velvilio.ui.users.main_tab.FriendsTabTest;
import me.velvilio.velvilio.ui.users.profile.UserProfileActivity;

/** Friend requests: the received ones listed, accepted and declined; sending one. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestsTest {

    /**
     * Logs in over GET with "secret12" and returns the session token for ParseUser.become.
     */
    static String sessionOf(JSONObject user) throws Exception {
        return Server.rest("GET", "login?username=" + user.getString("username") + "&password=secret12", null)
                .getString("sessionToken");
    }

    /**
     * Each new user gets "en" as a language filter.
     */
    static JSONObject newUser(String name) throws Exception {
        return Server.createUser(new JSONObject().put("displayName", name)
                .put("languageFilterCodes", new JSONArray().put("en")));
    }

    /**
     * Stores an unaccepted, unexpired, unread request of source 0 from one user to another and
     * returns its objectId.
     */
    static String request(JSONObject from, JSONObject to, String message) throws Exception {
        return Server.rest("POST", "classes/KCFriendRequest", new JSONObject()
                .put("requester", new JSONObject().put("__type", "Pointer").put("className", "_User")
                        .put("objectId", from.getString("objectId")))
                .put("recipientId", to.getString("objectId")).put("message", message).put("source", 0)
                .put("accepted", false).put("expired", false).put("read", false)).getString("objectId");
    }

    /**
     * Collects the text of every visible TextView under the view, depth-first, one per line. For
     * example, a visible row with a name and a message gives "Ann\nHi\n". A view that is not
     * VISIBLE adds nothing, nor do any of its children.
     */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(text(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    @Test
    public void receivedRequestsAreListedAcceptedAndDeclined() throws Exception {
        long n = System.nanoTime();
        JSONObject me = newUser("Me " + n);
        JSONObject ann = newUser("Ann " + n);
        JSONObject bob = newUser("Bob " + n);
        String fromAnn = request(ann, me, "Hi from Ann");
        String fromBob = request(bob, me, "Hi from Bob");
        ParseUser.become(sessionOf(me));
        Server.await(AppUser.prepareSession());

        FriendRequestsActivity activity = Robolectric.buildActivity(FriendRequestsActivity.class).setup().get();
        // Waits for both requests to load and for at least one row to be bound before the rows are
        // read.
        until(() -> activity.friendRequests.size() == 2 && activity.mRecyclerView.getChildCount() > 0);
        String shown = text(row(activity.mRecyclerView, fromAnn).itemView);
        // A plain friend request must not show the "Join circle request" label.
        assertTrue(shown, shown.contains("Ann " + n) && shown.contains("Hi from Ann") && !shown.contains("Join circle request"));
        shown = text(row(activity.mRecyclerView, fromBob).itemView);
        assertTrue(shown, shown.contains("Bob " + n) && shown.contains("Hi from Bob"));

        SingleFriendRequestViewHolder annRow = row(activity.mRecyclerView, fromAnn);
        annRow.mAcceptTextView.performClick();
        // Polls the stored request until its accepted flag is true; getJSONObject(0) throws if the
        // row is gone, which ends the wait with that exception.
        until(() -> Server.find("KCFriendRequest", new JSONObject().put("objectId", fromAnn).toString())
                .getJSONObject(0).getBoolean("accepted"));
        // Accepting also adds Ann to the current user's friendIds on the server.
        assertTrue(Server.find("_User", new JSONObject().put("objectId", me.getString("objectId")).toString())
                .getJSONObject(0).getJSONArray("friendIds").toString().contains(ann.getString("objectId")));

        row(activity.mRecyclerView, fromBob).mDeleteTextView.performClick();
        // Declining deletes the request row, so the wait is for no match at all.
        until(() -> Server.find("KCFriendRequest", new JSONObject().put("objectId", fromBob).toString()).length() == 0);
        // The declined request is also dropped from the screen's list.
        assertEquals(1, activity.friendRequests.size());
    }

    @Test
    public void sendingARequestStoresItWithTheMessage() throws Exception {
        long n = System.nanoTime();
        JSONObject me = newUser("Me " + n);
        JSONObject ann = newUser("Ann " + n);
        RealtimeManager.instance = null;
        ParseUser.become(sessionOf(me));
        Server.await(AppUser.prepareSession());
        // Ann's profile is fetched before her profile screen is built.
        Server.await(AppUser.fetchUserProfile(ann.getString("objectId")));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the realtime subscription, so Ann's later acceptance reaches the open screens.
        ChatRealtimeTest.awaitSubscribed();

        ActivityController<UserProfileActivity> profileScreen = Robolectric.buildActivity(UserProfileActivity.class,
                new android.content.Intent().putExtra("userId", ann.getString("objectId"))).setup();
        UserProfileActivity profile = profileScreen.get();
        profile.mMainActionButton.performClick(); // "Add friend"
        SendFriendRequestActivity activity = Robolectric.buildActivity(SendFriendRequestActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        // The message field starts prefilled with the sender's display name.
        assertTrue(activity.mFriendRequestMessageEditText.getText().toString().contains("Me " + n));
        activity.mFriendRequestMessageEditText.setText("Hello Ann " + n);
        // The toolbar's right item sends; the screen finishes at once, so the stored row is polled
        // for below.
        activity.toolbar.getMenu().performIdentifierAction(R.id.menuItemRight, 0);
        assertTrue(activity.isFinishing());

        String where = new JSONObject().put("recipientId", ann.getString("objectId")).toString();
        // Exactly one request to Ann must be stored.
        until(() -> Server.find("KCFriendRequest", where).length() == 1);
        JSONObject sent = Server.find("KCFriendRequest", where).getJSONObject(0);
        assertEquals("Hello Ann " + n, sent.getString("message"));
        assertEquals(me.getString("objectId"), sent.getJSONObject("requester").getString("objectId"));
        // The profile's main button then shows the pending label.
        until(() -> profile.getString(R.string._UserProfile_FriendRequestPending).contentEquals(profile.mMainActionButton.getText()));

        // Ann accepts on her phone: the open profile turns to friends and the friends tab lists her
        ChatRealtimeTest.callAs(sessionOf(ann), "acceptFriendRequest", new JSONObject().put("requestId", sent.getString("objectId")));
        // The main button turns to the message-user label formatted with Ann's name.
        until(() -> profile.getString(R.string._UserProfile_MessageUser, "Ann " + n).contentEquals(profile.mMainActionButton.getText()));
        ((ViewPager) main.get().findViewById(R.id.viewPager)).setCurrentItem(MainActivity.TAB_FRIENDS);
        // findFirst().get() throws if the main screen holds no FriendsTabFragment.
        FriendsTabFragment tab = (FriendsTabFragment) main.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof FriendsTabFragment).findFirst().get();
        until(() -> FriendsTabTest.text(tab.mRecyclerView).contains("Ann " + n));
        // Closed, so that their receivers hear no later test's broadcasts
        profileScreen.pause().stop().destroy();
        // The main screen is closed too, so its receivers stop hearing broadcasts.
        main.pause().stop().destroy();
    }

    /** The row of the request, scrolled into view. */
    static SingleFriendRequestViewHolder row(RecyclerView list, String requestId) {
        // Each position is scrolled to, measured at the list's current size and laid out at its
        // current bounds, which binds that position's holder.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(p);
            // Holders of other types, and those of other requests, are skipped; if no position
            // matches, the AssertionError names the id.
            if (holder instanceof SingleFriendRequestViewHolder
                    && requestId.equals(((SingleFriendRequestViewHolder) holder).friendRequest.getObjectId())) {
                return (SingleFriendRequestViewHolder) holder;
            }
        }
        throw new AssertionError("no row for " + requestId);
    }

    /**
     * Unlike BooleanSupplier, holds may throw checked exceptions, so the server queries can run
     * inside the checks.
     */
    interface Check {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the check holds (at most 10 s). */
    static void until(Check check) throws Exception {
        // Settles 100 ms between checks until the 10 s deadline. The check runs once more after
        // the loop, so one that first holds at the deadline still passes.
        long end = System.currentTimeMillis() + 10000;
        while (!check.holds() && System.currentTimeMillis() < end) {
            Server.settle(100);
        }
        assertTrue("in time", check.holds());
    }
}

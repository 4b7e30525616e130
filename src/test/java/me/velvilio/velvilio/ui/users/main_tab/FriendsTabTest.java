/*
 * Robolectric test of the main screen's friends tab, run against the test server. It creates a
 * user with three friends, opens the tab, and checks the list after one friend unfriends the user
 * through the realtime channel and after a search query. text walks the view tree for what is on
 * screen, names reads the adapter for what the list holds, and sessionOf logs a created user in
 * for a session token. Order matters: the friend ids are written before ParseUser.become and
 * AppUser.prepareSession run, and the activity is built only after both.
 */
package me.velvilio.velvilio.ui.users.main_tab;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.chat.invite.AppUser;
import app.model2.User;
import app.news.list.ItemRef;
import app.push.handlers.RealtimeManager;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.ChatRealtimeTest;
import me.velvilio.velvilio.ui.MainActivity;

/** The friends tab of the main screen: the logged-in user's friends, and their search. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTabTest {

    /**
     * Collects the text of each visible TextView under view, depth first, one per line. A view
     * that isn't VISIBLE adds nothing, and neither do its children, so a hidden subtree is skipped
     * whole. A view that is both a TextView and a ViewGroup adds its own text before its
     * children's.
     */
    public static String text(View view) {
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

    /** The names of the users the list holds (the screen shows those that fit). */
    static String names(FriendsTabFragment tab) {
        StringBuilder out = new StringBuilder();
        // Reads the adapter's items rather than views, so rows that aren't laid out still count.
        // Each item is cast to User, so an item of another type throws ClassCastException.
        for (ItemRef ref : tab.adapter.items) {
            out.append(((User) ref.item).getDisplayName()).append('\n');
        }
        return out.toString();
    }

    /** Server.createUser's answer has no session token when made with the master key: log in for one. */
    static String sessionOf(JSONObject user) throws Exception {
        return Server.rest("GET", "login?username=" + user.getString("username") + "&password=secret12", null)
                .getString("sessionToken");
    }

    @Test
    public void friendsTabListsFriendsAndFiltersThem() throws Exception {
        // The nanosecond stamp suffixes every display name, so the contains checks match only the
        // users made by this run.
        long n = System.nanoTime();
        JSONObject me = Server.createUser(new JSONObject().put("displayName", "Me " + n)
                .put("languageFilterCodes", new JSONArray().put("en")));
        JSONObject ann = Server.createUser(new JSONObject().put("displayName", "Ann " + n));
        JSONObject bob = Server.createUser(new JSONObject().put("displayName", "Bob " + n));
        JSONObject cid = Server.createUser(new JSONObject().put("displayName", "Cid " + n));
        // The friend list is set on the server before logging in, so the session prepared below
        // already sees all three friends.
        Server.rest("PUT", "users/" + me.getString("objectId"), new JSONObject()
                .put("friendIds", new JSONArray().put(ann.getString("objectId")).put(bob.getString("objectId")).put(cid.getString("objectId"))));
        // Empties the static realtime manager field, so no manager from an earlier test in the
        // same process is left in it for this user's session.
        RealtimeManager.instance = null;
        ParseUser.become(sessionOf(me));
        Server.await(AppUser.prepareSession());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(MainActivity.TAB_FRIENDS);
        Server.settle(300);
        FriendsTabFragment tab = null;
        // Keeps the last FriendsTabFragment among the fragments the manager holds. If there is
        // none, tab stays null and the next line throws NullPointerException.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FriendsTabFragment) {
                tab = (FriendsTabFragment) f;
            }
        }
        // Ann is checked on screen, while Bob and Cid are checked only in the adapter, since the
        // list may not lay out every row.
        String shown = text(tab.mRecyclerView);
        assertTrue(shown, shown.contains("Ann " + n));
        assertTrue(names(tab).contains("Bob " + n) && names(tab).contains("Cid " + n));

        // Cid removes the user on his phone: the open tab drops him
        ChatRealtimeTest.awaitSubscribed();
        // The subscription is awaited first, so the unfriend call isn't made before the tab
        // listens. The loop then polls up to 100 rounds of Server.settle(100) and stops as soon as
        // Cid is gone.
        ChatRealtimeTest.callAs(sessionOf(cid), "unfriend", new JSONObject().put("userId", me.getString("objectId")));
        for (int i = 0; i < 100 && names(tab).contains("Cid " + n); i++) {
            Server.settle(100);
        }
        assertFalse(names(tab).contains("Cid " + n));
        assertTrue(names(tab).contains("Ann " + n));

        // Submitting "Bob" filters the list: Bob stays on screen and Ann, whose name doesn't match
        // the query, drops out of the adapter.
        activity.getSearchView().setQuery("Bob", true);
        Server.settle(300);
        shown = text(tab.mRecyclerView);
        assertTrue(shown, shown.contains("Bob " + n));
        assertFalse(names(tab).contains("Ann " + n));
    }
}

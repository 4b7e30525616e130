package me.velvilio.velvilio.ui.circles.main_tab;

import static org.junit.Assert.assertEquals;

import androidx.viewpager.widget.ViewPager;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.chat.invite.AppUser;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.MainActivity;

/** Job 12: the circles tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CirclesTabFragmentTest {

    /** A new user on the server (with a session token), as a finished sign-up leaves one. */
    public static JSONObject newUser() throws Exception {
        // A language no test posts in: the main screen's home feed stays empty (it fails on stored posts, job 6)
        JSONObject user = Server.createUser(new JSONObject().put("displayName", "Circle Tester")
                .put("languageFilterCodes", new JSONArray().put("la")));
        // The server answers a master-key sign-up without a session: log in for one
        user.put("sessionToken", Server.rest("GET", "login?username=" + user.getString("username")
                + "&password=secret12", null).getString("sessionToken"));
        return user;
    }

    /** A KCCircle row owned and administered by the owner, with these members; returns its id. */
    public static String newCircle(String name, JSONObject owner, JSONObject... members) throws Exception {
        JSONArray pointers = new JSONArray();
        for (JSONObject member : members) {
            pointers.put(new JSONObject().put("__type", "Pointer").put("className", "_User")
                    .put("objectId", member.getString("objectId")));
        }
        JSONObject circle = new JSONObject().put("name", name).put("intro", "about " + name)
                .put("languageFilterCode", "en").put("scope", 1).put("ownerId", owner.getString("objectId"))
                .put("adminIds", new JSONArray().put(owner.getString("objectId"))).put("members", pointers);
        return Server.rest("POST", "classes/KCCircle", circle).getString("objectId");
    }

    /** Logs the app in as the user, with the session set up as after the app's own log-in. */
    public static void logIn(JSONObject user) throws Exception {
        // As on a phone whose last user logged out: no fetch times of an earlier test's user
        AppUser.clearLocalUserData();
        Server.await(ParseUser.becomeInBackground(user.getString("sessionToken")));
        Server.await(AppUser.prepareSession());
    }

    /** A logged-in user with a joined circle that it owns; returns the user row (circleId added). */
    public static JSONObject loggedInUserWithCircle(String circleName) throws Exception {
        JSONObject user = newUser();
        user.put("circleId", newCircle(circleName, user, user));
        logIn(user);
        return user;
    }

    @Test
    public void circlesTabShowsJoinedCircles() throws Exception {
        String name = "Tab circle " + System.nanoTime();
        loggedInUserWithCircle(name);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(MainActivity.TAB_CIRCLES);
        Server.settle(3000);

        CirclesTabFragment tab = (CirclesTabFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CirclesTabFragment).findFirst().get();
        assertEquals(1, tab.circles.size());
        assertEquals(name, tab.circles.get(0).getName());
        // The tab's search keeps the space between words
        activity.getSearchView().setQuery("tab CIRCLE", true);
        assertEquals(1, tab.searchResults.size());
    }

    /** Long-presses the list's row at the position and drags it dy pixels, as a finger does (lifted at once after the last step). */
    static void drag(androidx.recyclerview.widget.RecyclerView list, int position, float dy) throws Exception {
        android.view.View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 0; step <= 10; step++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(step == 0 ? 1000 : 100));
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_MOVE, x, y + dy * step / 10, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
        Server.settle(500);
    }

    @Test
    public void reordersStarredCircles() throws Exception {
        JSONObject user = newUser();
        String first = newCircle("Star one " + System.nanoTime() % 100000, user, user);
        String second = newCircle("Star two " + System.nanoTime() % 100000, user, user);
        Server.rest("PUT", "users/" + user.getString("objectId"), new JSONObject()
                .put("starredCircleIds", new JSONArray().put(first).put(second)));
        logIn(user);
        Server.await(app.chat.invite.Circle.fetchJoinedCircles());

        // The tab's strip: the two 60 dp logos, then the reorder icon, which opens the reorder screen
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(MainActivity.TAB_CIRCLES);
        Server.settle(2000);
        androidx.recyclerview.widget.RecyclerView strip = main.findViewById(R.id.topCirclesRecyclerView);
        assertEquals(3, strip.getChildCount());
        strip.getChildAt(2).performClick();
        me.velvilio.velvilio.ui.circles.starred_circles.ReorderStarredCirclesActivity activity = Robolectric.buildActivity(
                me.velvilio.velvilio.ui.circles.starred_circles.ReorderStarredCirclesActivity.class,
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(2, activity.circles.size());
        assertEquals(false, activity.saveMenuItem.isEnabled());
        // The header row stays put; the second circle's row, dragged up past the header, goes first
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.recyclerView);
        drag(list, 0, 400);
        assertEquals(false, activity.saveMenuItem.isEnabled());
        drag(list, 2, -list.getChildAt(2).getTop() - 2); // its top just over the list's top
        assertEquals(true, activity.saveMenuItem.isEnabled());
        activity.toolbar.getMenu().performIdentifierAction(R.id.menuItemRight, 0);
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Server.settle(100);
        }
        assertEquals(true, activity.isFinishing());
        assertEquals(new JSONArray().put(second).put(first).toString(),
                Server.rest("GET", "users/" + user.getString("objectId"), null).getJSONArray("starredCircleIds").toString());
    }

    @Test
    @org.robolectric.annotation.Config(shadows = me.velvilio.velvilio.Searchables.class)
    public void searchesCirclesByName() throws Exception {
        JSONObject owner = newUser();
        String word = "Findme" + System.nanoTime() % 1000000;
        String circleId = newCircle("The " + word + " circle", owner, owner);
        Server.rest("PUT", "classes/KCCircle/" + circleId, new JSONObject().put("capacity", 50));
        logIn(newUser());

        org.robolectric.android.controller.ActivityController<me.velvilio.velvilio.ui.circles.search.SearchCirclesActivity> screen =
                Robolectric.buildActivity(me.velvilio.velvilio.ui.circles.search.SearchCirclesActivity.class).setup();
        me.velvilio.velvilio.ui.circles.search.SearchCirclesActivity activity = screen.get();
        ((android.widget.SearchView) activity.findViewById(R.id.searchView)).setQuery("  " + word.toUpperCase() + " ", true);
        // The system hands the field's search to the open (singleTop) screen
        screen.newIntent(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
        for (int i = 0; i < 100 && activity.searching; i++) {
            Server.settle(100);
        }
        assertEquals(1, activity.searchedCircles.size());
        assertEquals(circleId, activity.searchedCircles.get(0).getObjectId());
        assertEquals(word.toLowerCase(), activity.query);
        // The row counts the circle's members (its capacity is another number)
        StringBuilder shown = new StringBuilder();
        me.velvilio.velvilio.StartTestAccess.describe(activity.findViewById(R.id.recyclerView), shown);
        org.junit.Assert.assertTrue(shown.toString(), shown.toString().contains("1 member"));
    }

    @Test
    public void tabShowsCircleUpdates() throws Exception {
        JSONObject user = loggedInUserWithCircle("Before " + System.nanoTime() % 100000);
        Server.await(app.chat.invite.Circle.fetchJoinedCircles());
        app.helpers.UserTipsManager.clearTips(); // none left on screen by earlier tests, as in a new process
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(MainActivity.TAB_CIRCLES);
        Server.settle(2000);
        // The tab's tip, from the tips data, points at its search button
        org.junit.Assert.assertTrue(app.helpers.UserTipsManager.tipViews.get("Android-SearchAndDiscoverCirclesPrompt-1").tooltip.isShowing());
        CirclesTabFragment tab = (CirclesTabFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CirclesTabFragment).findFirst().get();

        // A rename (as circle settings send it): its update broadcast reaches the open tab
        String name = "After " + System.nanoTime() % 100000;
        Server.await(app.chat.invite.Circle.modifyCircle(user.getString("circleId"), "name", name));
        Server.settle(500);
        assertEquals(1, tab.circles.size());
        assertEquals(name, tab.circles.get(0).getName());
        StringBuilder screen = new StringBuilder();
        me.velvilio.velvilio.StartTestAccess.describe(activity.findViewById(android.R.id.content), screen);
        org.junit.Assert.assertTrue(screen.toString(), screen.toString().contains(name));
    }

    @Test
    public void showsCirclesBundleInItsOrder() throws Exception {
        JSONObject owner = newUser();
        String first = newCircle("Bundled A " + System.nanoTime() % 100000, owner, owner);
        String second = newCircle("Bundled B " + System.nanoTime() % 100000, owner, owner);
        String searchId = "b" + System.nanoTime();
        Server.rest("POST", "classes/KCObjectsBundle", new JSONObject().put("searchId", searchId).put("name", "Picks")
                .put("circleIds", new JSONArray().put(second).put("missingId").put(first))
                .put("customCircleIntros", new JSONArray().put("Second first")));
        app.push.handlers.RealtimeManager.instance = null;
        logIn(newUser());
        // Circle changes reach the app in real time (as the main screen connects it)
        app.push.handlers.RealtimeManager.getInstance().connect();
        me.velvilio.velvilio.ui.ChatRealtimeTest.awaitSubscribed();

        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                me.velvilio.velvilio.ui.circles.circles_bundle.CirclesBundleActivity.class).putExtra("searchId", searchId);
        me.velvilio.velvilio.ui.circles.circles_bundle.CirclesBundleActivity activity = Robolectric.buildActivity(
                me.velvilio.velvilio.ui.circles.circles_bundle.CirclesBundleActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && activity.circles.isEmpty(); i++) {
            Server.settle(100);
        }
        Server.settle(200);
        assertEquals(2, activity.circles.size());
        assertEquals(second, activity.circles.get(0).getObjectId());
        assertEquals(first, activity.circles.get(1).getObjectId());
        assertEquals(java.util.Arrays.asList("Second first", ""), activity.circleIntros);
        assertEquals("Picks", activity.getSupportActionBar().getTitle().toString());
        StringBuilder screen = new StringBuilder();
        me.velvilio.velvilio.StartTestAccess.describe(activity.findViewById(R.id.recyclerView), screen);
        org.junit.Assert.assertTrue(screen.toString(), screen.toString().contains("Second first"));

        // The owner adds the user to the first listed circle (so its updates reach the user), then
        // makes it secret: that update takes it off the bundle
        me.velvilio.velvilio.ui.ChatRealtimeTest.callAs(owner.getString("sessionToken"), "addUsersToCircle", new JSONObject()
                .put("circleId", second).put("userIds", new JSONArray().put(app.chat.invite.AppUser.getCurrentUserId())));
        for (int i = 0; i < 100 && !isMemberInCache(second); i++) {
            Server.settle(100);
        }
        Server.settle(200);
        assertEquals(2, activity.circles.size());
        me.velvilio.velvilio.ui.ChatRealtimeTest.callAs(owner.getString("sessionToken"), "modifyCircle", new JSONObject()
                .put("circleId", second).put("key", "scope").put("value", 0));
        for (int i = 0; i < 100 && activity.circles.size() == 2; i++) {
            Server.settle(100);
        }
        assertEquals(1, activity.circles.size());
        assertEquals(first, activity.circles.get(0).getObjectId());
        assertEquals(java.util.Arrays.asList(""), activity.circleIntros);
    }

    private static boolean isMemberInCache(String circleId) {
        app.chat.invite.Circle circle = app.parse.cache.ProfileCache.getInstance().get(circleId);
        return circle != null && circle.hasMember(app.chat.invite.AppUser.getCurrentUserId());
    }
}

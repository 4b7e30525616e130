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

    /** A logged-in user on the server with a joined circle; returns the user row. */
    public static JSONObject loggedInUserWithCircle(String circleName) throws Exception {
        JSONObject user = Server.createUser(new JSONObject().put("displayName", "Circle Tester")
                .put("languageFilterCodes", new JSONArray().put("en")));
        // The server answers a master-key sign-up without a session: log in for one
        user.put("sessionToken", Server.rest("GET", "login?username=" + user.getString("username")
                + "&password=secret12", null).getString("sessionToken"));
        JSONObject circle = new JSONObject().put("name", circleName).put("intro", "about " + circleName)
                .put("languageFilterCode", "en").put("ownerId", user.getString("objectId"))
                .put("adminIds", new JSONArray().put(user.getString("objectId")))
                .put("members", new JSONArray().put(new JSONObject().put("__type", "Pointer")
                        .put("className", "_User").put("objectId", user.getString("objectId"))));
        user.put("circleId", Server.rest("POST", "classes/KCCircle", circle).getString("objectId"));
        Server.await(ParseUser.becomeInBackground(user.getString("sessionToken")));
        Server.await(AppUser.prepareSession());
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
    }
}

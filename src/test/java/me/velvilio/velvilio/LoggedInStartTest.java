/*
 * Checks that starting the app with a logged-in user who is marked as past onboarding goes from
 * the launcher straight to the main screen and its tabs. The user is made on the server and its
 * session token is handed to ParseUser. The session is then prepared and the onboarding flag set,
 * all before the launcher starts, because the launcher starts its next screen during its own
 * setup.
 */
package me.velvilio.velvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.tabs.TabLayout;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chat.invite.AppUser;
import app.helpers.AppPreferences;
import me.velvilio.velvilio.ui.MainActivity;

/** The app's start for a user who is logged in and has been through onboarding. */
@RunWith(RobolectricTestRunner.class)
public class LoggedInStartTest {

    /** The session token of a user made by Server.createUser (a master-key sign-up opens none). */
    static String sessionTokenOf(JSONObject user) throws Exception {
        // Server.createUser always puts a sessionToken into its answer, so this branch is the one
        // taken for users it made; the login below covers a user object without one.
        if (user.has("sessionToken")) {
            return user.getString("sessionToken");
        }
        // The fallback logs in with createUser's default password, so it only succeeds for users
        // made without a password of their own.
        return Server.rest("POST", "login", new JSONObject().put("username", user.getString("username"))
                .put("password", "secret12")).getString("sessionToken");
    }

    @Test
    public void loggedInStartShowsMainTabs() throws Exception {
        JSONObject user = Server.createUser(new JSONObject()
                .put("phoneNumber", Server.newPhone())
                .put("displayName", "Start Tester")
                .put("languageFilterCodes", new JSONArray().put("en")));
        // Each await runs the main looper until the task completes, so session preparation starts
        // only after the session token has been applied.
        Server.await(ParseUser.becomeInBackground(sessionTokenOf(user)));
        Server.await(AppUser.prepareSession());
        AppPreferences.setOnboardingFindFriendsShown(RuntimeEnvironment.getApplication());

        Activity launcher = StartTest.startLauncher();

        // getNextStartedActivity takes the intent the launcher started during its setup; null
        // would mean the launcher started nothing.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("the start goes on from the launcher", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // The main screen is built from that same intent, so it receives whatever extras the
        // launcher passed on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Half a second of looper running lets the main screen's background work post its results
        // before the tabs are read.
        Server.settle(500);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(5, tabs.getTabCount());
        assertEquals(main.getString(R.string._Home), tabs.getTabAt(MainActivity.TAB_HOME).getText().toString());
        assertEquals(main.getString(R.string._Settings), tabs.getTabAt(MainActivity.TAB_SETTINGS).getText().toString());
    }
}

/*
 * Logs a new user in over REST and opens the profile settings. It taps the log-out footer in the
 * list's last row, then waits for the Welcome screen, checks that no current user remains and that
 * the server's session row is gone. A second user then logs in with one post shared to 1400
 * circles and a newer post. The main screen is opened, its home wall fragment is found, and its
 * visible text is polled until the newer post's words appear. The shared post is deleted at the
 * end so that later runs need not store it.
 */
package me.velvilio.velvilio.ui.settings.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.chat.invite.AppUser;
import app.core.main.data.parse.Post;
import app.ui.home.HomeNewsFragment;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.StartTestAccess;
import me.velvilio.velvilio.ui.MainActivity;
import me.velvilio.velvilio.ui.posts.single.SinglePostTest;
import me.velvilio.velvilio.ui.welcome.WelcomeActivity;

/** Logging out from the profile settings' footer button, then logging in as another user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class LogOutTest {

    @Test
    public void logOutFromSettingsReturnsToWelcome() throws Exception {
        JSONObject user = Server.createUser(new JSONObject()
                .put("phoneNumber", Server.newPhone())
                .put("displayName", "Logout Tester")
                .put("languageFilterCodes", new JSONArray().put("en")));
        // Logging in with "secret12" returns the session token that becomeInBackground installs
        // and that the session check at the end looks up.
        String token = Server.rest("POST", "login", new JSONObject().put("username", user.getString("username"))
                .put("password", "secret12")).getString("sessionToken");
        Server.await(ParseUser.becomeInBackground(token));
        Server.await(AppUser.prepareSession());

        ProfileSettingsActivity settings = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        RecyclerView list = settings.findViewById(R.id.settingsRecyclerView);
        // The footer is the adapter's last position, so the list is scrolled there before layout.
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        // EXACTLY specs give the list a real 1080x1920 size, so the layout binds the scrolled-to
        // last row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View footerButton = list.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.footerButton);
        assertEquals(settings.getString(R.string._ProfileSettings_Logout), ((android.widget.TextView) footerButton).getText().toString());
        footerButton.performClick();

        // peekNextStartedActivity leaves the intent in place; the loop waits up to 10 s for one,
        // then getNextStartedActivity takes it.
        for (int i = 0; i < 200 && shadowOf(settings).peekNextStartedActivity() == null; i++) {
            Server.settle(50);
        }
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertNotNull("a screen follows the log-out", next);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertNull(AppUser.getCurrentUser());
        // Finding no _Session row with the old token shows that the log-out removed the session on
        // the server.
        assertEquals(0, Server.find("_Session", new JSONObject().put("sessionToken", token).toString()).length());

        // Another user logs in and opens the main screen: the home wall's first fetch ends with their
        // newest post, while the explore tab stores the same posts (storing the one shared to many
        // circles takes a while)
        Post shared = SinglePostTest.loggedInUserWithPost("shared to many circles");
        List<ParseObject> circles = new ArrayList<>();
        // The 1400 unsaved KCCircle objects are saved in one batch before the post points at them.
        for (int i = 0; i < 1400; i++) {
            circles.add(ParseObject.create("KCCircle"));
        }
        Server.await(ParseObject.saveAllInBackground(circles));
        shared.put("circles", circles);
        Server.await(shared.saveInBackground());
        Post newest = new Post();
        // nanoTime makes the words unique, so finding them in the wall's text can only match this
        // post.
        newest.put("words", "after log-out " + System.nanoTime());
        newest.put("poster", AppUser.getCurrentUser());
        Server.await(newest.saveInBackground());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment wall = null;
        // Searches the child fragments of each top-level fragment and keeps the last
        // HomeNewsFragment found; if none exists, wall stays null and getView below throws.
        for (Fragment home : main.getSupportFragmentManager().getFragments()) {
            for (Fragment tab : home.getChildFragmentManager().getFragments()) {
                wall = tab instanceof HomeNewsFragment ? tab : wall;
            }
        }
        StringBuilder shown = new StringBuilder();
        // Polls every 200 ms for up to 10 s. describe appends to the same builder on each pass and
        // it is never cleared, so a match in any pass ends the loop.
        for (long end = System.currentTimeMillis() + 10000; shown.indexOf(newest.getString("words")) < 0 && System.currentTimeMillis() < end; ) {
            Server.settle(200);
            StartTestAccess.describe(wall.getView(), shown);
        }
        // On failure the message shows everything the wall displayed.
        assertTrue(shown.toString(), shown.indexOf(newest.getString("words")) >= 0);
        // The explore tabs of later runs needn't store it
        Server.await(shared.deleteInBackground());
    }
}

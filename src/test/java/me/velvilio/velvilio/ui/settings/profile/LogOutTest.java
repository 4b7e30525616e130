package me.velvilio.velvilio.ui.settings.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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
import me.velvilio.velvilio.ui.welcome.WelcomeActivity;

/** Logging out from the profile settings' footer button. */
@RunWith(RobolectricTestRunner.class)
public class LogOutTest {

    @Test
    public void logOutFromSettingsReturnsToWelcome() throws Exception {
        JSONObject user = Server.createUser(new JSONObject()
                .put("phoneNumber", Server.newPhone())
                .put("displayName", "Logout Tester")
                .put("languageFilterCodes", new JSONArray().put("en")));
        String token = Server.rest("POST", "login", new JSONObject().put("username", user.getString("username"))
                .put("password", "secret12")).getString("sessionToken");
        Server.await(ParseUser.becomeInBackground(token));
        Server.await(AppUser.prepareSession());

        ProfileSettingsActivity settings = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        RecyclerView list = settings.findViewById(R.id.settingsRecyclerView);
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View footerButton = list.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.footerButton);
        assertEquals(settings.getString(R.string._ProfileSettings_Logout), ((android.widget.TextView) footerButton).getText().toString());
        footerButton.performClick();

        for (int i = 0; i < 200 && shadowOf(settings).peekNextStartedActivity() == null; i++) {
            Server.settle(50);
        }
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertNotNull("a screen follows the log-out", next);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertNull(AppUser.getCurrentUser());
        assertEquals(0, Server.find("_Session", new JSONObject().put("sessionToken", token).toString()).length());
    }
}

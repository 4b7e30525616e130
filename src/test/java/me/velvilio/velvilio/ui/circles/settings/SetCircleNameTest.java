package me.velvilio.velvilio.ui.circles.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragmentTest;

/** Job 16: the circle's admin renames it in the circle settings. */
@RunWith(RobolectricTestRunner.class)
public class SetCircleNameTest {

    @Test
    public void adminRenamesCircle() throws Exception {
        JSONObject admin = CirclesTabFragmentTest.loggedInUserWithCircle("Old name " + System.nanoTime() % 100000);
        String circleId = admin.getString("circleId");
        // The joined circles as the circles tab fetches them: settings open from the local copy
        Server.await(app.chat.invite.Circle.fetchJoinedCircles());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetCircleNameActivity.class).putExtra("circleId", circleId);
        SetCircleNameActivity activity = Robolectric.buildActivity(SetCircleNameActivity.class, intent).setup().get();
        String name = "Renamed " + System.nanoTime() % 100000;
        activity.nameEditText.setText("  " + name + " ");
        activity.saveButton.performClick();

        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Server.settle(100);
        }
        assertTrue("closed after saving", activity.isFinishing());
        assertEquals(name, Server.rest("GET", "classes/KCCircle/" + circleId, null).getString("name"));
    }
}

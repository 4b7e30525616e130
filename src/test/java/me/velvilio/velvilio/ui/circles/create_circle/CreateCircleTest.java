package me.velvilio.velvilio.ui.circles.create_circle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragmentTest;
import me.velvilio.velvilio.ui.circles.settings.SetCircleLanguageActivity;

/** Job 13: creating a circle (name, intro, language; the creator as its first member). */
@RunWith(RobolectricTestRunner.class)
public class CreateCircleTest {

    @Test
    public void createsCircleOnServer() throws Exception {
        JSONObject user = CirclesTabFragmentTest.loggedInUserWithCircle("Owned " + System.nanoTime());
        String name = "New circle " + System.nanoTime() % 100000;

        EnterCircleLogoNameActivity logoName = Robolectric.buildActivity(EnterCircleLogoNameActivity.class).setup().get();
        logoName.mNameEditText.setText(name);
        logoName.mProceedButton.performClick();
        Intent next = shadowOf(logoName).getNextStartedActivity();

        EnterCircleIntroMembersActivity intro = Robolectric.buildActivity(EnterCircleIntroMembersActivity.class, next).setup().get();
        intro.introEditText.setText("  All about it ");
        intro.saveButton.performClick();
        // No language yet: the picker opens, and its answer resumes the create
        ShadowActivity.IntentForResult picker = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(SetCircleLanguageActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(intro).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("selectedLanguageCode", "en"));

        JSONArray rows = new JSONArray();
        for (int i = 0; i < 100 && rows.length() == 0; i++) {
            Server.settle(100);
            rows = Server.find("KCCircle", new JSONObject().put("name", name).toString());
        }
        JSONObject circle = rows.getJSONObject(0);
        assertEquals("All about it", circle.getString("intro"));
        assertEquals("en", circle.getString("languageFilterCode"));
        assertEquals(user.getString("objectId"), circle.getString("ownerId"));
        assertEquals(user.getString("objectId"), circle.getJSONArray("members").getJSONObject(0).getString("objectId"));
        assertEquals(1, circle.getInt("numberOfMembers"));
    }
}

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

    @Test
    public void createsCircleWithInitialMembers() throws Exception {
        JSONObject friendA = CirclesTabFragmentTest.newUser();
        JSONObject friendB = CirclesTabFragmentTest.newUser();
        JSONObject user = CirclesTabFragmentTest.newUser();
        Server.rest("PUT", "users/" + user.getString("objectId"), new JSONObject().put("friendIds",
                new JSONArray().put(friendA.getString("objectId")).put(friendB.getString("objectId"))));
        for (JSONObject friend : new JSONObject[]{friendA, friendB}) {
            Server.rest("PUT", "users/" + friend.getString("objectId"), new JSONObject().put("friendIds", new JSONArray().put(user.getString("objectId"))));
        }
        CirclesTabFragmentTest.logIn(user);
        assertEquals(2, app.data.realm.CachedUser.getCurrentUser().getContactIds().size());
        String name = "With friends " + System.nanoTime() % 100000;

        EnterCircleLogoNameActivity logoName = Robolectric.buildActivity(EnterCircleLogoNameActivity.class).setup().get();
        logoName.mNameEditText.setText(name);
        logoName.mProceedButton.performClick();
        EnterCircleIntroMembersActivity intro = Robolectric.buildActivity(EnterCircleIntroMembersActivity.class,
                shadowOf(logoName).getNextStartedActivity()).setup().get();
        intro.saveButton.performClick();
        ShadowActivity.IntentForResult language = shadowOf(intro).getNextStartedActivityForResult();
        shadowOf(intro).receiveResult(language.intent, Activity.RESULT_OK, new Intent().putExtra("selectedLanguageCode", "en"));
        // More than one friend: the member picker opens, and its answer creates the circle
        ShadowActivity.IntentForResult picker = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(AddInitialCircleMembersActivity.class.getName(), picker.intent.getComponent().getClassName());
        java.util.ArrayList<String> picked = new java.util.ArrayList<>(java.util.Collections.singletonList(friendB.getString("objectId")));
        shadowOf(intro).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectedUserIds", picked));

        JSONArray rows = new JSONArray();
        for (int i = 0; i < 100 && rows.length() == 0; i++) {
            Server.settle(100);
            rows = Server.find("KCCircle", new JSONObject().put("name", name).toString());
        }
        JSONObject circle = rows.getJSONObject(0);
        assertEquals(2, circle.getInt("numberOfMembers"));
        assertEquals(friendB.getString("objectId"), circle.getJSONArray("members").getJSONObject(1).getString("objectId"));
    }

    @Test
    public void createsCircleWithUploadedLogo() throws Exception {
        CirclesTabFragmentTest.loggedInUserWithCircle("Owned " + System.nanoTime());
        String name = "Logo circle " + System.nanoTime() % 100000;

        EnterCircleLogoNameActivity logoName = Robolectric.buildActivity(EnterCircleLogoNameActivity.class).setup().get();
        logoName.mLogoImageView.performClick();
        // The picker's answer: one picked picture
        java.io.File picture = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "logo" + System.nanoTime() + ".png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity.IntentForResult picker = shadowOf(logoName).getNextStartedActivityForResult();
        shadowOf(logoName).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("outputList",
                new java.util.ArrayList<>(java.util.Collections.singletonList(picture.getPath()))));
        for (int i = 0; i < 150 && logoName.logoUrl == null; i++) {
            Server.settle(100);
        }
        org.junit.Assert.assertTrue(String.valueOf(logoName.logoUrl), String.valueOf(logoName.logoUrl).startsWith("http://127.0.0.1:4568/"));

        logoName.mNameEditText.setText(name);
        logoName.mProceedButton.performClick();
        EnterCircleIntroMembersActivity intro = Robolectric.buildActivity(EnterCircleIntroMembersActivity.class,
                shadowOf(logoName).getNextStartedActivity()).setup().get();
        intro.saveButton.performClick();
        ShadowActivity.IntentForResult language = shadowOf(intro).getNextStartedActivityForResult();
        shadowOf(intro).receiveResult(language.intent, Activity.RESULT_OK, new Intent().putExtra("selectedLanguageCode", "en"));
        JSONArray rows = new JSONArray();
        for (int i = 0; i < 100 && rows.length() == 0; i++) {
            Server.settle(100);
            rows = Server.find("KCCircle", new JSONObject().put("name", name).toString());
        }
        assertEquals(logoName.logoUrl, rows.getJSONObject(0).getString("logoURLString"));
    }
}

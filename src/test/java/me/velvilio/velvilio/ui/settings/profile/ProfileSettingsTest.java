package me.velvilio.velvilio.ui.settings.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import com.yalantis.ucrop.UCrop;

import app.data.realm.CachedUser;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.settings.LoggedIn;
import me.velvilio.velvilio.ui.general.image_picker.ImagePickerActivity;

/** Profile settings: the display name and the gender screens save to the account and its local copy. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

    @Test
    public void setsDisplayNameAndGender() throws Exception {
        JSONObject user = LoggedIn.user(new JSONObject().put("displayName", "Old Name"));
        Robolectric.buildActivity(ProfileSettingsActivity.class).setup();

        SetUserDisplayNameActivity name = Robolectric.buildActivity(SetUserDisplayNameActivity.class).setup().get();
        EditText field = name.findViewById(R.id.editText);
        assertEquals("Old Name", field.getText().toString());
        field.setText("  New Name ");
        name.findViewById(R.id.saveButton).performClick();
        Server.settle(2500);
        assertEquals("New Name", LoggedIn.row(user).getString("displayName"));
        assertEquals("New Name", CachedUser.getCurrentUser().getDisplayName());
        assertTrue(name.isFinishing());

        SetUserGenderActivity gender = Robolectric.buildActivity(SetUserGenderActivity.class).setup().get();
        gender.findViewById(R.id.femaleLinearLayout).performClick();
        ((Button) gender.findViewById(R.id.saveButton)).performClick();
        Server.settle(2500);
        assertEquals(gender.getString(R.string.Female), LoggedIn.row(user).getString("gender"));
        assertTrue(gender.isFinishing());
        // The settings' gender row names it (a string looked up by name)
        android.view.View list = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get().findViewById(R.id.settingsRecyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 3000);
        java.util.List<String> rows = new java.util.ArrayList<>();
        app.chats.home.ChatsTabTest.texts(list, rows);
        assertTrue(rows.toString(), rows.contains("Female"));
    }

    /** The picture that the gallery would give: a small PNG file. */
    static java.io.File makePicture() throws Exception {
        java.io.File file = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "avatar" + System.nanoTime() + ".png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF33CC66);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Intro, avatar (picked, cropped and uploaded to the storage) and shown circles, each saved on the account. */
    @Test
    public void setsIntroAvatarAndShownCircles() throws Exception {
        JSONObject user = me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragmentTest.loggedInUserWithCircle("Shown " + System.nanoTime());
        ProfileSettingsActivity settings = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();

        SetUserIntroActivity intro = Robolectric.buildActivity(SetUserIntroActivity.class).setup().get();
        intro.mIntroEditText.setText("  Likes   long walks ");
        intro.mSaveButton.performClick();
        Server.settle(2500);
        assertEquals("Likes long walks", LoggedIn.row(user).getString("intro"));
        assertEquals("Likes long walks", CachedUser.getCurrentUser().getIntro());
        assertTrue(intro.isFinishing());

        settings.onPositionSelected(1);
        ShadowActivity.IntentForResult pickerRequest = shadowOf(settings).getNextStartedActivityForResult();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pickerRequest.intent).setup().get();
        picker.onActivityResult(ImagePickerActivity.REQUEST_CROP, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(makePicture())));
        shadowOf(settings).receiveResult(pickerRequest.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        String avatar = "";
        for (long end = System.currentTimeMillis() + 15000; !avatar.startsWith("http") && System.currentTimeMillis() < end; ) {
            Server.settle(300);
            avatar = LoggedIn.row(user).optString("avatarURLString");
        }
        assertTrue(avatar, avatar.startsWith("http://127.0.0.1:4568/"));
        Server.settle(500);
        assertEquals(avatar, CachedUser.getCurrentUser().getAvatarUrl());

        Server.await(app.chat.invite.Circle.fetchJoinedCircles()); // as the circles tab does
        SelectShowCirclesActivity shown = Robolectric.buildActivity(SelectShowCirclesActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView rows = shown.findViewById(R.id.recyclerView);
        rows.layout(0, 0, 1000, 1000);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The toolbar's Save item
        ((androidx.appcompat.widget.Toolbar) shown.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuItemRight, 0);
        Server.settle(2500);
        assertEquals(new JSONArray().put(user.getString("circleId")).toString(), LoggedIn.row(user).getJSONArray("showCircleIds").toString());
        assertEquals(1, CachedUser.getCurrentUser().getShowCircleIds().size());
        assertTrue(shown.isFinishing());
    }
}

/*
 * Opens the profile settings screen and drives its child screens: display name, gender, intro,
 * avatar, shown circles and the user's own profile. The open helper taps a settings row by
 * position, takes the started intent, checks its target class and builds that screen from it.
 * After each save the server row and the cached user are compared. The avatar passes through a
 * fake gallery provider, the image picker and the uCrop screen. Each result is fed back by hand
 * from the innermost screen outward until the upload's URL shows on the account.
 */
package me.velvilio.velvilio.ui.settings.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import app.data.realm.CachedUser;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragmentTest;
import me.velvilio.velvilio.ui.create_post.CreatePostTest;
import me.velvilio.velvilio.ui.settings.account.AccountSettingsTest;
import me.velvilio.velvilio.ui.settings.LoggedIn;
import me.velvilio.velvilio.ui.general.image_picker.ImagePickerActivity;
import me.velvilio.velvilio.ui.users.profile.UserProfileActivity;

/** Profile settings: the display name and the gender screens save to the account and its local copy. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

    @Test
    public void setsDisplayNameAndGender() throws Exception {
        JSONObject user = LoggedIn.user(new JSONObject().put("displayName", "Old Name"));
        ProfileSettingsActivity settings = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();

        // Row 5 opens the display name screen, prefilled from the account.
        SetUserDisplayNameActivity name = open(settings, 5, SetUserDisplayNameActivity.class);
        EditText field = name.findViewById(R.id.editText);
        assertEquals("Old Name", field.getText().toString());
        // The padded input is expected back as "New Name", so the save trims surrounding spaces.
        field.setText("  New Name ");
        name.findViewById(R.id.saveButton).performClick();
        Server.settle(2500);
        assertEquals("New Name", LoggedIn.row(user).getString("displayName"));
        assertEquals("New Name", CachedUser.getCurrentUser().getDisplayName());
        assertTrue(name.isFinishing());

        // Row 6 opens the gender screen.
        SetUserGenderActivity gender = open(settings, 6, SetUserGenderActivity.class);
        gender.findViewById(R.id.femaleLinearLayout).performClick();
        ((Button) gender.findViewById(R.id.saveButton)).performClick();
        Server.settle(2500);
        // The stored gender is the localized "Female" string, not a code.
        assertEquals(gender.getString(R.string.Female), LoggedIn.row(user).getString("gender"));
        assertTrue(gender.isFinishing());
        // The settings' gender row names it (a string looked up by name)
        android.view.View list = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get().findViewById(R.id.settingsRecyclerView);
        list.measure(0, 0);
        // The 3000-pixel-high layout gives room to bind all of the settings rows for the text
        // scan.
        list.layout(0, 0, 1080, 3000);
        java.util.List<String> rows = new java.util.ArrayList<>();
        app.chats.home.ChatsTabTest.texts(list, rows);
        assertTrue(rows.toString(), rows.contains("Female"));
    }

    /** Taps the settings' row and opens the screen it starts. */
    static <T extends Activity> T open(ProfileSettingsActivity settings, int row, Class<T> screen) {
        // A null next intent (the row started nothing) would throw at getComponent; a wrong target
        // fails the class check.
        AccountSettingsTest.laidOut(settings.findViewById(R.id.settingsRecyclerView)).findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The screen is built from the started intent so that it gets the extras the settings row
        // put there.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The picture that the gallery would give: a small PNG file. */
    static java.io.File makePicture() throws Exception {
        // nanoTime keeps each call's file distinct within the app's cache directory.
        java.io.File file = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "avatar" + System.nanoTime() + ".png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        // A 40x40 bitmap filled with one opaque color is enough image for the picker and the crop;
        // PNG ignores the quality argument of 100.
        bitmap.eraseColor(0xFF33CC66);
        // try-with-resources closes the stream, so the file is complete before it is read.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Intro, avatar (picked, cropped and uploaded to the storage) and shown circles, each saved on the account. */
    @Test
    public void setsIntroAvatarAndShownCircles() throws Exception {
        // Two joined circles: one the user administers, one of another user's that it is a member of
        JSONObject user = CirclesTabFragmentTest.newUser();
        // Unique names let the profile's section lists be compared with exact one-name lists.
        String adminName = "Shown " + System.nanoTime(), joinedName = "Joined " + System.nanoTime();
        // The administered circle's id is stored in the user JSON as "circleId" so that the
        // showCircleIds check can look for it.
        user.put("circleId", CirclesTabFragmentTest.newCircle(adminName, user, user));
        String joinedId = CirclesTabFragmentTest.newCircle(joinedName, CirclesTabFragmentTest.newUser(), user);
        CirclesTabFragmentTest.logIn(user);
        ProfileSettingsActivity settings = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();

        // Row 7 opens the intro screen.
        SetUserIntroActivity intro = open(settings, 7, SetUserIntroActivity.class);
        // Expected back as "Likes long walks": the save trims the ends and collapses the runs of
        // spaces inside.
        intro.mIntroEditText.setText("  Likes   long walks ");
        intro.mSaveButton.performClick();
        Server.settle(2500);
        assertEquals("Likes long walks", LoggedIn.row(user).getString("intro"));
        assertEquals("Likes long walks", CachedUser.getCurrentUser().getIntro());
        assertTrue(intro.isFinishing());

        // The avatar row opens the picker over the gallery's one picture; tapping it opens the crop, whose done button crops it
        byte[] picture = java.nio.file.Files.readAllBytes(makePicture().toPath());
        // The test gallery provider is registered under the MediaStore authority, so the picker's
        // image query reaches it.
        Robolectric.buildContentProvider(CreatePostTest.Gallery.class).create(MediaStore.AUTHORITY);
        // Reading image id 1's content URI yields the PNG bytes made above.
        shadowOf(settings.getContentResolver()).registerInputStreamSupplier(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), () -> new java.io.ByteArrayInputStream(picture));
        // With write storage already granted, the picker can list the gallery.
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Row 1 is the avatar row, which starts the picker for a result.
        AccountSettingsTest.laidOut(settings.findViewById(R.id.settingsRecyclerView)).findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult pickerRequest = shadowOf(settings).getNextStartedActivityForResult();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pickerRequest.intent).setup().get();
        // Gives the picker's gallery load 500 ms before its list is read.
        Server.settle(500);
        // The tapped image is the one at the picker adapter's last position.
        AccountSettingsTest.laidOut(picker.mImagePickerImagesRecyclerView).findViewHolderForAdapterPosition(picker.imagesAdapter.getItemCount() - 1).itemView.performClick();
        ShadowActivity.IntentForResult cropRequest = shadowOf(picker).getNextStartedActivityForResult();
        Activity crop = Robolectric.buildActivity(UCropActivity.class, cropRequest.intent).setup().get();
        ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // The order matters: the crop's result must reach the picker before the picker's own
        // result code and intent are read and passed to the settings screen.
        shadowOf(picker).receiveResult(cropRequest.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(settings).receiveResult(pickerRequest.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Starts empty and polls every 300 ms for up to 15 s until the row's avatarURLString
        // starts with "http", which marks the end of the upload.
        String avatar = "";
        for (long end = System.currentTimeMillis() + 15000; !avatar.startsWith("http") && System.currentTimeMillis() < end; ) {
            Server.settle(300);
            avatar = LoggedIn.row(user).optString("avatarURLString");
        }
        assertTrue(avatar, avatar.startsWith("http://127.0.0.1:4568/"));
        // Extra time for the cached user to get the same URL as the server row.
        Server.settle(500);
        assertEquals(avatar, CachedUser.getCurrentUser().getAvatarUrl());

        // Row 8 opens the shown circles screen.
        SelectShowCirclesActivity shown = open(settings, 8, SelectShowCirclesActivity.class);
        androidx.recyclerview.widget.RecyclerView rows = shown.findViewById(R.id.recyclerView);
        // A fixed 1000x1000 layout without a measure pass binds the first rows.
        rows.layout(0, 0, 1000, 1000);
        // Positions 1 and 2 are tapped; the saved check below accepts the two ids in either order.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The toolbar's Save item
        ((androidx.appcompat.widget.Toolbar) shown.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuItemRight, 0);
        Server.settle(2500);
        String saved = LoggedIn.row(user).getJSONArray("showCircleIds").toString();
        // Both ids must appear as substrings of the saved array's JSON text.
        assertTrue(saved, saved.contains(user.getString("circleId")) && saved.contains(joinedId));
        // The cached user holds exactly the two circles selected.
        assertEquals(2, CachedUser.getCurrentUser().getShowCircleIds().size());
        assertTrue(shown.isFinishing());

        // "View my profile": the circle the user administers in the admin section, the other in the joined section
        UserProfileActivity profile = open(settings, 4, UserProfileActivity.class);
        // Row 4 is "View my profile"; the profile's circle sections get 1 s to load.
        Server.settle(1000);
        assertTrue("admin section shown", profile.mAdminOfShowCirclesWrapperRelativeLayout.isShown());
        assertTrue("joined section shown", profile.mJoinedShowCirclesWrapperRelativeLayout.isShown());
        // Each section lists exactly one name, so the administered circle does not also show among
        // the joined ones.
        assertEquals(java.util.List.of(adminName), names(profile.mAdminOfShowCirclesRecyclerView));
        assertEquals(java.util.List.of(joinedName), names(profile.mJoinedShowCirclesRecyclerView));
    }

    /** The names shown by a profile's circles section. */
    public static java.util.List<String> names(androidx.recyclerview.widget.RecyclerView section) {
        // Collects every text of the section after laying it out, in the order texts visits its
        // views.
        java.util.List<String> names = new java.util.ArrayList<>();
        app.chats.home.ChatsTabTest.texts(AccountSettingsTest.laidOut(section), names);
        return names;
    }
}

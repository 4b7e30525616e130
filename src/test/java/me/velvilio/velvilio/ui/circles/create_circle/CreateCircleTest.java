/*
 * Walks the circle-creation screens in order. The logo and name screen starts the intro screen,
 * whose save asks for a language through a screen started for a result. In the initial-members
 * test, whose user has two contacts, it then asks for members through another such screen. Results
 * are returned with SetCircleNameTest helpers. Each test then polls the server's KCCircle rows by
 * a unique name for up to about 10 s and checks the stored fields. The logo test also runs the
 * image picker and the cropper so the logo is uploaded before the name is entered.
 */
package me.velvilio.velvilio.ui.circles.create_circle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.yalantis.ucrop.UCropActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragmentTest;
import me.velvilio.velvilio.ui.circles.settings.SetCircleLanguageActivity;
import me.velvilio.velvilio.ui.circles.settings.SetCircleNameTest;
import me.velvilio.velvilio.ui.create_post.CreatePostTest;
import me.velvilio.velvilio.ui.general.image_picker.ImagePickerActivity;
import me.velvilio.velvilio.ui.settings.account.AccountSettingsTest;
import me.velvilio.velvilio.ui.users.profile.UserProfileTest;

/** Job 13: creating a circle (name, intro, language; the creator as its first member). */
@RunWith(RobolectricTestRunner.class)
public class CreateCircleTest {

    @Test
    public void createsCircleOnServer() throws Exception {
        // loggedInUserWithCircle gives a logged-in user who already owns a circle, whose name gets
        // a nanoTime suffix to keep it unique.
        JSONObject user = CirclesTabFragmentTest.loggedInUserWithCircle("Owned " + System.nanoTime());
        // nanoTime modulo 100000 keeps the name short while making a clash with rows from earlier
        // runs unlikely; the server query below finds the circle by this exact name.
        String name = "New circle " + System.nanoTime() % 100000;

        EnterCircleLogoNameActivity logoName = Robolectric.buildActivity(EnterCircleLogoNameActivity.class).setup().get();
        logoName.mNameEditText.setText(name);
        logoName.mProceedButton.performClick();
        // The intro screen is built from the intent the proceed click recorded, so whatever the
        // name screen put on it reaches the next step.
        Intent next = shadowOf(logoName).getNextStartedActivity();

        EnterCircleIntroMembersActivity intro = Robolectric.buildActivity(EnterCircleIntroMembersActivity.class, next).setup().get();
        // Leading and trailing spaces are typed so the stored intro "All about it" shows the value
        // is trimmed before saving.
        intro.introEditText.setText("  All about it ");
        intro.saveButton.performClick();
        // No language yet: the picker opens, and its answer resumes the create
        ShadowActivity.IntentForResult picker = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(SetCircleLanguageActivity.class.getName(), picker.intent.getComponent().getClassName());
        // pickLanguage hands "en" back to the intro screen as the picker's result, which lets the
        // paused create go on.
        SetCircleNameTest.pickLanguage(intro, picker, "en");

        JSONArray rows = new JSONArray();
        // Up to 100 passes of 100 ms; if nothing arrives, rows.getJSONObject(0) throws and the
        // test fails there.
        for (int i = 0; i < 100 && rows.length() == 0; i++) {
            Server.settle(100);
            rows = Server.find("KCCircle", new JSONObject().put("name", name).toString());
        }
        JSONObject circle = rows.getJSONObject(0);
        assertEquals("All about it", circle.getString("intro"));
        assertEquals("en", circle.getString("languageFilterCode"));
        assertEquals(user.getString("objectId"), circle.getString("ownerId"));
        // The creator is the first entry of members, and numberOfMembers of 1 shows no one else
        // was added.
        assertEquals(user.getString("objectId"), circle.getJSONArray("members").getJSONObject(0).getString("objectId"));
        assertEquals(1, circle.getInt("numberOfMembers"));
    }

    @Test
    public void createsCircleWithInitialMembers() throws Exception {
        JSONObject friendA = CirclesTabFragmentTest.newUser();
        JSONObject friendB = CirclesTabFragmentTest.newUser();
        JSONObject user = CirclesTabFragmentTest.newUser();
        // The friendship is written both ways: the user lists both friends, then each friend lists
        // the user.
        Server.rest("PUT", "users/" + user.getString("objectId"), new JSONObject().put("friendIds",
                new JSONArray().put(friendA.getString("objectId")).put(friendB.getString("objectId"))));
        for (JSONObject friend : new JSONObject[]{friendA, friendB}) {
            Server.rest("PUT", "users/" + friend.getString("objectId"), new JSONObject().put("friendIds", new JSONArray().put(user.getString("objectId"))));
        }
        CirclesTabFragmentTest.logIn(user);
        // Two local contacts after login mean the intro screen goes on to the member picker after
        // the language.
        assertEquals(2, app.data.realm.CachedUser.getCurrentUser().getContactIds().size());
        String name = "With friends " + System.nanoTime() % 100000;

        EnterCircleLogoNameActivity logoName = Robolectric.buildActivity(EnterCircleLogoNameActivity.class).setup().get();
        logoName.mNameEditText.setText(name);
        logoName.mProceedButton.performClick();
        EnterCircleIntroMembersActivity intro = Robolectric.buildActivity(EnterCircleIntroMembersActivity.class,
                shadowOf(logoName).getNextStartedActivity()).setup().get();
        // The intro is left empty here; only the language and the members are supplied.
        intro.saveButton.performClick();
        ShadowActivity.IntentForResult language = shadowOf(intro).getNextStartedActivityForResult();
        SetCircleNameTest.pickLanguage(intro, language, "en");
        // More than one friend: the member picker opens, and its answer creates the circle
        ShadowActivity.IntentForResult picker = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(AddInitialCircleMembersActivity.class.getName(), picker.intent.getComponent().getClassName());
        // Only friendB is picked, so friendA must not end up in the circle.
        SetCircleNameTest.pickUser(intro, picker, AddInitialCircleMembersActivity.class, friendB.getString("objectId"));

        JSONArray rows = new JSONArray();
        for (int i = 0; i < 100 && rows.length() == 0; i++) {
            Server.settle(100);
            rows = Server.find("KCCircle", new JSONObject().put("name", name).toString());
        }
        JSONObject circle = rows.getJSONObject(0);
        assertEquals(2, circle.getInt("numberOfMembers"));
        // friendB follows the creator at index 1 of members, which gives the count of 2.
        assertEquals(friendB.getString("objectId"), circle.getJSONArray("members").getJSONObject(1).getString("objectId"));
    }

    @Test
    public void createsCircleWithUploadedLogo() throws Exception {
        CirclesTabFragmentTest.loggedInUserWithCircle("Owned " + System.nanoTime());
        String name = "Logo circle " + System.nanoTime() % 100000;

        EnterCircleLogoNameActivity logoName = Robolectric.buildActivity(EnterCircleLogoNameActivity.class).setup().get();
        // The gallery's one picture, tapped in the picker that the logo opens, then cropped
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40 by 40 bitmap encoded as PNG serves as the picture's bytes.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Registers the test Gallery provider under MediaStore's authority, and the next line
        // supplies the PNG bytes for image id 1 under the external images URI, so the picker can
        // list and read the picture.
        Robolectric.buildContentProvider(CreatePostTest.Gallery.class).create(MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), () -> new ByteArrayInputStream(png.toByteArray()));
        // Granting storage permission up front lets the picker load images without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        logoName.mLogoImageView.performClick();
        ShadowActivity.IntentForResult request = shadowOf(logoName).getNextStartedActivityForResult();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, request.intent).setup().get();
        Server.settle(500);
        // laidOut binds the picker's rows, and the adapter's last position is the one clicked as
        // the gallery picture.
        AccountSettingsTest.laidOut(picker.mImagePickerImagesRecyclerView).findViewHolderForAdapterPosition(picker.imagesAdapter.getItemCount() - 1).itemView.performClick();
        ShadowActivity.IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // The cropper's OK button is found by its text; pressing it sets the cropper's result.
        UserProfileTest.button(cropper.getWindow().getDecorView(), cropper.getString(android.R.string.ok)).performClick();
        // Results travel back in reverse order: the cropper's to the picker, then the picker's to
        // the logo screen that started it.
        shadowOf(picker).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        shadowOf(logoName).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Waits up to 15 s for the upload to set logoUrl.
        for (int i = 0; i < 150 && logoName.logoUrl == null; i++) {
            Server.settle(100);
        }
        // String.valueOf turns a null logoUrl into "null", so a timed-out upload fails with a
        // readable message instead of a NullPointerException; a set URL must point at the local
        // test server.
        org.junit.Assert.assertTrue(String.valueOf(logoName.logoUrl), String.valueOf(logoName.logoUrl).startsWith("http://127.0.0.1:4568/"));

        logoName.mNameEditText.setText(name);
        logoName.mProceedButton.performClick();
        EnterCircleIntroMembersActivity intro = Robolectric.buildActivity(EnterCircleIntroMembersActivity.class,
                shadowOf(logoName).getNextStartedActivity()).setup().get();
        intro.saveButton.performClick();
        ShadowActivity.IntentForResult language = shadowOf(intro).getNextStartedActivityForResult();
        SetCircleNameTest.pickLanguage(intro, language, "en");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < 100 && rows.length() == 0; i++) {
            Server.settle(100);
            rows = Server.find("KCCircle", new JSONObject().put("name", name).toString());
        }
        // The circle stores the same uploaded URL the logo screen received.
        assertEquals(logoName.logoUrl, rows.getJSONObject(0).getString("logoURLString"));
    }
}

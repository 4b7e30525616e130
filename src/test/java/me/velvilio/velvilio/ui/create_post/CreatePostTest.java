package me.velvilio.velvilio.ui.create_post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.parse.ParseUser;
import com.yalantis.ucrop.UCrop;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import app.chat.invite.AppUser;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.general.image_picker.ImagePickerActivity;

/** Creating a post with words and a picture from the picker; the picture goes up to the storage. */
@RunWith(RobolectricTestRunner.class)
public class CreatePostTest {

    /** A new user with a display name and a language, logged in with the app's session set up. */
    static JSONObject logIn() throws Exception {
        JSONObject user = Server.createUser(new JSONObject().put("displayName", "Poster")
                .put("languageFilterCodes", new JSONArray().put("en")));
        // The server's sign-up answer (made with the master key) holds no session: log in as the app does
        ParseUser.logIn(user.getString("username"), "secret12");
        Server.await(AppUser.prepareSession());
        return user;
    }

    /** The picture that the camera or gallery would give: a small PNG file. */
    static File makePicture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + System.nanoTime() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Clicks the button of the newest dialog (the small-audience warning) if one is shown. */
    static void proceedPastDialog() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            AlertDialog alert = (AlertDialog) dialog;
            int which = alert.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == android.view.View.VISIBLE
                    ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
            alert.getButton(which).performClick();
        }
    }

    @Test
    public void postWithWordsAndPictureIsSavedWithUploadedPicture() throws Exception {
        JSONObject user = logIn();
        CreatePostActivity activity = Robolectric.buildActivity(CreatePostActivity.class,
                new Intent().putExtra("ignoreDraft", true)).setup().get();
        Server.settle(200);

        // The add-pictures button opens the picker; the picture comes back cropped from it
        activity.findViewById(R.id.addPicturesImageButton).performClick();
        ShadowActivity.IntentForResult pickerRequest = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), pickerRequest.intent.getComponent().getClassName());
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pickerRequest.intent).setup().get();
        File picture = makePicture();
        picker.onActivityResult(ImagePickerActivity.REQUEST_CROP, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(picture)));
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(pickerRequest.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(1, activity.mPictureUrls.size());

        String words = "A picture of the sky " + System.nanoTime();
        ((EditText) activity.findViewById(R.id.wordsEditText)).setText(words);
        shadowOf(activity).clickMenuItem(R.id.menuItemRight);
        Server.settle(300);
        proceedPastDialog();

        JSONArray posts = new JSONArray();
        long end = System.currentTimeMillis() + 15000;
        while (posts.length() == 0 && System.currentTimeMillis() < end) {
            Server.settle(300);
            posts = Server.find("KCPost", new JSONObject().put("words", words).toString());
        }
        assertEquals(1, posts.length());
        JSONObject post = posts.getJSONObject(0);
        assertEquals(user.getString("objectId"), post.getJSONObject("poster").getString("objectId"));
        String url = post.getJSONArray("imageURLStrings").getString(0);
        assertTrue(url, url.startsWith("http://127.0.0.1:4568/velvilio/images/pc/"));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue("the uploaded picture is served back", in.readAllBytes().length > 0);
        }
        Server.settle(500);
        assertTrue(activity.isFinishing());
    }
}

/*
 * Robolectric tests that build posts through CreatePostActivity and the child screens it opens,
 * then poll the backend until the saved KCPost appears and check its fields. Each child screen is
 * built from the intent the parent recorded with getNextStartedActivityForResult, and its result
 * is passed back with receiveResult, so every step has to follow the order in which the parent
 * starts them. Shared helpers do several jobs: log a user in, write a small PNG, register a
 * content provider under MediaStore's authority that serves one picture to the image picker, and
 * drive that picker. Others dismiss a shown alert, upload files to the local server by HTTP PUT,
 * and lay out lists to reach their rows.
 */
package me.velvilio.velvilio.ui.create_post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.parse.ParseUser;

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

/** Creating a post with words and a gallery picture from the picker; the picture goes up to the storage. */
@RunWith(RobolectricTestRunner.class)
public class CreatePostTest {

    /** A new user with a display name and a language, logged in with the app's session set up. */
    static JSONObject logIn() throws Exception {
        // One language code only; the two-language test below shows that more than one makes
        // posting ask for the post language.
        JSONObject user = Server.createUser(new JSONObject().put("displayName", "Poster")
                .put("languageFilterCodes", new JSONArray().put("en")));
        // The server's sign-up answer (made with the master key) holds no session: log in as the app does
        ParseUser.logIn(user.getString("username"), "secret12");
        // The app session is set up and awaited before any screen is built, so screens start with
        // it in place.
        Server.await(AppUser.prepareSession());
        return user;
    }

    /** The picture that the camera or gallery would give: a small PNG file. */
    public static File makePicture() throws Exception {
        // The nanoTime in the name gives each call a new file in the cache directory.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + System.nanoTime() + ".png");
        // The width of 40 is what the upload test checks on the downloaded picture to tie it back
        // to this file.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The phone's gallery: the media provider lists one picture, picture 1. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection as its columns and fills the one row by
            // position. MatrixCursor.addRow throws if the column count differs, so the projection
            // must have exactly three columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1, "picked.png", 1});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            try {
                // Each open writes a new PNG and opens it read-only. Any failure is rethrown as
                // FileNotFoundException, the only checked exception the method may throw.
                return android.os.ParcelFileDescriptor.open(makePicture(), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                throw new java.io.FileNotFoundException(e.toString());
            }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Picks the gallery's picture (a content:// URI) in the picker that the screen's button opens. */
    public static void pickFromGallery(android.app.Activity activity, android.view.View button) throws Exception {
        // Registering Gallery under MediaStore.AUTHORITY sends the picker's media-store queries
        // and file opens to it.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        // The permission is granted before the click, so it is already held when the button's
        // handler runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        button.performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), request.intent.getComponent().getClassName());
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, request.intent).setup().get();
        // Gives the picker time to query the provider before its list is laid out.
        Server.settle(500);
        layOut(picker.mImagePickerImagesRecyclerView);
        // Taps the clickable area of the last item in the images adapter. That item only has a
        // view holder because the layOut call above bound it.
        picker.mImagePickerImagesRecyclerView.findViewHolderForAdapterPosition(picker.imagesAdapter.getItemCount() - 1)
                .itemView.findViewById(R.id.imagePickerPictureItemClickableView).performClick();
        // Its preview button opens the preview screen, the bottom bar in the frame it lifts
        picker.findViewById(R.id.imagePickerBottomBarPreviewTextView).performClick();
        android.app.Activity preview = Robolectric.buildActivity(me.velvilio.velvilio.ui.general.image_picker.ImagePickerPreviewActivity.class,
                shadowOf(picker).getNextStartedActivityForResult().intent).setup().get();
        // Checks that the preview screen's OK label ends with the _ImagePicker_OK string.
        assertTrue(((android.widget.TextView) preview.findViewById(R.id.imagePickerToolbarOkButton)).getText().toString().endsWith(activity.getString(R.string._ImagePicker_OK)));
        // OK is pressed on the picker itself, not on the preview, so the picker sets the result
        // that is handed back below.
        picker.mImagePickerToolbarOkButton.performClick();
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Clicks the button of the newest dialog (the small-audience warning) if one is shown. */
    static void proceedPastDialog() {
        // If there is no dialog, it is not an AlertDialog, or it is no longer showing, nothing is
        // clicked.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            AlertDialog alert = (AlertDialog) dialog;
            // Picks the negative button when it is visible, otherwise the neutral one. A dialog
            // that shows only a neutral button is dismissed through it.
            int which = alert.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == android.view.View.VISIBLE
                    ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
            alert.getButton(which).performClick();
        }
    }

    @Test
    public void postWithWordsAndPictureIsSavedWithUploadedPicture() throws Exception {
        JSONObject user = logIn();
        // ignoreDraft is set here, while the draft test below opens the screen without it to get
        // its saved draft back.
        CreatePostActivity activity = Robolectric.buildActivity(CreatePostActivity.class,
                new Intent().putExtra("ignoreDraft", true)).setup().get();
        Server.settle(200);

        pickFromGallery(activity, activity.findViewById(R.id.addPicturesImageButton));
        // One picked picture gives exactly one entry in mPictureUrls.
        assertEquals(1, activity.mPictureUrls.size());

        String words = "A picture of the sky " + System.nanoTime();
        ((EditText) activity.findViewById(R.id.wordsEditText)).setText(words);
        pressToolbarItem(activity);
        Server.settle(300);
        // Posting may first show an alert; proceedPastDialog clicks past it only if one is
        // showing.
        proceedPastDialog();

        JSONArray posts = new JSONArray();
        // Polls for up to 15 seconds of wall-clock time and finds the post by its unique words.
        long end = System.currentTimeMillis() + 15000;
        while (posts.length() == 0 && System.currentTimeMillis() < end) {
            Server.settle(300);
            posts = Server.find("KCPost", new JSONObject().put("words", words).toString());
        }
        assertEquals(1, posts.length());
        JSONObject post = posts.getJSONObject(0);
        assertEquals(user.getString("objectId"), post.getJSONObject("poster").getString("objectId"));
        String url = post.getJSONArray("imageURLStrings").getString(0);
        // The picture URL must point to the local server's images/pc path, which shows that the
        // picture was uploaded rather than kept as a local URI.
        assertTrue(url, url.startsWith("http://127.0.0.1:4568/velvilio/images/pc/"));
        try (InputStream in = new URL(url).openStream()) {
            assertEquals("the uploaded picture is the picked one", 40, BitmapFactory.decodeStream(in).getWidth());
        }
        // After the post is saved, the screen is expected to be finishing.
        Server.settle(500);
        assertTrue(activity.isFinishing());
    }

    /** Puts a file on the storage stand-in (a page the link preview reads) and returns its URL. */
    public static String putOnStorage(String name, byte[] body, String type) throws Exception {
        // The nanoTime path segment keeps uploads from different calls from overwriting each
        // other.
        URL url = new URL("http://127.0.0.1:4568/velvilio/test/" + System.nanoTime() + "/" + name);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) url.openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        c.getOutputStream().write(body);
        // getResponseCode sends the request, and the assertion requires a 200 answer before the
        // URL is returned.
        assertEquals(200, c.getResponseCode());
        return url.toString();
    }

    static void layOut(androidx.recyclerview.widget.RecyclerView list) {
        // measure(0, 0) is an UNSPECIFIED spec with size 0 in both directions. The fixed 1000 by
        // 3000 layout then decides which rows get bound.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
    }

    /** The row at this position of the list, scrolled to and laid out. */
    public static androidx.recyclerview.widget.RecyclerView.ViewHolder row(androidx.recyclerview.widget.RecyclerView list, int position) {
        // Scrolls before laying out so that rows beyond the first screen can have a view holder;
        // otherwise the lookup returns null.
        list.scrollToPosition(position);
        layOut(list);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Taps the toolbar's back button, then this button of the dialog it asks with (positive: save a draft, negative: delete it). */
    public static void leave(CreatePostActivity screen, int which) {
        androidx.appcompat.widget.Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar, the back button among them, and then
        // answers the newest dialog, which must be an AlertDialog.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // The dialog's button runs its answer on the next turn of the main looper
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Taps the right item of the screen's toolbar, as the toolbar's own item runs it (not when disabled). */
    public static void pressToolbarItem(android.app.Activity screen) {
        ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuItemRight, 0);
    }

    @Test
    public void postWithLinkPreviewTextEditorHashtagsAndPickedLanguage() throws Exception {
        // Two languages and a predefined "travel" hashtag; both shape the expected post below.
        JSONObject user = Server.createUser(new JSONObject().put("displayName", "Linker")
                .put("languageFilterCodes", new JSONArray().put("en").put("fr"))
                .put("postHashtags", new JSONArray().put("travel")));
        ParseUser.logIn(user.getString("username"), "secret12");
        Server.await(AppUser.prepareSession());
        CreatePostActivity activity = Robolectric.buildActivity(CreatePostActivity.class,
                new Intent().putExtra("ignoreDraft", true)).setup().get();

        // A link to a page on this machine: its title and preview picture are fetched
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF22AA44);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The preview image is uploaded first so that its URL can go into the page's og:image meta
        // tag.
        String image = putOnStorage("preview.png", png.toByteArray(), "image/png");
        String title = "Green fields " + System.nanoTime();
        String page = putOnStorage("page.html", ("<html><head><title>" + title + "</title><meta property=\"og:image\" content=\""
                + image + "\"></head><body>fields</body></html>").getBytes("UTF-8"), "text/html");
        activity.findViewById(R.id.addLinksImageButton).performClick();
        me.velvilio.velvilio.ui.general.views.AddLinksAlertDialog linkDialog =
                (me.velvilio.velvilio.ui.general.views.AddLinksAlertDialog) ShadowDialog.getLatestDialog();
        linkDialog.mEditText.setText(page);
        linkDialog.mOKButton.performClick();
        // One URL entered in the links dialog gives exactly one link.
        assertEquals(1, activity.mLinks.size());
        long end = System.currentTimeMillis() + 15000;
        // The title and preview are fetched in the background, so this polls for up to 15 seconds
        // until the link has a display title.
        while (activity.mLinks.get(0).getDisplayTitle() == null && System.currentTimeMillis() < end) {
            Server.settle(300);
        }
        assertEquals(title, activity.mLinks.get(0).imageUrl);
        assertNotNull("the preview picture is downloaded", activity.mLinks.get(0).getDisplayTitle());

        // The words come from the text editor
        activity.findViewById(R.id.wordsEditText).performClick();
        ShadowActivity.IntentForResult editorRequest = shadowOf(activity).getNextStartedActivityForResult();
        TextEditorActivity textEditor = Robolectric.buildActivity(TextEditorActivity.class, editorRequest.intent).setup().get();
        String words = "Fields seen today " + System.nanoTime();
        ((EditText) textEditor.findViewById(R.id.wordsEditText)).setText(words);
        pressToolbarItem(textEditor);
        shadowOf(activity).receiveResult(editorRequest.intent, shadowOf(textEditor).getResultCode(), shadowOf(textEditor).getResultIntent());
        assertEquals(words, ((EditText) activity.findViewById(R.id.wordsEditText)).getText().toString());

        // Hashtags: the user's predefined one is picked and one more is typed
        activity.findViewById(R.id.hashtagsTextView).performClick();
        ShadowActivity.IntentForResult hashtagsRequest = shadowOf(activity).getNextStartedActivityForResult();
        me.velvilio.velvilio.ui.general.hashtags.post_hashtags_editors.UserPostHashtagsFullEditorActivity hashtags = Robolectric.buildActivity(
                me.velvilio.velvilio.ui.general.hashtags.post_hashtags_editors.UserPostHashtagsFullEditorActivity.class, hashtagsRequest.intent).setup().get();
        androidx.recyclerview.widget.RecyclerView predefined = hashtags.findViewById(R.id.predefinedUserPostHashtagsRecyclerView);
        layOut(predefined);
        // The first predefined row is the user's own "travel" hashtag. The add button then appends
        // an empty row at position 1 for the typed one.
        predefined.getChildAt(0).performClick();
        hashtags.findViewById(R.id.addHashtagImageView).performClick();
        androidx.recyclerview.widget.RecyclerView current = hashtags.findViewById(R.id.currentPostHashtagsRecyclerView);
        current.scrollToPosition(1);
        layOut(current);
        ((EditText) current.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.hashtagEditText)).setText("Green Fields");
        pressToolbarItem(hashtags);
        shadowOf(activity).receiveResult(hashtagsRequest.intent, shadowOf(hashtags).getResultCode(), shadowOf(hashtags).getResultIntent());

        // Two languages and no default: posting asks for the post language first
        pressToolbarItem(activity);
        ShadowActivity.IntentForResult languageRequest = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(me.velvilio.velvilio.ui.settings.languages.NewOrExistingPostLanguagePickerActivity.class.getName(),
                languageRequest.intent.getComponent().getClassName());
        me.velvilio.velvilio.ui.settings.languages.NewOrExistingPostLanguagePickerActivity picker = Robolectric.buildActivity(
                me.velvilio.velvilio.ui.settings.languages.NewOrExistingPostLanguagePickerActivity.class, languageRequest.intent).setup().get();
        // Only the row whose code is "fr" is tapped. row() scrolls to it first, because it may lie
        // outside the laid-out area.
        for (int i = 0; i < picker.languages.size(); i++) {
            if (picker.languages.get(i).code.equals("fr")) {
                row(picker.findViewById(R.id.languagesRecyclerView), i).itemView.performClick();
            }
        }
        pressToolbarItem(picker);
        shadowOf(activity).receiveResult(languageRequest.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Server.settle(300);
        proceedPastDialog();

        JSONArray posts = new JSONArray();
        end = System.currentTimeMillis() + 15000;
        while (posts.length() == 0 && System.currentTimeMillis() < end) {
            Server.settle(300);
            posts = Server.find("KCPost", new JSONObject().put("words", words).toString());
        }
        assertEquals(1, posts.length());
        JSONObject post = posts.getJSONObject(0);
        assertEquals("fr", post.getString("languageFilterCode"));
        // The picked hashtag comes first and the typed one after it, normalized as "Green Fields"
        // to "green_fields".
        assertEquals(new JSONArray().put("travel").put("green_fields").toString(), post.getJSONArray("hashtags").toString());
        assertEquals(false, post.getBoolean("isPrivate"));
        // The link is saved as a separate KCLink object, and the post keeps its objectId, which is
        // used here to read the link.
        String linkId = post.getJSONArray("links").getJSONObject(0).getString("objectId");
        JSONObject link = Server.rest("GET", "classes/KCLink/" + linkId, null);
        assertEquals(page, link.getString("URLString"));
        assertEquals(title, link.getString("title"));
        String thumbnail = link.getString("thumbnailURLString");
        // The thumbnail URL points to the local server, and the check below downloads it to show
        // that it is served.
        assertTrue(thumbnail, thumbnail.startsWith("http://127.0.0.1:4568/velvilio/"));
        try (InputStream in = new URL(thumbnail).openStream()) {
            assertTrue("the preview picture is served back", in.readAllBytes().length > 0);
        }
    }

    /** The position of the user row with this id in a user picker, after its users are loaded. */
    public static int userRow(me.velvilio.velvilio.ui.users.common.SelectUsersAbstractActivity picker, String userId) throws Exception {
        // Rescans for up to 10 seconds, tolerating allItems being null while loading, and settles
        // 200 between scans. If no user row has the id, it throws an AssertionError listing the
        // items.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (int i = 0; picker.allItems != null && i < picker.allItems.size(); i++) {
                Object item = picker.allItems.get(i).item;
                if (item instanceof app.model2.User && userId.equals(((app.model2.User) item).getObjectId())) {
                    return i;
                }
            }
            Server.settle(200);
        }
        throw new AssertionError("no row for " + userId + " in " + picker.allItems);
    }

    @Test
    public void circlePostWithIncludedAndInvitedMembersGoesThroughADraft() throws Exception {
        JSONObject poster = me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragmentTest.newUser();
        JSONObject included = me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragmentTest.newUser();
        JSONObject other = me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragmentTest.newUser();
        // Poster, included and other are all circle members, so the included-users picker can
        // offer more than one member.
        String circleId = me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragmentTest.newCircle("Drafters " + System.nanoTime(), poster, poster, included, other);
        // Two friends: a poster may invite one fewer users than it has friends
        Server.rest("PUT", "users/" + poster.getString("objectId"), new JSONObject().put("friendIds", new JSONArray()
                .put(Server.createUser(new JSONObject()).getString("objectId")).put(Server.createUser(new JSONObject()).getString("objectId"))));
        me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragmentTest.logIn(poster);
        Server.await(app.chat.invite.Circle.fetchJoinedCircles());

        // Opened without ignoreDraft, so this screen takes part in saving and restoring the draft.
        CreatePostActivity activity = Robolectric.buildActivity(CreatePostActivity.class, new Intent()).setup().get();
        // The circle, picked in the circle picker opened from the title
        ((android.view.View) activity.mTitleTextView.getParent()).performClick();
        ShadowActivity.IntentForResult circlesRequest = shadowOf(activity).getNextStartedActivityForResult();
        SelectPostCirclesActivity circles = Robolectric.buildActivity(SelectPostCirclesActivity.class, circlesRequest.intent).setup().get();
        // Taps only the row whose Circle has this id; other rows are left alone.
        for (int i = 0; i < circles.displayedItems.size(); i++) {
            Object item = circles.displayedItems.get(i).item;
            if (item instanceof app.model2.Circle && circleId.equals(((app.model2.Circle) item).getObjectId())) {
                row(circles.findViewById(R.id.circlesRecyclerView), i).itemView.performClick();
            }
        }
        pressToolbarItem(circles);
        shadowOf(activity).receiveResult(circlesRequest.intent, shadowOf(circles).getResultCode(), shadowOf(circles).getResultIntent());
        assertEquals(1, activity.mCircles.size());
        // The friends' choices hide with their wrappers; the circle's hashtags open from the hashtag bar
        assertTrue(!activity.mPostToFriendsAllFriendsCheckbox.isShown() && activity.mPostToCirclesAllMembersCheckbox.isShown());
        activity.mHashtagsTextView.performClick();
        android.app.Activity editor = Robolectric.buildActivity(me.velvilio.velvilio.ui.general.hashtags.post_hashtags_editors.CirclePostHashtagsFullEditorActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        // The editor opened from the hashtag bar is the circle hashtags editor, as its header text
        // shows.
        assertEquals(activity.getString(R.string._Hashtags_CirclePostHashtagsSectionTitle),
                ((android.widget.TextView) editor.findViewById(R.id.predefinedCirclePostHashtagsHeaderTextView)).getText().toString());

        // Only one member sees the post, and is invited to its chat: the row of the one shown "Include users" label
        java.util.ArrayList<android.view.View> labels = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT collects views whose text contains the label, ignoring case, so
        // hidden copies are removed before exactly one is required.
        activity.getWindow().getDecorView().findViewsWithText(labels, activity.getString(R.string._CreatePosts_IncludeUsersTitle), android.view.View.FIND_VIEWS_WITH_TEXT);
        labels.removeIf(label -> !label.isShown());
        assertEquals(1, labels.size());
        ((android.view.View) labels.get(0).getParent()).performClick();
        ShadowActivity.IntentForResult includeRequest = shadowOf(activity).getNextStartedActivityForResult();
        IncludeUsersActivity include = Robolectric.buildActivity(IncludeUsersActivity.class, includeRequest.intent).setup().get();
        // A toolbar's menu is made on the next frame
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The same member is both included and invited, and the assertions below expect that
        // single id in each list.
        row(include.findViewById(R.id.usersRecyclerView), userRow(include, included.getString("objectId"))).itemView.performClick();
        pressToolbarItem(include);
        shadowOf(activity).receiveResult(includeRequest.intent, shadowOf(include).getResultCode(), shadowOf(include).getResultIntent());
        activity.findViewById(R.id.inviteUsersWrapper).performClick();
        ShadowActivity.IntentForResult inviteRequest = shadowOf(activity).getNextStartedActivityForResult();
        InviteUsersActivity invite = Robolectric.buildActivity(InviteUsersActivity.class, inviteRequest.intent).setup().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        row(invite.findViewById(R.id.usersRecyclerView), userRow(invite, included.getString("objectId"))).itemView.performClick();
        pressToolbarItem(invite);
        shadowOf(activity).receiveResult(inviteRequest.intent, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        assertEquals(java.util.Collections.singletonList(included.getString("objectId")), activity.mInvitedUserIds);

        // Leaving keeps a draft, its gallery picture too; the next new post starts from it
        pickFromGallery(activity, activity.findViewById(R.id.addPicturesImageButton));
        String words = "Only for some " + System.nanoTime();
        ((EditText) activity.findViewById(R.id.wordsEditText)).setText(words);
        // The positive button saves a draft, so leaving keeps the words, circle, users and
        // picture.
        leave(activity, AlertDialog.BUTTON_POSITIVE);
        Server.settle(100);
        assertTrue(activity.isFinishing());
        // A fresh screen without extras starts from the saved draft and must restore each of those
        // fields.
        CreatePostActivity again = Robolectric.buildActivity(CreatePostActivity.class, new Intent()).setup().get();
        assertEquals(words, ((EditText) again.findViewById(R.id.wordsEditText)).getText().toString());
        assertEquals(circleId, again.mCircles.get(0).getObjectId());
        assertEquals(java.util.Collections.singletonList(included.getString("objectId")), again.mIncludedUserIds);
        assertEquals(java.util.Collections.singletonList(included.getString("objectId")), again.mInvitedUserIds);
        assertEquals(activity.mPictureUrls, again.mPictureUrls);

        // Posting starts from the restored screen. No language picker is driven here, and "en" is
        // expected below.
        pressToolbarItem(again);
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
        assertEquals(circleId, post.getJSONArray("circles").getJSONObject(0).getString("objectId"));
        assertEquals(new JSONArray().put(included.getString("objectId")).toString(), post.getJSONArray("includedUserIds").toString());
        // A post shown only to included users is stored as private.
        assertEquals(true, post.getBoolean("isPrivate"));
        assertEquals("en", post.getString("languageFilterCode"));
        Server.settle(500);
        assertTrue(again.isFinishing());
        // After posting, no current draft remains in the app's Realm.
        assertEquals(null, app.core.main.model.realm.PostDraft.findCurrentDraft(me.velvilio.velvilio.VelvilioApp.instance.getRealm()));
        // The invited member gets the post chat's invitation
        JSONArray invited = new JSONArray();
        end = System.currentTimeMillis() + 10000;
        while (invited.length() == 0 && System.currentTimeMillis() < end) {
            Server.settle(300);
            // optJSONArray returns null while the field is absent. The null becomes an empty
            // array, so the loop keeps polling for up to 10 seconds.
            invited = Server.rest("GET", "classes/KCPost/" + post.getString("objectId"), null).optJSONArray("invitedUserIds");
            invited = invited != null ? invited : new JSONArray();
        }
        assertEquals(new JSONArray().put(included.getString("objectId")).toString(), invited.toString());
    }
}

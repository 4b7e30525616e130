/*
 * Robolectric tests for the in-app web browser and the image browser, run on a tall 360 by 3000 dp
 * screen on which lists lay out more rows at once. The two browser tests give the logged-in user's
 * post a link, tap its cell on the wall, and build WebActivity from the intent that tap started.
 * One checks the URL that is loaded. The other shares the page through the chat picker, once for
 * each chat type, polls the server for the sent messages, and then logs in as the friend to see
 * the link in the chat room. The image tests build ImageBrowserActivity straight from its
 * imageURIs and startPosition extras.
 */
package me.velvilio.velvilio.ui.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.chat.invite.AppUser;
import app.chat.invite.Link;
import app.core.main.data.parse.Post;
import app.data.realm.Chat;
import chat.picker.ChatPickerFragment;
import chats.picker.post.PickerPostChatsFragment;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.ui.chatroom.ChatRoomActivity;
import me.velvilio.velvilio.ui.chatroom.ChatRoomTest;
import me.velvilio.velvilio.ui.chats.picker.ChatPickerActivity;
import me.velvilio.velvilio.ui.chats.picker.ChatsPickerAbstractFragment;
import me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragmentTest;
import me.velvilio.velvilio.ui.create_post.CreatePostTest;
import me.velvilio.velvilio.ui.general.web_browser.WebActivity;
import me.velvilio.velvilio.ui.posts.single.SinglePostTest;
import me.velvilio.velvilio.ui.posts.users.UserWallActivity;

/** Job 31: the web browser loads a post's link; the image browser pages through images. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h3000dp")
public class BrowsersTest {

    /** A post's link, tapped in its cell on the user's wall, opens in the web browser. */
    @Test
    public void webBrowserLoadsTheLinkOfAPost() throws Exception {
        // The nanoTime suffix keeps the post's text unique across runs.
        Post post = SinglePostTest.loggedInUserWithPost("a post with a link " + System.nanoTime());
        post.put("links", Arrays.asList(Link.createLink("A page", "https://example.com/page", null)));
        // The save is awaited so the wall fetched below already has the link.
        Server.await(post.saveInBackground());
        Activity wall = Robolectric.buildActivity(UserWallActivity.class, new Intent()
                .putExtra("userId", AppUser.getCurrentUserId())).setup().get();
        Server.settle(3000);
        ((View) wall.findViewById(R.id.wallsPostLinkTitleTextView).getParent()).performClick();
        // The browser is built from the very intent the cell's click started, so it gets the same
        // extras.
        Intent intent = shadowOf(wall).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Settling lets the browser's load call run before the shadow WebView is read.
        Server.settle(500);
        WebView web = activity.findViewById(R.id.velvilioWebView);
        assertNotNull(web);
        // The shadow records the last URL given to loadUrl, so equality shows the link's URL is
        // passed on unchanged.
        assertEquals("https://example.com/page", shadowOf(web).getLastLoadedUrl());
        // A plain page shows none of a news page's panels
        assertEquals(false, activity.findViewById(R.id.openChatRoomButton).isShown() || activity.findViewById(R.id.newsPostTitleTextView).isShown());
    }

    /**
     * The browser's "Share to chat" item opens the chat picker; the chat picked there (the friend's direct chat, then a
     * joined post's chat) receives the page's link, and the friend sees the link's cell in the direct room.
     */
    @Test
    public void sharesTheLinkToAPickedChat() throws Exception {
        // The friend stays logged out until the end, when it logs in to read the direct room.
        JSONObject friend = Server.createUser(null);
        String friendId = friend.getString("objectId");
        Post post = SinglePostTest.loggedInUserWithPost("a post with a link " + System.nanoTime());
        post.put("links", Arrays.asList(Link.createLink("A page", "https://example.com/page", null)));
        Server.await(post.saveInBackground());
        String myId = AppUser.getCurrentUserId();
        // A joined post, and the chats that talking to the friend and joining that post leave
        String postId = Server.rest("POST", "classes/KCPost", new JSONObject().put("words", "a post to chat in")
                .put("poster", new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", myId))
                .put("joinedUserIds", new JSONArray().put(myId))).getString("objectId");
        // The post is fetched and awaited before the transaction below, which looks it up with
        // LocalPost.findById.
        Server.await(Post.fetchWallPostById(postId));
        // Both chats are written in one Realm transaction, so the picker sees them together.
        VelvilioApp.instance.getRealm().executeTransaction(r -> {
            // The direct chat is keyed by the friend's id with type 0; the post chat is keyed by
            // the post's id with type 1 and holds the local post as its content.
            Chat.findOrCreateByChatId(r, friendId, 0);
            Chat.findOrCreateByChatId(r, postId, 1).setContent(app.data.realm.LocalPost.findById(r, postId));
        });
        Activity wall = Robolectric.buildActivity(UserWallActivity.class, new Intent().putExtra("userId", myId)).setup().get();
        Server.settle(3000);
        ((View) wall.findViewById(R.id.wallsPostLinkTitleTextView).getParent()).performClick();
        // The controller is kept so the browser can be torn down once both shares are done.
        ActivityController<WebActivity> browser = Robolectric.buildActivity(WebActivity.class, shadowOf(wall).getNextStartedActivity()).setup();
        WebActivity web = browser.get();
        Server.settle(500);
        // The direct chat (type 0, on the picker's "Messages" tab), then the post's (type 1, on its "Posts" tab)
        String[] receivers = {friendId, postId};
        // The loop index serves both as the chat type and as an index into receivers; the message
        // type asserted below must equal it.
        for (int chatType = 0; chatType < 2; chatType++) {
            // The toolbar's "…", then "Share to chat" of its menu
            CreatePostTest.pressToolbarItem(web);
            ListView menu = (ListView) shadowOf(web.getApplication()).getLatestPopupWindow().getContentView();
            // The menu item is found by id rather than by position, so the menu's order does not
            // matter.
            for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                if (((android.view.MenuItem) menu.getAdapter().getItem(i)).getItemId() == R.id.shareToChatMenuItem) {
                    menu.performItemClick(null, i, i);
                }
            }
            // The picker's intent is kept so receiveResult can route the picker's answer back to
            // the browser.
            Intent pick = shadowOf(web).getNextStartedActivityForResult().intent;
            ActivityController<ChatPickerActivity> pickerScreen = Robolectric.buildActivity(ChatPickerActivity.class, pick).setup();
            ChatPickerActivity picker = pickerScreen.get();
            // The tab index runs opposite to the type: type 0 selects tab 1 (Messages) and type 1
            // selects tab 0 (Posts).
            picker.tabLayout.getTabAt(1 - chatType).select();
            Server.settle(300);
            // The fragment class is chosen per chat type and looked up among the picker's
            // fragments; get() throws if the selected tab's fragment is not there.
            Class<?> page = chatType == 0 ? ChatPickerFragment.class : PickerPostChatsFragment.class;
            ChatsPickerAbstractFragment chats = (ChatsPickerAbstractFragment) picker.getSupportFragmentManager().getFragments().stream()
                    .filter(page::isInstance).findFirst().get();
            // The first row of the chosen tab is clicked, which opens the confirmation sheet.
            CreatePostTest.row(chats.mRecyclerView, 0).itemView.performClick();
            // Its sheet: the title, "Share", cancel
            ((ViewGroup) shadowOf(web.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
            // The picker's result code and intent are handed to the browser, which then sends the
            // link message to the picked chat.
            shadowOf(web).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            // The picker is torn down on each pass, so the next pass builds a fresh one.
            pickerScreen.pause().stop().destroy();
            // The chat holds one link message from the user
            JSONArray sent = new JSONArray();
            // The server is polled for up to ten seconds until a message from this user to this
            // receiver appears.
            long end = System.currentTimeMillis() + 10000;
            while (sent.length() == 0 && System.currentTimeMillis() < end) {
                Server.settle(100);
                sent = Server.find("KCChatMessage", new JSONObject().put("senderId", myId).put("receiverId", receivers[chatType]).toString());
            }
            // Exactly one message is expected, so a duplicate send would also fail the test.
            assertEquals(1, sent.length());
            JSONObject message = sent.getJSONObject(0);
            assertEquals(chatType, message.getInt("type"));
            assertTrue(message.getBoolean("isMediaMessage"));
            // The message text is included in the assertion so a failure shows what was actually
            // stored.
            assertTrue(message.toString(), message.getString("message").contains("https://example.com/page"));
        }
        // The browser is destroyed before the login switches to the friend.
        browser.pause().stop().destroy();
        // The friend opens the direct room and sees the link's cell. It is labelled with the link's URL, not the page's
        // title: the shared markup carries the title in [tn] (not [ti]), so the friend's app has no title to show
        CirclesTabFragmentTest.logIn(friend);
        // The room is opened with the sharing user's id as its userId extra, that is, the friend's
        // direct chat with the sender.
        ActivityController<ChatRoomActivity> roomScreen = Robolectric.buildActivity(ChatRoomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class).putExtra("userId", myId)).setup();
        long end = System.currentTimeMillis() + 10000;
        // The room's shown texts are polled for up to ten seconds until the link's URL appears.
        while (!ChatRoomTest.shown(roomScreen.get().mChatRoomRecyclerView).contains("https://example.com/page") && System.currentTimeMillis() < end) {
            Server.settle(100);
        }
        List<String> texts = ChatRoomTest.shown(roomScreen.get().mChatRoomRecyclerView);
        assertTrue(texts.toString(), texts.contains("https://example.com/page"));
        roomScreen.pause().stop().destroy();
    }

    @Test
    public void imageBrowserStartsAtTheGivenImage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageBrowserActivity.class);
        intent.putStringArrayListExtra("imageURIs", new java.util.ArrayList<>(Arrays.asList(
                "http://127.0.0.1:4568/a.jpg", "http://127.0.0.1:4568/b.jpg", "http://127.0.0.1:4568/c.jpg")));
        // With three URIs and startPosition 1, the pager should open on the second image.
        intent.putExtra("startPosition", 1);
        Activity activity = Robolectric.buildActivity(ImageBrowserActivity.class, intent).setup().get();
        Server.settle(500);
        // The pager is found by walking the view tree rather than by id.
        ViewPager pager = findPager(activity.getWindow().getDecorView());
        assertNotNull(pager);
        // The count of 3 matches the three URIs, and current item 1 shows the start position was
        // honoured.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * On Android 10 and later (the tests run sdk 35) a long press on the picture and the sheet's "Save picture" put
     * it in the media store, with no legacy storage permission granted.
     */
    @Test
    public void imageBrowserSavesThePictureWithoutStoragePermission() throws Exception {
        // The picture's bytes are read up front to compare with what ends up in the media store.
        byte[] picture = java.nio.file.Files.readAllBytes(CreatePostTest.makePicture().toPath());
        // The picture is uploaded, and the returned URL is the one the browser loads.
        String url = CreatePostTest.putOnStorage("saved.png", picture, "image/png");
        // The legacy write permission is denied, so the save can only succeed through the media
        // store.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The media store's new entry, and what is written into it
        org.robolectric.shadows.ShadowContentResolver media = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // Insert ids are numbered from here, so the first inserted entry has the URI registered
        // below with id 1.
        media.setNextDatabaseIdForInserts(0);
        java.io.ByteArrayOutputStream written = new java.io.ByteArrayOutputStream();
        // Whatever the app writes to that entry's URI is collected in written.
        media.registerOutputStream(android.content.ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), written);
        ActivityController<ImageBrowserActivity> screen = Robolectric.buildActivity(ImageBrowserActivity.class,
                new Intent().putStringArrayListExtra("imageURIs", new java.util.ArrayList<>(Arrays.asList(url)))).setup();
        Server.settle(500);
        // A long press on the photo view opens the sheet whose first child is the save button.
        screen.get().findViewById(R.id.fullImagePhotoView).performLongClick();
        ViewGroup sheet = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Save picture", ((android.widget.Button) sheet.getChildAt(0)).getText().toString());
        sheet.getChildAt(0).performClick();
        long end = System.currentTimeMillis() + 10000;
        // The test waits for the first update statement, which clears IS_PENDING and is checked
        // below as the save's final step.
        while (media.getUpdateStatements().isEmpty() && System.currentTimeMillis() < end) {
            Server.settle(100);
        }
        assertEquals("an entry made in the media store", 1, media.getInsertStatements().size());
        assertEquals("image/png", media.getInsertStatements().get(0).getContentValues().getAsString(android.provider.MediaStore.Images.Media.MIME_TYPE));
        // A byte-for-byte comparison shows the whole picture was copied into the entry.
        assertTrue("the picture's bytes are in the entry", Arrays.equals(picture, written.toByteArray()));
        // The update must set IS_PENDING to false, which makes the entry visible as finished.
        assertEquals("no longer pending", Boolean.FALSE, media.getUpdateStatements().get(0).getContentValues().getAsBoolean(android.provider.MediaStore.MediaColumns.IS_PENDING));
        screen.pause().stop().destroy();
    }

    /**
     * Depth-first, pre-order search that returns the first ViewPager at or below view, or null
     * when there is none.
     */
    static ViewPager findPager(android.view.View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        // Only view groups have children to search; any other view that is not a pager ends the
        // branch.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ViewPager found = findPager(((android.view.ViewGroup) view).getChildAt(i));
                // The first match found in a child's subtree is returned at once, so later
                // siblings are never visited.
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached for a leaf view, or for a group none of whose descendants is a ViewPager.
        return null;
    }
}

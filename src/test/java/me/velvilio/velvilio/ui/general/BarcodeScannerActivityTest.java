/*
 * Robolectric tests that follow scanned or tapped web-app links to the screen each link opens,
 * using the test server through Server and a freshly logged-in user. In the two scan tests a
 * search screen starts BarcodeScannerActivity for a result. The test then feeds handleResult a
 * made-up QR Result and hands the scanner's result intent back to the search screen with
 * receiveResult. Finally it checks which activity the search screen starts and the searchId extra
 * it carries. The third test puts user and circle links into a post, taps each one on the wall,
 * and polls each profile screen until the linked name appears.
 */
package me.velvilio.velvilio.ui.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import app.chat.invite.AppUser;
import app.chat.invite.Link;
import app.core.main.data.parse.Post;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.StartTestAccess;
import me.velvilio.velvilio.ui.circles.circles_bundle.CirclesBundleActivity;
import me.velvilio.velvilio.ui.circles.main_tab.CirclesTabFragmentTest;
import me.velvilio.velvilio.ui.circles.profile.CircleProfileActivity;
import me.velvilio.velvilio.ui.circles.search.SearchCirclesActivity;
import me.velvilio.velvilio.ui.settings.account.AccountSettingsTest;
import me.velvilio.velvilio.ui.users.profile.UserProfileActivity;
import me.velvilio.velvilio.ui.users.search.SearchUsersActivity;
import me.velvilio.velvilio.ui.posts.single.SinglePostActivity;
import me.velvilio.velvilio.ui.posts.single.SinglePostTest;
import me.velvilio.velvilio.ui.posts.users.UserWallActivity;

/** Scanning a post's QR code opens that post. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerActivityTest {

    @Test
    public void scannedPostLinkOpensThePost() throws Exception {
        // The nanoTime suffix makes the id differ on every run; the test only checks that it is
        // passed on as the searchId extra, so no post with this id has to exist.
        String searchId = "scan" + System.nanoTime();

        // the search screen's "Scan QR codes" row asks for a scan and opens what was scanned
        CirclesTabFragmentTest.logIn(CirclesTabFragmentTest.newUser());
        // setup() runs create, start and resume, so the recycler view exists and can be laid out
        // before a row is clicked.
        SearchUsersActivity search = Robolectric.buildActivity(SearchUsersActivity.class).setup().get();
        // laidOut forces a layout so adapter position 4, the scan row, has a view holder whose
        // click starts the scanner for a result.
        AccountSettingsTest.laidOut(search.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(4).itemView.performClick();
        // The captured intent is kept because receiveResult below needs that same intent to match
        // the request and reach the search screen's result handling.
        ShadowActivity.IntentForResult scan = shadowOf(search).getNextStartedActivityForResult();
        // The scanner is built from the intent the search screen sent, so it sees whatever extras
        // that screen put on it.
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class, scan.intent).setup().get();

        // the camera reads the code printed for the post's link
        String link = search.getString(R.string.KCWebAppURLString) + "?p=" + searchId + "&uid=x&utm_source=qr";
        // handleResult is called directly in place of a camera read; the Result has no raw bytes
        // or points, only the text and format.
        scanner.handleResult(new Result(link, null, null, BarcodeFormat.QR_CODE));
        // One read is enough for the scanner to finish with RESULT_OK.
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // Without this delivery the search screen never learns the scanned text and starts
        // nothing.
        shadowOf(search).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(SinglePostActivity.class.getName(), opened.getComponent().getClassName());
        // The p parameter of the link becomes the extra: with searchId "scan123", the link's
        // "?p=scan123&uid=x&utm_source=qr" yields searchId "scan123", and the uid and utm_source
        // parameters are dropped.
        assertEquals(searchId, opened.getStringExtra("searchId"));
    }

    @Test
    public void scannedBundleLinkOpensTheBundle() throws Exception {
        CirclesTabFragmentTest.logIn(CirclesTabFragmentTest.newUser());
        SearchCirclesActivity search = Robolectric.buildActivity(SearchCirclesActivity.class).setup().get();
        // the toolbar's QR item, then its "Scan QR codes"
        search.toolbar.getMenu().performIdentifierAction(R.id.menuItemRight, 0);
        ((ListView) shadowOf(search.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        // Position 0 of the popup's list starts the scanner for a result, the same hand-off as in
        // the post test.
        Intent scan = shadowOf(search).getNextStartedActivityForResult().intent;
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class, scan).setup().get();
        // The key here is cb rather than p, which is what sends this link to a circles bundle
        // instead of a post.
        scanner.handleResult(new Result(search.getString(R.string.KCWebAppURLString) + "?cb=b42&uid=x", null, null, BarcodeFormat.QR_CODE));
        shadowOf(search).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(CirclesBundleActivity.class.getName(), opened.getComponent().getClassName());
        // Worked through: "?cb=b42&uid=x" opens CirclesBundleActivity with searchId "b42".
        assertEquals("b42", opened.getStringExtra("searchId"));
    }

    @Test
    public void userAndCircleLinksOpenTheirProfiles() throws Exception {
        // The remainder keeps the suffix to at most five digits while still varying between runs.
        long n = System.nanoTime() % 100000;
        JSONObject owner = CirclesTabFragmentTest.newUser();
        String ownerName = "Linked " + n;
        // A known display name is set through the REST API, so the user profile screen has a value
        // to wait for.
        Server.rest("PUT", "users/" + owner.getString("objectId"), new JSONObject().put("displayName", ownerName));
        String circleName = "Linked circle " + n;
        String circleId = CirclesTabFragmentTest.newCircle(circleName, owner, owner);
        // This logs in a user with a post; that user's wall is the one opened below.
        Post post = SinglePostTest.loggedInUserWithPost("links " + n);
        String site = RuntimeEnvironment.getApplication().getString(R.string.KCWebAppURLString);
        // links as the share buttons make them, in a post: a tap on one opens it
        post.put("links", Arrays.asList(Link.createLink("User", site + "?u=" + owner.getString("objectId") + "&uid=x&utm_source=wechat", null),
                Link.createLink("Circle", site + "?c=" + circleId + "&uid=x&utm_source=qr", null)));
        // The save is awaited before the wall is built, so the wall's load already includes both
        // links.
        Server.await(post.saveInBackground());
        Activity wall = Robolectric.buildActivity(UserWallActivity.class, new Intent().putExtra("userId", AppUser.getCurrentUserId())).setup().get();
        // Settling lets the wall's background fetch finish and render its post cells.
        Server.settle(3000);
        // Two getParent steps climb from the first link's title to the container holding one child
        // per link, in list order: child 0 is the user link and child 1 the circle link.
        ViewGroup links = (ViewGroup) ((View) wall.findViewById(R.id.wallsPostLinkTitleTextView).getParent()).getParent();
        links.getChildAt(0).performClick();
        Intent profile = shadowOf(wall).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        ActivityController<UserProfileActivity> userScreen = Robolectric.buildActivity(UserProfileActivity.class, profile).setup();
        // The loop polls up to 100 times at 100 ms, about ten seconds, until the name loads; the
        // assertion after it then fails with the text actually shown.
        for (int i = 0; i < 100 && !ownerName.contentEquals(userScreen.get().mDisplayNameTextView.getText()); i++) {
            Server.settle(100);
        }
        assertEquals(ownerName, userScreen.get().mDisplayNameTextView.getText().toString());

        links.getChildAt(1).performClick();
        Intent circle = shadowOf(wall).getNextStartedActivity();
        assertEquals(CircleProfileActivity.class.getName(), circle.getComponent().getClassName());
        ActivityController<CircleProfileActivity> circleScreen = Robolectric.buildActivity(CircleProfileActivity.class, circle).setup();
        // The builder is emptied on each pass, so the check only ever sees the latest description
        // of the list.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 100 && !shown.toString().contains(circleName); i++) {
            Server.settle(100);
            shown.setLength(0);
            StartTestAccess.describe(circleScreen.get().findViewById(R.id.recyclerView), shown);
        }
        assertTrue(shown.toString(), shown.toString().contains(circleName));
        // Both screens are torn down so their background work does not run into later tests.
        circleScreen.pause().stop().destroy();
        userScreen.pause().stop().destroy();
    }
}

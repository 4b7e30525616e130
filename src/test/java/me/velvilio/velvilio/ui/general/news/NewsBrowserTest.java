/*
 * Drives the news browser against the test server: a News row with a unique title is created, the
 * latest news is fetched, and the browser must list it. Tapping its row starts the web news
 * screen, which must add the current user to the item's readUserIds and load its URL. Bookmarking
 * there must then list the item on the browser's third tab, in place of the empty-bookmarks
 * message.
 */
package me.velvilio.velvilio.ui.general.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.chat.invite.AppUser;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.posts.single.SinglePostTest;

/** Job 6: the news browser lists the latest news; a news item opens in the web news screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class NewsBrowserTest {

    @Test
    public void listsNewsAndOpensOne() throws Exception {
        SinglePostTest.loggedInUserWithPost("any post");
        // The nanoTime suffix makes the title unique, so the contains checks cannot match news
        // saved by earlier runs.
        String title = "Browsed news " + System.nanoTime();
        String newsId = Server.rest("POST", "classes/News", new JSONObject().put("title", title)
                .put("sourceName", "Daily Test").put("URLString", "https://example.com/browsed")).getString("objectId");

        // The home tab fetches the latest news before its "more news" opens the browser.
        Server.await(app.chat.invite.News.fetchNews(null, 50, 3));
        Activity browser = Robolectric.buildActivity(NewsBrowserActivity.class).setup().get();
        Server.settle(3000);
        String shown = SinglePostTest.screen(browser);
        assertTrue(shown, shown.contains(title));

        // A tap on its row opens it
        android.view.View row = me.velvilio.velvilio.ui.users.profile.UserProfileTest.button(browser.getWindow().getDecorView(), "Daily Test " + title);
        // The helper returns the view holding the row's text; climbing parents until one sits
        // directly in the RecyclerView finds the item view, which carries the click that opens the
        // news.
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (android.view.View) row.getParent();
        }
        row.performClick();
        // In Robolectric the click only records the intent, so the web screen is built from it to
        // check that the intent alone is enough.
        Intent intent = shadowOf(browser).getNextStartedActivity();
        Activity web = Robolectric.buildActivity(WebNewsActivity.class, intent).setup().get();
        Server.settle(3000);
        JSONArray read = Server.rest("GET", "classes/News/" + newsId, null).optJSONArray("readUserIds");
        // readUserIds is null until the read is saved, so the null check makes the assertion fail
        // with its message rather than a NullPointerException.
        assertTrue(String.valueOf(read), read != null && read.toString().contains(AppUser.getCurrentUserId()));
        assertEquals("https://example.com/browsed", shadowOf((WebView) web.findViewById(R.id.velvilioWebView)).getLastLoadedUrl());

        // Bookmarked: the browser's "My bookmarks" tab lists it
        ((WebNewsActivity) web).mBookmarkImageView.performClick();
        Server.settle(2000);
        ((android.view.ViewGroup) ((NewsBrowserActivity) browser).tabLayout.getChildAt(0)).getChildAt(2).performClick();
        Server.settle(500);
        shown = SinglePostTest.screen(browser);
        // Both halves matter: the title must be listed, and the message for an empty bookmarks
        // list must be absent.
        assertTrue(shown, shown.contains(title) && !shown.contains(browser.getString(R.string._News_NoMyWantToChatNewsMessage)));
    }
}

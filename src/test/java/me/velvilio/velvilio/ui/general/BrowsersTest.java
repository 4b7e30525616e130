package me.velvilio.velvilio.ui.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.chat.invite.AppUser;
import app.chat.invite.Link;
import app.core.main.data.parse.Post;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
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
        Post post = SinglePostTest.loggedInUserWithPost("a post with a link " + System.nanoTime());
        post.put("links", Arrays.asList(Link.createLink("A page", "https://example.com/page", null)));
        Server.await(post.saveInBackground());
        Activity wall = Robolectric.buildActivity(UserWallActivity.class, new Intent()
                .putExtra("userId", AppUser.getCurrentUserId())).setup().get();
        Server.settle(3000);
        ((View) wall.findViewById(R.id.wallsPostLinkTitleTextView).getParent()).performClick();
        Intent intent = shadowOf(wall).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        Server.settle(500);
        WebView web = activity.findViewById(R.id.velvilioWebView);
        assertNotNull(web);
        assertEquals("https://example.com/page", shadowOf(web).getLastLoadedUrl());
        // A plain page shows none of a news page's panels
        assertEquals(false, activity.findViewById(R.id.openChatRoomButton).isShown() || activity.findViewById(R.id.newsPostTitleTextView).isShown());
    }

    @Test
    public void imageBrowserStartsAtTheGivenImage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageBrowserActivity.class);
        intent.putStringArrayListExtra("imageURIs", new java.util.ArrayList<>(Arrays.asList(
                "http://127.0.0.1:4568/a.jpg", "http://127.0.0.1:4568/b.jpg", "http://127.0.0.1:4568/c.jpg")));
        intent.putExtra("startPosition", 1);
        Activity activity = Robolectric.buildActivity(ImageBrowserActivity.class, intent).setup().get();
        Server.settle(500);
        ViewPager pager = findPager(activity.getWindow().getDecorView());
        assertNotNull(pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    static ViewPager findPager(android.view.View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ViewPager found = findPager(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

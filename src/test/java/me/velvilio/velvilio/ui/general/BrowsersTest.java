package me.velvilio.velvilio.ui.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.general.web_browser.WebActivity;

/** Job 31: the web browser loads the link it is given; the image browser pages through images. */
@RunWith(RobolectricTestRunner.class)
public class BrowsersTest {

    @Test
    public void webBrowserLoadsTheLink() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", "https://example.com/page").putExtra("preventNavigatingFurther", false);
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

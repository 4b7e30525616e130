package app.ui.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import me.velvilio.velvilio.ui.general.ImageBrowserActivity;

/** Sharing an image from the image browser: its bytes go to a cache file offered to other apps. */
@RunWith(RobolectricTestRunner.class)
public class ShareImageTargetTest {

    @Test
    public void loadedImageIsOfferedToOtherApps() throws Exception {
        // The activity is given its image list under "imageURIs", the extra it reads on start.
        Intent browse = new Intent().putStringArrayListExtra("imageURIs",
                new java.util.ArrayList<>(Collections.singletonList("http://127.0.0.1:4568/images/shared.jpg")));
        ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, browse).setup().get();
        byte[] image = "jpeg bytes of the shared image".getBytes(StandardCharsets.UTF_8);

        // what Glide hands the target once the image's bytes are loaded
        new ShareImageTarget(browser).onResourceReady(image, null);

        // The activity started is the chooser; the real send intent is nested in its EXTRA_INTENT.
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("me.velvilio.velvilio.provider", stream.getAuthority());
        // the provider serves the cache file it names
        java.io.File dir = browser.getExternalCacheDir() != null ? browser.getExternalCacheDir() : browser.getCacheDir();
        // The URI's last path segment is taken as the file name inside that cache directory.
        assertArrayEquals(image, java.nio.file.Files.readAllBytes(new java.io.File(dir, stream.getLastPathSegment()).toPath()));
    }
}

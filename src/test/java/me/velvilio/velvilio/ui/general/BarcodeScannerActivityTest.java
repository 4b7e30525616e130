package me.velvilio.velvilio.ui.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.deeplink.ScanSource;
import app.helpers.AppUtils;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.posts.single.SinglePostActivity;

/** Scanning a post's QR code opens that post. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerActivityTest {

    @Test
    public void scannedPostLinkOpensThePost() throws Exception {
        String searchId = "scan" + System.nanoTime();

        // the screen that asks for a scan (as the search screens do) and opens what was scanned
        Activity search = Robolectric.buildActivity(Activity.class).setup().get();
        BarcodeScannerActivity.start(search);
        ShadowActivity.IntentForResult scan = shadowOf(search).getNextStartedActivityForResult();
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class, scan.intent).setup().get();

        // the camera reads the code printed for the post's link
        String link = search.getString(R.string.KCWebAppURLString) + "?p=" + searchId + "&uid=x&utm_source=qr";
        scanner.handleResult(new Result(link, null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent data = shadowOf(scanner).getResultIntent();

        AppUtils.openScannedLink(search, BarcodeScannerActivity.getDecodedString(data), ScanSource.QR_CODE_FROM_CAMERA);
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(SinglePostActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(searchId, opened.getStringExtra("searchId"));
    }
}

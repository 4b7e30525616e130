/*
 * A screen that runs a live camera QR scanner and returns the first non-empty decoded text to its
 * caller with RESULT_OK, under the "decodedString" extra. It also offers a static helper,
 * decodeImage, that reads a QR code from an image URL without opening the screen. onCreate builds
 * a scanner view limited to QR codes and places it in the bound frame layout. onResume registers
 * this activity as the result handler and either starts the camera or asks for camera permission,
 * and onPause stops the camera. Callers launch the screen with start or startForResult and read
 * the text back with getDecodedString.
 */
package me.velvilio.velvilio.ui.general;

import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.util.Preconditions;

import butterknife.ButterKnife;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import app.helpers.AppUtils;
import app.ui.base.BaseActivity;
import app.shared.core.ui.base.widget.CameraFinderView;

import java.util.Collections;

import me.velvilio.velvilio.R;

public class BarcodeScannerActivity extends BaseActivity.ToolbarActivity implements ZXingScannerView.ResultHandler {
    /**
     * The value 15 is used in two places: as the request code when start and startForResult launch
     * this screen, and as the camera permission request code checked in
     * onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 15;

    /**
     * Filled in by the view binding during ButterKnife.bind in onCreate. It must be set before the
     * scanner is added to it.
     */
    public FrameLayout mBarcodeScannerContentFrameLayout;

    /**
     * Created in onCreate. onResume, onPause and the permission callback all use it without a null
     * check, so it must exist before they run.
     */
    public ZXingScannerView scanner;

    /**
     * Opens the scanner from an Activity with the shared request code. The decoded text comes back
     * in the "decodedString" extra of the result intent.
     */
    public static void start(Activity parentActivity) {
        AppUtils.startActivityForResultOf(parentActivity, BarcodeScannerActivity.class, CAMERA_PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_barcode_scanner);
        // Binding has to happen before addView below, because that call uses the bound frame
        // layout and it would still be null without this step.
        ButterKnife.bind(this);

        initToolbar();
        setTitleRes(R.string._QRCodes_ScanQRCodes);

        // The anonymous subclass overrides createViewFinderView so the camera preview is drawn
        // under the app's CameraFinderView overlay rather than the library default.
        scanner = new ZXingScannerView(this) {
            @Override
            public IViewFinder createViewFinderView(Context context) {
                return new CameraFinderView(context);
            }
        };
        // Only QR codes are decoded, so barcodes of any other format in front of the camera
        // produce no result.
        scanner.setFormats(Collections.singletonList(BarcodeFormat.QR_CODE));

        mBarcodeScannerContentFrameLayout.addView(scanner);
    }

    @Override
    public void onPause() {
        // The camera is stopped on every pause, and onResume starts it again, so the camera is
        // only held while the screen is in the foreground.
        super.onPause();

        // Stop the camera
        scanner.stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request is handled here; any other request code goes to the base class.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // If permission is granted, the camera starts straight away. If it is denied, the
            // screen closes. An empty grant array, which happens when the request is interrupted,
            // leaves the screen open with no camera.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Start the camera
                scanner.startCamera();
            } else if (grantResults.length > 0) {
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The handler is registered again on every resume, so scanned results keep reaching
        // handleResult.
        scanner.setResultHandler(this);

        // Try to start the camera, if the permission hasn't been granted yet, request it
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        // If the camera permission is missing, a request is made with a rationale string, and
        // onRequestPermissionsResult starts the camera once access is granted. Otherwise the
        // camera starts at once.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.CAMERA, R.string._RequestPermission_CameraBarcodeScannerRequestRationale, CAMERA_PERMISSION_REQUEST_CODE);
        } else {
            scanner.startCamera();
        }
    }

    // Receives the text decoded from an image, or the error that stopped the decoding
    public interface ScanCallback {
        /**
         * decodeImage calls this with either the text and a null exception, or a null string and
         * the exception that stopped decoding.
         */
        void onResult(String decodedString, Exception exception);
    }

    /**
     * The Fragment version of start. Because it goes through Fragment.startActivityForResult, the
     * fragment's own onActivityResult receives the result under the shared request code.
     */
    public static void startForResult(Fragment parentFragment) {
        Context context = parentFragment.getContext();
        Intent intent = new Intent(context, BarcodeScannerActivity.class);
        parentFragment.startActivityForResult(intent, CAMERA_PERMISSION_REQUEST_CODE);
    }

    /**
     * Reads the extra that handleResult sets. A null or empty value becomes "", so callers never
     * get null. The data intent itself must not be null.
     */
    public static String getDecodedString(Intent data) {
        String result = data.getStringExtra("decodedString");
        return TextUtils.isEmpty(result) ? "" : result;
    }

    /**
     * Glide loads the URL as a Bitmap. When it is ready, its pixels are turned into a ZXing
     * luminance source, binarized, and passed to a QR reader, and the outcome goes to the
     * callback. The callback runs inside Glide's onResourceReady.
     */
    public static void decodeImage(Context context, final ScanCallback callback, String url) {
        // Load the image as a bitmap decoded in ARGB_8888
        RequestBuilder requestBuilder = Glide.with(context).asBitmap();
        requestBuilder = requestBuilder.load(url);
        // ARGB_8888 is requested so getPixels returns full 32-bit ARGB ints, the packed format
        // RGBLuminanceSource reads.
        DecodeFormat decodeFormat = DecodeFormat.PREFER_ARGB_8888;
        Preconditions.checkNotNull(decodeFormat, "Argument must not be null");
        ((RequestBuilder) requestBuilder.set(Downsampler.DECODE_FORMAT, decodeFormat).set(GifOptions.DECODE_FORMAT, decodeFormat))
                .into(new CustomTarget() {
                    @Override
                    public void onResourceReady(Object loadedResource, Transition transition) {
                        Bitmap resource = (Bitmap) loadedResource;
                        int width = resource.getWidth();
                        int height = resource.getHeight();
                        // The buffer holds one int per pixel, so a 640×480 image gives 307200
                        // entries. Passing the width as the stride packs the rows one after
                        // another with no gaps.
                        int [] pixels = new int[height * width];
                        resource.getPixels(pixels, 0, resource.getWidth(), 0, 0,
                                resource.getWidth(), resource.getHeight());
                        RGBLuminanceSource source = new RGBLuminanceSource(resource.getWidth(), resource.getHeight(), pixels);
                        // HybridBinarizer turns the luminance values into black and white, which
                        // the QR reader works on.
                        BinaryBitmap bb = new BinaryBitmap(new HybridBinarizer(source));
                        QRCodeReader reader = new QRCodeReader();

                        try {
                            // Null hints mean default decoding. Any exception, including the one
                            // thrown when no QR code is found, goes to the callback instead of the
                            // text.
                            Result resultQr = reader.decode(bb, null);
                            callback.onResult(resultQr.getText(), null);
                        } catch (Exception e) {
                            callback.onResult(null, e);
                        }
                    }

                    // Nothing is kept from the bitmap after onResourceReady, so there is nothing
                    // to release when the load is cleared.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {}
                });
    }

    @Override
    public void handleResult(Result rawResult) {
        // A null or empty result is ignored, and the screen stays open without setting a result.
        String detected = rawResult.getText();
        if (!TextUtils.isEmpty(detected)) {
            Intent data = new Intent();
            // The key must match the one getDecodedString reads.
            data.putExtra("decodedString", detected);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}

/*
 * Shows a three-column grid of device images so the user can pick one or several of them, and
 * returns the chosen paths to the caller as a string list. The grid can add a camera tile, a
 * preview screen, a square crop step or a QR-scan setup. Callers launch it through the static
 * start methods, which pack the options into intent extras. onCreate reads the extras back, forces
 * consistent combinations, binds views, builds ImagePickerImagesAdapter and loads images once
 * storage permission is granted. Taps flow from the adapter's view holders back into openPreview,
 * cropImage, finishWithImage or finishWithSelected; camera, preview and crop results arrive in
 * onActivityResult, and every successful result leaves through setResultAndFinish.
 */
package me.velvilio.velvilio.ui.general.image_picker;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.content.ContextCompat;
import org.apache.commons.collections4.CollectionUtils;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import bolts.Task;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import app.helpers.AppUtils;
import app.ui.base.BaseActivity;
import app.imagepicker.ImageItem;
import app.imagepicker.ImagePickerSelectionListener;
import app.imagepicker.ImageQueryResult;
import app.imagepicker.MediaImageLoader;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.velvilio.velvilio.R;

/**
 * Fields and helpers are public so the adapter, its view holders and the generated view binding
 * can read and set them directly.
 */
@SuppressWarnings("UnstableApiUsage")
public class ImagePickerActivity extends BaseActivity.NavToolbarActivity
{
    // region Intent Key constants
    public static final String MAX_SELECT_NUM_KEY = "MaxSelectNum";
    /**
     * Extra keys written by startPicker and read back in onCreate; both sides must use the same
     * constants.
     */
    public static final String SELECT_MODE_KEY = "SelectMode";
    public static final String SHOW_CAMERA_KEY = "ShowCamera";
    public static final String ENABLE_PREVIEW_KEY = "EnablePreview";
    public static final String ENABLE_CROP_KEY = "EnableCrop";
    public static final String ENABLE_FULL_SIZE_IMAGE_KEY = "EnableFullSizeImage";
    public static final String ENABLE_GIF_KEY = "EnableGIF";
    public static final String ENABLE_QRCODE_KEY = "EnableQRCode";
    /**
     * Bundle key that keeps cameraPath across recreation, so a capture URI set before the camera
     * app took over is still known when its result arrives.
     */
    private static final String CAMERA_PATH_KEY = "CameraPath";
    // endregion Intent Key constants

    // region Request Code constants
    /** @noinspection WeakerAccess*/
    public static final int REQUEST_CODE_CHOOSE = 10;
    /** @noinspection WeakerAccess*/
    public static final int REQUEST_CAMERA = 13;
    /** @noinspection WeakerAccess*/
    public static final int REQUEST_TAKE_PHOTO = 68;
    /** @noinspection WeakerAccess*/
    public static final int REQUEST_CODE_SCAN = 11;
    /** @noinspection WeakerAccess*/
    public static final int REQUEST_CROP = UCrop.REQUEST_CROP;
    //endregion Request Code constants

    // region Select Mode constants
    /** @noinspection WeakerAccess */
    public static final int MODE_MULTIPLE = 1;
    /** @noinspection WeakerAccess */
    public static final int MODE_SINGLE = 2;
    //endregion Select Mode constants

    private static final String IMAGE_OUTPUT_KEY = "outputList";
    /**
     * Result extra carrying fullSizeSelected next to the path list stored under IMAGE_OUTPUT_KEY.
     */
    private static final String IMAGE_FULL_SIZE_SELECTED_OUTPUT_KEY = "outputFullSizeSelected";

    /**
     * Filled by ImagePickerActivity_ViewBinding when ButterKnife.bind runs in onCreate; these
     * views are null before that call.
     */
    public TextView mImagePickerToolbarOkButton;
    public RecyclerView mImagePickerImagesRecyclerView;

    public RelativeLayout mImagePickerBottomBarRelativeLayout;
    public LinearLayout mImagePickerBottomBarSelectFolderLinearLayout;
    public TextView mImagePickerBottomBarSelectFolderTextView;
    public TextView mImagePickerBottomBarPreviewTextView;

    /**
     * Defaults here are overwritten from intent extras in onCreate; the view holders read
     * enablePreview and enableCrop back from this activity at click time.
     */
    public int selectMode = MODE_MULTIPLE;
    public int maxSelectNum;
    public boolean showCamera = true;
    public boolean enablePreview = true;
    public boolean enableCrop = false;
    public boolean enableFullSizeImage = false;
    /**
     * Changed only from a result extra in onActivityResult and echoed back to the caller by
     * setResultAndFinish.
     */
    public boolean fullSizeSelected = false;
    public boolean enableGIF = false;
    public boolean enableQRCode = false;

    public ImagePickerImagesAdapter imagesAdapter;

    /**
     * Content URI string of the file the camera app writes into; set in launchCamera and parsed
     * again when REQUEST_CAMERA returns.
     */
    public String cameraPath;

    @SuppressLint("UnsupportedChromeOsCameraSystemFeature")
    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Setup view
        setContentView(R.layout.activity_image_picker);

        // Binding must run before any view field is touched below, or the toolbar button and
        // recycler view are still null.
        ButterKnife.bind(this);

        initToolbar();

        // setup fields
        maxSelectNum = getIntent().getIntExtra(MAX_SELECT_NUM_KEY, 1);
        // A missing extra falls back to the same value as the field initialiser; a missing limit
        // falls back to one image.
        selectMode = getIntent().getIntExtra(SELECT_MODE_KEY, MODE_MULTIPLE);
        showCamera = getIntent().getBooleanExtra(SHOW_CAMERA_KEY, true);
        enablePreview = getIntent().getBooleanExtra(ENABLE_PREVIEW_KEY, true);
        enableCrop = getIntent().getBooleanExtra(ENABLE_CROP_KEY, false);
        enableFullSizeImage = getIntent().getBooleanExtra(ENABLE_FULL_SIZE_IMAGE_KEY, false);
        enableGIF = getIntent().getBooleanExtra(ENABLE_GIF_KEY, false);
        enableQRCode = getIntent().getBooleanExtra(ENABLE_QRCODE_KEY, false);

        // In Multiple Mode cropping is always disabled,
        //    whereas in Single Mode preview is always disabled.
        if (selectMode == MODE_MULTIPLE)
            enableCrop = false;
        else
            enablePreview = false;

        // When QR code scan mode is used, default settings need to change
        if (enableQRCode) {
            // QR mode forces a single pick that returns straight to the caller: no camera tile,
            // preview, crop, full-size option or GIFs.
            selectMode = MODE_SINGLE;
            showCamera = false;
            enablePreview = false;
            enableCrop = false;
            enableFullSizeImage = false;
            enableGIF = false;
        }

        final PackageManager packageManager = getPackageManager();
        // The camera tile is offered only if it was requested and the device reports a camera
        // feature.
        showCamera = showCamera && packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);

        // Restoring the path here lets a camera result delivered after recreation still find the
        // captured file.
        if (savedInstanceState != null)
            cameraPath = savedInstanceState.getString(CAMERA_PATH_KEY);

        // setup Toolbar & Bottom Bar
        toolbar.setTitle(R.string._ImagePicker_Albums);

        // The OK button appears only in Multiple Mode; in Single Mode a tap on a picture ends the
        // picker itself.
        mImagePickerToolbarOkButton.setVisibility(selectMode==MODE_MULTIPLE?View.VISIBLE:View.GONE);
        mImagePickerBottomBarPreviewTextView.setVisibility(enablePreview?View.VISIBLE:View.GONE);

        // Setup images recycler view
        mImagePickerImagesRecyclerView.setHasFixedSize(true);
        // Three pictures per row; with the camera tile shown it takes the first cell.
        mImagePickerImagesRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        // Assign adapter
        imagesAdapter = new ImagePickerImagesAdapter(this, maxSelectNum, selectMode, showCamera, enablePreview, enableQRCode);
        mImagePickerImagesRecyclerView.setAdapter(imagesAdapter);

        // The adapter and view holders reach this activity through this listener's activity field,
        // so it must be set before any tile can be tapped.
        imagesAdapter.listener = new ImagePickerSelectionListener(this);

        // Setup Buttons click listeners
        mImagePickerToolbarOkButton.setOnClickListener(v -> finishWithSelected(imagesAdapter.selectedPictures));
        // Preview opens on the current selection, starting at its first item.
        mImagePickerBottomBarPreviewTextView.setOnClickListener(v -> openPreview(0));

        // First Permissions Request
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)     // requires Read&Write external storage permission
        {
            // Without storage permission the images load later from onRequestPermissionsResult if
            // the user grants it; a denial leaves the grid empty apart from any camera tile.
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string._RequestPermission_WriteReadExternalStorageRequestRationale, REQUEST_CODE_CHOOSE);
        }
        else
        {
            loadImages();
        }
    }

    @Override public void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putString(CAMERA_PATH_KEY, cameraPath);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Each grant resumes the step it interrupted: REQUEST_CODE_CHOOSE loads images, and
     * REQUEST_CAMERA, used for both the camera and the storage request, re-enters launchCamera,
     * which then asks for the next missing permission.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadImages();
                }
                break;
            case REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results from the camera, preview or crop screens are ignored and the
        // picker stays open.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case REQUEST_CAMERA: {
                // cameraPath must already hold the URI set by launchCamera or restored in
                // onCreate.
                Uri cameraFileUri = Uri.parse(cameraPath);

                // Copying the photo into the media store is file IO, so it runs off the main
                // thread. The follow-up step is passed to Task.a below.
                AsyncTask.execute(() -> {
                    // The captured cache file is copied into a new entry from
                    // AppUtils.insertMediaStoreEntry; a null entry ends the task with no result.
                    ContentValues values = AppUtils.buildMediaValues();
                    Uri outputUri = AppUtils.insertMediaStoreEntry(ImagePickerActivity.this, values, "image/jpeg");

                    if (outputUri != null) {
                        try {
                            try (InputStream inputStream = getContentResolver().openInputStream(cameraFileUri);
                                 OutputStream outputStream = getContentResolver().openOutputStream(outputUri)) {
                            if (outputStream != null) {
                                byte[] buf = new byte[1024];
                                int len;
                                // Copies in chunks of up to 1024 bytes until read reports 0 or -1.
                                while ((len = inputStream.read(buf)) > 0) {
                                    outputStream.write(buf, 0, len);
                                }
                                inputStream.close();
                                outputStream.close();
                            } else {
                                // An entry that cannot be opened for writing is deleted so no
                                // empty entry stays behind, and nothing is returned.
                                getContentResolver().delete(outputUri, null, null);
                                return;
                            }
                            }

                            // From Android Q the entry's pending flag is cleared only after all
                            // bytes are written.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                values.put(MediaStore.Images.Media.IS_PENDING, false);
                            }
                            // The values, including the cleared flag, are written before the UI
                            // thread is asked to crop or finish, since those steps start
                            // activities and must not run on this background thread.
                            getContentResolver().update(outputUri, values, null, null);

                            // Invoke success callback
                            Task.call(() -> {
                                if (enableCrop) {
                                    cropImage(outputUri);
                                } else {
                                    finishWithImage(outputUri.toString());
                                }
                                return null;
                            }, Task.UI_THREAD_EXECUTOR);
                        }
                        catch (Exception ignored) {
                            // Any failure in the copy or the update removes the partly written
                            // entry; the picker stays open and shows nothing.
                            getContentResolver().delete(outputUri, null, null);
                        }
                    }
                });
                break;
            }
            case REQUEST_TAKE_PHOTO:
                // isDone true returns the list carried in the result straight to the caller;
                // otherwise the grid adopts that list as its selection.
                final boolean isSingleImagePicked = data.getBooleanExtra("isDone", false);

                // Keeps the previous value when the result has no fullSizeSelected extra.
                this.fullSizeSelected =
                    data.getBooleanExtra("fullSizeSelected", this.fullSizeSelected);

                List<ImageItem> selectedPictures =
                    (List<ImageItem>) data.getSerializableExtra("outputList");
                if (isSingleImagePicked) {
                    finishWithSelected(selectedPictures);
                } else {
                    // Replacing the list and rebinding every cell lets onBindViewHolder recompute
                    // each checkmark from the new selection by path.
                    imagesAdapter.selectedPictures = selectedPictures;
                    imagesAdapter.notifyDataSetChanged();

                    if (imagesAdapter.listener != null) {
                        ((ImagePickerSelectionListener) imagesAdapter.listener).updateOkButton(imagesAdapter.selectedPictures);
                    }
                }

                break;
            case REQUEST_CROP:
                // The cropped file's URI becomes the only result; a missing output leaves the
                // picker open.
                Uri uri = UCrop.getOutput(data);
                if (uri != null) {
                    finishWithImage(uri.toString());
                }
                break;
        }
    }

    /**
     * Single Mode with one image, camera tile and crop; preview is passed as true, but onCreate
     * turns it off in Single Mode.
     */
    public static void startImagePicker(Activity activity,
                                        boolean enableFullSizeImage,
                                        boolean enableGIF)
    {
        startPicker(
            activity,
            null,
            REQUEST_CODE_CHOOSE,
            1,
            MODE_SINGLE,
            true,
            true,
            true,
            enableFullSizeImage,
            enableGIF,
            false
        );
    }

    /**
     * Multiple Mode up to maxSelectNum images with camera tile and preview; crop is passed as
     * false, as onCreate would force anyway.
     */
    public static void startImagePickerWithLimit(Activity activity,
                                                int maxSelectNum,
                                                 boolean enableFullSizeImage,
                                                 boolean enableGIF)
    {
        startPicker(
            activity,
            null,
            REQUEST_CODE_CHOOSE,
            maxSelectNum,
            MODE_MULTIPLE,
            true,
            true,
            false,
            enableFullSizeImage,
            enableGIF,
            false
        );
    }


    /**
     * Opens the QR Code Scanner page.
     *
     *  @noinspection WeakerAccess, ConstantConditions
     * @param activity - the activity that is launching this page.
      */
    public static void startQRCodeScan(Activity activity)
    {
        // Every option is off except QR mode, and REQUEST_CODE_SCAN lets the caller tell this
        // result from an ordinary pick.
        startPicker(
            activity,
            null,
            REQUEST_CODE_SCAN,
            1,
            MODE_SINGLE,
            false,
            false,
            false,
            false,
            false,
            true
        );
    }

    /**
     * Opens the QR Code Scanner page.
     *
     * @param fragment - the fragment that is launching this page.
     */
    public static void startQRCodeScan(Fragment fragment)
    {
        // Same options as the activity variant, but Fragment.startActivityForResult routes the
        // result to the fragment.
        startPicker(
            null,
            fragment,
            REQUEST_CODE_SCAN,
            1,
            MODE_SINGLE,
            false,
            false,
            false,
            false,
            false,
            true
        );
    }

    /**
     * activity takes precedence; when it is null, fragment must be non-null, since its context
     * builds the intent and it starts the activity.
     */
    public static void startPicker(Activity activity, Fragment fragment, int requestCode, int maxSelectNum, int selectMode, boolean showCamera, boolean enablePreview, boolean enableCrop, boolean enableFullSizeImage, boolean enableGIF, boolean enableQRCode)
    {
        Intent intent = new Intent(activity != null ? activity : fragment.getContext(), ImagePickerActivity.class);
        intent.putExtra(MAX_SELECT_NUM_KEY, maxSelectNum);
        intent.putExtra(SELECT_MODE_KEY, selectMode);
        intent.putExtra(SHOW_CAMERA_KEY, showCamera);
        intent.putExtra(ENABLE_PREVIEW_KEY, enablePreview);
        intent.putExtra(ENABLE_CROP_KEY, enableCrop);
        intent.putExtra(ENABLE_FULL_SIZE_IMAGE_KEY, enableFullSizeImage);
        intent.putExtra(ENABLE_GIF_KEY, enableGIF);
        intent.putExtra(ENABLE_QRCODE_KEY, enableQRCode);
        if (activity != null)
            activity.startActivityForResult(intent, requestCode);
        else
            fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Passes the current selection, the limit and the full-size and GIF flags to the preview
     * screen, opening at the given index.
     */
    public final void openPreview(int index)
    {
        ImagePickerPreviewActivity.start(
            this,
            imagesAdapter.selectedPictures,
            maxSelectNum,
            index,
            enableFullSizeImage,
            fullSizeSelected,
            enableGIF
        );
    }

    @SuppressLint("CheckResult") public final void loadImages()
    {
        // Only the first album returned by the loader fills the grid; an empty result or an empty
        // album keeps the previous list.
        new MediaImageLoader(this, 1, enableGIF).loadImageAlbums(result -> {
            if (!result.isEmpty()) {
                List<ImageItem> pictures = ((ImageQueryResult) result.get(0)).images;
                if (!pictures.isEmpty()) {
                    imagesAdapter.pictures = pictures;
                    imagesAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Static entry point the adapter's camera tile uses to reach launchCamera on the owning
     * activity.
     */
    public static void launchCameraFrom(ImagePickerActivity activity)
    {
        activity.launchCamera();
    }

    public final void launchCamera()
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Nothing happens when no installed app handles image capture.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Camera permission is checked before storage permission, one request at a time.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.CAMERA, R.string._RequestPermission_CameraRequestRationale, REQUEST_CAMERA);
                return;
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string._RequestPermission_WriteReadExternalStorageRequestRationale, REQUEST_CAMERA);
                return;// Requires Read and Write external storage permissions.
            }

            // A timestamped name gives each capture its own cache file; the FileProvider authority
            // must match the app's declared provider, or getUriForFile throws.
            File cameraFile = AppUtils.getCacheFile(this, "/acme_camera_"+new Date().getTime()+".jpg");
            Uri cameraFileUri = FileProvider.getUriForFile(this, "me.velvilio.velvilio.provider", cameraFile);
            // Stored before launch so onActivityResult can find the file, and saved by
            // onSaveInstanceState if the activity is recreated.
            cameraPath = cameraFileUri.toString();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);

            // Both branches give the camera app read and write access to the URI; below Lollipop
            // the URI is also attached as ClipData so the grant flags have a URI to apply to.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                ClipData clip = ClipData.newUri(getContentResolver(), "A photo", cameraFileUri);
                takePictureIntent.setClipData(clip);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            startActivityForResult(takePictureIntent, REQUEST_CAMERA);
        }
    }

    /**
     * Wraps one path or URI string as a single-item result.
     */
    public final void finishWithImage(String imagePath)
    {
        ArrayList<String> images = new ArrayList<>();
        images.add(imagePath);
        setResultAndFinish(images);
    }

    /**
     * Collects each item's path in selection order; a null or empty selection still finishes with
     * an empty list and RESULT_OK.
     */
    public final void finishWithSelected(List<ImageItem> selected)
    {
        ArrayList<String> images = new ArrayList<>();
        if (!CollectionUtils.isEmpty(selected))
            for (ImageItem item : selected)
                images.add(item.path);

        setResultAndFinish(images);
    }

    /**
     * Returns the paths together with the full-size flag as RESULT_OK and closes the picker;
     * getOutputList reads the paths back.
     */
    public final void setResultAndFinish(ArrayList<String> images)
    {
        Intent data = new Intent();
        data.putStringArrayListExtra(IMAGE_OUTPUT_KEY, images);
        data.putExtra(IMAGE_FULL_SIZE_SELECTED_OUTPUT_KEY, fullSizeSelected);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Starts UCrop on a fixed 1:1 frame that writes a full-quality JPEG to a new crop file; UCrop
     * reports back to onActivityResult under REQUEST_CROP.
     */
    public final void cropImage(Uri iamgeFileUri)
    {
        UCrop uCrop = UCrop.of(iamgeFileUri, Uri.fromFile(AppUtils.createCropFile(this)))
                             .withAspectRatio(1, 1);

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(100);
        options.setHideBottomControls(false);
        // Scaling is allowed only on the first tab, and gestures are switched off on the other
        // two.
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.NONE, UCropActivity.NONE);
        options.setToolbarColor(ResourcesCompat.getColor(getResources(), R.color.DEEP_BLUE_COLOR_163654, null));
        options.setStatusBarColor(ResourcesCompat.getColor(getResources(), R.color.DEEP_BLUE_COLOR_163654, null));
        options.setActiveWidgetColor(ResourcesCompat.getColor(getResources(), R.color.DEEP_BLUE_COLOR_2E4C6A, null));
        options.setToolbarWidgetColor(ResourcesCompat.getColor(getResources(), R.color.WHITE_COLOR_FFFFFF, null));
        options.setCropFrameColor(ResourcesCompat.getColor(getResources(), R.color.BRIGHT_GREEN_COLOR_1AD800, null));

        uCrop.withOptions(options).start(this);
    }

    /**
     * Reads the path list from a result intent; returns null when the intent lacks that extra.
     */
    public static List<String> getOutputList(Intent data)
    {
        return data.getStringArrayListExtra(IMAGE_OUTPUT_KEY);
    }
}

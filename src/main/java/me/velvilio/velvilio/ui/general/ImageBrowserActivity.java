/*
 * A full-screen, swipeable image viewer built from the URL lists that start passes as intent
 * extras. onCreate fills the inner pager adapter, which inflates one page per image with a
 * thumbnail under the full image. Long-pressing a non-GIF image opens an action sheet offering
 * save, QR read, forward and share, depending on the flags and on whether the URL is remote. Save
 * and forward are asynchronous and carry state across callbacks in pendingUrl and
 * pendingEncodedMessage, which the storage permission result and the chat picker result read
 * later. QR reading goes through BarcodeScannerActivity.decodeImage with this activity as the
 * callback.
 */
package me.velvilio.velvilio.ui.general;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.realm.migration.ViewUtils;
import app.chat.message.ChatMessage;
import app.chat.message.ImageAttachment;
import app.deeplink.ScanSource;
import app.data.realm.CachedUser;
import app.data.realm.Chat;
import app.chat.invite.AppUser;
import app.ui.base.PhotoTapListener;
import app.ui.base.ShareImageTarget;
import app.ui.base.popups.ActionSheet;
import app.ui.base.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chats.picker.ChatPickerActivity;
import me.velvilio.velvilio.ui.general.views.WaitView;

import uk.co.senab.photoview.PhotoView;

public class ImageBrowserActivity extends BaseActivity implements BarcodeScannerActivity.ScanCallback {
    /**
     * The request code for the chat picker launched by the forward menu item. onActivityResult
     * matches on it.
     */
    private static final int FORWARD_MEDIA_PICK_CONTACT_REQUEST_CODE = 23;

    public ImagePagerAdapter pagerAdapter;
    /**
     * Read from the "canForward" extra. The forward and share items only appear when this is true
     * and the URL is remote.
     */
    public boolean canForward;
    /**
     * Shared by two flows: a save waiting for storage permission, and a forward waiting for the
     * chat picker. Each flow sets it before starting and clears it when done, so starting one flow
     * replaces the other's value.
     */
    public String pendingUrl;
    /**
     * The encoded message of the long-pressed image. When it is non-empty, forwarding sends it as
     * is instead of downloading and attaching the image.
     */
    public String pendingEncodedMessage;

    /**
     * A new wait view is created for each QR read, and onResult dismisses it. onResult assumes it
     * was set first.
     */
    public WaitView waitView;

    /**
     * Read from the "canScanQRCode" extra. It controls the QR menu item and keeps the menu
     * available for non-remote images.
     */
    public boolean canScanQrCode;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-applies the full-screen flag that onCreate sets each time the configuration changes,
        // for example on rotation.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Without extras there is nothing to show, so the activity finishes and returns before any
        // layout is set.
        if (extras == null) {
            finish();
            return;
        }

        // The flags are set before the layout is inflated so the content can extend under the
        // system bars in full screen.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_browser);

        KCViewPager mainViewPager = findViewById(R.id.imageBrowserViewPager);
        pagerAdapter = new ImagePagerAdapter();
        mainViewPager.setAdapter(pagerAdapter);

        // Missing lists leave the adapter's defaults in place: empty lists for the image and
        // thumbnail URLs, and null for the encoded messages.
        ArrayList<String> imageURIs = extras.getStringArrayList("imageURIs");
        ArrayList<String> imageThumbnailURIs = extras.getStringArrayList("imageThumbnailURIs");
        int startPosition = extras.getInt("startPosition", 0);
        canScanQrCode = extras.getBoolean("canScanQRCode", false);
        canForward = extras.getBoolean("canForward", false);
        ArrayList<String> encodedImageMessagesArrayList = extras.getStringArrayList("encodedImageMessages");

        if (imageURIs != null) {
            pagerAdapter.imageUrls = imageURIs;
        }

        if (imageThumbnailURIs != null) {
            pagerAdapter.thumbnailUrls = imageThumbnailURIs;
        }

        if (encodedImageMessagesArrayList != null) {
            pagerAdapter.encodedMessages = encodedImageMessagesArrayList;
        }

        // Refresh the pages
        pagerAdapter.notifyDataSetChanged();
        // The page is selected after the data refresh so the pages exist. ViewPager clamps an
        // out-of-range position, so a startPosition of 7 with 3 images shows the last page.
        mainViewPager.setCurrentItem(startPosition);

        // Analytics
        AnalyticsTracker.trackViewPicture();
    }

    /**
     * The request code for the storage permission asked for in saveImage.
     */
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 20;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            // On grant, the save is retried through saveImage with the stored URL, and the URL is
            // then cleared. On denial, pendingUrl stays set.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImage(pendingUrl);
                pendingUrl = null;
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * From Android 10 (Q), saving to the media store needs no write permission, so the save goes
     * ahead directly. On older versions it needs WRITE_EXTERNAL_STORAGE. If that is missing, the
     * URL is parked in pendingUrl and the permission result handler calls back here.
     */
    public final void saveImage(String url) {
        // Try to save the image, if the permission hasn't been granted yet, request it
        int currentApiVersion = Build.VERSION.SDK_INT;
        int permissionCheck = ContextCompat.checkSelfPermission(ImageBrowserActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (currentApiVersion >= Build.VERSION_CODES.Q || permissionCheck == PackageManager.PERMISSION_GRANTED) {
            saveImageToMediaLibrary(url);
        } else {
            pendingUrl = url;
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string._RequestPermission_WriteReadExternalStorageRequestRationale, STORAGE_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick returns early, and the pending fields stay as they were.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case FORWARD_MEDIA_PICK_CONTACT_REQUEST_CODE:
                // The chat picker returns the chosen chat's id and type. The type is -1 if the
                // extra is missing.
                String chatId = data.getStringExtra("chatId");
                int chatType = data.getIntExtra("chatType", -1);

                // The chat is looked up in Realm, and its getPost is used in both forwarding
                // branches.
                Chat chat = Chat.findByChatId(VelvilioApp.instance.getRealm(), chatId);

                // An encoded message, when present, takes priority: it is sent as is. Otherwise
                // the image at pendingUrl is downloaded and sent as a new attachment.
                if (!TextUtils.isEmpty(pendingEncodedMessage)) {
                    // Forward the message
                    new ChatMessage(AppUser.getCurrentUserId(), CachedUser.getCurrentUser().getDisplayName(), chatId, chatType, pendingEncodedMessage, null, null).send(chat.getPost());
                    pendingEncodedMessage = null;
                } else if (!TextUtils.isEmpty(pendingUrl)) {
                    // Download the image to a local file before forwarding it
                    Glide.with(this).download((Object) pendingUrl).into(new CustomTarget() {
                        @Override
                        public void onResourceReady(Object loadedResource, Transition transition) {
                            // Prepare the attachment
                            String uri = Uri.fromFile((File) loadedResource).toString();
                            ImageAttachment attachment = ImageAttachment.fromLocalPath(uri, true);
                            attachment.url = pendingUrl;

                            // Forward the message
                            new ChatMessage(chatId, chatType, null, attachment, null).send(chat.getPost());

                            pendingUrl = null;
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            // A failed download clears the pending URL without sending anything or
                            // telling the user.
                            pendingUrl = null;
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {}
                    });
                }
                break;
        }
    }

    public final void showImageMenu(String url, String encodedMessage) {
        boolean isRemoteUrl = url.startsWith("http://") || url.startsWith("https://");

        // If it's not a remote URL and we can't scan a QR code within the image, show no menu
        if (!isRemoteUrl && !canScanQrCode) {
            return;
        }

        // The sheet is built only after the early return, so a URL that is not remote, with QR
        // scanning off, shows no menu at all.
        ActionSheet popupWindow = new ActionSheet(this, null, getWindow());

        // Save to Photos Library
        if (isRemoteUrl) {
            popupWindow.addItem(getString(R.string._ImageBrowser_SaveImageToDevice), (View view) -> {
                saveImage(url);
                popupWindow.dismiss();
            });
        }

        // Read QR Code from Image
        if (canScanQrCode) {
            popupWindow.addItem(getString(R.string._QRCodes_ReadQRCodeFromImage), (View view) -> {
                // Pop up the wait view
                waitView = new WaitView(this, R.string._WaitView_OneMoment, false);
                waitView.show();
                // This activity is passed twice: as the Glide context and as the ScanCallback that
                // receives the decoded text.
                BarcodeScannerActivity.decodeImage(this, this, url);
                popupWindow.dismiss();
            });
        }

        // Forward
        if (canForward && isRemoteUrl) {
            popupWindow.addItem(getString(R.string._ImageBrowser_ForwardImageToChat), (View view) -> {
                // Both pending fields are set before the picker opens, because onActivityResult
                // reads them once a chat has been chosen.
                pendingUrl = url;
                pendingEncodedMessage = encodedMessage;
                Intent intent = new Intent(this, ChatPickerActivity.class);
                // The picker receives string resource ids as int extras, not the resolved text.
                intent.putExtra("confirmationTitle", R.string._Chats_ForwardMediaMessageToSelectedChatConfirmation);
                intent.putExtra("confirmationMenuItem", R.string._Chats_ForwardMediaMessageMenuItem);
                startActivityForResult(intent, FORWARD_MEDIA_PICK_CONTACT_REQUEST_CODE);

                popupWindow.dismiss();
            });

            // Share to Other Activities
            popupWindow.addItem(getString(R.string._ImageBrowser_MoreActivities), (View view) -> {
                // Load the image bytes and hand them to the share target
                RequestBuilder requestBuilder = Glide.with(this).as(byte[].class);
                requestBuilder = requestBuilder.load(url);
                // Glide loads the image as raw bytes, and ShareImageTarget receives them when the
                // load completes.
                requestBuilder.into(new ShareImageTarget(this));

                popupWindow.dismiss();
            });
        }

        // Cancel
        popupWindow.addItem(getString(R.string._Cancel), (View view) -> popupWindow.dismiss());

        // The sheet is centered over the activity's content view.
        popupWindow.showAtLocation(this.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    /**
     * Downloads the image to a file through Glide, picks a MIME type from the URL's extension,
     * then on a background thread creates a media store entry, copies the bytes into it and
     * finalizes it. Each outcome is reported through scheduleDelayedTask with a string resource
     * id.
     */
    private void saveImageToMediaLibrary(String url) {
        // Download the image to a local file, then copy it into the media store
        Glide.with(this).download((Object) url).into(new CustomTarget() {
            @Override
            public void onResourceReady(Object loadedResource, Transition transition) {
                File resource = (File) loadedResource;
                String ext = "";
                int firstDotIndex = url.lastIndexOf('.');
                if (firstDotIndex >= 0) {
                    ext = url.substring(firstDotIndex).toLowerCase(Locale.ROOT);
                }
                final String mimeType;
                if (ext.equals(".png")) {
                    mimeType = "image/png";
                } else if (ext.equals(".gif")) {
                    mimeType = "image/gif";
                } else {
                    // Any other extension, including none, is saved as image/jpeg.
                    mimeType = "image/jpeg";
                }

                // The media store insert and the byte copy run through AsyncTask's executor, off
                // the main thread where Glide delivers the file.
                AsyncTask.execute(() -> {
                    ContentValues values = AppUtils.buildMediaValues();
                    Uri insertUri = AppUtils.insertMediaUri(ImageBrowserActivity.this, values, mimeType);
                    // If no entry could be created, there is nothing to delete, so only the error
                    // is reported.
                    if (insertUri == null) {
                        AppUtils.scheduleDelayedTask(R.string._Error_SaveData);
                        return;
                    }

                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = new FileInputStream(resource);
                        out = getContentResolver().openOutputStream(insertUri);
                        // If no output stream could be opened, the input is closed and the entry
                        // just inserted is deleted, so no empty item is left behind.
                        if (out == null) {
                            closeQuietly(in);
                            getContentResolver().delete(insertUri, null, null);
                            AppUtils.scheduleDelayedTask(R.string._Error_SaveData);
                            return;
                        }

                        // The copy uses 1 KB chunks. read returns -1 at the end of the file, which
                        // ends the loop.
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        in.close();
                        out.close();

                        // On Android 10 and later, the pending flag is cleared in the values, and
                        // the update below writes those values back to the entry.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            values.put(MediaStore.Video.Media.IS_PENDING, false);
                        }
                        getContentResolver().update(insertUri, values, null, null);
                        AppUtils.scheduleDelayedTask(R.string._ImageBrowser_ImageSaved);
                    } catch (Exception e) {
                        closeQuietly(in);
                        closeQuietly(out);
                        getContentResolver().delete(insertUri, null, null);
                        AppUtils.scheduleDelayedTask(R.string._Error_SaveData);
                    }
                });
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // A failed download is reported with the same save error as a failed copy.
                AppUtils.scheduleDelayedTask(R.string._Error_SaveData);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {}
        });
    }

    /**
     * Null is skipped, and any exception from close is swallowed, so the cleanup paths above can
     * continue to delete the entry and report the error.
     */
    private static void closeQuietly(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * The lists are cast to ArrayList, so callers must pass an ArrayList or null, or the cast
     * throws ClassCastException. The thumbnail and message lists are only added when they are
     * non-null. imageHasQRCode is stored under "canScanQRCode". The activity is started without a
     * request for a result.
     */
    public static void start(Context context, List<String> imageURIs, List<String> imageThumbnailURIs, int startPosition, boolean imageHasQRCode, boolean canForward, List<String> encodedImageMessages) {
        Intent intent = new Intent(context, ImageBrowserActivity.class);
        intent.putStringArrayListExtra("imageURIs", (ArrayList) imageURIs);
        if (imageThumbnailURIs != null) {
            intent.putStringArrayListExtra("imageThumbnailURIs", (ArrayList) imageThumbnailURIs);
        }
        intent.putExtra("startPosition", startPosition);
        intent.putExtra("canScanQRCode", imageHasQRCode);
        intent.putExtra("canForward", canForward);
        if (encodedImageMessages != null) {
            intent.putStringArrayListExtra("encodedImageMessages", (ArrayList) encodedImageMessages);
        }
        context.startActivity(intent);
    }

    @Override
    public void onResult(String decodedString, Exception exception) {
        // Dismiss the wait view
        waitView.dismiss();

        // On success, the text is handed to openScannedLink with the long-press QR source. On any
        // exception, a "not recognized" toast is shown instead.
        if (exception == null) {
            // Handle the scanned QR code
            AppUtils.openScannedLink(this, decodedString, ScanSource.QR_CODE_FROM_LONG_PRESS);
        } else {
            AppUtils.showToastResId(R.string._QRCodes_QRCodeNotRecognizedError);
        }
    }

    /**
     * The inner class reads the activity's fields and calls its methods. The page count comes from
     * imageUrls, and each page is looked up by the same position in the other two lists.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        /** The activity that owns the pager. */
        public final ImageBrowserActivity activity = ImageBrowserActivity.this;
        /**
         * The page count equals the size of this list.
         */
        public List<String> imageUrls;
        /**
         * This list can be shorter than imageUrls. Pages past its end hide the thumbnail view.
         */
        public List<String> thumbnailUrls;
        /**
         * Null unless the caller passed messages. When it is set, the long-press handler indexes
         * it by page position, so it must be at least as long as imageUrls.
         */
        public List<String> encodedMessages;

        ImagePagerAdapter() {
            imageUrls = new ArrayList<>();
            thumbnailUrls = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without attaching it, so it can be added to the container once
            // at the end of this method.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.image_browser_page, container, false);

            ImageView imageView = view.findViewById(R.id.thumbnailImageView);
            PhotoView photoView = view.findViewById(R.id.fullImagePhotoView);
            ImageView gifHolderImageView = view.findViewById(R.id.fullImageImageView);
            TextView mainIndicationTextView = view.findViewById(R.id.indicatorTextView);
            ProgressBar progressBar = view.findViewById(R.id.progressBar);

            // Adjust indicator bottom margin for devices that use soft buttons at the bottom
            Point navigationBarSize = ViewUtils.getNavigationBarSize(ImageBrowserActivity.this);
            // The indicator's bottom margin is set to the navigation bar height, and a negative
            // height leaves the margin unchanged.
            if (navigationBarSize.y >= 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainIndicationTextView.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, navigationBarSize.y);
            }

            if (imageView != null) {
                // The thumbnail is loaded first and is shown beneath the full image.
                if (position >= thumbnailUrls.size()) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    Glide.with(ImageBrowserActivity.this).load(thumbnailUrls.get(position)).into(imageView);
                }
            }

            // If there is no URL for this position, the full-image views and the spinner are
            // hidden.
            if (position >= imageUrls.size()) {
                photoView.setVisibility(View.GONE);
                gifHolderImageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else {
                // The tinted spinner is made visible for the page; nothing on this page hides it
                // again once the image finishes loading.
                ViewUtils.tintProgressBar(progressBar, R.color.DEEP_BLUE_COLOR_42607E);
                progressBar.setVisibility(View.VISIBLE);

                String imageURL = imageUrls.get(position);

                // Animated GIFs are shown in a plain ImageView instead of the PhotoView
                if (imageURL.endsWith(".gif")) {
                    photoView.setVisibility(View.GONE);
                    // The GIF is cached as source data and loaded at half the target size through
                    // sizeMultiplier 0.5.
                    gifHolderImageView.setVisibility(View.VISIBLE);
                    ((RequestBuilder) ((RequestBuilder) Glide.with(ImageBrowserActivity.this).load(imageURL).diskCacheStrategy(DiskCacheStrategy.DATA)).sizeMultiplier(0.5F)).into(gifHolderImageView);
                    // Tapping a GIF closes the viewer. GIF pages get no long-press listener, so
                    // they have no action menu.
                    gifHolderImageView.setOnClickListener(v -> {
                        finish();
                    });
                } else {
                    photoView.setVisibility(View.VISIBLE);
                    gifHolderImageView.setVisibility(View.GONE);
                    ((RequestBuilder) Glide.with(ImageBrowserActivity.this).load(imageURL).diskCacheStrategy(DiskCacheStrategy.DATA)).into(photoView);
                    photoView.setOnPhotoTapListener(new PhotoTapListener(this));
                    photoView.setOnLongClickListener((View v) -> {
                        // Pop out a context menu when the Activity is still active
                        if (!ImageBrowserActivity.this.isFinishing()) {
                            // The long-press handler returns early if the activity is already
                            // finishing, so no menu is built on a closing window. When
                            // encodedMessages is set, this needs an entry at the same position.
                            String encodedImageMessage = encodedMessages != null ? encodedMessages.get(position) : null;
                            showImageMenu(imageURL, encodedImageMessage);
                        }

                        // Returning true consumes the long press, so no click is handled after the
                        // menu opens.
                        return true;
                    });
                }

                // A tap anywhere on the page closes the viewer.
                view.setOnClickListener(v -> {
                    finish();
                });
            }

            if (mainIndicationTextView != null) {
                // Shows a one-based position, for example "2 / 5" on the second of five pages.
                // With a single image, the visibility from the layout is left as it is.
                if (imageUrls.size() > 1) {
                    mainIndicationTextView.setVisibility(View.VISIBLE);
                    mainIndicationTextView.setText((position + 1) + " / " + imageUrls.size());
                }
            }

            // The returned view is the page key. isViewFromObject matches pages by identity, and
            // the removal below casts it back to a View.
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the view returned from instantiateItem, so it is removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity with the view that instantiateItem returned.
            return view == object;
        }
    }
}

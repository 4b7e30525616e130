/*
 * Shows a dialog with an avatar, a name, a prompt and a QR code for either a user or a circle,
 * sized from the screen width. The constructor only records which of the two it received. onCreate
 * inflates and binds the layout, fills the views and draws the code from a share link. A long
 * press opens an action sheet whose save item captures the dialog's content as a bitmap. That
 * bitmap is written to the media store as a PNG on a background thread, or the listener is asked
 * to request storage permission when it is needed and missing.
 */
package me.velvilio.velvilio.ui.general.views;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.zxing.WriterException;
import com.segment.analytics.Properties;

import app.helpers.AppUtils;
import app.helpers.ShareChannel;
import app.analytics.AnalyticsTracker;
import app.realm.migration.ViewUtils;
import app.model2.Circle;
import app.model2.User;
import app.data.realm.CachedUser;
import app.news.list.NewsActionListener;
import app.ui.base.popups.ActionSheet;

import java.io.OutputStream;

import me.velvilio.velvilio.R;

public class QRCodeView extends AlertDialog {
    /**
     * The constructor sets one of user and circle, or neither when another type is passed; in that
     * case onCreate fills no text and draws no code.
     */
    public User user;
    public Circle circle;
    /**
     * Holds the captured image between the save menu item and saveQrCode, which clears it when
     * done.
     */
    public Bitmap qrBitmap;
    /**
     * Receives the permission request when saving needs storage permission that has not yet been
     * granted.
     */
    public NewsActionListener permissionRequester;

    public ImageView mAvatarImageView;

    public TextView mNameTextView;

    public ImageView mQRCodeImageView;

    public TextView mPromptTextView;

    public QRCodeView(Context context, Object object, NewsActionListener permissionRequester) {
        super(context, 0);

        if (object instanceof User) {
            this.user = (User) object;
        } else if (object instanceof Circle) {
            this.circle = (Circle) object;
        }

        this.permissionRequester = permissionRequester;
    }

    public void saveQrCode() {
        // Runs off the main thread on AsyncTask's shared executor. qrBitmap must already be set,
        // as the save menu item does before calling this.
        AsyncTask.execute(() -> {
            ContentValues values = AppUtils.buildMediaValues();
            // A null uri means no media entry was created, so only an error toast is shown.
            Uri uri = AppUtils.insertMediaUri(getContext(), values, "image/png");

            if (uri != null) {
                OutputStream outputStream = null;
                try {
                    outputStream = getContext().getContentResolver().openOutputStream(uri);
                    if (outputStream != null) {
                        // PNG compression is lossless, so the quality value of 100 has no effect.
                        qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

                        // The stream is closed first, so the image data is fully written before
                        // the entry is updated.
                        outputStream.close();

                        // From Android Q onward, the entry's IS_PENDING flag is cleared in the
                        // values written back, which makes the image visible to other apps.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            values.put(MediaStore.Video.Media.IS_PENDING, false);
                        }
                        getContext().getContentResolver().update(uri, values, null, null);

                        AppUtils.showToastResId(R.string._QRCodes_QRCodeSaved);
                    } else {
                        // When no stream can be opened, the empty entry is deleted so no blank
                        // image is left behind.
                        getContext().getContentResolver().delete(uri, null, null);

                        AppUtils.showToastResId(R.string._Error_Generic);
                    }
                } catch (Exception e) {
                    // On any failure the stream is closed quietly and the partly written entry
                    // deleted before the error toast.
                    if (outputStream != null) try { outputStream.close(); } catch (Exception ignored) {}
                    getContext().getContentResolver().delete(uri, null, null);

                    AppUtils.showToastResId(R.string._Error_Generic);
                }
            } else {
                AppUtils.showToastResId(R.string._Error_Generic);
            }

            // Cleared on every path, success or failure, so the captured bitmap is not kept after
            // the attempt.
            qrBitmap = null;
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View content = LayoutInflater.from(getContext()).inflate(R.layout.qr_code_view, null);
        setContentView(content);
        ButterKnife.bind(this, content);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // A plain tap anywhere on the content dismisses the dialog; a long press is handled
        // separately below.
        content.setOnClickListener((v) -> {
            dismiss();
        });

        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // Width is the screen width minus 30 dp of margin on each side. If dpToPx(30) returns 90
        // on a 1080-pixel screen, the width is 1080 - 180 = 900.
        int dialogWidth = dm.widthPixels - AppUtils.dpToPx(30) * 2;

        // Height is the width plus 86 dp. With dpToPx(86) returning 258, the example gives 900 +
        // 258 = 1158.
        int dialogHeight = AppUtils.dpToPx(86) + dialogWidth;

        getWindow().setLayout(dialogWidth, dialogHeight);
        // A transparent window background lets the corners of the rounded content background set
        // below show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A dim amount of 1 fully darkens everything behind the dialog.
        getWindow().setDimAmount(1.f);

        ViewUtils.setRoundedBackground(content, R.color.SILVER_COLOR_EFEFF4, 10.f);

        String sharedUrl = "";
        if (AppUtils.isUserLoadedAndAvailable(user)) {
            AppUtils.loadAvatar(mAvatarImageView, user.getAvatarUrl(), 40, user.getChatsInfoBubbleColorIndex());

            mNameTextView.setText(AppUtils.getDisplayName(user, "?", 0));

            mPromptTextView.setText(R.string._QRCodes_ScanQRCodeToAddFriend);

            // The link for a user is built from the currently cached user, not from the user
            // passed in.
            sharedUrl = AppUtils.buildShareLink(CachedUser.getCurrentUser(), ShareChannel.QR_CODE);
        } else if (AppUtils.isUserActive(circle)) {
            AppUtils.loadPostThumb(mAvatarImageView, circle.getAvatarUrl(), 40.f);

            // An empty or null circle name falls back to the unnamed-circle string.
            String mTitle = TextUtils.isEmpty(circle.getName()) ? getContext().getString(R.string._Circles_UnnamedCircle) : circle.getName();
            mNameTextView.setText(mTitle);

            mPromptTextView.setText(R.string._QRCodes_ScanQRCodeToJoinCircle);

            sharedUrl = AppUtils.buildShareLink(circle, ShareChannel.QR_CODE);
        }

        // Without a link, the QR image stays empty and no long-press menu is attached. The same
        // happens when createQrBitmap throws, since the listener is set after it.
        if (!TextUtils.isEmpty(sharedUrl)) {
            try {
                // The code is 20 dp narrower than the dialog on each side, drawn black on white.
                // In the 900-pixel example with dpToPx(20) at 60, it is 900 - 120 = 780 pixels.
                Bitmap bitmap = AppUtils.createQrBitmap(sharedUrl, dialogWidth - AppUtils.dpToPx(20) * 2, R.color.BLACK_COLOR_000000, R.color.WHITE_COLOR_FFFFFF);
                mQRCodeImageView.setImageBitmap(bitmap);

                // Set up the long click listener for popping up the menu to save the QRCode on long clicked.
                content.setOnLongClickListener((v) -> {
                    final ActionSheet actionSheet = new ActionSheet(getContext(), null, getWindow());

                    actionSheet.addItem(getContext().getString(R.string._QRCodes_SaveQRCodeToDevice), (v2) -> {
                        // The whole content view is captured, so the saved image includes the
                        // avatar, name and prompt, not just the code. Capturing before the
                        // permission check leaves qrBitmap set if the permission branch is taken,
                        // so a later saveQrCode call still has an image.
                        qrBitmap = ViewUtils.captureView(content, false);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            // Permission Access (such as android.permission.WRITE_EXTERNAL_STORAGE) is already granted.
                            saveQrCode();
                        } else {
                            // The listener gets a null item and the permission-request action;
                            // nothing is saved in this branch.
                            permissionRequester.onNewsAction(null, NewsActionListener.NewsAction.QR_CODE_SAVE_REQUEST_PERMISSION);
                        }

                        actionSheet.dismiss();

                        // Analytics
                        if (AppUtils.isUserLoadedAndAvailable(user)) {
                            // The event follows the branch chosen in onCreate: a fixed event for a
                            // user, or one carrying the circle's object id.
                            AnalyticsTracker.trackEvent("Save My QR Code", null);
                        } else if (AppUtils.isUserActive(circle)) {
                            Properties properties = AnalyticsTracker.buildProperties(null, circle.getObjectId());
                            AnalyticsTracker.trackEvent("Save Circle QR Code", properties);
                        }
                    });

                    actionSheet.addItem(getContext().getString(R.string._Cancel), (v2) -> {
                        actionSheet.dismiss();
                    });

                    // Centered over the long-pressed view.
                    actionSheet.showAtLocation(v, Gravity.CENTER, 0, 0);

                    // Returning true consumes the long press, so it does not also count as the
                    // click that would dismiss the dialog.
                    return true;
                });
            } catch (WriterException ignored) {
            }
        }
    }
}

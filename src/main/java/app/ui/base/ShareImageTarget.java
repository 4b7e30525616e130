package app.ui.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.helpers.AppUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.ImageBrowserActivity;

public class ShareImageTarget extends CustomTarget<byte[]> {
    public final ImageBrowserActivity activity;

    public ShareImageTarget(ImageBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResourceReady(byte[] bytes, Transition<? super byte[]> transition) {
        // Create file for the image to save into
        File cacheFile = AppUtils.getCacheFile((Context) activity, "/velvilio_image_" + new Date().getTime() + ".jpg");

        try {
            BufferedOutputStream stream;

            stream = new BufferedOutputStream(new FileOutputStream(cacheFile));
            try {
                stream.write(bytes);
                stream.flush();
            } finally {
                // Closed in finally so the file handle is released even when write or flush
                // throws; the exception still reaches the outer catch.
                stream.close();
            }

            Uri fileUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Build URI via FileProvider on Android 6.0+
                fileUri = FileProvider.getUriForFile(activity, "me.velvilio.velvilio.provider", cacheFile);
            } else {
                fileUri = Uri.fromFile(cacheFile);
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.setType("image/*");

            activity.startActivity(Intent.createChooser(shareIntent, null));
        } catch (Exception e) {
            AppUtils.showAlertDialog(activity, R.string._Error_Generic);
        }
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {

    }

}

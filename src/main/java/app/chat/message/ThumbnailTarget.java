/*
 * Glide file target that completes the deferred handed over by LinkPreview.fetchMetadata. A small
 * image completes it at once, with the original file URI stored as the preview's title. A larger
 * one is center-cropped to a square and passed to ImageSaveTarget, which completes the same
 * deferred after writing. trySetResult ignores any second completion.
 */
package app.chat.message;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Pair;

import app.helpers.AppUtils;

import bolts.TaskCompletionSource;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

/**
 * Receives the downloaded thumbnail file; when it is large enough it is cropped to a square and saved,
 * otherwise the original file is used.
 */
public class ThumbnailTarget extends CustomTarget<File> {

    public final LinkPreview preview;
    public final Context context;
    public final TaskCompletionSource deferred;

    public ThumbnailTarget(LinkPreview preview, Context context, TaskCompletionSource deferred) {
        super();
        this.preview = preview;
        this.context = context;
        this.deferred = deferred;
    }

    @Override
    public void onResourceReady(File resource, Transition<? super File> transition) {
        File imageFile = resource;

        Pair<Integer, Integer> imageSize = AppUtils.readImageDimensions(imageFile.getPath());

        // Both dimensions must reach minSize: with minSize 100, a 120 by 80 image fails the second
        // check, so its original file is used.
        if (imageSize.first < LinkPreview.getMinSize(preview) || imageSize.second < LinkPreview.getMinSize(preview)) {
            LinkPreview.setTitle(preview, Uri.fromFile(imageFile).toString()); // too small to crop, use the original file
            deferred.trySetResult(null);
        } else {
            // The square side is the shorter dimension, so 640 by 480 becomes 480 by 480; memory
            // and disk caching are turned off for this request.
            final int thumbnailSize = Math.min(imageSize.first, imageSize.second);
            RequestBuilder<byte[]> builder = Glide.with(context).as(byte[].class);
            builder.load(imageFile.getPath());
            builder.centerCrop().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(thumbnailSize, thumbnailSize).into(new ImageSaveTarget(this));
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        // Completing with a result rather than an error means a thumbnail failure never fails the
        // metadata fetch.
        deferred.trySetResult(null); //still succeed
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}

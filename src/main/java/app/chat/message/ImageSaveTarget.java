package app.chat.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import app.helpers.AppUtils;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes the resized thumbnail bytes to a local file and stores its URI on the link preview.
 */
public class ImageSaveTarget extends CustomTarget<byte[]> {

    public final ThumbnailTarget owner;

    public ImageSaveTarget(ThumbnailTarget owner) {
        super();
        this.owner = owner;
    }

    /**
     * Both the write and the title update happen inside the callable handed to Task.callInBackground. The deferred
     * from ThumbnailTarget is completed here, so the link preview fetch waits on this write.
     */
    @Override
    public void onResourceReady(final byte[] resource, Transition<? super byte[]> transition) {
        final Context context = owner.context;
        final TaskCompletionSource deferred = owner.deferred;
        Task.callInBackground(() -> {
            File f;
            BufferedOutputStream bos;
            try {
                f = AppUtils.createCropFile(context);
                bos = new BufferedOutputStream(new FileOutputStream(f));
            } catch (Exception e) {
                deferred.trySetError(e);
                return null;
            }
            try {
                bos.write(resource);
                bos.flush();
                bos.close();

                // The title is set only after the bytes are written, flushed and closed, so the
                // preview never points at a partly written file.
                owner.preview.title = Uri.fromFile(f).toString();
                deferred.trySetResult(null);
            } catch (Exception e) {
                deferred.trySetError(e);
            } finally {
                // Closes the stream on the failure path as well.
                try {
                    bos.close();
                } catch (Exception e) {
                    deferred.trySetError(e);
                }
            }
            return null;
        });
    }

    @Override
    public void onLoadCleared(Drawable drawable) {
    }
}

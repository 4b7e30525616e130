/*
 * Glide target for avatar images from a remote URL. Once Glide delivers the downloaded file, its
 * file URI goes to ImageUploader, and the uploaded URL is saved as "avatarURLString" on the user,
 * as in AppUser.saveUploadedAvatar.
 */
package app.chat.invite;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.parse.ParseException;
import com.parse.SaveCallback;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import bolts.Task;

import app.data.realm.CachedUser;
import app.analytics.AnalyticsTracker;
import app.upload.ImageUploader;

import java.io.File;

public final class AvatarTarget extends CustomTarget<File> {
    public final AppUser user;
    public final boolean revertOnFailure;

    public AvatarTarget(AppUser user, boolean revertOnFailure) {
        this.user = user;
        this.revertOnFailure = revertOnFailure;
    }

    @Override
    public void onResourceReady(File resource, Transition<? super File> transition) {
        File file = (File) resource;
        // The local file is passed as a file URI string, the same form the local-image path gives
        // ImageUploader.
        Task<String> uploadImageTask = ImageUploader.getInstance().uploadImage(Uri.fromFile(file).toString(),
                100, 1, user.getObjectId());
        final AppUser avatarUser = user;
        final boolean revert = revertOnFailure;
        uploadImageTask.continueWith(task -> saveUploadedAvatar(avatarUser, revert, task));
    }

    public static Void saveUploadedAvatar(final AppUser user, final boolean revertOnFailure,
                                          Task<?> task) throws Exception {
        // A failed upload is dropped without saving. A failed save reverts the user only when
        // revertOnFailure is set.
        if (!task.isFaulted()) {
            user.put("avatarURLString", (String) task.getResult());
            SaveCallback saveCallback = new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        CachedUser.saveAccount(user, user.getObjectId());
                        AnalyticsTracker.updateAvatarTrait();
                    } else if (revertOnFailure) {
                        user.revert();
                    }
                }
            };
            user.saveInBackground(saveCallback);
        }
        return null;
    }

    /**
     * The download writes to a file, not a view, so clearing has nothing to release.
     */
    @Override
    public void onLoadCleared(Drawable drawable) {
        // Nothing to release
    }
}

package app.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import bolts.Task;

import app.helpers.AppUtils;
import app.storage.aws.S3Storage;
import app.storage.oss.OssCredentialProvider;
import app.storage.oss.OssStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import me.velvilio.velvilio.VelvilioApp;

/**
 * Uploads the app's pictures. The picture is written again as a JPEG of the given quality and
 * handed to the storage whose settings are saved: Aliyun OSS, else S3. With none saved yet, the
 * OSS credential provider fetches the settings from the cloud first.
 */
public class ImageUploader {

    public static ImageUploader instance;

    public static synchronized ImageUploader getInstance() {
        if (instance == null) {
            instance = new ImageUploader();
        }
        return instance;
    }

    /**
     * @param path      content:// or file:// URI, or path of the picture
     * @param quality   JPEG quality, 0 to 100
     * @param photoType type of photo, it selects the storage folder (see Uploader.uploadPhoto)
     * @param id        id of the object the picture belongs to, put before the file name; may be empty
     * @return Task with the uploaded picture's URL
     */
    public Task<String> uploadImage(final String path, final int quality, final int photoType, final String id) {
        return Task.callInBackground(() -> {
            Uploader uploader = getUploader();
            String fileName = (TextUtils.isEmpty(id) ? "" : id + "_") + UUID.randomUUID().toString() + ".jpg";
            File file = compress(path, quality, fileName);
            return uploader.uploadPhoto(file.getPath(), fileName, photoType);
        }).onSuccessTask(task -> task.getResult());
    }

    /**
     * A post picture (photo type 0).
     */
    public Task<String> upload(String path, int quality) {
        return uploadImage(path, quality, 0, "");
    }

    /**
     * Runs in the background: fetching the OSS settings waits for the cloud function.
     */
    public Uploader getUploader() {
        Context context = VelvilioApp.instance.getApplicationContext();
        if (TextUtils.isEmpty(AppUtils.getAliyunEndpoint(context))
                && TextUtils.isEmpty(AppUtils.getS3BucketName(context))) {
            // Saves the OSS settings and sets up OssStorage.instance
            new OssCredentialProvider().getFederationToken();
        }
        if (!TextUtils.isEmpty(AppUtils.getAliyunEndpoint(context))) {
            if (OssStorage.instance == null) {
                OssStorage.instance = new OssStorage();
                OssStorage.instance.init();
            }
            return OssStorage.instance;
        }
        if (S3Storage.instance == null) {
            S3Storage.instance = new S3Storage();
            S3Storage.instance.init();
        }
        return S3Storage.instance;
    }

    public static File compress(String path, int quality, String fileName) throws IOException {
        Bitmap bitmap;
        // The picker hands on gallery pictures as content:// URIs, which only the content resolver opens
        if (path.startsWith("content://")) {
            try (InputStream in = VelvilioApp.instance.getContentResolver().openInputStream(Uri.parse(path))) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        } else {
            bitmap = BitmapFactory.decodeFile(AppUtils.getFilePath(path));
        }
        if (bitmap == null) {
            throw new IOException("Cannot read the picture " + path);
        }
        File file = AppUtils.getCacheFile(VelvilioApp.instance.getApplicationContext(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            bitmap.recycle();
        }
        return file;
    }
}

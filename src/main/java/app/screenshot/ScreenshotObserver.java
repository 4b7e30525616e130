package app.screenshot;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * Watches the media store for new images and tells the listener when one is a screenshot. The
 * owner registers contentObserver on contentResolver while it wants to be told
 */
public class ScreenshotObserver {

    public interface ScreenshotListener {
        void onScreenshotTaken();
    }

    /**
     * Only images added this many seconds ago or less count as just taken
     */
    private static final long MAX_AGE_SECONDS = 10L;

    public final ContentResolver contentResolver;
    public final ScreenshotListener listener;
    public final ContentObserver contentObserver;
    /**
     * The media store reports one new image more than once; it is counted once
     */
    public String lastScreenshotPath;

    public ScreenshotObserver(ContentResolver contentResolver, ScreenshotListener listener) {
        this.contentResolver = contentResolver;
        this.listener = listener;
        this.contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                checkForScreenshot(uri != null ? uri : MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
        };
    }

    public void checkForScreenshot(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        Cursor cursor = contentResolver.query(uri, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                long age = System.currentTimeMillis() / 1000L - dateAdded;
                if (path != null && path.toLowerCase(Locale.US).contains("screenshot") && age <= MAX_AGE_SECONDS
                        && !path.equals(lastScreenshotPath)) {
                    lastScreenshotPath = path;
                    listener.onScreenshotTaken();
                }
            }
        } finally {
            cursor.close();
        }
    }
}

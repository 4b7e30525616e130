/*
 * Queries MediaStore through a LoaderManager cursor loader and returns the rows as a single
 * ImageQueryResult. Loader id 1 selects images limited to JPEG and PNG MIME types, plus GIF when
 * includeGifs is set; any other id selects all videos. Both queries sort newest first by date
 * added, and each row becomes an ImageItem holding a content URI string. The result list passes
 * through sortAlbums before the AlbumCallback receives it.
 */
package app.imagepicker;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaImageLoader {
    public static final String[] IMAGE_PROJECTION = new String[]{
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DISPLAY_NAME,
        MediaStore.Images.Media.DATE_ADDED
    };

    public static final String[] VIDEO_PROJECTION = new String[]{
        MediaStore.Video.Media._ID,
        MediaStore.Video.Media.DISPLAY_NAME,
        MediaStore.Video.Media.DATE_ADDED
    };

    /**
     * Also picks which query runs: 1 means images, any other value videos.
     */
    public final int loaderId;
    public final FragmentActivity loaderManager;
    public final boolean includeGifs;

    public MediaImageLoader(FragmentActivity loaderManager, int loaderId, boolean includeGifs) {
        this.loaderManager = loaderManager;
        this.loaderId = loaderId;
        this.includeGifs = includeGifs;
    }

    public void loadImageAlbums(AlbumCallback callback) {
        // initLoader reuses an existing loader with this id on the activity instead of starting a
        // new query for it.
        LoaderManager.getInstance(loaderManager).initLoader(loaderId, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                if (id == 1) {
                    // Selection and arguments must agree in count: four placeholders with GIFs,
                    // three without.
                    return new CursorLoader(
                        loaderManager,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_PROJECTION,
                        includeGifs
                        ? "mime_type=? or mime_type=? or mime_type=? or mime_type=?"
                        : "mime_type=? or mime_type=? or mime_type=?",
                        includeGifs
                        ? new String[]{"image/jpeg", "image/jpg", "image/png", "image/gif"}
                        : new String[]{"image/jpeg", "image/jpg", "image/png"},
                        IMAGE_PROJECTION[2] + " DESC"
                    );
                } else {
                    return new CursorLoader(
                        loaderManager,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        VIDEO_PROJECTION,
                        null,
                        null,
                        VIDEO_PROJECTION[2] + " DESC"
                    );
                }
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                List<ImageQueryResult> albumQueryResults = new ArrayList<>();

                ImageQueryResult albumQueryResult = new ImageQueryResult();

                List<ImageItem> images = new ArrayList<>();

                // A null or empty cursor produces a result with no items and count 0.
                while (cursor != null && cursor.moveToNext()) {
                    // Both projections name their id column _id, so IMAGE_PROJECTION[0] also
                    // resolves for the video query.
                    long id = cursor.getLong(cursor.getColumnIndex(IMAGE_PROJECTION[0]));
                    // Appends the row id to the collection URI matching the loader id, so each
                    // path is a content URI rather than a file path.
                    Uri contentUri = ContentUris.withAppendedId(
                        loader.getId() == 1
                        ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        id
                    );

                    images.add(new ImageItem(contentUri.toString()));
                }

                albumQueryResult.images = images;
                albumQueryResult.count = albumQueryResult.images.size();

                if (!images.isEmpty()) {
                    String coverImagePath = images.get(0).path;
                }

                // All rows go into this one result, so the list passed on holds exactly one
                // element.
                albumQueryResults.add(albumQueryResult);

                // Sorting runs before the callback, so callers receive the ordered list.
                deliverAlbums(MediaImageLoader.this, albumQueryResults);

                callback.onAlbumsLoaded(albumQueryResults);
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        });
    }

    public static void deliverAlbums(MediaImageLoader mediaImageLoader, List<ImageQueryResult> albumQueryResults) {
        mediaImageLoader.sortAlbums(albumQueryResults);
    }

    public final void sortAlbums(List<ImageQueryResult> albumQueryResults) {
        // Largest count first; entries with a null list or equal counts compare as equal and keep
        // their relative order, since Collections.sort is stable. E.g. counts 3 and 5:
        // album1.count < album2.count returns 1, placing the count-5 entry first.
        Collections.sort(
            albumQueryResults, (album1, album2) -> {
                if (
                    album1.images == null || album2.images == null
                    || album1.count == album2.count
                ) {
                    return 0;
                }

                return album1.count < album2.count ? 1 : -1;
            }
        );
    }

    /**
     * Receives the sorted results each time a load finishes.
     */
    public interface AlbumCallback {
        void onAlbumsLoaded(List<ImageQueryResult> albums);
    }
}

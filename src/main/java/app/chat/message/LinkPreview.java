/*
 * Builds a link preview from a URL and resolves it in two asynchronous stages. fetchMetadata calls
 * a Parse cloud function for a title and thumbnail, stores the title text in imageUrl, and may
 * hand the thumbnail to ThumbnailTarget, which writes a local file URI into title. fetchTitle then
 * uploads that local file through ImageUploader and keeps the result in fetchedTitle. ensureTitle
 * and fetchMetadataAndTitle chain the two stages, and ensureTitle waits on a stored fetchTask when
 * one exists.
 */
package app.chat.message;

import android.content.Context;
import android.text.TextUtils;

import app.helpers.AppUtils;
import app.upload.ImageUploader;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.parse.ParseCloud;

import com.bumptech.glide.Glide;

import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.map.SingletonMap;

import me.velvilio.velvilio.VelvilioApp;

public class LinkPreview {

    public final String url;
    public final Integer minSize;
    public String title;
    public String fetchedTitle;
    public String imageUrl;
    public Task<Void> fetchTask;

    public LinkPreview(String link, Integer minimumThumbnailSize) {
        url = link.startsWith("http://") || link.startsWith("https://") ? link : "http://" + link;
        // Before any fetch, imageUrl holds placeholder text: null for internal URLs, the file name
        // for documents, otherwise the host.
        if (AppUtils.isInternalUrl(url)) {
            imageUrl = null;
        } else if (AppUtils.isDocumentFile(url)) {
            imageUrl = AppUtils.getUrlTitle(url);
        } else {
            imageUrl = AppUtils.getUrlHost(url);
        }
        minSize = minimumThumbnailSize;
    }

    public LinkPreview(String link, String thumbnail, String thumbnailUri, Integer minimumThumbnailSize) {
        url = link.startsWith("http://") || link.startsWith("https://") ? link : "http://" + link;
        imageUrl = thumbnail;
        // A remote thumbnailUri counts as already uploaded and goes to fetchedTitle; anything else
        // is a local file still to be uploaded and goes to title.
        if (!TextUtils.isEmpty(thumbnailUri)) {
            if (thumbnailUri.startsWith("http://") || thumbnailUri.startsWith("https://")) {
                fetchedTitle = thumbnailUri;
            } else {
                title = thumbnailUri;
            }
        }
        minSize = minimumThumbnailSize;
    }

    public void setImageUrl(String image) {
        imageUrl = image;
    }

    public Task<Void> fetchMetadataAndTitle() {
        // continueWithTask runs even when fetchMetadata faulted, and the error is not passed on:
        // with no local file the chain simply succeeds.
        return fetchMetadata().continueWithTask(task -> {
            if (TextUtils.isEmpty(title)) {
                return Task.forResult((Void) null);
            }
            return fetchTitle();
        });
    }

    public String getDisplayTitle() {
        if (!TextUtils.isEmpty(fetchedTitle)) {
            return fetchedTitle;
        } else if (!TextUtils.isEmpty(title)) {
            return title;
        }
        return null;
    }

    public final Task<Void> fetchTitle() {
        final TaskCompletionSource deferred = new TaskCompletionSource();
        // The upload result becomes fetchedTitle; a failed upload clears it and still completes
        // the task successfully, so callers waiting here never see an error.
        ImageUploader.getInstance().uploadImage(title, 80, 4, "").continueWith(task -> {
            if (!task.isFaulted()) {
                fetchedTitle = task.getResult();
                deferred.setResult((Void) null);
            } else {
                fetchedTitle = null;
                deferred.setResult((Void) null); // still OK
            }
            return null;
        }, Task.BACKGROUND_EXECUTOR);
        return deferred.getTask();
    }

    public Task<Void> ensureTitle() {
        if (!TextUtils.isEmpty(fetchedTitle)) {
            return Task.forResult((Void) null);

        } else if (TextUtils.isEmpty(title)) {
            // With no local file yet, a stored fetchTask is awaited rather than calling the cloud
            // function again; a new fetchMetadata starts only when none has been stored.
            if (fetchTask == null) {
                return fetchMetadata().continueWithTask(task -> {
                    if (TextUtils.isEmpty(title)) {
                        return Task.forResult((Void) null);
                    } else {
                        return fetchTitle();
                    }
                });

            } else {
                return fetchTask.continueWithTask(task -> {
                    if (TextUtils.isEmpty(title)) {
                        return Task.forResult((Void) null);
                    } else {
                        return fetchTitle();
                    }
                });

            }
        } else {
            // A local file already exists, so it is uploaded directly.
            return fetchTitle();
        }
    }

    public Task<Void> fetchMetadata() {
        final TaskCompletionSource deferred = new TaskCompletionSource();
        // Internal URLs complete at once without storing fetchTask, so each later ensureTitle call
        // goes through this check again.
        if (AppUtils.isInternalUrl(url)) {
            deferred.setResult((Void) null);
            return deferred.getTask();
        }

        ParseCloud.callFunctionInBackground("fetchTitleAndThumbnailForURL", new SingletonMap<String, Object>("url", url)).continueWith(r -> {
            if (!r.isFaulted()) {
                Map<String, Object> response = (Map<String, Object>) r.getResult();
                String title = response.get("title") != null ? ((String) response.get("title")).trim() : "";
                String thumbnail = (String) response.get("thumbnail");
                // The trimmed title is rejected when empty or when it begins with "access denied"
                // or "invalid url" in any case; a rejected title leaves imageUrl unchanged.
                if (!title.isEmpty()
                        && !title.toLowerCase(Locale.ROOT).startsWith("access denied")
                        && !title.toLowerCase(Locale.ROOT).startsWith("invalid url")) {
                    if (title.equals(url) && AppUtils.isDocumentFile(title)) {
                        //document, use its filename as title
                        imageUrl = AppUtils.getUrlTitle(title);
                    } else {
                        //valid title
                        imageUrl = title;
                    }
                }

                // With no usable thumbnail the task completes here; otherwise ThumbnailTarget
                // holds deferred and completes it after the download.
                if (TextUtils.isEmpty(thumbnail) || "DEFAULT_LINK_THUMBNAIL".equals(thumbnail)) {
                    deferred.setResult((Void) null);
                } else {
                    //download thumbnail
                    Context ctx = VelvilioApp.instance.getApplicationContext();
                    Glide.with(ctx).download((Object) thumbnail).into(new ThumbnailTarget(LinkPreview.this, ctx, deferred));
                }

            } else {
                deferred.setError(r.getError());
            }
            return null;
        }, Task.BACKGROUND_EXECUTOR);
        // Stored as soon as the request starts, so ensureTitle can wait on it rather than
        // repeating the cloud call.
        fetchTask = deferred.getTask();

        return fetchTask;
    }

    /**
     * ThumbnailTarget uses this to record the local thumbnail file URI; the same string is
     * returned.
     */
    public static String setTitle(LinkPreview preview, String fileUrl) {
        preview.title = fileUrl;
        return fileUrl;
    }

    /**
     * ThumbnailTarget unboxes this value, so it must be non-null once a thumbnail download
     * completes.
     */
    public static Integer getMinSize(LinkPreview preview) {
        return preview.minSize;
    }
}

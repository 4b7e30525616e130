/*
 * Holds a chat image, either a local file not yet uploaded or a remote URL, together with its
 * size, and converts it to and from [img] markup. fromLocalPath stores the file's pixel size
 * divided by 160. upload replaces the local path with the URL it gets back. computeScaledSize
 * turns the stored size into a display box cached in scaledWidth and scaledHeight. The height
 * getters fill that cache on first use, and nothing here resets it when width or height change
 * later.
 */
package app.chat.message;

import android.text.TextUtils;
import android.util.Pair;

import app.helpers.AppUtils;
import app.upload.ImageUploader;

import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageAttachment implements Attachment {
    /**
     * Divisor for pixel sizes in fromLocalPath and cap on each side of the scaled box.
     */
    private static final float MAX_SIZE = 160.0F;

    public static final Pattern IMAGE_MARKUP_PATTERN = Pattern.compile("\\A\\[img].+\\[/img]\\z");

    public static final Pattern URL_MARKUP_PATTERN = Pattern.compile("\\[u](.+)\\[/u]");

    public static final Pattern WIDTH_PATTERN = Pattern.compile("\\[w](.+)\\[/w]");

    public static final Pattern HEIGHT_PATTERN = Pattern.compile("\\[h](.+)\\[/h]");

    public float height;

    /**
     * -1 marks the cached box as not yet computed; the same holds for scaledWidth.
     */
    public float scaledHeight = -1.0F;

    public float scaledWidth = -1.0F;

    public float width;

    public String localPath;

    public boolean highQuality = false;

    public String url;

    public ImageAttachment() {
    }

    public static ImageAttachment fromLocalPath(String str, boolean hq) {
        ImageAttachment image = new ImageAttachment();
        image.localPath = str;
        image.highQuality = hq;
        // If either dimension is zero or negative, width and height are left at 0, which makes the
        // image count as empty. Example: a 320 by 480 file stores 2.0 by 3.0.
        Pair imageDimensions = AppUtils.readImageDimensions(str);
        if (((Integer) imageDimensions.first).intValue() > 0 && ((Integer) imageDimensions.second).intValue() > 0) {
            image.width = ((Integer) imageDimensions.first).intValue() / MAX_SIZE;
            image.height = ((Integer) imageDimensions.second).intValue() / MAX_SIZE;
        } else {
            image.width = 0.0f;
            image.height = 0.0f;
        }
        return image;
    }

    public static boolean isImageMarkup(String str) {
        return IMAGE_MARKUP_PATTERN.matcher(str).find();
    }

    @Override
    public float getMinHeight() {
        if (isEmpty()) return 0.0f;
        if (this.scaledHeight == -1.0f) {
            computeScaledSize();
        }
        return this.scaledHeight;
    }

    @Override
    public boolean isEmpty() {
        // Empty when there is neither a URL nor a local path, or when either stored dimension is
        // not positive.
        return (TextUtils.isEmpty(this.url) && TextUtils.isEmpty(this.localPath)) || 0.0f >= this.width || 0.0f >= this.height;
    }

    @Override
    public float getHeight() {
        if (isEmpty()) return 0.0f;
        if (this.scaledWidth == -1.0f) {
            computeScaledSize();
        }
        return this.scaledWidth;
    }

    public final void computeScaledSize() {
        if (!isEmpty()) {
            float height;
            float width;
            // If width is over 1 and at least height, width becomes 160 and height keeps the
            // ratio; the same applies with height as the longer side; otherwise both are
            // multiplied by 160. Example: 3 by 2 gives 160 by about 106.7.
            if (this.width <= 1.0f || this.width < this.height) {
                if (this.height <= 1.0f || this.height < this.width) {
                    width = MAX_SIZE * this.width;
                    height = MAX_SIZE * this.height;
                } else {
                    width = 1.0f / this.height * MAX_SIZE * this.width;
                    height = MAX_SIZE;
                }
            } else {
                width = MAX_SIZE;
                height = 1.0f / this.width * MAX_SIZE * this.height;
            }
            float height1 = height;
            float width1 = width;
            // The box is then made at least 50 wide and 40 tall, scaling the other side by the
            // same factor but capping it at 160. Example: 0.25 by 1.0 gives 40 by 160 and then 50
            // by 160, because 200 is capped.
            if (width1 < 50.0f) {
                height1 = Math.min((50.0f / width1) * height1, MAX_SIZE);
                width1 = 50.0f;
            }
            height = height1;
            if (height < 40.0f) {
                width1 = Math.min((40.0f / height) * width1, MAX_SIZE);
                height = 40.0f;
            }
            this.scaledWidth = width1;
            this.scaledHeight = height;
        }
    }

    /**
     * Fails at once with a plain Exception when there is no local path. Otherwise it passes 100 to
     * the uploader when highQuality is set, else 80. On success it stores the returned URL, clears
     * localPath and resolves with null; an upload error is passed on unchanged.
     */
    public Task<Void> upload() {
        final TaskCompletionSource promise = new TaskCompletionSource<>();
        boolean highQuality = this.highQuality;
        if (TextUtils.isEmpty(this.localPath)) {
            promise.setError(new Exception());
        } else {
            ImageUploader.getInstance().uploadImage(this.localPath, highQuality? 100 : 80, 0, "").continueWith(task -> {
                if (task.isFaulted()) {
                    promise.setError(task.getError());
                } else {
                    url = task.getResult();
                    localPath = "";
                    promise.setResult((Object) null);
                }
                return null;
            });
        }
        return promise.getTask();
    }

    @Override
    public String toMarkup() {
        // Prefers the remote URL and falls back to the local path. With neither, it writes
        // [u][/u], which parseMarkup cannot read back because its URL group needs a character.
        // Sizes are written as doubles, such as 2.0.
        String url = "";
        if (!TextUtils.isEmpty(this.url)) {
            url = this.url;
        } else if (!TextUtils.isEmpty(this.localPath)) {
            url = this.localPath;
        }
        return new StringBuilder().append("[img]")
            .append("[u]")
            .append(url).append("[/u]")
            .append("[w]")
            .append((double) this.width).append("[/w]")
            .append("[h]")
            .append((double) this.height).append("[/h]")
            .append("[/img]").toString();
    }

    /**
     * Width and height are read only when a URL tag is present. A URL not starting with http is
     * moved to localPath and url is set to empty. An unparsable width returns early so height
     * stays 0, and an unparsable height is skipped; either way the image then counts as empty.
     */
    public void parseMarkup(String content) {
        Matcher matcher = URL_MARKUP_PATTERN.matcher(content);
        if (matcher.find() && matcher.group(1)!=null) {
            this.url = matcher.group(1);
            if (!TextUtils.isEmpty(this.url) && !this.url.startsWith("http")) {
                this.localPath = this.url;
                this.url = "";
            }
            matcher = WIDTH_PATTERN.matcher(content);
            if (matcher.find() && matcher.group(1)!=null) {
                try {
                    this.width = Float.parseFloat(matcher.group(1));
                } catch (NumberFormatException e) {
                    return;
                }
            }

            matcher = HEIGHT_PATTERN.matcher(content);
            if (matcher.find() && matcher.group(1)!=null) {
                try {
                    this.height = Float.parseFloat(matcher.group(1));
                } catch (NumberFormatException e) {
                }
            }
        }
    }

    @Override
    public Attachment fromMarkup(String str, String str2) {
        ImageAttachment image = new ImageAttachment();
        image.parseMarkup(str);
        return image;
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}

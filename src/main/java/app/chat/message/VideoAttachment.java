/*
 * Represents a chat video read from [video] markup that carries a video URL and a thumbnail.
 * fromMarkup builds a new instance through parseMarkup, and toMarkup returns null. Both heights
 * are 150 unless the video is empty, which is when thumbnail and local path are both empty, so a
 * remote video without a thumbnail counts as empty.
 */
package app.chat.message;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoAttachment implements Attachment {
    public static final Pattern VIDEO_MARKUP_PATTERN = Pattern.compile("\\A\\[video].+\\[/video]\\z");

    public static final Pattern VIDEO_URL_PATTERN = Pattern.compile("\\[v](.+)\\[/v]");

    public static final Pattern THUMBNAIL_PATTERN = Pattern.compile("\\[tn](.*)\\[/tn]");

    public String localPath;

    public String thumbnailUrl;

    public String videoUrl;

    public VideoAttachment() {
    }

    public static boolean isVideoMarkup(String markup) {
        return VIDEO_MARKUP_PATTERN.matcher(markup).find();
    }

    public void parseMarkup(String content) {
        Matcher matcher = VIDEO_URL_PATTERN.matcher(content);
        if (matcher.find() && matcher.group(1) != null) {
            this.videoUrl = matcher.group(1);
            // A value that does not start with http is moved to localPath, and videoUrl becomes
            // empty.
            if (!TextUtils.isEmpty(this.videoUrl) && !this.videoUrl.startsWith("http")) {
                this.localPath = this.videoUrl;
                this.videoUrl = "";
            }
            matcher = THUMBNAIL_PATTERN.matcher(content);
            // A missing thumbnail tag gives an empty string, not null. When the video tag is
            // missing, none of the fields is set.
            this.thumbnailUrl = matcher.find()&& (matcher.group(1)!=null) ? matcher.group(1) : "";
        }
    }

    @Override
    public float getMinHeight() {
        return isEmpty() ? 0 : 150.0F;
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(this.thumbnailUrl) && TextUtils.isEmpty(this.localPath);
    }

    @Override
    public float getHeight() {
        return isEmpty() ? 0 : 150.0F;
    }

    @Override
    public Attachment fromMarkup(String str, String str2) {
        VideoAttachment video = new VideoAttachment();
        video.parseMarkup(str);
        return video;
    }

    @Override
    public String toMarkup() {
        return null;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

}

/*
 * Wraps a LinkPreview for a URL shared in chat and maps it to and from [link] markup. In that
 * markup, [w] holds the URL, and [ti] and [tn] hold two optional parts that are written only when
 * not empty. fromMarkup parses into a new instance, then replaces the preview's image URL with its
 * second argument, or with the link URL when that argument is empty. An instance counts as empty
 * when it has no preview or the preview's URL is empty.
 */
package app.chat.message;

import android.text.TextUtils;

import app.outline.ToStringHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkAttachment implements Attachment {
    public static final Pattern LINK_PATTERN = Pattern.compile("\\A\\[link].+\\[/link]\\z");

    public static final Pattern URL_PATTERN = Pattern.compile("\\[w](.+)\\[/w]");

    public static final Pattern TITLE_PATTERN = Pattern.compile("\\[ti](.*)\\[/ti]");

    public static final Pattern THUMBNAIL_PATTERN = Pattern.compile("\\[tn](.*)\\[/tn]");

    public static final Integer THUMB_SIZE = 60;

    public LinkPreview link;

    public LinkAttachment() {
    }

    /**
     * Example: buildMarkup("u", "", "t") gives [link][w]u[/w][tn]t[/tn][/link], leaving out the
     * empty title tag.
     */
    public static String buildMarkup(String str, String str2, String str3) {
        return "[link][w]" + str + "[/w]" + (!TextUtils.isEmpty(str2) ? ToStringHelper.concat("[ti]", str2, "[/ti]") : "")
                + (!TextUtils.isEmpty(str3) ? ToStringHelper.concat("[tn]", str3, "[/tn]") : "") + "[/link]";
    }

    public static boolean isLinkMarkup(String str) {
        return LINK_PATTERN.matcher(str).find();
    }

    public static String extractThumbnail(String str) {
        Matcher matcher = THUMBNAIL_PATTERN.matcher(str);
        // Returns null when the tag is missing or empty, whereas extractUrl returns an empty
        // string in that case.
        return (!matcher.find() || TextUtils.isEmpty(matcher.group(1)))?null:matcher.group(1);
    }

    public static String extractUrl(String str) {
        Matcher matcher = URL_PATTERN.matcher(str);
        return (!matcher.find() || TextUtils.isEmpty(matcher.group(1)))?"":matcher.group(1);
    }

    @Override
    public float getHeight() {
        return isEmpty() ? 60.0F : 300.0F;

    }

    public String getThumbnailUrl() {
        return link.getDisplayTitle();
    }

    public LinkAttachment(String str) {
        // Both constructions of a preview in this class pass THUMB_SIZE, 60.
        this.link = new LinkPreview(str, THUMB_SIZE);
    }

    @Override
    public String toMarkup() {
        LinkPreview link = this.link;
        // Needs link to be set, either by the String constructor or by a successful parseMarkup.
        return buildMarkup(link.url, link.imageUrl, link.getDisplayTitle());
    }

    @Override
    public boolean isEmpty() {
        LinkPreview link = this.link;
        return link == null || TextUtils.isEmpty(link.url);
    }

    /**
     * When no non-empty URL tag is found, link is left as it was, which is null on a fresh
     * instance. The title stays null when its tag is missing or empty.
     */
    public void parseMarkup(String str) {
        String extractUrl = extractUrl(str);
        if (!TextUtils.isEmpty(extractUrl)) {
            String str2 = null;
            Matcher titleMatcher = TITLE_PATTERN.matcher(str);
            if (!(!titleMatcher.find() || TextUtils.isEmpty(titleMatcher.group(1)))) {
                str2 = titleMatcher.group(1);
            }
            this.link = new LinkPreview(extractUrl, str2, extractThumbnail(str), THUMB_SIZE);
        }
    }

    @Override
    public Attachment fromMarkup(String str, String str2) {
        LinkAttachment linkAttachment = new LinkAttachment();
        linkAttachment.parseMarkup(str);
        if (linkAttachment.link != null) {
            String str3 = TextUtils.isEmpty(str2) ? linkAttachment.link.url : str2;
            linkAttachment.link.setImageUrl(str3);
        }
        return linkAttachment;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public float getMinHeight() {
        return 0.0f;
    }

    public float getPreferredHeight() {
        return 53.0f;
    }
}

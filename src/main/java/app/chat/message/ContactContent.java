/*
 * Represents a contact shared in a chat message and converts it to and from bracket-tag markup.
 * toMarkup writes the display name, author and id inside [c]...[/c], each in its own tag.
 * fromMarkup leaves the receiver unchanged and returns a new instance filled by parseMarkup, which
 * finds each tag by regex whatever its position. Only the id decides emptiness and so the height.
 */
package app.chat.message;

import android.text.TextUtils;

import app.outline.ToStringHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactContent implements Attachment {
    /**
     * Anchored with \A and \z, so it matches only when the whole string is wrapped in [c]...[/c];
     * parseMarkup does not check it.
     */
    public static final Pattern CONTACT_PATTERN = Pattern.compile("\\A\\[c].+\\[/c]\\z");

    public static final Pattern ID_PATTERN = Pattern.compile("\\[id](.+)\\[/id]");

    public static final Pattern DISPLAY_NAME_PATTERN = Pattern.compile("\\[dn](.*)\\[/dn]");

    public static final Pattern AUTHOR_PATTERN = Pattern.compile("\\[au](.*)\\[/au]");

    public String displayName;

    public String id;

    public String author;

    public ContactContent() {
    }

    public ContactContent(String id, String displayName, String author) {
        this.id = id;
        this.displayName = displayName;
        this.author = author;
    }

    @Override
    public Attachment fromMarkup(String str, String str2) {
        ContactContent contactContent = new ContactContent();
        contactContent.parseMarkup(str);
        return contactContent;
    }

    @Override
    public String toMarkup() {
        StringBuilder builder = ToStringHelper.newBuilder("[c][dn]");
        String displayName = this.displayName;
        // Null fields are written as empty tags, so a missing name gives [dn][/dn] rather than the
        // text null.
        ToStringHelper.appendAll(builder, displayName == null ? "" : displayName, "[/dn]", "[au]");
        String author = this.author;
        ToStringHelper.appendAll(builder, author == null ? "" : author, "[/au]", "[id]");
        String id = this.id;
        return ToStringHelper.appendAndBuild(builder, id == null ? "" : id, "[/id]", "[/c]");
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(this.id);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * Display name and author are read only when an id tag is found; with no id, all three fields
     * stay unchanged. Each greedy group runs to the last closing tag of its kind.
     */
    public void parseMarkup(String content) {
        Matcher matcher = ID_PATTERN.matcher(content);
        if (matcher.find()) {
            this.id = matcher.group(1);
            matcher = DISPLAY_NAME_PATTERN.matcher(content);
            if (matcher.find()) {
                this.displayName = matcher.group(1);
            }
            matcher = AUTHOR_PATTERN.matcher(content);
            if (matcher.find()) {
                this.author = matcher.group(1);
            }
        }
    }

    @Override
    public float getHeight() {
        // 60 is reserved when there is no id, 300 otherwise.
        return isEmpty() ? 60.0F : 300.0F;
    }

    @Override
    public float getMinHeight() {
        return 0.0F;
    }

    public float getPreferredHeight() {
        return 40.0F;
    }
}

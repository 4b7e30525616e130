/*
 * Describes a group shared in a chat message as an id, a name and a link URL, and maps it to and
 * from [sc]...[/sc] markup. toMarkup writes name, link and id in that order, with null fields
 * written as empty tags. fromMarkup makes a new instance filled by parseMarkup, whose tag lookups
 * do not depend on that order. Only the id decides emptiness and so the 60 or 300 height.
 */
package app.chat.message;

import android.text.TextUtils;

import app.outline.ToStringHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupAttachment implements Attachment {
    public static final Pattern GROUP_MARKUP_PATTERN = Pattern.compile("\\A\\[sc].+\\[/sc]\\z");

    public static final Pattern ID_PATTERN = Pattern.compile("\\[id](.+)\\[/id]");

    /**
     * Needs at least one character, unlike the link URL pattern, so an empty [n][/n] leaves name
     * null after parsing.
     */
    public static final Pattern NAME_PATTERN = Pattern.compile("\\[n](.+)\\[/n]");

    public static final Pattern LINK_URL_PATTERN = Pattern.compile("\\[lu](.*)\\[/lu]");

    public String id;
    public String name;
    public String linkUrl;

    public GroupAttachment(){
    }

    public GroupAttachment(String id, String name, String url) {
        this.id = id;
        this.name = name;
        this.linkUrl = url;
    }

    @Override
    public Attachment fromMarkup(String str, String str2) {
        GroupAttachment group = new GroupAttachment();
        group.parseMarkup(str);
        return group;
    }

    @Override
    public String toMarkup() {
        StringBuilder sb = ToStringHelper.newBuilder("[sc][n]");
        String name = this.name;
        ToStringHelper.appendAll(sb, name == null ? "" : name, "[/n]", "[lu]");
        String linkUrl = this.linkUrl;
        ToStringHelper.appendAll(sb, linkUrl == null ? "" : linkUrl, "[/lu]", "[id]");
        String id = this.id;
        return ToStringHelper.appendAndBuild(sb, id == null ? "" : id, "[/id]", "[/sc]");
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
     * Nothing is read unless an id tag is found. Example: [sc][n][/n][lu]x[/lu][id]7[/id][/sc]
     * sets id to 7 and linkUrl to x but leaves name null.
     */
    public void parseMarkup(String content) {
        Matcher matcher = ID_PATTERN.matcher(content);
        if (matcher.find()) {
            this.id = matcher.group(1);
            matcher = NAME_PATTERN.matcher(content);
            if (matcher.find()) {
                this.name = matcher.group(1);
            }

            matcher = LINK_URL_PATTERN.matcher(content);
            if (matcher.find()) {
                this.linkUrl = matcher.group(1);
            }
        }
    }

    @Override
    public float getHeight() {
        return isEmpty() ? 60.0f : 300.0f;
    }

    @Override
    public float getMinHeight() {
        return 0.0f;
    }

    public float getPreferredHeight() {
        return 60.0f;
    }
}

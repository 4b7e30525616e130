/*
 * Models an emoji or sticker attachment carried as [s]...[/s] markup. toMarkup picks its form from
 * type: 0 wraps text in [s], 1 also wraps it in [fp], and any other value yields an empty string.
 * fromMarkup ignores its arguments and returns a blank instance whose emojiCode is null, so that
 * instance reports itself empty. The attachment is never reported as supported and has zero
 * heights.
 */
package app.chat.message;

import android.text.TextUtils;

import app.outline.ToStringHelper;

import java.util.regex.Pattern;

public class EmojiAttachment implements Attachment {
    public static final String[] EMOJI_CODES = {
            new String(Character.toChars('\uD83D')) + new String(Character.toChars('\uDE02')),
            new String(Character.toChars('\uD83D')) + new String(Character.toChars('\uDE31')),
            new String(Character.toChars('\u2764')) + new String(Character.toChars('\uFE0F')),
            new String(Character.toChars('\uD83D')) + new String(Character.toChars('\uDC94')),
            new String(Character.toChars('\uD83D')) + new String(Character.toChars('\uDC40'))
    };

    public static final Pattern EMOJI_ONLY_PATTERN = Pattern.compile("\\A\\[s](.+)\\[/s]\\z");

    public static final Pattern EMOJI_TAG_PATTERN = Pattern.compile("\\[fp](.*)\\[/fp]");

    public static final Pattern NEW_CONTENT_PATTERN = Pattern.compile("\\[nc/]");

    public String emojiCode;

    public String source;
    public int type;
    public String text;

    @Override
    public Attachment fromMarkup(String str, String str2) {
        return new EmojiAttachment();
    }

    /**
     * True only when the whole string is [s]...[/s] with at least one character between the tags.
     */
    public static boolean isEmojiMarkup(String str) {
        return EMOJI_ONLY_PATTERN.matcher(str).find();
    }

    @Override
    public String toMarkup() {
        switch (this.type) {
            case 0:
                return ToStringHelper.concat("[s]", this.text, "[/s]");
            case 1:
                return "[s][fp]" + this.text + "[/fp][/s]";
            default:
                return "";
        }
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(this.emojiCode);
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    /**
     * True for whole-string [s] markup that also holds an [fp]...[/fp] pair, the form toMarkup
     * writes for type 1.
     */
    public static boolean isTaggedEmoji(String markup) {
        return isEmojiMarkup(markup) && EMOJI_TAG_PATTERN.matcher(markup).find();
    }

    @Override
    public float getHeight() {
        return 0.0f;
    }

    @Override
    public float getMinHeight() {
        return 0.0f;
    }
}

/*
 * Marks emoji in a Spannable with spans that draw them in a bundled emoji typeface, loaded only on
 * KitKat or lower. ensureEmojiFont must run first: applyEmojiSpans returns at once while emojiFont
 * is null, so newer releases get no spans. applyEmojiSpans walks the text one code point or
 * sequence at a time. It wraps each chosen run in an EmojiTypefaceSpan that holds the shared font.
 */
package app.realm.migration;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import me.velvilio.velvilio.VelvilioApp;

public class EmojiSpans {
    /**
     * Skin tone modifiers; one that follows an emoji directly is put in the same span.
     */
    public static final int[] skinTones = new int[]{
            0x1F3FB,
            0x1F3FC,
            0x1F3FD,
            0x1F3FE,
            0x1F3FF
    };
    public static boolean emojiFontLoaded = false;
    public static Typeface emojiFont = null;

    public static boolean ensureEmojiFont() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if (!emojiFontLoaded) {
                try {
                    // The flag is set before loading, so a failed load is not retried; emojiFont
                    // then stays null and the method returns false.
                    emojiFontLoaded = true;
                    emojiFont = Typeface.createFromAsset(VelvilioApp.instance.getAssets(), "fonts/emoji_api23.ttf");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return emojiFont != null;
        }
        return false;
    }

    public static class EmojiTypefaceSpan extends MetricAffectingSpan {
        public final Typeface typeface;

        public EmojiTypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateMeasureState(TextPaint p) {
            applyTypeface(p);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            applyTypeface(tp);
        }

        /**
         * Styles that the previous typeface had but the emoji font lacks are imitated: fake bold,
         * and a -0.25 skew for italic. These flags are only turned on here, never cleared.
         */
        public final void applyTypeface(Paint paint) {
            Typeface old = paint.getTypeface();
            int oldStyle = old != null ? old.getStyle() : 0;
            int fakeStyle = oldStyle & ~typeface.getStyle();
            if ((fakeStyle & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }
            if ((fakeStyle & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }
            paint.setTypeface(typeface);
        }
    }

    public static void applyEmojiSpans(Spannable s, int offset, int count) {
        if (emojiFont == null) {
            return;
        }
        // The scan stops at offset plus count, clamped to the text length.
        int to = Math.min(offset + count, s.length());
        int a = offset;
        while (a < to) {
            int chars = 0;
            boolean addEmoji = false;

            // Any char from 0xE000 through 0xEFFF is taken alone as a one-char emoji.
            if ((s.charAt(a) >> 12) == 14) {
                addEmoji = true;
                chars = 1;
            }

            if (!addEmoji) {
                int code = Character.codePointAt(s, a);
                chars += Character.charCount(code);
                // Any code point above 0xFF counts as emoji, so Latin-1 text is skipped, while a
                // digit or '#' can still begin a keycap.
                addEmoji = code>0xff;

                // Check if we have extra characters that could be supported by our font
                if (a + chars < to) {    
                    int next = Character.codePointAt(s, a + chars);

                    // The variation selector is only taken together with a following keycap
                    if (next == 0xFE0F) {
                        int selectorChars = Character.charCount(next);
                        if (a + chars + selectorChars < to) {
                            int code2 = Character.codePointAt(s, a + chars + selectorChars);
                            if (code2 == 0x20E3) {
                                chars += selectorChars + Character.charCount(code2);
                                addEmoji = true;
                            }
                        }
                    }
                            
                    // Keycaps and skin tones always get the emoji font
                    else if (next == 0x20E3) {
                        chars += Character.charCount(next);
                        addEmoji = true;
                    }
                    else {
                        boolean isSkinTone = false;
                        for (int skinTone : skinTones) {
                            if (skinTone == next) {
                                isSkinTone = true;
                                break;
                            }
                        }
                        // A two-char emoji followed by a two-char skin tone becomes one four-char
                        // span.
                        if (isSkinTone) {
                            chars += Character.charCount(next);
                            addEmoji = true;
                        }
                    }
                }
            }

            if (addEmoji) {
                s.setSpan(new EmojiTypefaceSpan(emojiFont), a, a + chars, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // chars is at least 1 on every path, so the loop always advances.
            a += chars;
        }
    }
}

/*
 * A button that, when the emoji font is available, copies any non-null text it is given into a
 * spannable and applies emoji spans across its full length before display.
 */
package me.velvilio.velvilio.ui.general.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.realm.migration.EmojiSpans;

public class EmojiButton extends AppCompatButton {
    /**
     * Evaluated once when the class loads, and every instance shares the result.
     */
    public static final boolean emojiEnabled = EmojiSpans.ensureEmojiFont();

    @SuppressWarnings("unused")
    public EmojiButton(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public EmojiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public EmojiButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        Spannable emojiText = emojiEnabled && text != null ? new SpannableStringBuilder(text) : null;

        if (emojiText != null) {
            EmojiSpans.applyEmojiSpans(emojiText, 0, emojiText.length());
        }

        // Null text, or any text while emoji is disabled, reaches the base class unchanged.
        super.setText(emojiText != null ? emojiText : text, type);
    }
}

/*
 * A text view that, while the emoji font is available, always displays a spannable with emoji
 * spans applied over the whole text.
 */
package me.velvilio.velvilio.ui.general.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.realm.migration.EmojiSpans;

public class EmojiTextView extends AppCompatTextView {
    public static final boolean emojiEnabled = EmojiSpans.ensureEmojiFont();

    @SuppressWarnings("unused")
    public EmojiTextView(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Here null becomes an empty string, so with emoji enabled the base class gets an empty
        // spannable rather than null. With emoji disabled, the original text passes through, null
        // included.
        Spannable emojiText = emojiEnabled ? new SpannableStringBuilder(text == null ? "" : text) : null;

        if (emojiEnabled) {
            EmojiSpans.applyEmojiSpans(emojiText, 0, emojiText.length());
        }

        super.setText(emojiEnabled ? emojiText : text, type);
    }

}

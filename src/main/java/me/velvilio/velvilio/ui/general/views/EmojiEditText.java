/*
 * An editable field that applies emoji spans to text set in code and to text the user adds, but
 * only if the emoji font check passed when the class loaded.
 */
package me.velvilio.velvilio.ui.general.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.realm.migration.EmojiSpans;

public class EmojiEditText extends AppCompatEditText {
    public static final boolean emojiEnabled = EmojiSpans.ensureEmojiFont();

    @SuppressWarnings("unused")
    public EmojiEditText(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public EmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (emojiEnabled) {
            // Only changes that make the text longer are processed. Typing or pasting qualifies,
            // while deletions and same-length replacements leave the spans as they are. The range
            // handed over starts at start and uses lengthAfter, the length of the newly inserted
            // text.
            if (lengthAfter > lengthBefore && !TextUtils.isEmpty(getText())) {
                EmojiSpans.applyEmojiSpans(getText(), start, lengthAfter);
            }
        }

        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public boolean performClick() {
        // Delegates unchanged to the base class.
        return super.performClick();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Empty or null text skips the spannable copy and goes to the base class as given, as does
        // any text while emoji is disabled.
        Spannable emojiText = emojiEnabled && !TextUtils.isEmpty(text) ? new SpannableStringBuilder(text) : null;

        if (emojiEnabled && !TextUtils.isEmpty(text)) {
            EmojiSpans.applyEmojiSpans(emojiText, 0, emojiText.length());
        }

        super.setText(emojiEnabled && !TextUtils.isEmpty(text) ? emojiText : text, type);
    }
}

/*
 * Backs one editable, draggable hashtag row. The constructor binds the views, puts the maximum
 * length into the hint and caps input at that length, and the Done or an unspecified editor action
 * hides the keyboard and normalizes the text. When a drag starts, onItemSelected normalizes the
 * text, drops focus and greys the row, and onItemClear turns the row white again.
 * setTextPreservingSelection lets callers replace the text without losing the cursor range.
 */
package me.velvilio.velvilio.ui.general.hashtags.common;

import android.content.res.Resources;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.realm.migration.ViewUtils;
import app.client.core.ui.base.lists.reorder.ItemTouchHelperViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiEditText;

/**
 * 可拖拽排序的标签编辑项
 */
public class SingleReorderablePostHashtagViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
    public LinearLayout mHashtagWrapperLinearLayout;
    public EmojiEditText mHashtagEditText;
    public ImageButton mDeleteButton;
    public SingleReorderablePostHashtagViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);

        Resources resources = view.getResources();
        // The same resource integer drives both the hint, through String.format, and the length
        // filter below, so the two stay in step.
        int maxHashtagLength = resources.getInteger(R.integer.KCMaxPostHashtagLength);
        mHashtagEditText.setHint(String.format(resources.getString(R.string._Hashtags_ReorderableHashtagCellPlaceholder), maxHashtagLength));

        // 限制标签最大长度
        List<InputFilter> filterArray = new ArrayList<>(Arrays.asList(mHashtagEditText.getFilters()));
        // The existing filters are copied and the LengthFilter is appended, so filters already on
        // the EmojiEditText keep working.
        filterArray.add(new InputFilter.LengthFilter(maxHashtagLength));
        InputFilter[] filters = filterArray.toArray(new InputFilter[0]);
        mHashtagEditText.setFilters(filters);

        // 键盘输入完成：回车键隐收键盘，去除标签两端空白字符等
        mHashtagEditText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            // Returning true consumes the action; any other action id returns false and is left to
            // the default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                ViewUtils.hideKeyboard(textView);
                textView.clearFocus();
                normalizeText();
                return true;
            }
            return false;
        });
    }

    public final void normalizeText() {
        // Trims the text, turns each remaining whitespace character into an underscore and
        // lower-cases with the default locale: "  Summer Fun " becomes "summer_fun", and "a  b"
        // becomes "a__b" because each space is replaced separately.
        mHashtagEditText.setText(mHashtagEditText.getText().toString().trim().replaceAll("\\s", "_").toLowerCase());
    }

    @Override
    public void onItemSelected() {
        // 去除前后空白字符等
        normalizeText();

        ViewUtils.hideKeyboard(mHashtagEditText);
        mHashtagEditText.clearFocus();

        // 背景置灰
        int grayColor = ResourcesCompat.getColor(itemView.getResources(), R.color.LIGHT_SILVER_COLOR_F6F6F6, null);
        mHashtagWrapperLinearLayout.setBackgroundColor(grayColor);
        mHashtagEditText.setBackgroundColor(grayColor);
    }

    /**
     * 保留原来的选择范围
     *
     * @param text 新标签
     */
    public void setTextPreservingSelection(String text) {
        boolean hasFocus = mHashtagEditText.hasFocus();
        int selectionStart = 0;
        int selectionEnd = 0;
        // Without focus the range is neither read nor restored, and setText runs alone.
        if (hasFocus) {
            // 光标选择范围
            selectionStart = mHashtagEditText.getSelectionStart();
            selectionEnd = mHashtagEditText.getSelectionEnd();
        }
        mHashtagEditText.setText(text);
        if (hasFocus) {
            // 选择范围不能超过新文本长度
            int textLength = text.length();
            // Example: a range of 4..9 with the new text "abc" becomes 3..3, so setSelection never
            // gets an index past the end.
            mHashtagEditText.setSelection(Math.min(selectionStart, textLength), Math.min(selectionEnd, textLength));
        }
    }

    @Override
    public void onItemClear() {
        // 背景恢复白色
        int whiteColor = ResourcesCompat.getColor(itemView.getResources(), R.color.WHITE_COLOR_FFFFFF, null);
        mHashtagWrapperLinearLayout.setBackgroundColor(whiteColor);
        mHashtagEditText.setBackgroundColor(whiteColor);
    }
}

/*
 * Shows one hashtag as a row in a RecyclerView. The constructor binds the text view through
 * ButterKnife, and bindHashtag picks the text and its colour from its flags, with the empty flag
 * checked first and overriding the rest.
 */
package me.velvilio.velvilio.ui.general.hashtags.common;

import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public class SinglePostHashtagViewHolder extends RecyclerView.ViewHolder {
    public EmojiTextView mHashtagTextView;

    public SinglePostHashtagViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    public void bindHashtag(String name, boolean selected, boolean deselect, boolean mark, boolean empty) {
        // An empty row returns before the # prefix or check mark is added, so name is shown
        // exactly as passed.
        if (empty) {
            // 占位项：浅灰色，不加 # 前缀
            mHashtagTextView.setTextColor(ResourcesCompat.getColor(itemView.getResources(), R.color.LIGHT_GRAY_COLOR_CCCCCC, null));
            mHashtagTextView.setText(name);
            return;
        }

        String title = "#" + name;
        if (selected) {
            if (mark) {
                // 选中：加打勾符号
                title += "  ✓";
            }
            // The colour depends on deselect only when selected is true: selected with deselect
            // true gives deep blue, and selected with deselect false gives the same light gray as
            // an empty row.
            mHashtagTextView.setTextColor(ResourcesCompat.getColor(itemView.getResources(), deselect ? R.color.DEEP_BLUE_COLOR_2E4C6A : R.color.LIGHT_GRAY_COLOR_CCCCCC, null));
        } else {
            // 未选中：名称黑色
            mHashtagTextView.setTextColor(ResourcesCompat.getColor(itemView.getResources(), R.color.BLACK_COLOR_000000, null));
        }
        mHashtagTextView.setText(title);
    }
}

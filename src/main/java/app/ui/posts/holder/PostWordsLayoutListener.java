/*
 * One-shot layout listener for a post's text view: it waits for a layout pass in which the text
 * has at least one line, then removes itself and passes that line count to
 * updateFullTextVisibility. Passes with zero lines leave it attached for the next layout.
 */
package app.ui.posts.holder;

import android.view.ViewTreeObserver;

import me.velvilio.velvilio.ui.posts.common.SinglePostViewHolder;

public class PostWordsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final SinglePostViewHolder holder;

    public PostWordsLayoutListener(SinglePostViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onGlobalLayout() {
        int actualLineCount = holder.mWordsTextView.getLineCount();
        if (actualLineCount > 0) {
            // Use this layout listener once only.
            holder.mWordsTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            holder.updateFullTextVisibility(actualLineCount);
        }
    }
}

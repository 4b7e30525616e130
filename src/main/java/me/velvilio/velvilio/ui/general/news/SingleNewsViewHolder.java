/*
 * Holds one news row's title, unread dot and extra-info views, bound by ButterKnife when the
 * holder is built. handleLongClick hands a long press to a NewsActionListener as NEWS_LONG_CLICK
 * with the row's news item.
 */
package me.velvilio.velvilio.ui.general.news;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.chat.invite.News;
import app.news.list.NewsActionListener;

import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public class SingleNewsViewHolder extends RecyclerView.ViewHolder {
    public EmojiTextView mTitleTextView;
    public ImageView mUnreadDotImageView;
    public LinearLayout mAncillaryInfoLinearLayout;

    public static boolean handleLongClick(final NewsActionListener listener, final News news, View v) {
        listener.onNewsAction(news, NewsActionListener.NewsAction.NEWS_LONG_CLICK);

        // Always true, which, used as a long-click result, marks the press consumed so no click
        // follows it.
        return true;
    }

    public SingleNewsViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }
}

/*
 * Long-press handler that ties one news item to its action listener and passes the press on to the
 * shared single-news handling.
 */
package app.news.feed;

import android.view.View;

import app.chat.invite.News;
import app.news.list.NewsActionListener;

import me.velvilio.velvilio.ui.general.news.SingleNewsViewHolder;

public final class NewsLongClickListener implements View.OnLongClickListener {
    private final NewsActionListener actionListener;
    private final News news;

    public NewsLongClickListener(final NewsActionListener actionListener, News news) {
        this.actionListener = actionListener;
        this.news = news;
    }

    @Override
    public final boolean onLongClick(final View v) {
        SingleNewsViewHolder.handleLongClick(actionListener, news, v);
        // Returning true consumes the long press, so the view's click listener does not also fire
        // for it.
        return true;
    }
}

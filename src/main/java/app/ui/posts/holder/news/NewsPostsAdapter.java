/*
 * Adapter for a plain list of news items with one item type and no header or footer. It inflates
 * the single-news row for each item and opens the tapped item in WebNewsActivity, passing 2 and
 * the adapter's feedTag.
 */
package app.ui.posts.holder.news;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.news.feed.SingleNewsAdapter;
import app.news.list.NewsActionListener;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.news.SingleNewsViewHolder;
import me.velvilio.velvilio.ui.general.news.WebNewsActivity;

public class NewsPostsAdapter
        extends SingleNewsAdapter {
    public NewsPostsAdapter(NewsActionListener listener) {
        // Header and footer are switched off; the matching hooks below return null or do nothing.
        hasHeader = false;
        hasFooter = false;

        actionListener = listener;
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_holder_single_news, parent, false);

        SingleNewsViewHolder holder = new SingleNewsViewHolder(view);

        //Open news report in web view
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time rather than captured at creation, because the
            // holder is reused for other rows; NO_POSITION, as during a removal, is ignored so
            // newsItems is never indexed with it.
            int position = holder.getAdapterPosition();

            if (position != RecyclerView.NO_POSITION) {
                WebNewsActivity.startWebNewsActivity(holder.itemView.getContext(), newsItems.get(position), 2, feedTag);
            }
        });

        return holder;
    }

    /*Unused*/
    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return null;
    }

    /*Unused*/
    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup footer) {
        return null;
    }

    /*Unused*/
    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
    }

    /*Unused*/
    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {
    }
}

/*
 * Concrete news adapter that always has a header and a footer row, both built with the plain-text
 * holder; the header shows a resource string when one is given and the footer stays empty. Data
 * rows use the single-news holder under one view type. Tapping a row opens that news in the web
 * news activity along with the current feed tag, and SingleNewsAdapter does the row binding.
 */
package app.news.feed;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.news.list.NewsActionListener;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.news.SingleNewsViewHolder;
import me.velvilio.velvilio.ui.general.news.WebNewsActivity;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewHeaderViewHolder;

/**
 * A feed adapter for a single feed.
 */
public class NewsFeedAdapter extends SingleNewsAdapter {
    /**
     * A value of 0 means no header text, and the header is then bound empty.
     */
    public final int headerTextResId;

    public NewsFeedAdapter(int headerTextResId, NewsActionListener listener) {
        super();

        this.hasHeader = true;
        this.hasFooter = true;

        this.headerTextResId = headerTextResId;

        // SingleNewsAdapter passes this to each row's long-click listener when the row is bound.
        this.actionListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return new RecyclerViewHeaderViewHolder.PlainText(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_holder_plain_text, parent, false)
        );
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        return new RecyclerViewHeaderViewHolder.PlainText(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_holder_plain_text, parent, false)
        );
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        final SingleNewsViewHolder viewHolder = new SingleNewsViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_holder_single_news, parent, false)
        );
        viewHolder.itemView.setOnClickListener(view -> {
            // The adapter position counts the header, so position - 1 indexes newsItems; for
            // example, the row at position 3 opens item 2. The position is read at click time
            // because recycled holders change position.
            int position = viewHolder.getAdapterPosition();
            // Position 0 is the header row
            if (position != RecyclerView.NO_POSITION && position != 0) {
                WebNewsActivity.startWebNewsActivity(viewHolder.itemView.getContext(), newsItems.get(position - 1), 1, feedTag);
            }
        });
        return viewHolder;
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
        // Android resource ids are never 0, so 0 reliably signals that no header text was
        // supplied.
        if (headerTextResId != 0) {
            ((RecyclerViewHeaderViewHolder.PlainText) holder)
                    .bind(
                            holder.itemView.getResources().getString(headerTextResId),
                            R.color.DEEP_BLUE_COLOR_2E4C6A,
                            16f, 6f);
        } else {
            ((RecyclerViewHeaderViewHolder.PlainText) holder).bind(null, 0, 0f, -8f);
        }
    }

    @Override
    public void bindFooter(final RecyclerView.ViewHolder holder) {
        ((RecyclerViewHeaderViewHolder.PlainText) holder).bind(null, 0, -8f, 0f);
    }

    @Override
    public int getItemType(int position) {
        // All data rows share type 0, which stays clear of the -1 and -2 types used for the header
        // and footer.
        return 0;
    }
}

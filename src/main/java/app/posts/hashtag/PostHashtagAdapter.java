/*
 * Configures the shared posts adapter for hashtag search results. It takes row actions from the
 * given listener, has no header row and has a footer row.
 */
package app.posts.hashtag;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.news.list.NewsActionListener;
import app.ui.posts.holder.WallsPostsAdapter;

public class PostHashtagAdapter extends WallsPostsAdapter {

    public PostHashtagAdapter(NewsActionListener listener) {
        this.listener = listener;
        hasHeader = false;
        hasFooter = true;
    }

    /**
     * The header hooks return null and do nothing, matching hasHeader being false.
     */
    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {

    }

}

/*
 * Configures the shared posts adapter with mode 5, no header or footer rows, and the given action
 * listener. The base adapter binds the rows, and the header hooks return null and do nothing.
 */
package app.posts.list;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.news.list.NewsActionListener;
import app.ui.posts.holder.WallsPostsAdapter;

public class PostListLoaderAdapter extends WallsPostsAdapter {

    public PostListLoaderAdapter(NewsActionListener _listener) {
        mode = 5;
        listener = _listener;
        hasHeader = false;
        hasFooter = false;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {

    }

}

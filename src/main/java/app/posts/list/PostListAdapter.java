/*
 * Configures the shared posts adapter with mode 7, no header or footer rows, and the action
 * listener it is given. Row binding stays with the base adapter and the header hooks do nothing.
 */
package app.posts.list;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.news.list.NewsActionListener;
import app.ui.posts.holder.WallsPostsAdapter;

public class PostListAdapter extends WallsPostsAdapter {

    public PostListAdapter(NewsActionListener _listener) {
        listener = _listener;
        hasHeader = false;
        hasFooter = false;
        mode = 7;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {

    }

}

/*
 * Configures the shared posts adapter for system-tag lists. It uses the given action listener, has
 * no header row but has a footer row, and leaves the header hooks empty.
 */
package app.posts.systemtag;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.news.list.NewsActionListener;
import app.ui.posts.holder.WallsPostsAdapter;

public class SystemTagAdapter extends WallsPostsAdapter {

    public SystemTagAdapter(NewsActionListener _listener) {
        listener = _listener;
        hasHeader = false;
        hasFooter = true;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {

    }

}

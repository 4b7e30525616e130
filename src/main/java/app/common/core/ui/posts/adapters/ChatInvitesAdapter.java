package app.common.core.ui.posts.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

import app.data.realm.Notification2;
import app.news.list.NewsActionListener;
import app.ui.posts.holder.WallsPostsAdapter;

/**
 * Wall of the posts the current user was invited to chat in. Rows are post cells of type 8, which
 * carry the chat-invite header and actions. No header; the footer is the loading row of the
 * endlessly scrolling list.
 */
public class ChatInvitesAdapter extends WallsPostsAdapter {

    /**
     * The invites of the shown posts by post object id. The fragment fills this map as it builds
     * its rows, and the adapter shares the same instance.
     */
    public final Map<String, Notification2> invitesById;

    public ChatInvitesAdapter(NewsActionListener _listener, Map<String, Notification2> invitesById) {
        mode = 8;
        listener = _listener;
        this.invitesById = invitesById;
        hasHeader = false;
        hasFooter = true;
    }

    /**
     * The header hooks are empty because hasHeader is false.
     */
    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {

    }
}

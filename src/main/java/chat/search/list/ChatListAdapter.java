/*
 * Lists ChatSearchGroups, one per row. The viewType chosen at construction picks the layout for
 * every row: the post-chat layout for 1, the regular-chat layout otherwise. Taps report the row's
 * adapter position to the PositionCallback.
 */
package chat.search.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import chat.search.group.ChatSearchGroup;
import app.news.list.HeaderFooterAdapter;
import app.news.list.PositionCallback;

import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chats.common.SinglePostChatViewHolder;
import me.velvilio.velvilio.ui.chats.common.SingleRegularChatViewHolder;

public class ChatListAdapter extends HeaderFooterAdapter {

    /**
     * Stays null until setGroups is called, and bindItem reads it.
     */
    public List<ChatSearchGroup> groups;

    public final PositionCallback clickListener;

    // 1 为帖子会话, 否则为普通会话
    public final int viewType;

    public ChatListAdapter(PositionCallback clickListener, int viewType) {
        this.clickListener = clickListener;

        this.viewType = viewType;

        hasHeader = false;
        hasFooter = false;
    }

    /**
     * Call this before rows are bound. It sets itemCount from the list size, then asks for a
     * redraw.
     */
    public void setGroups(List<ChatSearchGroup> groups) {
        this.groups = groups;
        this.itemCount = this.groups.size();

        refreshData();
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int itemType) {

        RecyclerView.ViewHolder viewHolder = null;

        // viewType is fixed per adapter, so itemType is ignored and every holder has the same
        // class. This keeps the casts in bindItem valid.
        if (viewType == 1) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chats_single_post_chat, parent, false);
            viewHolder = new SinglePostChatViewHolder(view);

        } else {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chats_single_regular_chat, parent, false);
            viewHolder = new SingleRegularChatViewHolder(view);
        }

        final RecyclerView.ViewHolder finalViewHolder = viewHolder;
        // The listener is attached once per holder and reads the position at tap time, so recycled
        // holders report their current row.
        viewHolder.itemView.setOnClickListener((v) -> {
            int position = finalViewHolder.getAdapterPosition();

            // NO_POSITION means the holder is no longer tied to a row, for example during a
            // removal, so the tap is ignored.
            if (position != RecyclerView.NO_POSITION) {
                clickListener.onPositionSelected(position);
            }
        });

        return viewHolder;
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {

    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {

    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {

        if (viewType == 1) {
            SinglePostChatViewHolder itemHolder = (SinglePostChatViewHolder) holder;
            // true is passed here, whereas the single-chat header in SearchResultAdapter passes
            // false.
            itemHolder.bindPostChat(groups.get(position), true);
        } else {
            SingleRegularChatViewHolder itemHolder = (SingleRegularChatViewHolder) holder;
            itemHolder.bindRegularChat(groups.get(position));
        }
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }
}

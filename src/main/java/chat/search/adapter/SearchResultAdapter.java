/*
 * Shows the matched messages of one ChatSearchGroup as a list. For post chats (chat type 1), a
 * header row summarises the post with the post-chat view holder. Each message row shows the
 * message text with the search string highlighted, plus its creation time. A tap reports the
 * message index to the PositionCallback.
 */
package chat.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.realm.ChatMessage;
import app.realm.migration.DateFormatter;
import chat.search.group.ChatSearchGroup;
import app.news.list.HeaderFooterAdapter;
import app.news.list.PositionCallback;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chats.common.SinglePostChatViewHolder;
import me.velvilio.velvilio.ui.chats.search.details.SingleChatSearchResultViewHolder;

public class SearchResultAdapter extends HeaderFooterAdapter {

    public final PositionCallback clickListener;
    public final ChatSearchGroup group;

    public SearchResultAdapter(PositionCallback clickListener, ChatSearchGroup group) {
        this.clickListener = clickListener;
        this.group = group;

        // Only post chats get the header. The footer is always off.
        hasHeader = (this.group.chat.getType() == 1);
        hasFooter = false;
        // The count is fixed here. Messages added to the group later are not shown unless a new
        // adapter is built.
        itemCount = this.group.messages.size();
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chats_single_post_chat, parent, false);
        return new SinglePostChatViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chats_single_chat_message_search_result, parent, false);
        return new SingleChatSearchResultViewHolder(view);
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {

    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
        ((SinglePostChatViewHolder) holder).bindPostChat(group, false);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {

        SingleChatSearchResultViewHolder itemHolder = (SingleChatSearchResultViewHolder) holder;

        // position is used directly as the index into group.messages.
        ChatMessage message = group.messages.get(position);
        String searchString = group.searchString;

        TextView messageTextView = itemHolder.mChatMessageTextView;
        messageTextView.setText(message.buildHighlightedText(messageTextView.getResources(), searchString));
        itemHolder.mTimeTextView.setText(DateFormatter.formatDate(message.getCreatedAt()));

        // Reports the same index that was bound, so the callback can look the message up in
        // group.messages.
        holder.itemView.setOnClickListener((v) -> clickListener.onPositionSelected(position));
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }
}

package app.chatroom.footer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.postsettings.ChatSettingsAdapter;
import app.data.realm.FriendRequestList;
import app.news.list.PositionCallback;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewFooterViewHolder;

/**
 * This chat settings adapter ends in a button footer labelled for deleting the post.
 */
public class DeletePostFooter extends ChatSettingsAdapter {
    public DeletePostFooter(PositionCallback parent, final String postId, FriendRequestList friendList) {
        super(parent, postId, false, true, friendList);
    }

    /**
     * The button view is built here in createFooterHolder. bindFooter casts the footer holder to
     * ButtonFooterViewHolder, so the footer holder it receives must be that type.
     */
    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup header) {
        View view1 = LayoutInflater.from(header.getContext()).inflate(R.layout.recycler_view_footer_left_button, header, false);
        return new RecyclerViewFooterViewHolder.ButtonFooterViewHolder(view1);
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder footer) {
        RecyclerViewFooterViewHolder.ButtonFooterViewHolder holder = (RecyclerViewFooterViewHolder.ButtonFooterViewHolder) footer;

        Context context = holder.itemView.getContext();

        // The label is read from the holder's context at bind time. Visibility here follows
        // showPosterActions and showFooterAction.
        holder.bindFooter(context.getString(R.string._ChatSettings_DeletePost), 24.0F, showPosterActions, showFooterAction);
    }
}

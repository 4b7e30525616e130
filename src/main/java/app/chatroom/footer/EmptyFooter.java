/*
 * Chat settings adapter with no footer: it passes false for both flags to the base constructor,
 * returns null from createFooterHolder and binds nothing.
 */
package app.chatroom.footer;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.postsettings.ChatSettingsAdapter;
import app.data.realm.FriendRequestList;
import app.news.list.PositionCallback;

public class EmptyFooter extends ChatSettingsAdapter {
    public EmptyFooter(PositionCallback parent, final String postId, FriendRequestList friendList) {
        super(parent, postId, false, false, friendList);
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup header) {
        return null;
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder footer) {

    }
}

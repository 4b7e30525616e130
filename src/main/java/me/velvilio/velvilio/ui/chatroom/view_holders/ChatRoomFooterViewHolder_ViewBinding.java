/*
 * ButterKnife Unbinder that assigns the footer holder's progress bar from the view with its id
 * under source. The lookup throws if that view is missing or is not a ProgressBar, and unbind has
 * an empty body.
 */
package me.velvilio.velvilio.ui.chatroom.view_holders;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class ChatRoomFooterViewHolder_ViewBinding implements Unbinder {
  public ChatRoomFooterViewHolder_ViewBinding(ChatRoomFooterViewHolder target, View source) {
    target.mChatRoomFooterLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.chatRoomFooterLoadingProgressBar, "field 'mChatRoomFooterLoadingProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
  }
}

/*
 * Fills the outgoing holder's three send-status views from its row view, once the parent binding
 * has set the shared text and content-award fields.
 */
package me.velvilio.velvilio.ui.chatroom.view_holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class TextMessageViewHolder$Outgoing_ViewBinding extends TextMessageViewHolder_ViewBinding {
  public TextMessageViewHolder$Outgoing_ViewBinding(TextMessageViewHolder.Outgoing target,
      View source) {
    // Calling super first sets the TextMessageViewHolder fields; each lookup below throws if the
    // id is missing or the view has another type.
    super(target, source);

    target.mChatRoomMessageViewOutgoingStatusWrapperLayout = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewOutgoingStatusWrapperLayout, "field 'mChatRoomMessageViewOutgoingStatusWrapperLayout'", RelativeLayout.class);
    target.mChatRoomMessageViewOutgoingStatusImageView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewOutgoingStatusImageView, "field 'mChatRoomMessageViewOutgoingStatusImageView'", ImageView.class);
    target.mChatRoomMessageViewOutgoingStatusProgressBar = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewOutgoingStatusProgressBar, "field 'mChatRoomMessageViewOutgoingStatusProgressBar'", ProgressBar.class);
  }
}

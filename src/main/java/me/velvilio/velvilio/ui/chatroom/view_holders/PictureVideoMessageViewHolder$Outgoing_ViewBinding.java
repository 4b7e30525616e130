/*
 * Binds the send status icon and progress bar for outgoing picture or video messages, after the
 * parent binding has filled the shared media views. Outgoing.bindMessageHeader hands both views to
 * bindSendStatus and bindContent tints the bar, so every outgoing layout needs both ids or
 * construction throws.
 */
package me.velvilio.velvilio.ui.chatroom.view_holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class PictureVideoMessageViewHolder$Outgoing_ViewBinding extends PictureVideoMessageViewHolder_ViewBinding {
  public PictureVideoMessageViewHolder$Outgoing_ViewBinding(PictureVideoMessageViewHolder.Outgoing target,
      View source) {
    super(target, source);

    target.mChatRoomMessageViewOutgoingStatusImageView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewOutgoingStatusImageView, "field 'mChatRoomMessageViewOutgoingStatusImageView'", ImageView.class);
    target.mChatRoomMessageViewOutgoingStatusProgressBar = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewOutgoingStatusProgressBar, "field 'mChatRoomMessageViewOutgoingStatusProgressBar'", ProgressBar.class);
  }
}

/*
 * Binds the sender name and friendship distance labels that only incoming picture or video
 * messages show, after the parent binding has filled the shared image, play button and content
 * award views. Both lookups are required, so an incoming layout lacking either id fails when the
 * holder is built.
 */
package me.velvilio.velvilio.ui.chatroom.view_holders;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class PictureVideoMessageViewHolder$Incoming_ViewBinding extends PictureVideoMessageViewHolder_ViewBinding {
  public PictureVideoMessageViewHolder$Incoming_ViewBinding(PictureVideoMessageViewHolder.Incoming target,
      View source) {
    super(target, source);

    target.mChatRoomMessageViewDisplayNameTextView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewDisplayNameTextView, "field 'mChatRoomMessageViewDisplayNameTextView'", TextView.class);
    target.mChatRoomMessageViewFriendshipDistanceTextView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewFriendshipDistanceTextView, "field 'mChatRoomMessageViewFriendshipDistanceTextView'", TextView.class);
  }
}

/*
 * Binds the sender name and friendship distance labels for incoming system messages, after the
 * parent binding has filled the shared message text view. SystemMessageViewHolder.Incoming writes
 * both labels in bindMessageHeader and colors the name in bindContent, so both ids are required.
 */
package me.velvilio.velvilio.ui.chatroom.view_holders;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class SystemMessageViewHolder$Incoming_ViewBinding extends SystemMessageViewHolder_ViewBinding {
  public SystemMessageViewHolder$Incoming_ViewBinding(SystemMessageViewHolder.Incoming target, View source) {
    super(target, source);

    target.mChatRoomMessageViewDisplayNameTextView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewDisplayNameTextView, "field 'mChatRoomMessageViewDisplayNameTextView'", TextView.class);
    target.mChatRoomMessageViewFriendshipDistanceTextView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewFriendshipDistanceTextView, "field 'mChatRoomMessageViewFriendshipDistanceTextView'", TextView.class);
  }
}

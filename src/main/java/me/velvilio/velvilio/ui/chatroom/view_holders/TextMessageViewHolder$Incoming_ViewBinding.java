/*
 * Binds the two header views that only incoming text messages have, after the parent binding has
 * set the shared message and content-award views from the same row view. Each lookup throws if the
 * row lacks the id, and the error message names the field.
 */
package me.velvilio.velvilio.ui.chatroom.view_holders;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class TextMessageViewHolder$Incoming_ViewBinding extends TextMessageViewHolder_ViewBinding {
  public TextMessageViewHolder$Incoming_ViewBinding(TextMessageViewHolder.Incoming target,
      View source) {
    super(target, source);

    target.mChatRoomMessageViewDisplayNameTextView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewDisplayNameTextView, "field 'mChatRoomMessageViewDisplayNameTextView'", TextView.class);
    target.mChatRoomMessageViewFriendshipDistanceTextView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewFriendshipDistanceTextView, "field 'mChatRoomMessageViewFriendshipDistanceTextView'", TextView.class);
  }
}

/*
 * Assigns the four views every text message row shares, the message text and the three
 * content-award views, after the AbstractMessageViewHolder binding has set its own fields. The
 * Incoming and Outgoing bindings extend this class and call its constructor first, so these fields
 * are set before they add theirs.
 */
package me.velvilio.velvilio.ui.chatroom.view_holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class TextMessageViewHolder_ViewBinding extends AbstractMessageViewHolder_ViewBinding {
  public TextMessageViewHolder_ViewBinding(TextMessageViewHolder target, View source) {
    super(target, source);

    // Each lookup throws when the id is missing or the view is of another type.
    target.mChatRoomMessageViewMessageTextView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewMessageTextView, "field 'mChatRoomMessageViewMessageTextView'", TextView.class);
    target.mChatRoomMessageViewContentAwardsWrapperLayout = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewContentAwardsWrapperLayout, "field 'mChatRoomMessageViewContentAwardsWrapperLayout'", RelativeLayout.class);
    target.mChatRoomMessageViewContentAwardsImageView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewContentAwardsImageView, "field 'mChatRoomMessageViewContentAwardsImageView'", ImageView.class);
    target.mChatRoomMessageViewContentAwardsTextView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewContentAwardsTextView, "field 'mChatRoomMessageViewContentAwardsTextView'", TextView.class);
  }
}

/*
 * Binds the image, play button and content award views that PictureVideoMessageViewHolder reads in
 * its listeners and in bindMessageHeader, after running the base binding. The Incoming and
 * Outgoing bindings extend this one, so every picture or video layout needs all five ids, or
 * construction throws.
 */
package me.velvilio.velvilio.ui.chatroom.view_holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class PictureVideoMessageViewHolder_ViewBinding extends AbstractMessageViewHolder_ViewBinding {
  public PictureVideoMessageViewHolder_ViewBinding(PictureVideoMessageViewHolder target, View source) {
    super(target, source);

    // This image view receives the bind-time size, Glide loads, the placeholder and the tap and
    // long-press listeners.
    target.mChatRoomMessageViewMessageImageView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewMessageImageView, "field 'mChatRoomMessageViewMessageImageView'", ImageView.class);
    target.mChatRoomMessageViewMessagePlayButtonImageView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewMessagePlayButtonImageView, "field 'mChatRoomMessageViewMessagePlayButtonImageView'", ImageView.class);
    // The wrapper gets the award click listener and is shown or hidden as a whole, while the icon
    // and count inside it are toggled separately.
    target.mChatRoomMessageViewContentAwardsWrapperLayout = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewContentAwardsWrapperLayout, "field 'mChatRoomMessageViewContentAwardsWrapperLayout'", RelativeLayout.class);
    target.mChatRoomMessageViewContentAwardsImageView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewContentAwardsImageView, "field 'mChatRoomMessageViewContentAwardsImageView'", ImageView.class);
    target.mChatRoomMessageViewContentAwardsTextView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewContentAwardsTextView, "field 'mChatRoomMessageViewContentAwardsTextView'", TextView.class);
  }
}

/*
 * ButterKnife Unbinder that assigns the top label and avatar fields of an
 * AbstractMessageViewHolder from views found by id under source. A missing or wrongly typed view
 * makes the lookup throw, and unbind has an empty body that clears nothing.
 */
package me.velvilio.velvilio.ui.chatroom.view_holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class AbstractMessageViewHolder_ViewBinding implements Unbinder {
  public AbstractMessageViewHolder_ViewBinding(AbstractMessageViewHolder target, View source) {
    target.mChatRoomMessageViewTopTextView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewTopTextView, "field 'mChatRoomMessageViewTopTextView'", TextView.class);
    target.mChatRoomMessageViewAvatarImageView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewAvatarImageView, "field 'mChatRoomMessageViewAvatarImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
  }
}

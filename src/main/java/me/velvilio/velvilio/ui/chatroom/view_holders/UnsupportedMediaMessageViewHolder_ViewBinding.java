/*
 * Stores the row's top text view on the unsupported-media holder and throws if the id is missing;
 * unbind is empty, so that reference is never cleared here.
 */
package me.velvilio.velvilio.ui.chatroom.view_holders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class UnsupportedMediaMessageViewHolder_ViewBinding implements Unbinder {
  public UnsupportedMediaMessageViewHolder_ViewBinding(UnsupportedMediaMessageViewHolder target,
      View source) {
    target.mChatRoomMessageViewTopTextView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewTopTextView, "field 'mChatRoomMessageViewTopTextView'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}

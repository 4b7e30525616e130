/*
 * Looks up the top text view in the row and stores it on the holder; the lookup throws if the id
 * is absent.
 */
package me.velvilio.velvilio.ui.chatroom.view_holders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class TopTextOnlyMessageViewHolder_ViewBinding implements Unbinder {
  public TopTextOnlyMessageViewHolder_ViewBinding(TopTextOnlyMessageViewHolder target,
      View source) {
    target.mChatRoomMessageViewTopTextView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewTopTextView, "field 'mChatRoomMessageViewTopTextView'", TextView.class);
  }

  /**
   * Unbind does nothing, so the field keeps its view reference.
   */
  @Override
  public void unbind() {
  }
}

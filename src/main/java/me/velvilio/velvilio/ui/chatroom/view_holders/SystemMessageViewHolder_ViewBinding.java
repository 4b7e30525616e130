/*
 * Binds the message text view that SystemMessageViewHolder and its subclasses write the emoji text
 * into and style, after the base binding; the incoming binding extends this one, so incoming
 * layouts need this id too.
 */
package me.velvilio.velvilio.ui.chatroom.view_holders;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class SystemMessageViewHolder_ViewBinding extends AbstractMessageViewHolder_ViewBinding {
  public SystemMessageViewHolder_ViewBinding(SystemMessageViewHolder target, View source) {
    super(target, source);

    target.mChatRoomMessageViewMessageTextView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewMessageTextView, "field 'mChatRoomMessageViewMessageTextView'", TextView.class);
  }
}

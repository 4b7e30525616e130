/*
 * Binds the two text views of IncomingMaskedMessageViewHolder. The superclass constructor runs
 * first and binds the shared fields; then this one finds the display-name and message views by id.
 * Each must exist as a TextView, or the lookup throws.
 */
package me.velvilio.velvilio.ui.chatroom.view_holders;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class IncomingMaskedMessageViewHolder_ViewBinding extends AbstractMessageViewHolder_ViewBinding {
    private IncomingMaskedMessageViewHolder target;

    public IncomingMaskedMessageViewHolder_ViewBinding(IncomingMaskedMessageViewHolder target, View source) {
        super(target, source);

        this.target = target;

        target.mChatRoomMessageViewDisplayNameTextView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewDisplayNameTextView, "field 'mChatRoomMessageViewDisplayNameTextView'", TextView.class);
        target.mChatRoomMessageViewMessageTextView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewMessageTextView, "field 'mChatRoomMessageViewMessageTextView'", TextView.class);
    }

}

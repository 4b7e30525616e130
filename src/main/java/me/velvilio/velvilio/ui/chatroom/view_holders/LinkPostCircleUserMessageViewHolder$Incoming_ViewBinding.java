/*
 * Binds the two extra views of an incoming chat-room holder after the superclass constructor has
 * run. Each view is found in the row view by id and cast to TextView, and ButterKnife's
 * findRequiredViewAsType throws an exception naming the quoted field if the view is missing.
 */
package me.velvilio.velvilio.ui.chatroom.view_holders;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class LinkPostCircleUserMessageViewHolder$Incoming_ViewBinding extends LinkPostCircleUserMessageViewHolder_ViewBinding {

    public LinkPostCircleUserMessageViewHolder$Incoming_ViewBinding(LinkPostCircleUserMessageViewHolder.Incoming target, View source) {
        super(target, source);

        target.mChatRoomMessageViewDisplayNameTextView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewDisplayNameTextView, "field 'mChatRoomMessageViewDisplayNameTextView'", TextView.class);
        target.mChatRoomMessageViewFriendshipDistanceTextView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewFriendshipDistanceTextView, "field 'mChatRoomMessageViewFriendshipDistanceTextView'", TextView.class);
    }
}

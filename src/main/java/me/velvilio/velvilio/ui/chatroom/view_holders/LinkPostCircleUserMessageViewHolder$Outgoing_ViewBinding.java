/*
 * Fills the send-status fields of an Outgoing holder after the superclass constructor has run. It
 * finds the status ImageView and ProgressBar in the row view by id, and Outgoing.bindMessageHeader
 * and bindContent later use them. If a view is missing, ButterKnife's findRequiredViewAsType
 * throws an exception that names the field.
 */
package me.velvilio.velvilio.ui.chatroom.view_holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class LinkPostCircleUserMessageViewHolder$Outgoing_ViewBinding extends LinkPostCircleUserMessageViewHolder_ViewBinding {

    public LinkPostCircleUserMessageViewHolder$Outgoing_ViewBinding(LinkPostCircleUserMessageViewHolder.Outgoing target, View source) {
        super(target, source);

        target.mChatRoomMessageViewOutgoingStatusImageView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewOutgoingStatusImageView, "field 'mChatRoomMessageViewOutgoingStatusImageView'", ImageView.class);
        target.mChatRoomMessageViewOutgoingStatusProgressBar = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewOutgoingStatusProgressBar, "field 'mChatRoomMessageViewOutgoingStatusProgressBar'", ProgressBar.class);
    }
}

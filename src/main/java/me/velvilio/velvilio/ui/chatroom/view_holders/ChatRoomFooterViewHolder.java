/*
 * View holder for the chat room's footer row, which holds only a loading progress bar; bindContent
 * has an empty body, so binding changes nothing on the row.
 */
package me.velvilio.velvilio.ui.chatroom.view_holders;

import android.view.View;
import android.widget.ProgressBar;

import app.chatroom.support.BubbleColors;
import app.ui.mediapicker.holders.PickerViewHolder;
import app.news.list.NewsActionListener;

public class ChatRoomFooterViewHolder extends PickerViewHolder {

    public ProgressBar mChatRoomFooterLoadingProgressBar;

    public ChatRoomFooterViewHolder(final View itemView, final BubbleColors bubbleColors, final NewsActionListener itemClickListener) {

        super(itemView, bubbleColors, itemClickListener);
    }

    @Override
    public void bindContent() {
    }
}

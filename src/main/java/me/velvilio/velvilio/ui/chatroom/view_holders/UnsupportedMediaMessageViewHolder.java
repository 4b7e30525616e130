/*
 * Holds a row for a message whose media type is unsupported. Its single top text view is looked up
 * from the row, and bindContent is empty, so nothing here fills or styles that view.
 */
package me.velvilio.velvilio.ui.chatroom.view_holders;

import android.view.View;
import android.widget.TextView;

import app.chatroom.support.BubbleColors;
import app.ui.mediapicker.holders.PickerViewHolder;
import app.news.list.NewsActionListener;

/**
 * View holder for messages whose media type the app does not support.
 */
public class UnsupportedMediaMessageViewHolder extends PickerViewHolder {

    public TextView mChatRoomMessageViewTopTextView;

    public UnsupportedMediaMessageViewHolder(View itemView,
                                             BubbleColors pickerHost,
                                             NewsActionListener itemClickListener) {
        super(itemView, pickerHost, itemClickListener);
    }

    @Override
    public void bindContent() {
    }
}

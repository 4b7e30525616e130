/*
 * Holds a row that has only a top text label: bindContent colors that label with the host's
 * topLabelTextColor, and nothing else is filled or given click handling here.
 */
package me.velvilio.velvilio.ui.chatroom.view_holders;

import android.view.View;
import android.widget.TextView;

import app.chatroom.support.BubbleColors;
import app.ui.mediapicker.holders.PickerViewHolder;
import app.news.list.NewsActionListener;

public class TopTextOnlyMessageViewHolder extends PickerViewHolder {
    /**
     * Assigned by TopTextOnlyMessageViewHolder_ViewBinding before bindContent can use it.
     */
    public TextView mChatRoomMessageViewTopTextView;

    public TopTextOnlyMessageViewHolder(View itemView,
                                        BubbleColors pickerHost,
                                        NewsActionListener itemClickListener) {
        super(itemView, pickerHost, itemClickListener);
    }

    @Override
    public void bindContent() {
        mChatRoomMessageViewTopTextView.setTextColor(pickerHost.topLabelTextColor);
    }
}

/*
 * View holder for the chat room's header row, which carries a loading bar, a text label, and a
 * join-post panel with five emoji labels and its own progress bar. The constructor styles the
 * panel and wires the emoji taps once, since neither depends on bound data. bindContent then
 * applies the host's label and progress colours on each bind. Each emoji tap sends the code that
 * label shows to the listener, always with the same follow-post action.
 */
package me.velvilio.velvilio.ui.chatroom.view_holders;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.realm.migration.ViewUtils;
import app.chat.message.EmojiAttachment;
import app.chatroom.support.BubbleColors;
import app.ui.mediapicker.holders.PickerViewHolder;
import app.news.list.NewsActionListener;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public class ChatRoomHeaderViewHolder extends PickerViewHolder {

    public ProgressBar mChatRoomHeaderLoadingProgressBar;

    public TextView mChatRoomHeaderTextView;

    public RelativeLayout mChatRoomHeaderJoinPostWrapper;

    public TextView mChatRoomHeaderJoinPostPromptTextView;

    public EmojiTextView mFirstEmojiLabel;

    public EmojiTextView mSecondEmojiLabel;

    public EmojiTextView mThirdEmojiLabel;

    public EmojiTextView mFourthEmojiLabel;

    public EmojiTextView mFifthEmojiLabel;

    public ProgressBar mChatRoomHeaderJoinPostProgressBar;

    public ChatRoomHeaderViewHolder(final View itemView, final BubbleColors bubbleColors, final NewsActionListener itemClickListener) {

        super(itemView, bubbleColors, itemClickListener);

        // Rounded background and outline clipping apply only on API 21 and up, where
        // setClipToOutline exists; older devices skip both calls.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            ViewUtils.setRoundedBackground(mChatRoomHeaderJoinPostWrapper, R.color.DEEP_BLUE_COLOR_2E4C6A, 10f);
            mChatRoomHeaderJoinPostWrapper.setClipToOutline(true);
        }

        // The join-post bar gets a fixed silver tint once here, unlike the loading bar, which
        // bindContent tints from pickerHost on every bind.
        ViewUtils.tintProgressBar(mChatRoomHeaderJoinPostProgressBar, R.color.SILVER_COLOR_EFEFF4);

        // Binding the emojis
        mFirstEmojiLabel.setText(EmojiAttachment.EMOJI_CODES[0]);
        // Labels one to five show EMOJI_CODES indices 0 to 4, so the array needs at least five
        // entries. Each lambda reads its index again at tap time and passes the code, not the
        // label text.
        mFirstEmojiLabel.setOnClickListener(v -> this.itemClickListener.onNewsAction(EmojiAttachment.EMOJI_CODES[0], NewsActionListener.NewsAction.CHAT_ROOM_HEADER_FOLLOW_POST_TAP));
        mSecondEmojiLabel.setText(EmojiAttachment.EMOJI_CODES[1]);
        mSecondEmojiLabel.setOnClickListener(v -> this.itemClickListener.onNewsAction(EmojiAttachment.EMOJI_CODES[1], NewsActionListener.NewsAction.CHAT_ROOM_HEADER_FOLLOW_POST_TAP));
        mThirdEmojiLabel.setText(EmojiAttachment.EMOJI_CODES[2]);
        mThirdEmojiLabel.setOnClickListener(v -> this.itemClickListener.onNewsAction(EmojiAttachment.EMOJI_CODES[2], NewsActionListener.NewsAction.CHAT_ROOM_HEADER_FOLLOW_POST_TAP));
        mFourthEmojiLabel.setText(EmojiAttachment.EMOJI_CODES[3]);
        mFourthEmojiLabel.setOnClickListener(v -> this.itemClickListener.onNewsAction(EmojiAttachment.EMOJI_CODES[3], NewsActionListener.NewsAction.CHAT_ROOM_HEADER_FOLLOW_POST_TAP));
        mFifthEmojiLabel.setText(EmojiAttachment.EMOJI_CODES[4]);
        mFifthEmojiLabel.setOnClickListener(v -> this.itemClickListener.onNewsAction(EmojiAttachment.EMOJI_CODES[4], NewsActionListener.NewsAction.CHAT_ROOM_HEADER_FOLLOW_POST_TAP));
    }

    @Override
    public void bindContent() {
        mChatRoomHeaderTextView.setTextColor(pickerHost.topLabelTextColor);

        ViewUtils.tintProgressBar(mChatRoomHeaderLoadingProgressBar, pickerHost.progressBarColor);
    }
}

/*
 * Base view holder for chat room message rows. It wires avatar taps to the listener and gives
 * subclasses helpers to call while binding a message. bindMessageHeader stores chatMessage, and
 * both avatar listeners read that field at tap time, so it has to run before the avatar can be
 * tapped. The helpers fill the top label, avatar, friendship label, bubble padding and send status
 * from the message and sender passed in. They mostly make a view visible or gone from the data, so
 * a recycled row does not keep an earlier message's state.
 */
package me.velvilio.velvilio.ui.chatroom.view_holders;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.helpers.AppUtils;
import app.helpers.SoundPlayer;
import app.realm.migration.ViewUtils;
import app.chat.message.ChatMessage;
import app.model2.User;
import app.chatroom.support.BubbleColors;
import app.ui.mediapicker.holders.PickerViewHolder;
import app.news.list.NewsActionListener;

import me.velvilio.velvilio.R;

public abstract class AbstractMessageViewHolder extends PickerViewHolder  {

    public TextView mChatRoomMessageViewTopTextView;

    public ImageView mChatRoomMessageViewAvatarImageView;

    /**
     * Message from the last bindMessageHeader call. Avatar taps report its senderId, so a recycled
     * holder reports the sender of its current message.
     */
    public ChatMessage chatMessage;

    public AbstractMessageViewHolder(final View itemView, final BubbleColors bubbleColors, final NewsActionListener itemClickListener) {

        // The avatar view is used right after this call, so it must already be assigned when the
        // superclass constructor returns.
        super(itemView, bubbleColors, itemClickListener);

        // Avatar tap and long press
        mChatRoomMessageViewAvatarImageView.setOnClickListener(v -> itemClickListener.onNewsAction(chatMessage.senderId, NewsActionListener.NewsAction.CHAT_ROOM_USER_AVATAR_TAP));

        // Returning true consumes the long press, so the tap listener does not fire as well.
        mChatRoomMessageViewAvatarImageView.setOnLongClickListener(v -> {
            itemClickListener.onNewsAction(chatMessage.senderId, NewsActionListener.NewsAction.CHAT_ROOM_AVATAR_LONG_CLICK);
            return true;
        });
    }

    @Override
    public void bindContent() {
        mChatRoomMessageViewTopTextView.setTextColor(pickerHost.topLabelTextColor);
    }

    public void bindMessageHeader(final ChatMessage chatMessage, final String messageText, final Spannable senderNameText, final User sender) {

        this.chatMessage = chatMessage;

        // Header
        final String headerString = (chatMessage.isPinned ? context.getResources().getString(R.string._ChatRoom_UnreadMessagesBelow) : "");

        // A blank line separates the two parts only when both are non-empty. For example, a pinned
        // message with text "Hi" gives the header string, two newlines, then "Hi", while an
        // unpinned message with empty text gives "" and hides the label.
        final String headerText = !TextUtils.isEmpty(messageText)
                ? headerString + (!TextUtils.isEmpty(headerString) ? "\n\n" : "") + messageText
                : headerString;

        if (!TextUtils.isEmpty(headerText)) {
            mChatRoomMessageViewTopTextView.setVisibility(View.VISIBLE);

            Spannable spannable = new SpannableString(headerText);
            if (!TextUtils.isEmpty(headerString)) {
                // Bold covers only the header string, from 0 to its length, so the appended
                // message text stays regular.
                spannable.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        0,
                        headerString.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            mChatRoomMessageViewTopTextView.setText(spannable, TextView.BufferType.SPANNABLE);
        } else {
            mChatRoomMessageViewTopTextView.setVisibility(View.GONE);
        }

        // Avatar
        if (AppUtils.isUserLoadedAndAvailable(sender)) {

            AppUtils.loadAvatar(mChatRoomMessageViewAvatarImageView, sender.getAvatarUrl(), 40.0F, sender.getChatsInfoBubbleColorIndex());

        } else { // Empty avatar for a sender that is not available

            // Clearing the drawable keeps a recycled row from still showing an earlier sender's
            // avatar over the grey background.
            mChatRoomMessageViewAvatarImageView.setImageDrawable(null);
            mChatRoomMessageViewAvatarImageView.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.SILVER_COLOR_EFEFF4, null));
        }

    }

    /**
     * A null text hides the view but leaves its old text in place; any non-null text, even an
     * empty one, is set with its spans and shown.
     */
    public void setTextOrHide(final TextView textView, final Spannable text) {

        if (text != null) {
            textView.setText(text, TextView.BufferType.SPANNABLE);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * The arrow-side width goes in the third argument for outbound bubbles and in the first for
     * inbound ones, with the non-arrow width on the other side. Tail bubbles use the dedicated top
     * and bottom dimensions, while other bubbles reuse the non-arrow width vertically.
     */
    public void setBubblePadding(final View wrapper, final boolean isTail, final boolean isOutbound) {

        final int tailPadding = resources.getDimensionPixelSize(R.dimen.chat_room_message_bubble_padding_arrow_side);
        final int regularPadding = resources.getDimensionPixelSize(R.dimen.chat_room_message_bubble_padding_non_arrow_side);

        if (isTail) {

            final int topPadding = resources.getDimensionPixelSize(R.dimen.chat_room_message_bubble_padding_top);
            final int bottomPadding = resources.getDimensionPixelSize(R.dimen.chat_room_message_bubble_padding_bottom);

            if (isOutbound) {
                ViewUtils.setPaddingRelativeSafe(wrapper, regularPadding, topPadding, tailPadding, bottomPadding);
            } else {
                ViewUtils.setPaddingRelativeSafe(wrapper, tailPadding, topPadding, regularPadding, bottomPadding);
            }

        } else { // Regular padding

            if (isOutbound) {
                ViewUtils.setPaddingRelativeSafe(wrapper, regularPadding, regularPadding, tailPadding, regularPadding);
            } else {
                ViewUtils.setPaddingRelativeSafe(wrapper, tailPadding, regularPadding, regularPadding, regularPadding);
            }
        }
    }

    /**
     * Past the first check, sender is dereferenced, so it must be non-null whenever senderNameText
     * is non-null and the type is not 0.
     */
    public void bindFriendshipLabel(final ChatMessage chatMessage, final TextView friendshipLabel, final Spannable senderNameText, final User sender) {

        // Only showing the friendship distance when there is a sender name and the message type is not 0
        if ((senderNameText == null) || (chatMessage.type == 0)) {

            friendshipLabel.setVisibility(View.GONE);

            return;
        }

        // For example, available data with post count 3 and login count 2 gives distance 2 and the
        // second label, while post count 1 or unavailable data gives 0 and hides the label.
        int distance = ((sender.isDataAvailable()
                && (sender.getPostCount() != 1))
                ? sender.getLoginCount()
                : 0);

        if (distance == 1) { // Friend

            friendshipLabel.setText(R.string._ChatRoom_SenderFriendshipDistanceFriend);
            ViewUtils.setRoundedBackground(friendshipLabel, R.color.defaultFriendLabelBackgroundColor, 4f);
            friendshipLabel.setVisibility(View.VISIBLE);
        } else if (distance == 2) { // Friend of friend

            friendshipLabel.setText(R.string._ChatRoom_SenderFriendshipDistanceFriendOfFriend);
            ViewUtils.setRoundedBackground(friendshipLabel, R.color.defaultFriendOfFriendLabelBackgroundColor, 4f);
            friendshipLabel.setVisibility(View.VISIBLE);
        } else {

            friendshipLabel.setVisibility(View.GONE);
        }

    }

    @SuppressLint("SwitchIntDef")
    public void bindSendStatus(final ChatMessage message, final ImageView failedToSendIndicator, final ProgressBar sendingProgressBar) {

        // Messages from others, or rows lacking either view, return at once and leave both views
        // as they were.
        if (!message.isSentByMe
                || failedToSendIndicator == null
                || sendingProgressBar == null) {
            return;
        }

        switch (message.sendStatus) {

            case 2: // Sent
                failedToSendIndicator.setVisibility(View.GONE);

                // Show the progress bar briefly if needed
                if (!message.isFlagged) {

                    sendingProgressBar.setVisibility(View.VISIBLE);

                    // Only for text messages (not media messages)
                    if (!message.isMediaMessage) {

                        // After 350 ms the runnable flags the message, hides the bar and plays the
                        // sound. Once isFlagged is true, later binds take the else branch and hide
                        // the bar at once. Media messages schedule nothing, so this branch leaves
                        // their bar visible.
                        new Handler().postDelayed(() -> {

                            message.isFlagged = true;

                            sendingProgressBar.setVisibility(View.GONE);

                            // Play the "message sent" sound
                            SoundPlayer.getInstance().playSound("message_sent");
                        }, 350);
                    }
                } else {
                    sendingProgressBar.setVisibility(View.GONE);
                }


                break;

            case 3: // Failed
                failedToSendIndicator.setVisibility(View.VISIBLE);
                failedToSendIndicator.setOnClickListener(v -> {
                    // The position is read at tap time. For example, position 5 reports 4, while 0
                    // or a negative value such as NO_POSITION sends nothing.
                    int position = getAdapterPosition();
                    if (position > 0) {
                        // Subtracting from the position to account for the header view
                        itemClickListener.onNewsAction(position - 1, NewsActionListener.NewsAction.CHAT_ROOM_SEND_FAILED_ALERT_TAP);
                    }
                });

                sendingProgressBar.setVisibility(View.GONE);

                break;

            case 4: // Sending
                failedToSendIndicator.setVisibility(View.GONE);
                sendingProgressBar.setVisibility(View.VISIBLE);

                break;

            default: // Hiding both the sending message status and sending failed indicator
                failedToSendIndicator.setVisibility(View.GONE);
                sendingProgressBar.setVisibility(View.GONE);

                break;
        }
    }

}

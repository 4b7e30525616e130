/*
 * Renders a chat text message in a view holder. The base constructor sends taps on the message
 * text and on the content-award row to the shared NewsActionListener. bindMessageHeader sets the
 * text, link handling and award row from a ChatMessage, and bindContent applies colors from the
 * BubbleColors host. The Outgoing and Incoming subclasses extend both steps, with send status or
 * with sender labels.
 */
package me.velvilio.velvilio.ui.chatroom.view_holders;

import androidx.core.content.res.ResourcesCompat;

import android.annotation.SuppressLint;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.helpers.AppUtils;
import app.realm.migration.ViewUtils;
import app.chat.message.ChatMessage;
import app.model2.User;
import app.chatroom.support.BubbleColors;
import app.ui.base.UrlClickMovement;
import app.news.list.NewsActionListener;

import me.velvilio.velvilio.R;

public abstract class TextMessageViewHolder extends AbstractMessageViewHolder {
    /**
     * Holds the message body; it also receives taps, long presses and link clicks.
     */
    public TextView mChatRoomMessageViewMessageTextView;

    /**
     * The content-award row: the wrapper takes taps, the icon switches between blue and gray, and
     * the label shows the count.
     */
    public RelativeLayout mChatRoomMessageViewContentAwardsWrapperLayout;
    public ImageView mChatRoomMessageViewContentAwardsImageView;
    public TextView mChatRoomMessageViewContentAwardsTextView;

    public TextMessageViewHolder(final View itemView,
                                 BubbleColors pickerHost,
                                 NewsActionListener itemClickListener) {
        super(itemView, pickerHost, itemClickListener);

        final TextMessageViewHolder self = this;

        // These views must already be assigned when super returns, or setting listeners here fails
        // with a NullPointerException. A plain tap sends no message, only a generic tap action.
        mChatRoomMessageViewMessageTextView.setOnClickListener(v ->
                self.itemClickListener.onNewsAction(null, NewsActionListener.NewsAction.CHAT_ROOM_GENERIC_TAP)
        );
        // self.chatMessage is read when the event fires, so a recycled holder reports whichever
        // message it currently shows. Returning true consumes the long press, so no plain click
        // follows it.
        mChatRoomMessageViewMessageTextView.setOnLongClickListener(v -> {
            self.itemClickListener.onNewsAction(self.chatMessage, NewsActionListener.NewsAction.CHAT_ROOM_MESSAGE_LONG_CLICK);

            return true;
        });
        // Award taps pass the bound message, so the listener gets the message the tapped row
        // belongs to.
        mChatRoomMessageViewContentAwardsWrapperLayout.setOnClickListener(v -> self.itemClickListener
                .onNewsAction(self.chatMessage, NewsActionListener.NewsAction.CHAT_ROOM_MESSAGE_CONTENT_AWARD_TAP));
    }

    /**
     * The lint suppression covers the count label built by string concatenation below.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void bindMessageHeader(ChatMessage chatMessage,
                                  String nullableChatMessageUri,
                                  Spannable prettyMessageSentOn,
                                  User nullableUser) {
        super.bindMessageHeader(chatMessage, nullableChatMessageUri, prettyMessageSentOn, nullableUser);

        mChatRoomMessageViewMessageTextView.setText(chatMessage.message);
        // A new movement method is installed on every bind; it hands each tapped link's URL to the
        // listener as CHAT_ROOM_URL_TAP.
        mChatRoomMessageViewMessageTextView.setMovementMethod(new UrlClickMovement() {
            // Handle link tap.
            @Override
            public void onUrlClick(String url) {
                TextMessageViewHolder.this.itemClickListener.onNewsAction(url, NewsActionListener.NewsAction.CHAT_ROOM_URL_TAP);
            }
        });

        // Update the content awards row.
        if (chatMessage.type == 0) {
            // Hide the content awards.
            mChatRoomMessageViewContentAwardsImageView.setVisibility(View.INVISIBLE);
            // INVISIBLE, unlike GONE, keeps the space the award views take in the layout.
            mChatRoomMessageViewContentAwardsTextView.setVisibility(View.INVISIBLE);
            mChatRoomMessageViewContentAwardsWrapperLayout.setVisibility(View.INVISIBLE);
        } else {
            // For any nonzero type the icon is shown; the count and the sender decide which icon
            // appears and whether the row shows at all.
            mChatRoomMessageViewContentAwardsImageView.setVisibility(View.VISIBLE);
            // Example: type 1 with attachmentCount 3 gives the blue icon with label "3". With
            // count 0 on another user's message it gives the gray icon without a label, and with
            // count 0 on one's own message it gives no row.
            if (chatMessage.attachmentCount > 0) {
                // Display the total number of content awards with a different color.
                mChatRoomMessageViewContentAwardsImageView.setImageDrawable(
                        ResourcesCompat.getDrawable(
                                mChatRoomMessageViewContentAwardsImageView.getResources(),
                                R.drawable.content_award_icon_blue, null)
                );
                // The concatenation turns the count into text; an int argument would instead
                // select the setText overload that looks up a string resource by id.
                mChatRoomMessageViewContentAwardsTextView.setText("" + chatMessage.attachmentCount);
                mChatRoomMessageViewContentAwardsTextView.setVisibility(View.VISIBLE);
                mChatRoomMessageViewContentAwardsWrapperLayout.setVisibility(View.VISIBLE);
            } else {
                if (!chatMessage.isSentByMe) {
                    // Show the gray icon so a content award can be given to the message.
                    mChatRoomMessageViewContentAwardsImageView.setImageDrawable(
                            ResourcesCompat.getDrawable(
                                    mChatRoomMessageViewContentAwardsImageView.getResources(),
                                    R.drawable.content_award_icon_gray, null)
                    );

                    // The count is zero or less here, so the label leaves the layout while the
                    // gray icon stays tappable through the wrapper.
                    mChatRoomMessageViewContentAwardsTextView.setVisibility(View.GONE);
                    mChatRoomMessageViewContentAwardsWrapperLayout.setVisibility(View.VISIBLE);
                } else {
                    // Own messages without awards drop the whole row from the layout, and the icon
                    // goes with it.
                    mChatRoomMessageViewContentAwardsWrapperLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * View holder for <b>outgoing</b> text messages in a chat room.
     */
    public static class Outgoing extends TextMessageViewHolder {
        /**
         * Send-status views, assigned by TextMessageViewHolder$Outgoing_ViewBinding.
         */
        public RelativeLayout mChatRoomMessageViewOutgoingStatusWrapperLayout;
        public ImageView mChatRoomMessageViewOutgoingStatusImageView;
        public ProgressBar mChatRoomMessageViewOutgoingStatusProgressBar;

        public Outgoing(final View itemView,
                        BubbleColors pickerHost,
                        NewsActionListener itemClickListener) {
            super(itemView, pickerHost, itemClickListener);
        }

        @Override
        public void bindMessageHeader(ChatMessage chatMessage,
                                      String nullableChatMessageUri,
                                      Spannable prettyMessageSentOn,
                                      User nullableUser) {
            super.bindMessageHeader(chatMessage, nullableChatMessageUri, prettyMessageSentOn, nullableUser);

            // Example: attachmentCount 2 removes the status row from the layout. With
            // attachmentCount 0, bindSendStatus updates the icon and progress bar and the row is
            // shown. Setting VISIBLE in that branch matters because a recycled holder may still
            // carry GONE from an earlier message that had awards.
            if (chatMessage.attachmentCount > 0) {
                // Hide the sending status for messages with content awards.
                mChatRoomMessageViewOutgoingStatusWrapperLayout.setVisibility(View.GONE);
            } else {
                // Display the message sending status.
                bindSendStatus(chatMessage, mChatRoomMessageViewOutgoingStatusImageView, mChatRoomMessageViewOutgoingStatusProgressBar);

                // Make sure the status label is visible.
                mChatRoomMessageViewOutgoingStatusWrapperLayout.setVisibility(View.VISIBLE);
            }

            // Request a new layout pass for the message text.
            mChatRoomMessageViewMessageTextView.requestLayout();
        }

        @Override
        public void bindContent() {
            // super.bindContent runs first, so the outgoing background and colors below are
            // applied after it.
            super.bindContent();

            // Style the message bubble and text.
            mChatRoomMessageViewMessageTextView.setBackground(
                    AppUtils.createOutgoingBubble(context, resources));
            mChatRoomMessageViewMessageTextView.setTextColor(pickerHost.outgoingTextPrimaryColor);
            mChatRoomMessageViewMessageTextView.setLinkTextColor(pickerHost.outgoingTextTintColor);
            // Same padding helper as Incoming, but with the second flag true.
            setBubblePadding(mChatRoomMessageViewMessageTextView, true, true);

            // Configure the progress bar.
            ViewUtils.tintProgressBar(mChatRoomMessageViewOutgoingStatusProgressBar, pickerHost.progressBarColor);
        }
    }

    /**
     * View holder for <b>incoming</b> text messages in a chat room.
     */
    public static class Incoming extends TextMessageViewHolder {
        /**
         * Sender header views, assigned by TextMessageViewHolder$Incoming_ViewBinding.
         */
        public TextView mChatRoomMessageViewDisplayNameTextView;
        public TextView mChatRoomMessageViewFriendshipDistanceTextView;

        public Incoming(final View itemView,
                        BubbleColors pickerHost,
                        NewsActionListener itemClickListener) {
            super(itemView, pickerHost, itemClickListener);
        }

        @Override
        public void bindMessageHeader(ChatMessage chatMessage,
                                      String nullableChatMessageUri,
                                      Spannable prettyMessageSentOn,
                                      User nullableUser) {
            // After the shared header, setTextOrHide fills the display-name view from
            // prettyMessageSentOn or hides it. The friendship label is then bound from the same
            // spannable plus the user, which may be null.
            super.bindMessageHeader(chatMessage, nullableChatMessageUri, prettyMessageSentOn, nullableUser);

            // The user's display name, if necessary.
            setTextOrHide(mChatRoomMessageViewDisplayNameTextView, prettyMessageSentOn);

            // The friendship distance label.
            bindFriendshipLabel(chatMessage, mChatRoomMessageViewFriendshipDistanceTextView, prettyMessageSentOn, nullableUser);
        }

        @Override
        public void bindContent() {
            super.bindContent();

            // Style the display name.
            mChatRoomMessageViewDisplayNameTextView.setTextColor(pickerHost.topTextColor);

            // Style the message bubble and text.
            mChatRoomMessageViewMessageTextView.setBackground(
                    AppUtils.createIncomingBubble(context, resources));
            mChatRoomMessageViewMessageTextView.setTextColor(pickerHost.incomingTextPrimaryColor);
            mChatRoomMessageViewMessageTextView.setLinkTextColor(pickerHost.incomingTextTintColor);
            // The second flag is false here, where the Outgoing holder passes true.
            setBubblePadding(mChatRoomMessageViewMessageTextView, true, false);
        }
    }
}

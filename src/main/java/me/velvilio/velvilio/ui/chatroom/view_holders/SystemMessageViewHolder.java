/*
 * Shows a system chat message as a single text bubble whose text is the emojiCode of the message's
 * attachment. bindMessageHeader casts the content to EmojiAttachment, so this holder must only be
 * bound to messages carrying that attachment type. The Incoming and Outgoing subclasses style the
 * bubble in bindContent with their own shape, tint, text color and padding flag, and Incoming also
 * fills the sender name and friendship label.
 */
package me.velvilio.velvilio.ui.chatroom.view_holders;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.chat.message.ChatMessage;
import app.chat.message.EmojiAttachment;
import app.model2.User;
import app.chatroom.support.BubbleColors;
import app.news.list.NewsActionListener;

import me.velvilio.velvilio.R;

public abstract class SystemMessageViewHolder extends AbstractMessageViewHolder {

  public TextView mChatRoomMessageViewMessageTextView;

  public SystemMessageViewHolder(View itemView, final BubbleColors colors, final NewsActionListener listener) {
    super(itemView, colors, listener);
  }

  @Override
  public void bindMessageHeader(ChatMessage message, String incomingMessageSenderUsername, Spannable displayName,
                                User friendUser) {
    super.bindMessageHeader(message, incomingMessageSenderUsername, displayName, friendUser);

    // Precondition: content must be an EmojiAttachment, since any other type fails this cast with
    // ClassCastException.
    EmojiAttachment emoji = (EmojiAttachment) message.content;
    mChatRoomMessageViewMessageTextView.setText(emoji.emojiCode);
  }

  /**
   * Incoming variant: it adds the sender name and friendship label to the header and uses the
   * tipless incoming bubble.
   */
  public static class Incoming extends SystemMessageViewHolder {

    public TextView mChatRoomMessageViewDisplayNameTextView;

    public TextView mChatRoomMessageViewFriendshipDistanceTextView;

    public Incoming(View itemView, final BubbleColors colors, final NewsActionListener listener) {
      super(itemView, colors, listener);
    }

    @Override
    public void bindMessageHeader(ChatMessage message, String incomingMessageSenderUsername, Spannable displayName,
                                  final User friendUser) {
      super.bindMessageHeader(message, incomingMessageSenderUsername, displayName, friendUser);

      setTextOrHide(mChatRoomMessageViewDisplayNameTextView, displayName);

      bindFriendshipLabel(message, mChatRoomMessageViewFriendshipDistanceTextView, displayName,
              friendUser);
    }

    @Override
    public void bindContent() {
      super.bindContent();

      mChatRoomMessageViewDisplayNameTextView.setTextColor(pickerHost.topTextColor);

      // mutate gives this view its own drawable state, so tinting it leaves other uses of the same
      // resource untouched.
      Drawable bubble = DrawableCompat.wrap(ResourcesCompat.getDrawable(resources, R.drawable
              .message_bubble_incoming_without_tip_chat_room, null)).mutate();
      DrawableCompat.setTint(bubble, ResourcesCompat.getColor(resources,
              R.color.defaultIncomingMediaBubbleBackgroundColor,
              null));
      mChatRoomMessageViewMessageTextView.setBackground(bubble);
      mChatRoomMessageViewMessageTextView.setTextColor(pickerHost.incomingTextSecondaryColor);

      // The flags match Outgoing's except the last, which is false here and true there.
      setBubblePadding(mChatRoomMessageViewMessageTextView, false, false);
      // A mask of 0 turns off automatic link detection, so URLs or numbers in the text are not
      // made clickable.
      mChatRoomMessageViewMessageTextView.setAutoLinkMask(0);
    }
  }

  /**
   * Outgoing variant: no extra header views; only the bubble differs, using the outgoing tipless
   * shape, the outgoing media color and the outgoing secondary text color.
   */
  public static class Outgoing extends SystemMessageViewHolder {

    public Outgoing(View itemView, final BubbleColors colors, final NewsActionListener listener) {
      super(itemView, colors, listener);
    }

    @Override
    public void bindContent() {
      super.bindContent();

      // colors
      Drawable bubble = DrawableCompat.wrap(ResourcesCompat.getDrawable(resources, R.drawable
              .message_bubble_outgoing_without_tip_chat_room, null)).mutate();
      DrawableCompat.setTint(bubble, ResourcesCompat.getColor(resources, R.color
              .defaultOutgoingMediaBubbleBackgroundColor, null));
      mChatRoomMessageViewMessageTextView.setBackground(bubble);
      mChatRoomMessageViewMessageTextView.setTextColor(pickerHost.outgoingTextSecondaryColor);

      setBubblePadding(mChatRoomMessageViewMessageTextView, false, true);
      mChatRoomMessageViewMessageTextView.setAutoLinkMask(0);
    }
  }
}

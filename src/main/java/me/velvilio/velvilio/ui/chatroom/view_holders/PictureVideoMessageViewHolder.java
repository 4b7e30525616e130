/*
 * Shows a picture or video chat message as a bubble-masked image, with handling for taps, long
 * presses and a content award badge. The constructor wires listeners that read chatMessage when
 * the click happens, not when the listener is created. bindMessageHeader sizes the image view,
 * clears any earlier Glide request, then loads a local path or resized remote URL, falls back to a
 * black box or placeholder, and finally sets the award badge. The Incoming and Outgoing subclasses
 * set bubbleDrawable and bubbleResId in their constructors, and loadImage uses them as the loading
 * background and the mask shape.
 */
package me.velvilio.velvilio.ui.chatroom.view_holders;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import jp.wasabeef.glide.transformations.MaskTransformation;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.helpers.AppUtils;
import app.realm.migration.ViewUtils;
import app.chat.message.Attachment;
import app.chat.message.ChatMessage;
import app.chat.message.ImageAttachment;
import app.chat.message.VideoAttachment;
import app.model2.User;
import app.chatroom.support.BubbleColors;
import app.news.list.NewsActionListener;
import app.news.list.NewsActionListener.NewsAction;

import me.velvilio.velvilio.R;

public abstract class PictureVideoMessageViewHolder extends AbstractMessageViewHolder {

  public ImageView mChatRoomMessageViewMessageImageView;

  public ImageView mChatRoomMessageViewMessagePlayButtonImageView;

  public RelativeLayout mChatRoomMessageViewContentAwardsWrapperLayout;

  public ImageView mChatRoomMessageViewContentAwardsImageView;

  public TextView mChatRoomMessageViewContentAwardsTextView;

  /**
   * Tinted bubble shown behind the image while Glide loads; it stays null until a subclass
   * constructor assigns it after the base constructor returns.
   */
  public Drawable bubbleDrawable;
  /**
   * Drawable id of the bubble shape given to MaskTransformation, so loaded images are clipped to
   * it; it is 0 until a subclass constructor sets it.
   */
  public int bubbleResId;

  public PictureVideoMessageViewHolder(View itemView, final BubbleColors colors, final NewsActionListener listener) {
    super(itemView, colors, listener);

    // A null or empty attachment makes taps do nothing. An ImageAttachment sends the whole message
    // with CHAT_ROOM_IMAGE_TAP, and any other attachment is treated as a video and sends only a
    // URL string.
    mChatRoomMessageViewMessageImageView.setOnClickListener(v -> {
      Attachment attachment = chatMessage.content;
      if (attachment != null && !attachment.isEmpty()) {
        if (attachment instanceof ImageAttachment) {
          this.itemClickListener.onNewsAction(chatMessage, NewsAction.CHAT_ROOM_IMAGE_TAP);
        } else {
          VideoAttachment video = (VideoAttachment) attachment;
          // Prefers the remote video URL and falls back to the local path when it is null or
          // empty; for example, videoUrl null and localPath "/v.mp4" sends "/v.mp4".
          String url = !TextUtils.isEmpty(video.videoUrl) ? video.videoUrl : video.localPath;

          this.itemClickListener.onNewsAction(url, NewsAction.CHAT_ROOM_VIDEO_TAP);
        }
      }
    });

    mChatRoomMessageViewMessageImageView.setOnLongClickListener(v -> {
      this.itemClickListener.onNewsAction(chatMessage, NewsAction.CHAT_ROOM_MESSAGE_LONG_CLICK);

      // Returning true consumes the long press, so the tap listener above does not also fire for
      // the same gesture.
      return true;
    });

    // Award taps reach the listener whatever the badge shows, including the gray icon with no
    // count.
    mChatRoomMessageViewContentAwardsWrapperLayout.setOnClickListener(v -> {
      this.itemClickListener.onNewsAction(chatMessage, NewsAction.CHAT_ROOM_MESSAGE_CONTENT_AWARD_TAP);
    });
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void bindMessageHeader(ChatMessage message, String incomingMessageSenderUsername, Spannable displayName,
                                User friendUser) {
    super.bindMessageHeader(message, incomingMessageSenderUsername, displayName, friendUser);

    Attachment attachment = message.content;
    // An empty attachment shows the placeholder and returns before sizing, Glide clearing and the
    // award badge, so those views keep whatever state this recycled holder was last given.
    if (attachment.isEmpty()) {
      showPlaceholder();

      return;
    }

    // The view width comes from getHeight and the height from getMinHeight, both converted from dp
    // to pixels; the same pair is passed to buildResizedUrl below, so the requested image matches
    // the view size.
    float width = attachment.getHeight();
    float height = attachment.getMinHeight();
    mChatRoomMessageViewMessageImageView.getLayoutParams().width = AppUtils.dpToPx(width);
    mChatRoomMessageViewMessageImageView.getLayoutParams().height = AppUtils.dpToPx(height);
    // Changing layout params in place does not trigger a new measure pass by itself, so
    // requestLayout is needed for the new size to apply.
    mChatRoomMessageViewMessageImageView.requestLayout();
    // Clearing the drawable, any pending Glide request and the background keeps a recycled row
    // from showing, or later receiving, the previous message's image.
    mChatRoomMessageViewMessageImageView.setImageDrawable(null);
    Glide.with(mChatRoomMessageViewMessageImageView.getContext()).clear(mChatRoomMessageViewMessageImageView);
    mChatRoomMessageViewMessageImageView.setBackgroundColor(Color.TRANSPARENT);

    if (attachment instanceof ImageAttachment) {
      ImageAttachment image = (ImageAttachment) attachment;
      // Without a remote url the image comes from localPath, which takes loadImage's non-http
      // branch and is decoded at the view's size.
      if (TextUtils.isEmpty(image.url)) {
        loadImage(image.localPath, bubbleResId);
      } else {
        String url = AppUtils.buildResizedUrl(image.url, AppUtils.dpToPx(image.getHeight()),
                AppUtils.dpToPx(image.getMinHeight()));
        loadImage(url, bubbleResId);
      }

      mChatRoomMessageViewMessagePlayButtonImageView.setVisibility(View.GONE);
    } else if (attachment instanceof VideoAttachment) {
      VideoAttachment video = (VideoAttachment) attachment;
      String url = video.thumbnailUrl;
      // A video without a thumbnail gets a plain black box instead of a Glide load; the play
      // button is still shown below.
      if (TextUtils.isEmpty(url)) {
        mChatRoomMessageViewMessageImageView.setBackgroundColor(
                ResourcesCompat.getColor(resources, R.color.BLACK_COLOR_000000, null));
      } else {
        url = AppUtils.buildResizedUrl(url, AppUtils.dpToPx(video.getHeight()),
                AppUtils.dpToPx(video.getMinHeight()));
        loadImage(url, bubbleResId);
      }

      mChatRoomMessageViewMessagePlayButtonImageView.setVisibility(View.VISIBLE);
    } else { // Show placeholder
      showPlaceholder();
    }

    // Type 0 hides only the icon and count, using INVISIBLE so they keep their space, and leaves
    // the wrapper's visibility as the last bind set it.
    if (message.type == 0) { // Hide content awards
      mChatRoomMessageViewContentAwardsImageView.setVisibility(View.INVISIBLE);
      mChatRoomMessageViewContentAwardsTextView.setVisibility(View.INVISIBLE);
    } else {
      mChatRoomMessageViewContentAwardsImageView.setVisibility(View.VISIBLE);
      // A positive count shows the blue icon and the number, so attachmentCount 3 shows "3". A
      // count of zero or less hides the whole wrapper on the user's own message, and on other
      // messages shows the gray icon with no number.
      if (message.attachmentCount > 0) {
        mChatRoomMessageViewContentAwardsImageView.setImageDrawable(ResourcesCompat.getDrawable(
                mChatRoomMessageViewContentAwardsImageView.getResources(), R.drawable.content_award_icon_blue, null));
        mChatRoomMessageViewContentAwardsTextView.setText("" + message.attachmentCount);
        mChatRoomMessageViewContentAwardsTextView.setVisibility(View.VISIBLE);
        mChatRoomMessageViewContentAwardsWrapperLayout.setVisibility(View.VISIBLE);
      } else if (message.isSentByMe) {
        mChatRoomMessageViewContentAwardsWrapperLayout.setVisibility(View.GONE);
      } else {
        mChatRoomMessageViewContentAwardsImageView.setImageDrawable(ResourcesCompat.getDrawable(
                mChatRoomMessageViewContentAwardsImageView.getResources(), R.drawable.content_award_icon_gray, null));
        mChatRoomMessageViewContentAwardsTextView.setVisibility(View.GONE);
        mChatRoomMessageViewContentAwardsWrapperLayout.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Sets the placeholder drawable in the image view; both subclasses call this first and then put
   * a bubble background behind it.
   */
  public void showPlaceholder() {
    mChatRoomMessageViewMessageImageView.setImageDrawable(
            ResourcesCompat.getDrawable(resources, R.drawable.delete_button_red, null));
  }

  /**
   * Loads url into the image view, masked to the bubbleResId shape. The earlier request is cleared
   * and bubbleDrawable is shown as the background until the image is ready, when the target
   * removes it. url must be non-null, because startsWith is called on it.
   */
  public final void loadImage(String url, int bubbleResId) {
    Glide.with(mChatRoomMessageViewMessageImageView.getContext()).clear(mChatRoomMessageViewMessageImageView);
    mChatRoomMessageViewMessageImageView.setBackground(bubbleDrawable);

    // Any string starting with "http", https included, is fetched remotely; anything else goes to
    // Glide as a local path.
    if (url.startsWith("http")) {
      DiskCacheStrategy cacheStrategy = DiskCacheStrategy.RESOURCE;
      // Remote stills cache the decoded and masked result, so showing the row again skips decoding
      // and masking. URLs ending in ".gif" cache the raw downloaded data instead. The check is
      // case-sensitive and sees any query string, so "a.gif?x=1" uses RESOURCE.
      if (url.endsWith(".gif")) {
        cacheStrategy = DiskCacheStrategy.DATA;
      }
      RequestOptions imageOptions = RequestOptions.bitmapTransform(new MaskTransformation(bubbleResId))
              .diskCacheStrategy(cacheStrategy);
      Glide.with(context)
              .load(url)
              .apply(imageOptions)
              .into(new DrawableImageViewTarget(mChatRoomMessageViewMessageImageView) {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                  // Calling super first sets the drawable on the view; only then is the loading
                  // bubble removed, so the view never sits empty between the two.
                  super.onResourceReady(resource, transition);

                  mChatRoomMessageViewMessageImageView.setBackground(null);
                }
              });
    } else {
      // Local files are decoded at the pixel size that bindMessageHeader just set on the layout
      // params, rather than at full size. No disk cache strategy is given here, so Glide's default
      // applies.
      int width = mChatRoomMessageViewMessageImageView.getLayoutParams().width;
      int height = mChatRoomMessageViewMessageImageView.getLayoutParams().height;
      RequestOptions imageOptions = RequestOptions.bitmapTransform(new MaskTransformation(bubbleResId))
              .override(width, height);
      Glide.with(context)
              .load(url)
              .apply(imageOptions)
              .into(new DrawableImageViewTarget(mChatRoomMessageViewMessageImageView) {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                  super.onResourceReady(resource, transition);

                  mChatRoomMessageViewMessageImageView.setBackground(null);
                }
              });
    }
  }

  /**
   * Outgoing variant: the outgoing bubble shape is used for the mask and loading background, and
   * the header adds the send status views.
   */
  public static class Outgoing extends PictureVideoMessageViewHolder {

    public ImageView mChatRoomMessageViewOutgoingStatusImageView;

    public ProgressBar mChatRoomMessageViewOutgoingStatusProgressBar;

    public Outgoing(View itemView, final BubbleColors colors, final NewsActionListener listener) {
      super(itemView, colors, listener);

      // mutate gives this holder its own drawable state, so tinting it leaves other users of the
      // same resource unchanged.
      bubbleDrawable = DrawableCompat.wrap(ResourcesCompat.getDrawable(resources,
              R.drawable.message_bubble_outgoing_no_padding_chat_room, null)).mutate();
      DrawableCompat.setTint(bubbleDrawable, ResourcesCompat.getColor(resources,
              R.color.defaultIncomingMediaBubbleBackgroundColor, null));
      bubbleResId = R.drawable.message_bubble_outgoing_no_padding_chat_room;
    }

    @Override
    public void bindMessageHeader(ChatMessage message, String incomingMessageSenderUsername, Spannable displayName,
                                  User friendUser) {
      super.bindMessageHeader(message, incomingMessageSenderUsername, displayName, friendUser);

      // Status is bound after the base class has set up the media, and both the icon and progress
      // bar are passed on to bindSendStatus.
      bindSendStatus(message, mChatRoomMessageViewOutgoingStatusImageView,
              mChatRoomMessageViewOutgoingStatusProgressBar);
    }

    @Override
    public void bindContent() {
      super.bindContent();

      // colors
      ViewUtils.tintProgressBar(mChatRoomMessageViewOutgoingStatusProgressBar,
              pickerHost.progressBarColor);
    }

    @Override
    public void showPlaceholder() {
      super.showPlaceholder();

      // The placeholder is shown on an outgoing bubble built by AppUtils, not on bubbleDrawable,
      // which is used only while loading.
      mChatRoomMessageViewMessageImageView.setBackground(AppUtils.createOutgoingBubble(context, resources));
    }
  }

  /**
   * Incoming variant: the mask and loading background use the incoming bubble shape, and the
   * header adds the sender name and friendship label.
   */
  public static class Incoming extends PictureVideoMessageViewHolder {

    public TextView mChatRoomMessageViewDisplayNameTextView;

    public TextView mChatRoomMessageViewFriendshipDistanceTextView;

    public Incoming(View itemView, final BubbleColors colors, final NewsActionListener listener) {
      super(itemView, colors, listener);

      bubbleDrawable = DrawableCompat.wrap(ResourcesCompat.getDrawable(resources,
              R.drawable.message_bubble_incoming_no_padding_chat_room, null)).mutate();
      DrawableCompat.setTint(bubbleDrawable, ResourcesCompat.getColor(resources,
              R.color.defaultIncomingMediaBubbleBackgroundColor, null));
      bubbleResId = R.drawable.message_bubble_incoming_no_padding_chat_room;
    }

    @Override
    public void bindMessageHeader(ChatMessage message, String incomingMessageSenderUsername, Spannable displayName,
                                  final User friendUser) {
      super.bindMessageHeader(message, incomingMessageSenderUsername, displayName, friendUser);

      // displayName fills the name label and is also passed to bindFriendshipLabel together with
      // friendUser.
      setTextOrHide(mChatRoomMessageViewDisplayNameTextView, displayName);

      bindFriendshipLabel(message, mChatRoomMessageViewFriendshipDistanceTextView, displayName,
              friendUser);
    }

    @Override
    public void bindContent() {
      super.bindContent();

      // colors
      mChatRoomMessageViewDisplayNameTextView.setTextColor(pickerHost.topTextColor);
    }

    @Override
    public void showPlaceholder() {
      super.showPlaceholder();

      // The placeholder is shown on an incoming bubble built by AppUtils rather than on the
      // loading bubbleDrawable.
      mChatRoomMessageViewMessageImageView.setBackground(AppUtils.createIncomingBubble(context, resources));
    }
  }
}

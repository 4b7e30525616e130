/*
 * Renders one chat-room bubble that carries shared content (a link, a post, a circle or a contact
 * card) and turns taps into NewsActionListener actions. bindMessageHeader stores the message,
 * resets the recycled views, then picks a layout by the content's exact class. A post is shown
 * from cache, shown as a status placeholder, or shown as a progress bar while a fetch is requested
 * through the listener. Two content areas take turns in the bubble: a thumbnail-with-labels area
 * and a shared-post preview, and each bind leaves at most one of them visible. Incoming and
 * Outgoing add sender or send-status views, side-specific colors and their own colored text for
 * the post placeholder.
 */
package me.velvilio.velvilio.ui.chatroom.view_holders;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.helpers.AppUtils;
import app.realm.migration.ViewUtils;
import app.chat.message.Attachment;
import app.chat.message.ChatMessage;
import app.chat.message.ContactContent;
import app.chat.message.GroupAttachment;
import app.chat.message.LinkAttachment;
import app.chat.message.PostAttachment;
import app.model2.Circle;
import app.model2.Post;
import app.model2.User;
import app.chatroom.support.BubbleColors;
import app.news.list.NewsActionListener;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;

/**
 * Abstract, so rows are built as Incoming or Outgoing; both pass through this class's constructor,
 * which wires the listeners.
 */
public abstract class LinkPostCircleUserMessageViewHolder extends AbstractMessageViewHolder {

    /**
     * Tappable bubble container; both listeners are attached to it, and its layout params are
     * rewritten on every bind.
     */
    public RelativeLayout mChatRoomMessageViewMessageWrapperLayout;
    public TextView mChatRoomMessageViewMessageTopLabelTextView;
    /**
     * Thumbnail-and-labels area used by link, circle and contact content and kept visible for the
     * post placeholder; it is hidden for the post preview and for broken media.
     */
    public RelativeLayout mChatRoomMessageViewMessageLowerPartWrapperRelativeLayout;
    public TextView mChatRoomMessageViewMessageHeaderTextView;
    public ImageView mChatRoomMessageViewMessageThumbnailImageView;
    public ImageView mChatRoomMessageViewMessageBrokenMediaImageView;
    public TextView mChatRoomMessageViewMessageMiddleLabelTextView;
    public TextView mChatRoomMessageViewMessageBottomLabelTextView;
    /**
     * Shared-post preview area; bindPostPreview is the only method that shows it, and the reset in
     * bindMessageHeader hides it again.
     */
    public RelativeLayout mChatRoomMessageViewMessageLowerPartSharedPost;
    public RelativeLayout mChatThumbnail;
    public TextView mPostPreviewTextView;
    public TextView mPostPreviewLine2TextView;
    public TextView mPostPreviewLine3TextView;
    /**
     * Shown instead of the preview thumbnail and its three text lines while a post is not loaded;
     * bindPostPreview always toggles it opposite to them.
     */
    public ProgressBar mChatDataFetchingProgressBar;
    public View mChatRoomMessageViewMessageDivider;

    /**
     * Message from the latest bindMessageHeader call; the click handlers read it when the event
     * fires, so they act on the row's current content.
     */
    public ChatMessage message;

    @SuppressLint("SwitchIntDef")
    public LinkPostCircleUserMessageViewHolder(View itemView, BubbleColors bubbleColors, NewsActionListener newsActionListener) {
        // The wrapper layout must already be assigned when super returns, because the listeners
        // below are attached to it right away.
        super(itemView, bubbleColors, newsActionListener);

        // Tapping dispatches an action depending on the kind of shared content
        mChatRoomMessageViewMessageWrapperLayout.setOnClickListener((view) -> {
            // Content is read at tap time; null or empty content makes the tap do nothing.
            Attachment content = message.content;

            if (!(content == null || content.isEmpty())) {
                if (content instanceof LinkAttachment) {
                    // Dispatch example: CHAT_ROOM_URL_TAP
                    itemClickListener.onNewsAction(content, NewsActionListener.NewsAction.CHAT_ROOM_URL_TAP);
                } else if (content instanceof PostAttachment) {
                    PostAttachment postAttachment = (PostAttachment) content;

                    // Only statuses 1, 5 and 8 dispatch anything; any other status, 0 included,
                    // ignores the tap.
                    switch (postAttachment.status) {
                        case 1:
                            //Dispatch example: CHAT_ROOM_POST_TAP
                            itemClickListener.onNewsAction(postAttachment, NewsActionListener.NewsAction.CHAT_ROOM_POST_TAP);
                            break;
                        case 5:
                            List<String> postCircleIds = postAttachment.circleIds;
                            // A null circle list counts as zero, so nothing is dispatched; one id
                            // sends the single-circle action, and two or more ids (say three) send
                            // the plural one.
                            int circleCount = postCircleIds != null ? postCircleIds.size() : 0;
                            //Dispatch example: CHAT_ROOM_SHARED_POST_CIRCLE_TAP or CHAT_ROOM_SHARED_POST_CIRCLES_TAP
                            if (circleCount > 0) {
                                if (circleCount == 1) {
                                    itemClickListener.onNewsAction(postAttachment, NewsActionListener.NewsAction.CHAT_ROOM_SHARED_POST_CIRCLE_TAP);
                                } else {
                                    itemClickListener.onNewsAction(postAttachment, NewsActionListener.NewsAction.CHAT_ROOM_SHARED_POST_CIRCLES_TAP);
                                }
                            }
                            break;
                        case 8:
                            // A null or empty poster id drops the tap.
                            if (!TextUtils.isEmpty(postAttachment.userId)) {
                                //Dispatch example: CHAT_ROOM_SHARED_POST_POSTER_NOT_FRIEND_TAP
                                itemClickListener.onNewsAction(postAttachment, NewsActionListener.NewsAction.CHAT_ROOM_SHARED_POST_POSTER_NOT_FRIEND_TAP);
                            }
                            break;
                    }
                } else if (content instanceof GroupAttachment) {

                    // Circle and contact taps hand the whole message to the listener rather than
                    // the attachment.
                    String circleId = ((GroupAttachment) content).id;
                    //Dispatch example: CHAT_ROOM_SHARED_CIRCLE_TAP
                    itemClickListener.onNewsAction(message, NewsActionListener.NewsAction.CHAT_ROOM_SHARED_CIRCLE_TAP);
                } else if (content instanceof ContactContent) {
                    String userId = ((ContactContent) content).id;
                    //Dispatch example: CHAT_ROOM_BUSINESS_CARD_TAP
                    itemClickListener.onNewsAction(message, NewsActionListener.NewsAction.CHAT_ROOM_BUSINESS_CARD_TAP);
                }
            }
        });

        // Long click dispatches a message long-click action
        mChatRoomMessageViewMessageWrapperLayout.setOnLongClickListener((view) -> {
            // Returning true consumes the long press, so the click listener does not also fire for
            // it.
            itemClickListener.onNewsAction(message, NewsActionListener.NewsAction.CHAT_ROOM_MESSAGE_LONG_CLICK);
            return true;
        });
    }

    @Override
    public void bindMessageHeader(ChatMessage message, String messageText, Spannable senderNameText, User sender) {
        // Base binding runs first; the message is then stored so the listeners see this row's
        // current content.
        super.bindMessageHeader(message, messageText, senderNameText, sender);

        this.message = message;
        // A positive dp value becomes a fixed pixel size; zero or less leaves WRAP_CONTENT. For
        // example, 0 wraps, while 200 gives dpToPx(200). Both dimensions are set on every bind so
        // that a recycled row never keeps the previous message's size.
        final float preferredWidth = message.content.getHeight();
        final float minHeight = message.content.getMinHeight();

        mChatRoomMessageViewMessageWrapperLayout.getLayoutParams().width = preferredWidth > 0 ? AppUtils.dpToPx(preferredWidth) : ViewGroup.LayoutParams.WRAP_CONTENT;
        mChatRoomMessageViewMessageWrapperLayout.getLayoutParams().height = minHeight > 0 ? AppUtils.dpToPx(minHeight) : ViewGroup.LayoutParams.WRAP_CONTENT;

        // Empty content stops here, before the reset below, so only the broken-media state is
        // shown.
        if (message.content.isEmpty()) {
            showBrokenMedia();
            return;
        }

        // Hide the broken media view if it was shown
        mChatRoomMessageViewMessageBrokenMediaImageView.setVisibility(View.GONE);
        // A recycled row may come from a post-preview or broken-media bind, so the
        // thumbnail-and-labels area is made visible again. Only the post branch hides it later,
        // through bindPostPreview.
        mChatRoomMessageViewMessageLowerPartWrapperRelativeLayout.setVisibility(View.VISIBLE);

        // De Facto, this will cancel the pending (if any) request
        Glide.with(mChatRoomMessageViewMessageThumbnailImageView.getContext()).clear(mChatRoomMessageViewMessageThumbnailImageView);

        // Reset thumbnail appearance
        mChatRoomMessageViewMessageThumbnailImageView.setVisibility(View.VISIBLE);
        // Clearing the drawable and background keeps a previous row's image from showing where a
        // branch sets none.
        mChatRoomMessageViewMessageThumbnailImageView.setImageDrawable(null);
        mChatRoomMessageViewMessageThumbnailImageView.setBackgroundColor(Color.TRANSPARENT);

        // Reset label layout
        mChatRoomMessageViewMessageTopLabelTextView.setVisibility(View.VISIBLE);
        mChatRoomMessageViewMessageTopLabelTextView.setLines(1);
        mChatRoomMessageViewMessageMiddleLabelTextView.setVisibility(View.VISIBLE);
        // setLines(0) sets both the minimum and the maximum to zero, then setMaxLines(3) raises
        // the cap. The middle label therefore takes from 0 to 3 lines unless a branch changes it.
        mChatRoomMessageViewMessageMiddleLabelTextView.setLines(0);
        mChatRoomMessageViewMessageMiddleLabelTextView.setMaxLines(3);
        mChatRoomMessageViewMessageBottomLabelTextView.setVisibility(View.VISIBLE);
        // The preview area starts hidden each bind; only the post branch turns it on.
        mChatRoomMessageViewMessageLowerPartSharedPost.setVisibility(View.GONE);

        // The branches compare exact classes, so a subclass of any of these attachment types falls
        // through to broken media.
        Class<?> messageContentType = message.content.getClass();

        if (messageContentType == LinkAttachment.class) {

            // Links hide the header and divider; the post, circle and contact branches show them.
            updateHeaderVisibility(true);

            LinkAttachment linkContent = (LinkAttachment) message.content;

            mChatRoomMessageViewMessageTopLabelTextView.setVisibility(View.INVISIBLE);
            mChatRoomMessageViewMessageBottomLabelTextView.setVisibility(View.INVISIBLE);

            linkContent.getPreferredHeight();
            // Link thumbnails are a 53 dp square, and only the middle label carries text.
            setThumbnailSize(53);

            final String linkUrl = linkContent.link.url;

            // Web-app links get a title from AppUtils and the app icon instead of a remote
            // thumbnail.
            if (AppUtils.isWebAppLink(linkUrl)) {
                mChatRoomMessageViewMessageMiddleLabelTextView.setText(AppUtils.getWebAppLinkTitle(context.getResources(), linkUrl));

                Drawable linkThumbDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.velvilio_icon_square, null);
                mChatRoomMessageViewMessageThumbnailImageView.setImageDrawable(linkThumbDrawable);
            } else {
                final String linkTitle = linkContent.link.title;
                // Falls back to the URL when the title is null or empty.
                mChatRoomMessageViewMessageMiddleLabelTextView.setText(TextUtils.isEmpty(linkTitle) ? linkUrl : linkTitle);

                final String linkThumbUrl = linkContent.getThumbnailUrl();
                if (!TextUtils.isEmpty(linkThumbUrl)) {

                    linkContent.getPreferredHeight();
                    // The image is requested at the pixel size of the 53 dp box, and the gray
                    // placeholder shows until Glide fills the view.
                    final int thumbSizePx = AppUtils.dpToPx(53);
                    final String avatarUrl = AppUtils.buildThumbnailUrl(linkThumbUrl, thumbSizePx, thumbSizePx);
                    Glide
                            .with(context)
                            .load(avatarUrl)
                            .placeholder(R.color.IOS_DARK_GRAY_COLOR_555555)
                            .into(mChatRoomMessageViewMessageThumbnailImageView);
                } else {
                    // With no thumbnail URL, a static icon is used, chosen by whether
                    // isDocumentFile says the URL is a document.
                    Drawable linkThumbDrawable = ResourcesCompat.getDrawable(context.getResources(), AppUtils.isDocumentFile(linkUrl) ? R.drawable.docs_icon_color_reverse : R.drawable.links_icon_color_reverse, null);
                    mChatRoomMessageViewMessageThumbnailImageView.setImageDrawable(linkThumbDrawable);
                }
            }

        } else if (messageContentType == PostAttachment.class) {

            updateHeaderVisibility(false);

            PostAttachment postContent = (PostAttachment) message.content;

            // The choice below depends on both the attachment's status and whether this post has
            // data available or is loaded.
            Post post = AppUtils.findPostById(postContent.postId, null);

            // When post resolution is specified it means the post is available for displaying
            if (postContent.status == 1 && post.isDataAvailable()) {

                bindPostPreview(post);
            } else if (postContent.status != 0) {
                // We know that the post cannot be displayed...
                showSharedPostPlaceholder(postContent);
            } else {
                // We don't know whether we are allowed to display the post
                // -> let's check if we have it in cache
                if (AppUtils.isPostLoaded(post) && post.isHidden()) {

                    // We found the post in cache and we are allowed to read it
                    // Suppose that user is allowed to see and browse shared post

                    if (post.getLikeCount() > 0) {
                        // Circle ids are copied only when getLikeCount() is positive; otherwise
                        // circleIds keeps whatever it held.
                        postContent.circleIds = post.getLinks();
                    }

                    // userId becomes the author's object id when the author is available, and an
                    // empty string otherwise.
                    postContent.userId = AppUtils.isUserAvailable(post.getAuthor()) ? post.getAuthor().getObjectId() : "";
                    // These writes change the attachment itself, so the next bind of this message
                    // takes the status-1 branch, and a tap then dispatches CHAT_ROOM_POST_TAP.
                    postContent.status = 1;

                    bindPostPreview(post);
                } else {

                    // We don't have the post in cache
                    // -> Hide, display the progress bar, and request the post

                    // Make sure that the post is currently not being displayed
                    bindPostPreview(null);

                    // Dispatch example: CHAT_ROOM_SHARED_POST_FETCH
                    itemClickListener.onNewsAction(message, NewsActionListener.NewsAction.CHAT_ROOM_SHARED_POST_FETCH);
                }
            }
        } else if (messageContentType == GroupAttachment.class) {

            updateHeaderVisibility(false);
            // Circles show the shared-circle header, a 60 dp thumbnail and a single middle label.
            mChatRoomMessageViewMessageHeaderTextView.setText(R.string._ChatMessage_SharedCircle);

            mChatRoomMessageViewMessageTopLabelTextView.setVisibility(View.INVISIBLE);
            mChatRoomMessageViewMessageBottomLabelTextView.setVisibility(View.INVISIBLE);

            GroupAttachment groupContent = (GroupAttachment) message.content;

            groupContent.getPreferredHeight();
            setThumbnailSize(60);

            String linkThumbUrl;
            String displayName;

            // Current circle data wins when available; otherwise the name and image URL stored on
            // the attachment are used.
            Circle circle = AppUtils.findCircleById(groupContent.id, null);
            if (circle.isDataAvailable()) {
                linkThumbUrl = circle.getAvatarUrl();
                displayName = circle.getName();
            } else {
                linkThumbUrl = groupContent.linkUrl;
                displayName = groupContent.name;
            }

            groupContent.getPreferredHeight();
            AppUtils.loadPostThumb(mChatRoomMessageViewMessageThumbnailImageView, linkThumbUrl, 60.0F);

            mChatRoomMessageViewMessageMiddleLabelTextView.setLines(1);
            // One line, with "?" for a null or empty name.
            mChatRoomMessageViewMessageMiddleLabelTextView.setText(TextUtils.isEmpty(displayName) ? "?" : displayName);
        } else if (messageContentType == ContactContent.class) {

            updateHeaderVisibility(false);

            ContactContent userContent = (ContactContent) message.content;

            mChatRoomMessageViewMessageTopLabelTextView.setVisibility(View.INVISIBLE);
            mChatRoomMessageViewMessageBottomLabelTextView.setVisibility(View.INVISIBLE);

            userContent.getPreferredHeight();
            setThumbnailSize(40);

            mChatRoomMessageViewMessageHeaderTextView.setText(R.string._ChatMessage_ContactCard);

            // The live user is used when loaded and available, and its bubble color index is
            // passed along with the avatar.
            User user = AppUtils.findUserById(userContent.id, null);
            boolean isUserLoadedAndAvailable = AppUtils.isUserLoadedAndAvailable(user);
            if (isUserLoadedAndAvailable) {

                AppUtils.loadAvatar(mChatRoomMessageViewMessageThumbnailImageView, user.getAvatarUrl(), 40.0F, user.getChatsInfoBubbleColorIndex());
                mChatRoomMessageViewMessageMiddleLabelTextView.setText(AppUtils.getDisplayName(user, "?", 0));
            } else {

                // Otherwise the card's own picture URL and cached display name are used, with
                // color index 0 and "?" for an empty name.
                String userPictureUrl = userContent.author;
                String displayNameCache = userContent.displayName;

                AppUtils.loadAvatar(mChatRoomMessageViewMessageThumbnailImageView, userPictureUrl, 40.0F, 0);
                mChatRoomMessageViewMessageMiddleLabelTextView.setText(TextUtils.isEmpty(displayNameCache) ? "?" : displayNameCache);
            }
        } else {
            // Reached for any content class not matched above.
            showBrokenMedia();
        }
    }

    @SuppressLint("SwitchIntDef")
    public String getPostStatusText(PostAttachment postContent) {
        // Statuses 3 through 9 each have their own string; every other value, including 0 and 1,
        // gets the generic unavailable text. For example, status 4 returns the hidden-post string.
        switch (postContent.status) {

            case 3:
                return resources.getString(R.string._ChatMessage_SharedPostIsDeleted);
            case 4:
                return resources.getString(R.string._ChatMessage_SharedPostIsHidden);
            case 5:
                return resources.getString(R.string._ChatMessage_SharedPostInNotJoinedCircleRequestable);
            case 6:
                return resources.getString(R.string._ChatMessage_SharedPostInNotJoinedCircle);
            case 7:
                return resources.getString(R.string._ChatMessage_SharedPostIsPrivate);
            case 8:
                return resources.getString(R.string._ChatMessage_SharedPostNotFriend);
            case 9:
                return resources.getString(R.string._ChatMessage_SharedPostCurrentUserBlockedPoster);
            default:
                return resources.getString(R.string._ChatMessage_SharedPostUnavailable);
        }
    }

    /**
     * Shows only the broken-media icon; the header, divider and both content areas are hidden, so
     * no stale link or post view remains.
     */
    public final void showBrokenMedia() {
        mChatRoomMessageViewMessageBrokenMediaImageView.setVisibility(View.VISIBLE);
        updateHeaderVisibility(true);
        mChatRoomMessageViewMessageLowerPartWrapperRelativeLayout.setVisibility(View.GONE);
        mChatRoomMessageViewMessageLowerPartSharedPost.setVisibility(View.GONE);
    }

    /**
     * Passing true hides the header and its divider together. GONE removes them from the layout,
     * so the bubble shrinks instead of leaving a gap.
     */
    public final void updateHeaderVisibility(boolean isHeaderHidden) {
        mChatRoomMessageViewMessageHeaderTextView.setVisibility(isHeaderHidden ? View.GONE : View.VISIBLE);
        mChatRoomMessageViewMessageDivider.setVisibility(isHeaderHidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Shared part of the placeholder: it sets the shared-post header, removes the thumbnail and
     * the middle and bottom labels, and lets the top label wrap. Incoming and Outgoing then put
     * the colored status text into that top label.
     */
    public void showSharedPostPlaceholder(PostAttachment sharedPostContent) {

        mChatRoomMessageViewMessageHeaderTextView.setText(R.string._ChatMessage_SharedPost);
        mChatRoomMessageViewMessageThumbnailImageView.setVisibility(View.GONE);

        mChatRoomMessageViewMessageTopLabelTextView.setSingleLine(false);

        mChatRoomMessageViewMessageMiddleLabelTextView.setVisibility(View.GONE);
        mChatRoomMessageViewMessageBottomLabelTextView.setVisibility(View.GONE);
    }

    @SuppressLint("SwitchIntDef")
    public String getSharedPostTapHint(PostAttachment sharedPostContent) {

        // Only statuses 5 and 8 have a hint, and these are the statuses besides 1 that dispatch a
        // tap action. Any other status gives an empty string, so appending it adds nothing.
        switch (sharedPostContent.status) {

            case 5:
                return resources.getString(R.string._ChatMessage_SharedPostInNotJoinedCircleTapToJoin);

            case 8:
                return resources.getString(R.string._ChatMessage_SharedPostNotFriendTapToAddFriend);

            default:
                return "";
        }
    }

    /**
     * Switches the bubble to the preview area. A null or unloaded post shows only the progress
     * bar; a loaded one shows the thumbnail and the three text lines and fills them.
     */
    public final void bindPostPreview(Post post) {

        // The header text is set on both paths, so it already reads as a shared post while the
        // fetch is pending.
        mChatRoomMessageViewMessageHeaderTextView.setText(R.string._ChatMessage_SharedPost);

        // Show the post preview layout
        mChatRoomMessageViewMessageLowerPartSharedPost.setVisibility(View.VISIBLE);

        // Hide the rest of message content
        mChatRoomMessageViewMessageLowerPartWrapperRelativeLayout.setVisibility(View.GONE);

        // isPostLoaded drives both this toggle and the binding below, so the views made visible
        // are the ones that get filled.
        if (!AppUtils.isPostLoaded(post)) {
            // Display progress bar
            mChatThumbnail.setVisibility(View.INVISIBLE);
            mPostPreviewTextView.setVisibility(View.GONE);
            mPostPreviewLine2TextView.setVisibility(View.GONE);
            mPostPreviewLine3TextView.setVisibility(View.GONE);
            mChatDataFetchingProgressBar.setVisibility(View.VISIBLE);
        } else {
            // Hide progress bar
            mChatThumbnail.setVisibility(View.VISIBLE);
            mPostPreviewTextView.setVisibility(View.VISIBLE);
            mPostPreviewLine2TextView.setVisibility(View.VISIBLE);
            mPostPreviewLine3TextView.setVisibility(View.VISIBLE);
            mChatDataFetchingProgressBar.setVisibility(View.GONE);
        }

        if (AppUtils.isPostLoaded(post)) {

            // A new list is made on each bind and handed to both helpers, so the text lines and
            // the thumbnail work from the same collection for this post.
            List<String> photosGifs = new ArrayList<>();
            AppUtils.bindPostPreview(
                    resources,
                    mPostPreviewTextView,
                    mPostPreviewLine2TextView,
                    mPostPreviewLine3TextView,
                    post,
                    photosGifs);

            AppUtils.bindPostThumbnail(resources, mChatThumbnail, post, photosGifs, R.color.SILVER_COLOR_EFEFF4);
        }
    }

    /**
     * Makes the thumbnail square; for example, setThumbnailSize(60) sets both width and height to
     * dpToPx(60).
     */
    public final void setThumbnailSize(float sizeDp) {
        final int sizePx = AppUtils.dpToPx(sizeDp);
        mChatRoomMessageViewMessageThumbnailImageView.getLayoutParams().height = sizePx;
        mChatRoomMessageViewMessageThumbnailImageView.getLayoutParams().width = sizePx;
    }

    /**
     * Incoming side: adds the sender name and friendship label and uses the incoming colors.
     */
    public static class Incoming extends LinkPostCircleUserMessageViewHolder {

        public TextView mChatRoomMessageViewDisplayNameTextView;
        public TextView mChatRoomMessageViewFriendshipDistanceTextView;

        public Incoming(View itemView, BubbleColors bubbleColors, NewsActionListener newsActionListener) {
            super(itemView, bubbleColors, newsActionListener);
        }

        @Override
        public void bindMessageHeader(ChatMessage message, String messageText, Spannable senderNameText, User sender) {
            // The shared binding runs first; the sender name then goes through setTextOrHide, and
            // the friendship label is bound from the same sender.
            super.bindMessageHeader(message, messageText, senderNameText, sender);

            setTextOrHide(mChatRoomMessageViewDisplayNameTextView, senderNameText);

            bindFriendshipLabel(message, mChatRoomMessageViewFriendshipDistanceTextView, senderNameText, sender);
        }

        @Override
        public void showSharedPostPlaceholder(PostAttachment sharedPostContent) {

            super.showSharedPostPlaceholder(sharedPostContent);

            final String postStatusText = getPostStatusText(sharedPostContent);
            final String stringForTapHint = getSharedPostTapHint(sharedPostContent);

            // Status and hint are joined into one text. For example, a 20-character status plus a
            // 12-character hint gives 32 characters, with the hint starting at index 20.
            Spannable message = new SpannableString(postStatusText + stringForTapHint);

            // Dim the status text
            ForegroundColorSpan textSecondaryColor = new ForegroundColorSpan(pickerHost.incomingTextSecondaryColor);
            message.setSpan(textSecondaryColor, 0, postStatusText.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // Color only hint, if any
            if (!TextUtils.isEmpty(stringForTapHint)) {
                ForegroundColorSpan textAccentColor = new ForegroundColorSpan(pickerHost.incomingTextTintColor);
                // The hint span begins at postStatusText.length(), right after the status text.
                message.setSpan(textAccentColor, postStatusText.length(), postStatusText.length() + stringForTapHint.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            // BufferType.SPANNABLE keeps the spans so that both colors are drawn.
            mChatRoomMessageViewMessageTopLabelTextView.setText(message, TextView.BufferType.SPANNABLE);
        }

        @Override
        public void bindContent() {

            super.bindContent();

            //Set the color of the typo for the display name
            mChatRoomMessageViewDisplayNameTextView.setTextColor(pickerHost.topTextColor);

            // mutate() gives this row its own drawable state, so tinting does not recolor the same
            // resource drawn elsewhere.
            final Drawable bubbleBackground = DrawableCompat.wrap(ResourcesCompat.getDrawable(resources, R.drawable.message_bubble_incoming_no_padding_chat_room, null)).mutate();
            DrawableCompat.setTint(bubbleBackground, ResourcesCompat.getColor(resources, R.color.defaultIncomingMediaBubbleBackgroundColor, null));
            mChatRoomMessageViewMessageWrapperLayout.setBackground(bubbleBackground);

            // Tint header
            mChatRoomMessageViewMessageHeaderTextView.setTextColor(pickerHost.incomingTextSecondaryColor);

            // Tint divider
            mChatRoomMessageViewMessageDivider.setBackgroundColor(pickerHost.incomingBubbleDimmedColor);

            // Incoming passes false as the last argument; Outgoing passes true.
            setBubblePadding(mChatRoomMessageViewMessageWrapperLayout, false, false);
        }
    }

    /**
     * Outgoing side: shows the send status instead of sender details and uses the outgoing colors.
     */
    public static class Outgoing extends LinkPostCircleUserMessageViewHolder {

        public ImageView mChatRoomMessageViewOutgoingStatusImageView;
        public ProgressBar mChatRoomMessageViewOutgoingStatusProgressBar;

        public Outgoing(View itemView, BubbleColors bubbleColors, NewsActionListener newsActionListener) {
            super(itemView, bubbleColors, newsActionListener);
        }

        @Override
        public void bindMessageHeader(ChatMessage message, String messageText, Spannable senderNameText, User sender) {
            super.bindMessageHeader(message, messageText, senderNameText, sender);

            // Send status is bound after the shared content, using the two views set by the
            // Outgoing ViewBinding.
            bindSendStatus(message, mChatRoomMessageViewOutgoingStatusImageView, mChatRoomMessageViewOutgoingStatusProgressBar);
        }

        @Override
        public void showSharedPostPlaceholder(PostAttachment sharedPostContent) {

            super.showSharedPostPlaceholder(sharedPostContent);

            final String postStatusText = getPostStatusText(sharedPostContent);
            final String stringForTapHint = getSharedPostTapHint(sharedPostContent);

            // Same span layout as Incoming, colored from the outgoing palette.
            Spannable message = new SpannableString(postStatusText + stringForTapHint);

            // Dim the status text
            ForegroundColorSpan textSecondaryColor = new ForegroundColorSpan(pickerHost.outgoingTextSecondaryColor);
            message.setSpan(textSecondaryColor, 0, postStatusText.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // Color only hint, if any
            if (!TextUtils.isEmpty(stringForTapHint)) {
                ForegroundColorSpan textAccentColor = new ForegroundColorSpan(pickerHost.outgoingTextTintColor);
                message.setSpan(textAccentColor, postStatusText.length(), postStatusText.length() + stringForTapHint.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            mChatRoomMessageViewMessageTopLabelTextView.setText(message, TextView.BufferType.SPANNABLE);
        }

        @Override
        public void bindContent() {

            super.bindContent();

            // As in Incoming, the wrapped drawable is mutated before tinting, so other users of
            // the resource keep their color.
            final Drawable bubbleBackground = DrawableCompat.wrap(ResourcesCompat.getDrawable(resources, R.drawable.message_bubble_outgoing_no_padding_chat_room, null)).mutate();
            DrawableCompat.setTint(bubbleBackground, ResourcesCompat.getColor(resources, R.color.defaultIncomingMediaBubbleBackgroundColor, null));
            mChatRoomMessageViewMessageWrapperLayout.setBackground(bubbleBackground);

            // Tint header
            mChatRoomMessageViewMessageHeaderTextView.setTextColor(pickerHost.outgoingTextSecondaryColor);

            // Tint divider
            mChatRoomMessageViewMessageDivider.setBackgroundColor(pickerHost.incomingBubbleDimmedTintColor);

            // Outgoing passes true as the last argument, where Incoming passes false.
            setBubblePadding(mChatRoomMessageViewMessageWrapperLayout, false, true);

            // Tint status color
            ViewUtils.tintProgressBar(mChatRoomMessageViewOutgoingStatusProgressBar, pickerHost.progressBarColor);
        }
    }
}

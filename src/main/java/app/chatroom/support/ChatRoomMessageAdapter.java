/*
 * Adapts a list of chat messages to a RecyclerView through HeaderFooterAdapter, which calls the
 * create and bind hooks for a header, the message items and an optional footer. getItemType maps
 * each message to an integer view type, and createItemHolder must map the same integers to layouts
 * and view holders. bindItem works out a time tag per message, caches it on the message, and then
 * shows it either through the holder's bindMessageHeader or as composed text. The public loading
 * and header flags are read only when binding, so callers change them and then ask for a rebind.
 * After the list changes size, updateCount must run before the RecyclerView is notified.
 */
package app.chatroom.support;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.invite.AppUser;
import app.chat.message.ChatMessage;
import app.chat.message.ContactContent;
import app.chat.message.EmptyAttachment;
import app.chat.message.GroupAttachment;
import app.chat.message.ImageAttachment;
import app.chat.message.LinkAttachment;
import app.chat.message.NullAttachment;
import app.chat.message.PostAttachment;
import app.chat.message.EmojiAttachment;
import app.chat.message.VideoAttachment;
import app.model2.User;
import app.data.realm.LocalPost;
import app.helpers.AppUtils;
import j.b.a.h.cache.ServerModelUpdateJob;
import j.b.a.h.cache.UpdateJobRegistry;
import app.realm.migration.DateFormatter;
import app.realm.migration.ViewUtils;
import app.news.list.HeaderFooterAdapter;
import app.news.list.NewsActionListener;

import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chatroom.view_holders.AbstractMessageViewHolder;
import me.velvilio.velvilio.ui.chatroom.view_holders.ChatRoomFooterViewHolder;
import me.velvilio.velvilio.ui.chatroom.view_holders.ChatRoomHeaderViewHolder;
import me.velvilio.velvilio.ui.chatroom.view_holders.LinkPostCircleUserMessageViewHolder;
import me.velvilio.velvilio.ui.chatroom.view_holders.PictureVideoMessageViewHolder;
import me.velvilio.velvilio.ui.chatroom.view_holders.SystemMessageViewHolder;
import me.velvilio.velvilio.ui.chatroom.view_holders.TextMessageViewHolder;
import me.velvilio.velvilio.ui.chatroom.view_holders.TopTextOnlyMessageViewHolder;
import me.velvilio.velvilio.ui.chatroom.view_holders.UnsupportedMediaMessageViewHolder;

public class ChatRoomMessageAdapter extends HeaderFooterAdapter {

    /**
     * This is a public, non-final reference that the hosting screen reads and replaces; position
     * lookups in getItemType and bindItem index straight into it.
     */
    public List<ChatMessage> messages;
    public final LocalPost post;
    public final BubbleColors bubbleColors;
    public final NewsActionListener listener;

    /**
     * These flags are read only inside bindHeader and bindFooter, so setting them has no visible
     * effect until the header or footer is rebound.
     */
    public boolean isHeaderLoading = false;
    public boolean isFooterLoading = false;
    public boolean showHeaderText = false;

    public ChatRoomMessageAdapter(boolean hasFooter,
                                  List<ChatMessage> messages,
                                  LocalPost post,
                                  NewsActionListener listener,
                                  BubbleColors bubbleColors) {
        // The header is always turned on and the footer depends on the caller; both are flags
        // inherited from HeaderFooterAdapter.
        super.hasHeader = true;
        super.hasFooter = hasFooter;
        this.messages = messages;
        this.post = post;
        this.listener = listener;
        this.bubbleColors = bubbleColors;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_room_header_view,
                parent, false);
        return new ChatRoomHeaderViewHolder(view, bubbleColors, listener);
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.chat_room_footer_view,
                parent,
                false);
        return new ChatRoomFooterViewHolder(view, bubbleColors, listener);
    }

    /**
     * The type numbers here must match those returned by getItemType. Outgoing types are 1 to 4
     * and the matching incoming types are 5 to 8, so each incoming type is its outgoing type plus
     * 4.
     */
    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1: { // Outgoing text
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_room_outgoing_text_message_view,
                        parent, false);
                return new TextMessageViewHolder.Outgoing(view, bubbleColors, listener);
            }
            case 2: { // Outgoing picture or video
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_room_outgoing_picture_video_message_view,
                        parent, false);
                return new PictureVideoMessageViewHolder.Outgoing(view, bubbleColors, listener);
            }
            case 3: { // Outgoing post, circle, user or link
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_room_outgoing_post_circle_user_link_message_view,
                        parent, false);
                return new LinkPostCircleUserMessageViewHolder.Outgoing(view, bubbleColors, listener);
            }
            // Types 4 and 8 reuse the plain text bubble layouts but bind them with
            // SystemMessageViewHolder; getItemType gives these types to emoji attachments.
            case 4: { // Outgoing system message
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_room_outgoing_text_message_view,
                        parent, false);
                return new SystemMessageViewHolder.Outgoing(view, bubbleColors, listener);
            }

            case 5: { // Incoming text
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_room_incoming_text_message_view,
                        parent, false);
                return new TextMessageViewHolder.Incoming(view, bubbleColors, listener);
            }
            case 6: { // Incoming picture or video
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_room_incoming_picture_video_message_view,
                        parent, false);
                return new PictureVideoMessageViewHolder.Incoming(view, bubbleColors, listener);
            }
            case 7: { // Incoming post, circle, user or link
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_room_incoming_post_circle_user_link_message_view,
                        parent, false);
                return new LinkPostCircleUserMessageViewHolder.Incoming(view, bubbleColors, listener);
            }
            case 8: { // Incoming system message
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_room_incoming_text_message_view,
                        parent, false);
                return new SystemMessageViewHolder.Incoming(view, bubbleColors, listener);
            }

            // Recalled and blocked messages share one holder; bindItem tells them apart by
            // message.isRecalled.
            case 10: // Recalled
            case 11: { // Blocked
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_room_top_text_only_message_view,
                        parent, false);
                return new TopTextOnlyMessageViewHolder(view, bubbleColors, listener);
            }

            // Type 9 and any number that getItemType does not produce end up here, on the same
            // top-text layout as types 10 and 11 but with a different holder class, so bindItem's
            // instanceof checks choose different text.
            default: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_room_top_text_only_message_view,
                        parent, false);
                return new UnsupportedMediaMessageViewHolder(view, bubbleColors, listener);
            }
        }
    }

    /**
     * Works out three states from the post: whether the join prompt applies, whether a follow job
     * is running, and which prompt string to show. It then applies them to the header views. An
     * unloaded post disables all three, so a header bound before the post loads shows no join
     * prompt.
     */
    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
        final boolean isPostLoaded = AppUtils.isLocalPostLoaded(post);

        final boolean shouldShowJoinButton;
        {
            // The join prompt appears only for a loaded, visible post whose liked-user id text
            // does not contain the current user id. A null text counts as empty, so the prompt
            // shows. The test is a plain substring search on that text.
            final boolean isActivePost = isPostLoaded && !post.isHidden();
            shouldShowJoinButton = isActivePost
                    && !(post.getLikedUserIdsText() != null ? post.getLikedUserIdsText() : "").contains(AppUser.getCurrentUserId());
        }

        final boolean isLoadingPostJoinStatus;
        {
            // A follow is treated as running while the job registry holds an entry under the key
            // built from the post id and "followPost"; when there is no entry, the controls stay
            // enabled.
            if (isPostLoaded && UpdateJobRegistry.getInstance().get(ServerModelUpdateJob.taskKey(post.getObjectId(), "followPost")) != null) {
                // A follow is in progress.
                isLoadingPostJoinStatus = true;
            } else {
                isLoadingPostJoinStatus = false;
            }
        }
        final ChatRoomHeaderViewHolder headerViewHolder = (ChatRoomHeaderViewHolder) holder;
        final boolean isLoadingHeader = isHeaderLoading;
        final boolean showText = showHeaderText;
        // In chat-follow mode the prompt asks the user to follow the chat; otherwise it asks them
        // to follow the post.
        final boolean isChatFollowMode = isPostLoaded && post.isChatFollowMode();

        headerViewHolder.mChatRoomHeaderLoadingProgressBar.setVisibility(isLoadingHeader ? View.VISIBLE : View.GONE);
        // The header text shows only when it is not loading and showHeaderText is set, so the
        // progress bar and the text are never visible together.
        headerViewHolder.mChatRoomHeaderTextView.setVisibility(!isLoadingHeader && showText ? View.VISIBLE : View.GONE);
        headerViewHolder.mChatRoomHeaderJoinPostPromptTextView.setText(isChatFollowMode
                ? R.string._ChatRoom_PostChatFollowChatPromptMessage
                : R.string._ChatRoom_PostChatFollowPostPromptMessage);

        // A loading header hides the whole join wrapper, even when the join prompt would otherwise
        // apply.
        if (!isLoadingHeader && shouldShowJoinButton) {
            headerViewHolder.mChatRoomHeaderJoinPostWrapper.setVisibility(View.VISIBLE);
            headerViewHolder.mChatRoomHeaderJoinPostProgressBar.setVisibility(isLoadingPostJoinStatus ? View.VISIBLE : View.GONE);
            // While a follow is running the prompt fades to 25% opacity and the five emoji labels
            // are disabled, so the follow cannot be triggered twice.
            headerViewHolder.mChatRoomHeaderJoinPostPromptTextView.setAlpha(isLoadingPostJoinStatus ? 0.25f : 1.0f);

            final boolean emojiLabelsEnabled = !isLoadingPostJoinStatus;
            ViewUtils.setEnabledWithAlpha(headerViewHolder.mFirstEmojiLabel, emojiLabelsEnabled);
            ViewUtils.setEnabledWithAlpha(headerViewHolder.mSecondEmojiLabel, emojiLabelsEnabled);
            ViewUtils.setEnabledWithAlpha(headerViewHolder.mThirdEmojiLabel, emojiLabelsEnabled);
            ViewUtils.setEnabledWithAlpha(headerViewHolder.mFourthEmojiLabel, emojiLabelsEnabled);
            ViewUtils.setEnabledWithAlpha(headerViewHolder.mFifthEmojiLabel, emojiLabelsEnabled);
        } else {
            headerViewHolder.mChatRoomHeaderJoinPostWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * The checks run in a fixed order: recalled, then blocked, then non-media, then the media
     * content class. A message that is both recalled and blocked therefore gets 10.
     */
    @Override
    public int getItemType(int position) {
        ChatMessage message = messages.get(position);

        // 9 stands for a message that cannot be shown.
        if (message.isRecalled) {
            return 10;
        } else if (message.isBlocked) {
            return 11;
        } else if (!message.isMediaMessage) {
            if (message.isSentByMe) {
                return 1;
            } else {
                return 5;
            }
        } else if (message.content != null) {
            // Classes are compared with equals rather than instanceof, so a subclass of any listed
            // attachment type does not match and falls through to 9.
            Class contentType = message.content.getClass();

            // Empty and null attachments, any unlisted content class, and media messages with null
            // content all return 9, which createItemHolder sends to its default unsupported
            // holder.
            if (contentType.equals(EmptyAttachment.class) || contentType.equals(NullAttachment.class)) {
                return 9;
            } else if (contentType.equals(ImageAttachment.class) || contentType.equals(VideoAttachment.class)) {
                if (message.isSentByMe) {
                    return 2;
                } else {
                    return 6;
                }
            } else if (contentType.equals(PostAttachment.class) || contentType.equals(ContactContent.class) || contentType.equals(GroupAttachment.class) || contentType.equals(LinkAttachment.class)) {
                if (message.isSentByMe) {
                    return 3;
                } else {
                    return 7;
                }
            } else if (contentType.equals(EmojiAttachment.class)) {
                if (message.isSentByMe) {
                    return 4;
                } else {
                    return 8;
                }
            } else {
                return 9;
            }
        } else {
            return 9;
        }
    }

    /**
     * Works out a time tag for the message, then fills the holder in one of three ways chosen by
     * its class. A tag is computed once and stored in message.tag, including the empty string, so
     * later rebinds of the same message reuse it instead of recomputing.
     */
    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        // Get the message for this position.
        ChatMessage message = messages.get(position);

        // Obtain the content to show above the message.
        String headerTag = "";

        if (message != null) {
            // An existing tag wins even if the messages around it have changed since it was
            // computed.
            if (message.tag != null) {
                // Tag was already set, do nothing.
                headerTag = message.tag;
            } else if (position == 0) {
                // Always show the tag on the very first message.
                headerTag = DateFormatter.formatRelativeDate(holder.itemView.getContext(), message.createdAt);
                // Position 0 always gets a relative date, so the first visible message never lacks
                // a time reference.
                message.tag = headerTag;
            } else if (position == -1) {
                // No tag for position -1.
                headerTag = "";
                message.tag = headerTag;
            } else if (position % 10 == 0
                    && (messages.get(position - 1).tag == null || messages.get(position - 1).tag.equals(""))) {
                // On every tenth position, show a tag if the previous message has none.
                headerTag = DateFormatter.formatRelativeDate(holder.itemView.getContext(), message.createdAt);
                // For example, position 20 gets a date tag whenever position 19 has a null or
                // empty tag, whatever the gap between them; positions that are not multiples of 10
                // fall to the interval check.
                message.tag = headerTag;
            } else {
                // The gap is in milliseconds between this message and the one before it in the
                // list. The 5-minute limit is 300000 ms: a message 4 minutes later (240000) gets
                // an empty tag, and one 6 minutes later (360000) gets a formatted date.
                long interval = message.createdAt.getTime() - messages.get(position - 1).createdAt.getTime();
                if (interval < 1000 * 60 * 5) {
                    // Don't display the tag for this message
                    // if it was sent within 5 minutes of the previous one.
                    headerTag = "";
                    message.tag = headerTag;
                } else {
                    // Display a tag for this message.
                    headerTag = DateFormatter.formatRelativeDate(holder.itemView.getContext(), message.createdAt);
                    message.tag = headerTag;
                }
            }
        }

        // Show the name header only for the first message
        // or when the previous message was sent by another user.
        if (holder instanceof AbstractMessageViewHolder) {
            // This stays null unless the sender differs from the previous message's sender;
            // bindMessageHeader receives null in that case.
            SpannableString messageHeaderText = null;

            ChatMessage previousMessage = null;

            if (message != null) {
                // The previous message is found by indexOf on the list, not by the position
                // argument. Index 0 leaves previousMessage null, so the first message always gets
                // a name header.
                int index = messages.indexOf(message);

                if (index != 0) // Not the first message.
                {
                    previousMessage = messages.get(index - 1);
                }
            }

            Resources resources = holder.itemView.getResources();

            if (message != null && (previousMessage == null || !previousMessage.senderId.equals(message.senderId))) {
                // The sender is looked up by id; getDisplayName falls back to the message's own
                // senderName and then to the generic "someone" string.
                User sender = AppUtils.findUserById(message.senderId, null);
                String displayName = AppUtils.getDisplayName(sender, message.senderName, R.string._Someone);

                String additionalInformation = "";

                // A loaded sender with a post count of exactly 1 gets the system-account suffix. A
                // sender that is not loaded or not available gets the not-yet-available suffix.
                // Any other loaded sender gets no suffix.
                if (AppUtils.isUserLoadedAndAvailable(sender) && sender.getPostCount() == 1) {
                    additionalInformation = resources.getString(R.string._SingleUser_SystemAccount);
                } else if (!AppUtils.isUserLoadedAndAvailable(sender)) {
                    additionalInformation = resources.getString(R.string._ChatRoom_UserDataNotYetAvailable);
                }

                messageHeaderText = new SpannableString(displayName + additionalInformation);
                // Only the display name is bold, so with a 5-character name the bold span covers
                // characters 0 to 5 and the suffix after it stays regular.
                messageHeaderText.setSpan(new StyleSpan(Typeface.BOLD), 0, displayName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            ((AbstractMessageViewHolder) holder).bindMessageHeader(message, headerTag, messageHeaderText, AppUtils.findUserById(message.senderId, null)); // Update the message view with the corresponding content.
        } else if (holder instanceof TopTextOnlyMessageViewHolder) {
            // The text is built in up to three paragraphs separated by blank lines: an optional
            // bold unread-below label for a pinned message, then the time tag if it is non-empty,
            // and then the recalled or blocked notice.
            final TopTextOnlyMessageViewHolder topTextOnlyMessageViewHolder = ((TopTextOnlyMessageViewHolder) holder);

            // Construct the top text view
            String topMessageLabel = "";
            String unsupportedMediaMessage = "";

            if (message.isPinned) {
                topMessageLabel = topTextOnlyMessageViewHolder.context.getString(R.string._ChatRoom_UnreadMessagesBelow);
                unsupportedMediaMessage = topMessageLabel + "\n\n";
            }

            // Time tag, if any
            if (!TextUtils.isEmpty(headerTag)) {
                unsupportedMediaMessage = unsupportedMediaMessage + headerTag + "\n\n";
            }

            // Determine the message content based on the message type.
            if (message.isRecalled) {
                // Only recalled messages need this branch; every other message that reaches this
                // holder has type 11 and gets the blocked notice. The recalled string is formatted
                // with the sender's name.
                unsupportedMediaMessage = unsupportedMediaMessage + String.format(topTextOnlyMessageViewHolder.context.getString(R.string._ChatRoom_MessageRecalled), message.senderName);
            } else {
                unsupportedMediaMessage = unsupportedMediaMessage + topTextOnlyMessageViewHolder.context.getString(R.string._ChatRoom_MessageBlocked);
            }

            // Show the message.
            if (!TextUtils.isEmpty(unsupportedMediaMessage)) {
                topTextOnlyMessageViewHolder.mChatRoomMessageViewTopTextView.setVisibility(View.VISIBLE);

                SpannableString spannableMessage = new SpannableString(unsupportedMediaMessage);

                // Bold the unread messages label.
                if (!TextUtils.isEmpty(topMessageLabel)) {
                    // The bold span ends at the label's length, so the blank lines, the time tag
                    // and the notice after it stay regular.
                    spannableMessage.setSpan(new StyleSpan(Typeface.BOLD), 0, topMessageLabel.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                topTextOnlyMessageViewHolder.mChatRoomMessageViewTopTextView.setText(spannableMessage, TextView.BufferType.SPANNABLE);
            } else {
                topTextOnlyMessageViewHolder.mChatRoomMessageViewTopTextView.setVisibility(View.GONE);
            }
        } else if (holder instanceof UnsupportedMediaMessageViewHolder) {
            // This uses the same three-paragraph layout as the recalled and blocked case, but the
            // last paragraph explains why the content cannot be shown.
            final UnsupportedMediaMessageViewHolder unsupportedMediaMessageViewHolder = ((UnsupportedMediaMessageViewHolder) holder);

            // Construct the top text view
            String topMessageLabel = "";
            String unsupportedMediaMessage = "";

            if (message.isPinned) {
                topMessageLabel = unsupportedMediaMessageViewHolder.context.getString(R.string._ChatRoom_UnreadMessagesBelow);
                unsupportedMediaMessage = topMessageLabel + "\n\n";
            }

            // Time tag, if any
            if (!TextUtils.isEmpty(headerTag)) {
                unsupportedMediaMessage = unsupportedMediaMessage + headerTag + "\n\n";
            }

            // Video messages get their own notice.
            if (message.message != null && message.message.startsWith("[video]")) {
                // Raw message text that starts with "[video]" gets the video notice; any other
                // text, or a null message, gets the update-the-app notice formatted with the
                // sender name.
                unsupportedMediaMessage = unsupportedMediaMessage + unsupportedMediaMessageViewHolder.context.getString(R.string._ChatRoom_VideoMessageSupportComingSoon);
            } else {
                unsupportedMediaMessage = unsupportedMediaMessage + String.format(unsupportedMediaMessageViewHolder.context.getString(R.string._ChatRoom_UpdateVelvilioToViewMessage), message.senderName);
            }

            // Show the message.
            if (!TextUtils.isEmpty(unsupportedMediaMessage)) {
                unsupportedMediaMessageViewHolder.mChatRoomMessageViewTopTextView.setVisibility(View.VISIBLE);

                SpannableString spannableMessage = new SpannableString(unsupportedMediaMessage);

                // Bold the unread messages label.
                if (!TextUtils.isEmpty(topMessageLabel)) {
                    spannableMessage.setSpan(new StyleSpan(Typeface.BOLD), 0, topMessageLabel.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                unsupportedMediaMessageViewHolder.mChatRoomMessageViewTopTextView.setText(spannableMessage, TextView.BufferType.SPANNABLE);
            } else {
                unsupportedMediaMessageViewHolder.mChatRoomMessageViewTopTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The footer shows only a progress bar, driven by isFooterLoading.
     */
    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {
        final ChatRoomFooterViewHolder footerViewHolder = (ChatRoomFooterViewHolder) holder;
        footerViewHolder.mChatRoomFooterLoadingProgressBar.setVisibility(isFooterLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Copies the list size into the inherited itemCount. Replacing or resizing messages without
     * calling this leaves the adapter's count out of step with the list, so bind calls can index
     * past the end or skip items.
     */
    public void updateCount() {
        itemCount = messages.size();
    }
}

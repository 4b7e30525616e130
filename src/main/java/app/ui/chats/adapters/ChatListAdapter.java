/*
 * Binds a Realm-backed list of chats into a RecyclerView, using one of two layouts that chatType
 * picks once: 1 gives post chats and any other value gives regular chats. Rows appear only after
 * setChats is called, since getItemCount reports zero while chats is null. bindItem fills the
 * holder first. For post chats with filtering on, it then disables rows whose user is excluded or
 * whose preview lines match no included id. Click and long-click listeners are wired last and
 * follow that enabled state. Header and footer are switched off, and every row reports the same
 * item type.
 */
package app.ui.chats.adapters;

import android.content.res.Resources;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.res.ResourcesCompat;
import org.apache.commons.collections4.CollectionUtils;

import io.realm.RealmObject;
import io.realm.RealmResults;

import app.realm.migration.DateFormatter;
import app.realm.migration.ViewUtils;

import app.helpers.AppUtils;

import app.data.realm.CachedUser;
import app.data.realm.Chat;

import app.news.list.HeaderFooterAdapter;
import app.news.list.NewsActionListener;
import app.news.list.NewsActionListener.NewsAction;
import app.news.list.PositionCallback;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chats.common.SinglePostChatViewHolder;
import me.velvilio.velvilio.ui.chats.common.SingleRegularChatViewHolder;

/** Adapter for the chat list. */
public class ChatListAdapter extends HeaderFooterAdapter {
  /**
   * Receives the bound row's position on tap, and is never called for a row that the filter
   * disabled.
   */
  public final PositionCallback clickListener;
  /**
   * May be null, in which case no row gets a long-click handler.
   */
  public final NewsActionListener longClickListener;
  /**
   * When true, unread badges are hidden and post-chat rows go through the include/exclude check at
   * the end of bindItem.
   */
  public final boolean filterEnabled;
  public RealmResults<Chat> chats;
  /**
   * Null means there is no include rule. Otherwise a post chat stays enabled only if one of its
   * preview lines is in this list.
   */
  public List<String> includedUserIds;
  /**
   * Read without a null check while filtering post chats, so it must be assigned before any such
   * row binds.
   */
  public List<String> excludedUserIds;
  /**
   * Fixed for the adapter's life, so every holder it creates has the same concrete type, matching
   * the cast in bindItem.
   */
  public final int chatType;

  public ChatListAdapter(
      PositionCallback positionCallback,
      NewsActionListener longClickListener,
      int chatType, boolean filterEnabled) {
    super();
    this.clickListener = positionCallback;
    this.longClickListener = longClickListener;
    this.chatType = chatType;
    this.filterEnabled = filterEnabled;
    // Neither header nor footer is used here; the matching create methods return null and the bind
    // methods do nothing.
    hasHeader = false;
    hasFooter = false;
  }

  public void setChats(RealmResults<Chat> chats) {
    this.chats = chats;
    // itemCount is copied from the results at this moment, while getItemCount reads chats.size()
    // live on every call.
    itemCount = this.chats.size();
    refreshData();
  }

  @Override
  public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int type) {
    RecyclerView.ViewHolder holder;
    if (chatType == 1) {
      View itemView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.chats_single_post_chat, parent, false);
      holder = new SinglePostChatViewHolder(itemView);
    } else {
      View itemView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.chats_single_regular_chat, parent, false);
      holder = new SingleRegularChatViewHolder(itemView);
    }
    return holder;
  }

  @Override
  public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
    return null;
  }

  @Override
  public void bindHeader(RecyclerView.ViewHolder holder) {
  }

  @Override
  public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
    return null;
  }

  @Override
  public void bindFooter(RecyclerView.ViewHolder holder) {
  }

  @Override
  public void bindItem(RecyclerView.ViewHolder h, int position) {
    boolean enabled = true;
    NewsAction action = NewsAction.POST_CHAT_OPTIONS;

    // Fetched before the type branch, but only the regular branch checks it for null or a deleted
    // Realm object.
    Chat chat = chats.get(position);

    if (chatType == 1) {
      SinglePostChatViewHolder holder = (SinglePostChatViewHolder) h;

      boolean filterEnabled = this.filterEnabled;

      Resources resources = holder.itemView.getResources();

      // A post chat whose post is not there yet is shown as loading, with a progress bar instead
      // of content.
      if (chat.getPost() != null) {
        // Posts preview

        holder.previewLines = chat.getPost().getLinks();

        // Starts empty and is passed to bindPostPreview and then to bindChatThumbnail, so whatever
        // the first call adds is what the second sees; keep that call order.
        ArrayList<String> bodiesWithLinksRemoved = new ArrayList<>();

        // Bind post preview
        AppUtils.bindPostPreview(resources,
            holder.mPostPreviewTextView,
            holder.mPostPreviewLine2TextView,
            holder.mPostPreviewLine3TextView,
            chat.getPost(),
            bodiesWithLinksRemoved);

        // Thumbnails
        AppUtils.bindChatThumbnail(resources,
            holder.mChatThumbnail,
            chat.getPost(),
            bodiesWithLinksRemoved,
            chat.isHighlighted() ? R.color.DARK_SILVER_COLOR_E5E5EA : R.color.SILVER_COLOR_EFEFF4);

        // Badges
        if (filterEnabled) {
          // Filtering hides both badge kinds whatever the mute or unread state.
          holder.mBadgeTextView.setVisibility(View.GONE);
          holder.mBadgeRedDotImageView.setVisibility(View.GONE);
        } else if (chat.isMuted()) {
          // Muted chats never show a number, only a red dot when the unread count is above zero;
          // for example 3 unread shows the dot and 0 shows nothing.
          holder.mBadgeTextView.setVisibility(View.GONE);
          holder.mBadgeRedDotImageView.setVisibility(chat.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
        } else {
          holder.mBadgeRedDotImageView.setVisibility(View.GONE);
          ViewUtils.setBadgeCount(holder.mBadgeTextView, chat.getUnreadCount(), 999);
        }

        // chats time | last message preview
        if (!TextUtils.isEmpty(chat.getLastChatMessageSenderId())) {
          // Get last chat message sender name
          String lastChatMessageSenderName;
          // When the sender id appears in the current user's chat id text (a substring test), the
          // name becomes the _Someone string and no user lookup is done.
          if (CachedUser.getCurrentUser().getChatIdText().contains(chat.getLastChatMessageSenderId())) {
            lastChatMessageSenderName = resources.getString(R.string._Someone);
          } else {
            lastChatMessageSenderName = AppUtils.getDisplayName(
                AppUtils.findUserById(chat.getLastChatMessageSenderId(), null),
                !TextUtils.isEmpty(chat.getLastChatMessageSenderName()) ? chat.getLastChatMessageSenderName() : null,
                R.string._Someone);
          }

          // Preview text is chosen in this order: mention, draft, failed send, muted with unread,
          // then the sender-prefixed last message. A mention therefore hides an existing draft.
          if (chat.isCurrentUserMentioned()) {
            // The current user was mentioned in this chat
            SpannableString mentionedPrefix =
                AppUtils.colorText(resources.getString(R.string._Chats_Mentioned),
                    ResourcesCompat.getColor(resources, R.color.DARK_RED_COLOR_990000, null));

            holder.mLastChatMessageTextView.setText(
                TextUtils.concat(mentionedPrefix, " ", chat.getLastChatMessageText()));
          } else if (!TextUtils.isEmpty(chat.getDraft())) {
            // There is a draft
            holder.showDraft(resources, chat);
          } else if (chat.isLastChatMessageFailed()) {
            // Last chat message failed to send
            holder.mLastChatMessageTextView.setText(
                AppUtils.colorText(
                    resources.getString(R.string._Chats_ChatMessageFailedToSend),
                    ResourcesCompat.getColor(resources, R.color.DARK_RED_COLOR_990000, null)));
          } else if (chat.isMuted() && chat.getUnreadCount() > 0) {
            // Muted and unread chat message count
            holder.mLastChatMessageTextView.setText(
                TextUtils.concat(
                    String.format(resources.getString(R.string._Chats_MutedUnread), chat.getUnreadCount()),
                    " ",
                    AppUtils.formatSenderName(lastChatMessageSenderName),
                    ": " + chat.getLastChatMessageText()));
          } else {
            // Regular display
            holder.mLastChatMessageTextView.setText(
                AppUtils.formatChatPreview(lastChatMessageSenderName, chat.getLastChatMessageText()));
          }

          // Last chat message time
          if (chat.getLastChatMessageTime() == null) {
            // The time text is emptied, but the view is still made visible below, so the row keeps
            // the same shape as rows that have a time.
            holder.mLastChatMessageTimeTextView.setText("");
          } else {
            holder.mLastChatMessageTimeTextView.setText(
                DateFormatter.formatDate(chat.getLastChatMessageTime()));
          }

          holder.mLastChatMessageTimeTextView.setVisibility(View.VISIBLE);

          // Chat bubble icon
          AppUtils.setIconTint(holder.mChatBubbleImageView, R.drawable.chat_bubble,
              R.color.VELVILIO_YELLOW_FFC800);
        } else {
          // No last chat message
          if (!TextUtils.isEmpty(chat.getDraft())) {
            // There is a draft
            holder.showDraft(resources, chat);
          } else if (chat.isLastChatMessageFailed()) {
            // Last chat message failed to send
            holder.mLastChatMessageTextView.setText(
                AppUtils.colorText(
                    resources.getString(R.string._Chats_ChatMessageFailedToSend),
                    ResourcesCompat.getColor(resources, R.color.DARK_RED_COLOR_990000, null)));
          } else if (chat.areMessagesNotFetched()) {
            // Messages were not fetched
            holder.mLastChatMessageTextView.setText(R.string._Chats_MessagesNotFetched);
          } else {
            // Without a last sender the order is draft, failed send, not fetched, then no
            // messages, and the time view is hidden.
            holder.mLastChatMessageTextView.setText(R.string._Chats_NoMessages);
          }

          holder.mLastChatMessageTimeTextView.setVisibility(View.GONE);

          // Disabled chat bubble icon
          AppUtils.setIconTint(holder.mChatBubbleImageView, R.drawable.chat_bubble,
              R.color.LIGHT_GRAY_COLOR_CCCCCC);
        }

        // Each branch sets showContent because holders are recycled, so a row reused from a
        // loading chat must switch back to content.
        holder.showContent(true);

        // Highlighted rows get silver here, while their thumbnail was given the darker silver
        // above; plain rows are white with silver thumbnails.
        holder.itemView.setBackgroundColor(
            ResourcesCompat.getColor(
                resources,
                chat.isHighlighted()
                    ? R.color.SILVER_COLOR_EFEFF4
                    : R.color.WHITE_COLOR_FFFFFF, null));
      } else {
        // Loading status
        ViewUtils.tintProgressBar(holder.mChatDataFetchingProgressBar,
            R.color.DEEP_BLUE_COLOR_2E4C6A);

        holder.showContent(false);

        // Loading rows are always white, even when the chat is highlighted.
        holder.itemView.setBackgroundColor(
            ResourcesCompat.getColor(resources,
                R.color.WHITE_COLOR_FFFFFF, null));
      }

      // Example: excluded ["u9"], included ["u1"], chat user "u2", preview lines ["u3","u1"] gives
      // enabled; lines ["u3"] gives disabled. Without a post, null lines are passed, which counts
      // as a match.
      if (this.filterEnabled) {
        enabled = !excludedUserIds.contains(chat.getUserId())
            && (includedUserIds == null || involvesUser(includedUserIds,
                chat.getPost() != null ? holder.previewLines : null));
      }

      // Applied on every bind, so a recycled wrapper disabled earlier is re-enabled when enabled
      // stays true.
      ViewUtils.setEnabledWithAlpha(holder.mSinglePostChatWrapper, enabled);

      action = NewsAction.POST_CHAT_OPTIONS;
    } else {
      SingleRegularChatViewHolder holder = (SingleRegularChatViewHolder) h;

      boolean filterEnabled = this.filterEnabled;

      Resources resources = holder.itemView.getResources();

      // A null chat or one Realm no longer considers valid gets a blanked row instead of having
      // its fields read.
      if (chat != null && RealmObject.isValid(chat)) {
        holder.bindChatSender(chat);

        // Last chat message
        if (!TextUtils.isEmpty(chat.getDraft())) {
          // There is a draft
          SpannableString draftPrefix =
              AppUtils.colorText(resources.getString(R.string._Chats_Draft),
                  ResourcesCompat.getColor(resources, R.color.DARK_RED_COLOR_990000, null));

          // Regular chats use this order: draft with a red prefix, failed send, sender-prefixed
          // last message, then no messages.
          holder.mLastChatMessageTextView.setText(
              TextUtils.concat(draftPrefix, " ", chat.getDraft()));
        } else if (chat.isLastChatMessageFailed()) {
          // Last chat message failed to send
          holder.mLastChatMessageTextView.setText(
              AppUtils.colorText(
                  resources.getString(R.string._Chats_ChatMessageFailedToSend),
                  ResourcesCompat.getColor(resources, R.color.DARK_RED_COLOR_990000, null)));
        } else if (!TextUtils.isEmpty(chat.getLastChatMessageSenderId())) {
          // Get last chat message sender name
          String lastChatMessageSenderName =
              AppUtils.getDisplayName(
                  AppUtils.findUserById(chat.getLastChatMessageSenderId(), null),
                  !TextUtils.isEmpty(chat.getLastChatMessageSenderName()) ? chat.getLastChatMessageSenderName() : null,
                  R.string._Someone);

          holder.mLastChatMessageTextView.setText(
              AppUtils.formatChatPreview(lastChatMessageSenderName, chat.getLastChatMessageText()));
        } else {
          holder.mLastChatMessageTextView.setText(R.string._Chats_NoMessages);
        }

        // Last chat message time
        if (TextUtils.isEmpty(chat.getLastChatMessageSenderId()) || chat.getLastChatMessageTime() == null) {
          // No valid last chat message
          holder.mLastChatMessageTimeTextView.setVisibility(View.GONE);
        } else {
            holder.mLastChatMessageTimeTextView.setVisibility(View.VISIBLE);
            holder.mLastChatMessageTimeTextView.setText(
                    DateFormatter.formatDate(chat.getLastChatMessageTime()));
        }

        // Chat drawable
        holder.mChatThumbnailImageView.setVisibility(View.VISIBLE);

        // Badge
        if (filterEnabled) {
          // Regular rows hide the badge when filtering but are never disabled, since enabled is
          // not changed in this branch.
          holder.mBadgeTextView.setVisibility(View.GONE);
        } else {
          ViewUtils.setBadgeCount(holder.mBadgeTextView, chat.getUnreadCount(),
              999);
        }

        holder.itemView.setBackgroundColor(
            ResourcesCompat.getColor(
                resources,
                chat.isHighlighted()
                    ? R.color.SILVER_COLOR_EFEFF4
                    : R.color.WHITE_COLOR_FFFFFF, null));
      } else {
        // INVISIBLE keeps the thumbnail's space, so blanked rows keep the same layout as filled
        // ones.
        holder.mChatThumbnailImageView.setVisibility(View.INVISIBLE);
        holder.mBadgeTextView.setVisibility(View.GONE);
        holder.mChatNameTextView.setText("");
        holder.mLastChatMessageTextView.setText("");
        holder.mLastChatMessageTimeTextView.setText("");

        holder.itemView.setBackgroundColor(
            ResourcesCompat.getColor(resources, R.color.WHITE_COLOR_FFFFFF, null));
      }

      action = NewsAction.REGULAR_CHAT_OPTIONS;
    }

    // Click listener
    boolean finalEnabled = enabled;

    h.itemView.setOnClickListener(v -> {
      if (finalEnabled) {
        // Uses the position captured at bind time, not one read again when the tap happens.
        clickListener.onPositionSelected(position);
      }
    });

    // Long click listener
    if (enabled && longClickListener != null) {
      // The lambda needs an effectively final copy of action, which is REGULAR_CHAT_OPTIONS or
      // POST_CHAT_OPTIONS depending on the branch.
      NewsAction finalAction = action;

      h.itemView.setOnLongClickListener(v -> {
        longClickListener.onNewsAction(chat, finalAction);
        // Returning true consumes the long press, so no normal click follows it.
        return true;
      });
    } else {
      // Cleared explicitly so that a recycled view does not keep a handler from a row it showed
      // before.
      h.itemView.setOnLongClickListener(null);
    }
  }

  // An empty preview list counts as a match
  private boolean involvesUser(List<String> userIds, List<String> previewLines) {
    // When CollectionUtils.a reports false for previewLines, a match needs one of the lines to appear in
    // userIds.
    if (!CollectionUtils.isEmpty(previewLines)) {
      // Example: userIds ["a","b"] with lines ["x","b"] returns true at "b"; lines ["x"] falls
      // through to false.
      for (String userId : previewLines) {
        if (userIds.contains(userId)) {
          return true;
        }
      }
      return false;
    }
    return true;
  }

  @Override
  public int getItemType(int position) {
    // Every row has the same view type; the layout choice comes from chatType, not from position.
    return 0;
  }

  @Override
  public int getItemCount() {
    // Reports zero before setChats has been called.
    return chats != null ? chats.size() : 0;
  }
}

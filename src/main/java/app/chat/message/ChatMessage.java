/*
 * Models one chat message in memory and moves it between three forms: the cached Realm row, the
 * server object returned by cloud functions, and the local broadcast intents that carry its state.
 * Sending starts in publish (or in send, which first checks post access): it writes a placeholder
 * row with status 2 and calls the publishChatMessage cloud function. onPublished takes the
 * server's reply and either marks the placeholder deprecated and stores the server copy with
 * status 1, or marks it status 3 and archives the chat. The static fetch and load methods read
 * cached rows or call cloud functions, then convert each row through loadFromChatMessage. The
 * message text is the single source for content: parseContent turns its markup into an attachment
 * object, and getDisplayText turns that attachment into a one-line label.
 */
package app.chat.message;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.parse.ParseCloud;
import com.parse.ParseException;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import io.realm.RealmQuery;

import app.model2.Post;
import app.model2.User;
import app.data.realm.CachedUser;
import app.data.realm.Chat;
import app.data.realm.Gift;
import app.chat.invite.AppUser;
import app.chat.invite.News;
import app.parse.cache.FriendRequestCache;
import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.commons.collections4.CollectionUtils;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;

public class ChatMessage {

  public String id;
  public String placeholderId;
  /**
   * Chat kind; the queries treat 0 as a direct chat matched by sender or receiver, and 1 as a chat
   * matched by receiverId alone.
   */
  public int type;
  /**
   * Delivery state as the code sets it: 2 while pending, 1 after the server accepts the message, 3
   * after a failure.
   */
  public int sendStatus;
  public String senderId;
  public String senderName;
  public String receiverId;
  public String message;
  public boolean isSentByMe = false;
  public boolean isMediaMessage = false;
  /**
   * Set only by parseContent when no known markup matches, so it is meaningful only after content
   * has been parsed.
   */
  public boolean isUnknownContent = false;
  public boolean isRecalled = false;
  /**
   * Kept equal to attachments.size() by addAttachment and loadFromChatMessage; addAttachment also
   * reads it to decide whether existing attachments are copied.
   */
  public int attachmentCount = 0;
  public Attachment content;
  /**
   * Stored in the Realm row as one ':'-joined string, so an id that itself contains ':' would
   * split into two ids on reload.
   */
  public List<String> mentionedUserIds;
  public List<PostSnapshot> attachments;
  public java.util.Date createdAt;
  public java.util.Date updatedAt;
  /**
   * Besides holding search text, it supplies the title parseContent gives a link attachment when
   * it is non-empty.
   */
  public String searchableText;
  public boolean isFlagged = false;
  public boolean isPinned = false;
  /**
   * Computed on load and copy from the current user's cached record; getDisplayText ranks it just
   * below isRecalled.
   */
  public boolean isBlocked;
  public String languageCode;
  public String tag;

  public ChatMessage() {
  }

  /**
   * Builds an outgoing message from the current user and caches it at once. When content is given,
   * the message text is regenerated from content.toMarkup(), so the message argument is ignored. A
   * new random UUID serves as the id, and publish later sends it as the placeholderId.
   */
  public ChatMessage(String receiverId, int receiverType, String message, Attachment content, String languageCode) {
    String currentUserId = AppUser.getCurrentUserId();

    this.id = java.util.UUID.randomUUID().toString();
    this.type = receiverType;
    // Starts as pending (2), the same status publish resets to before sending.
    this.sendStatus = 2;
    this.senderId = currentUserId;
    this.senderName = AppUtils.getDisplayName(CachedUser.getCurrentUser(), "", 0);
    this.receiverId = receiverId;
    this.isSentByMe = true;

    if (content != null) {
      this.message = content.toMarkup();
      this.isMediaMessage = true;
      this.content = content;
    } else {
      this.message = message;
      this.isMediaMessage = false;
      this.content = null;
    }

    this.createdAt = new java.util.Date();
    this.updatedAt = this.createdAt;

    this.languageCode = languageCode;

    // Saving to local copy
    fetchFromServer(currentUserId);
  }

  /**
   * Writes this message into the Realm opened for realmId; despite the name, nothing is read from
   * a server. Async Realm transactions need a Looper to deliver their callbacks, so a thread
   * without one runs the write synchronously and closes the Realm itself. Otherwise the Realm is
   * closed from the success or error callback.
   */
  public void fetchFromServer(String realmId) {
    Realm realm = ParseCloud.getRealm(realmId);

    if (Looper.myLooper() == null) {
      realm.executeTransaction(this::persist);
      realm.close();
    } else {
      realm.executeTransactionAsync(this::persist, realm::close, new ResourceCloser(realm));
    }
  }

  /**
   * Upserts the Realm copy of this message, keyed by its object id, inside the caller's
   * transaction. When the status is 3 (failed), the partner's chat, if it exists and is valid, is
   * also marked archived, so each cached failure archives that chat.
   */
  public final void persist(Realm r) {
    app.data.realm.ChatMessage cm = this.toChatMessage();
    r.copyToRealmOrUpdate(cm);

    if (cm.getSendStatus() == 3) {
      // Archives chat automatically
      Chat chat = Chat.findByChatId(r, cm.getPartnerId());
      if (ParseCloud.isManagedValid(chat)) {
        if (!chat.isArchived()) {
          chat.setArchived(true);
        }
      }
    }
  }

  public String getPlaceholderId() {
    return this.placeholderId;
  }

  /**
   * Builds a message whose text is already markup: isMediaMessage is always true here and content
   * is parsed from the given text. The seventh argument is stored as searchableText, which
   * parseContent needs as a link title, so that assignment has to come before parseContent.
   * isSentByMe is computed against the current user rather than assumed.
   */
  public ChatMessage(String senderId, String senderDisplayName, String receiverId, int receiverType, String message,
                     String appleWatchAccessToken, String languageCode) {
    this.id = java.util.UUID.randomUUID().toString();
    this.type = receiverType;
    this.sendStatus = 2;
    this.senderId = senderId;
    this.senderName = senderDisplayName;
    this.receiverId = receiverId;
    this.isSentByMe = AppUser.getCurrentUserId().equals(this.senderId);
    this.message = message;
    this.isMediaMessage = true;
    this.searchableText = appleWatchAccessToken;
    this.content = parseContent();
    this.createdAt = new java.util.Date();
    this.updatedAt = this.createdAt;

    this.languageCode = languageCode;

    fetchFromServer(AppUser.getCurrentUserId());
  }

  /**
   * Converts and upserts a whole batch in one async transaction. Nothing is written when realmId
   * is empty, and a null list would fail inside the transaction.
   */
  public static void saveAll(List<ChatMessage> chatMessages, String realmId) {
    if (!TextUtils.isEmpty(realmId)) {
      Realm realm = ParseCloud.getRealm(realmId);
      realm.executeTransactionAsync(r -> {
        List<app.data.realm.ChatMessage> list = new ArrayList<>();
        for (ChatMessage cm : chatMessages) {
          list.add(cm.toChatMessage());
        }
        r.copyToRealmOrUpdate(list);
      }, realm::close, new CloseSessionOnError(realm));
    }
  }

  /**
   * Produces an unmanaged Realm row mirroring this object. Media messages re-serialize content
   * rather than copying message, so edits made to content reach the row. Mentions and awards are
   * set only when non-empty, which leaves those fields at the row's defaults otherwise.
   */
  public final app.data.realm.ChatMessage toChatMessage() {
    app.data.realm.ChatMessage cm = new app.data.realm.ChatMessage();
    cm.setObjectId(id);
    cm.setType(type);
    cm.setSendStatus(sendStatus);
    cm.setSenderId(senderId);
    cm.setSenderDisplayName(senderName);
    cm.setReceiverId(receiverId);

    if (isMediaMessage && content != null) {
      cm.setMessage(content.toMarkup());
      cm.setMediaMessage(true);
      cm.applyTitleTag();
    } else {
      cm.setMessage(message);
      cm.setMediaMessage(false);
    }

    cm.setRecalled(isRecalled);

    if (!CollectionUtils.isEmpty(mentionedUserIds)) {
      // Example: ids ["a","b"] are stored as "a:b" and split back into two entries by
      // loadFromChatMessage.
      cm.setMentionedUserIds(TextUtils.join(":", mentionedUserIds));
    }

    if (!CollectionUtils.isEmpty(attachments)) {
      RealmList<Gift> awards = new RealmList<>();
      for (PostSnapshot attachment : attachments) {
        awards.add(new Gift(attachment));
      }
      cm.setAwards(awards);
    }

    cm.setCreatedAt(createdAt);
    cm.setUpdatedAt(updatedAt);

    return cm;
  }

  /**
   * Reads from a cached row; languageCode must be set first because parseContent and the emoji
   * labels read it during the load.
   */
  public ChatMessage(app.data.realm.ChatMessage cm, String languageCode, String currentUserId) {
    this.languageCode = languageCode;
    loadFromChatMessage(cm, false, currentUserId);
  }

  /**
   * Reads from a server object by first converting it into an unmanaged Realm row (null Realm), so
   * all loading goes through one path.
   */
  public ChatMessage(app.chat.invite.ChatMessage cm, String languageCode, String currentUserId) {
    this.languageCode = languageCode;
    this.loadFromChatMessage(app.data.realm.ChatMessage.fromParseObject(null, cm), false, currentUserId);
  }

  /**
   * Copies every persisted field from the row and rebuilds the derived ones. Content is re-parsed
   * only when the flag is false; onPublished and its failure path pass true, so content keeps its
   * current value there. isBlocked needs a Realm lookup of the current user, which this method
   * opens and closes itself, so it can run on any thread that may open Realm.
   */
  public void loadFromChatMessage(app.data.realm.ChatMessage cm, boolean parseContent, String currentUserId) {
    this.id = cm.getObjectId();
    this.type = cm.getType();
    this.sendStatus = cm.getSendStatus();
    this.senderId = cm.getSenderId();
    this.senderName = cm.getSenderDisplayName();
    this.receiverId = cm.getReceiverId();
    this.isSentByMe = currentUserId.equals(this.senderId);
    this.message = cm.getMessage();
    this.isMediaMessage = cm.isMediaMessage();
    this.searchableText = cm.getDisplayText();
    // parseContent reads this.message and this.searchableText, so both must be assigned before
    // this call.
    if (this.isMediaMessage && !parseContent) {
      this.content = parseContent();
    }
    this.isRecalled = cm.isRecalled();

    if (!TextUtils.isEmpty(cm.getMentionedUserIds())) {
      this.mentionedUserIds = new ArrayList<>(Arrays.asList(TextUtils.split(cm.getMentionedUserIds(), ":")));
    }

    // Each award row becomes a PostSnapshot, and attachmentCount mirrors the number of awards.
    // When there are no awards, the fields keep their previous values.
    if (!CollectionUtils.isEmpty(cm.getAwards())) {
      attachmentCount = cm.getAwards().size();
      attachments = new ArrayList<>();
      for (Gift gift : cm.getAwards()) {
        attachments.add(new PostSnapshot(gift));
      }
    }

    this.createdAt = cm.getCreatedAt();
    this.updatedAt = cm.getUpdatedAt();

    Realm realm = ParseCloud.getRealm(currentUserId);
    CachedUser currentUser = CachedUser.findByObjectId(realm, currentUserId);
    this.isBlocked = AppUtils.isUserLoadedAndAvailable((User) currentUser)
        && currentUser.getChatIdText().contains(senderId);
    realm.close();
  }

  /**
   * Applies the extras written by the send, fail and recall broadcasts. -1 and null mean an extra
   * is absent, so those fields are kept. searchableText, isRecalled and languageCode are
   * overwritten unconditionally, which makes a missing extra reset them to null or false.
   */
  public void updateFromIntent(Intent intent) {
    String id = intent.getStringExtra("displayChatMessageId");
    long createdAt = intent.getLongExtra("displayChatMessageCreatedAt", -1);
    long updatedAt = intent.getLongExtra("displayChatMessageUpdatedAt", -1);
    int sendStatus = intent.getIntExtra("displayChatMessageMessageSendStatus", -1);
    String message = intent.getStringExtra("displayChatMessageMessage");
    String searchableText = intent.getStringExtra("displayChatMessageSearchableText");
    String placeholderId = intent.getStringExtra("displayChatMessagePlaceholderId");
    boolean isRecalled = intent.getBooleanExtra("displayChatMessageIsRecalled", false);

    languageCode = intent.getStringExtra("languageCode");

    if (id != null) {
      this.id = id;
    }

    if (createdAt != -1) {
      this.createdAt = new java.util.Date(createdAt);
    }

    if (updatedAt != -1) {
      this.updatedAt = new java.util.Date(updatedAt);
    }

    if (sendStatus != -1) {
      this.sendStatus = sendStatus;
    }

    // Content is re-parsed only when the text really changed and the message is media; an
    // unchanged text keeps the existing attachment object.
    if (message != null && !message.equals(this.message)) {
      this.message = message;

      if (isMediaMessage) {
        this.content = parseContent();
      }
    }

    this.searchableText = searchableText;
    if (placeholderId != null) {
      this.placeholderId = placeholderId;
    }

    this.isRecalled = isRecalled;
  }

  /**
   * Broadcasts the failure with the keys updateFromIntent reads. The error codes are added only
   * when an error is given; fail passes null when the access check in send failed.
   */
  public final void notifySendFailed(Context context, ParseError error) {
    Intent notifyIntent = new Intent(VelvilioApp.instance.getString(R.string.KCChatMessageDidFailSendingNotification));
    notifyIntent.putExtra("displayChatMessageId", id);
    notifyIntent.putExtra("displayChatMessageMessageSendStatus", sendStatus);
    notifyIntent.putExtra("displayChatMessageMessage", message);
    notifyIntent.putExtra("displayChatMessageSearchableText", searchableText);
    notifyIntent.putExtra("displayChatMessageReceiverId", receiverId);
    notifyIntent.putExtra("displayChatMessageSenderId", senderId);

    notifyIntent.putExtra("languageCode", languageCode);

    if (error != null) {
      notifyIntent.putExtra("parseErrorCode", error.getCode2());
      notifyIntent.putExtra("customErrorCode", error.getDetailCode());
    }

    LocalBroadcastManager.getInstance(context).sendBroadcast(notifyIntent);
  }

  /**
   * Derives the attachment from this.message; the markup checks run in a fixed order and the first
   * match wins. Empty text and recalled messages give a NullAttachment. Text that matches no
   * pattern gives an EmptyAttachment and sets isUnknownContent; no other branch clears that flag.
   */
  public final Attachment parseContent() {
    if (TextUtils.isEmpty(message) || isRecalled) {
      return new NullAttachment();
    }

    // Puts link markup on a single line
    if (message.contains("[link]")) {
      // This rewrites this.message itself, not just a local copy. Example: "[link]a\r\nb" becomes
      // "[link]a  b" after both replacements, and the multi-space pass collapses it to "[link]a
      // b".
      message = message.replaceAll("\n", " ");
      message = message.replaceAll("\r", " ");
      message = message.replaceAll(" {2,}", " ");
    }

    String markup = message;

    if (ImageAttachment.isImageMarkup(markup)) {
      ImageAttachment image = new ImageAttachment();
      image.parseMarkup(markup);

      return image;
    }

    if (VideoAttachment.isVideoMarkup(markup)) {
      VideoAttachment video = new VideoAttachment();
      video.parseMarkup(markup);

      return video;
    }

    // Link markup without an extractable URL is not treated as a link and falls through to the
    // later checks.
    if (LinkAttachment.isLinkMarkup(markup) && !TextUtils.isEmpty(LinkAttachment.extractUrl(markup))) {
      LinkAttachment link = new LinkAttachment();
      link.parseMarkup(markup);

      // To show the page title if any in the chat message preview
      String title = !TextUtils.isEmpty(this.searchableText) ? this.searchableText : link.link.url;
      link.link.title = title;

      return link;
    }

    if (ContactContent.CONTACT_PATTERN.matcher(markup).find()) {
      ContactContent contact = new ContactContent();
      contact.parseMarkup(message);

      return contact;
    }

    if (GroupAttachment.GROUP_MARKUP_PATTERN.matcher(markup).find()) {
      GroupAttachment group = new GroupAttachment();
      group.parseMarkup(markup);

      return group;
    }

    if (PostAttachment.POST_PATTERN.matcher(markup).find()) {
      PostAttachment post = new PostAttachment();
      post.parseMarkup(markup);

      return post;
    }

    // Emoji messages carry no readable text of their own, so the label is built here from
    // localized templates, using the message's language and the sender's name.
    if (EmojiAttachment.isEmojiMarkup(markup)) {
      EmojiAttachment emoji = new EmojiAttachment();
      emoji.source = this.languageCode;
      String message = this.message;

      String uid = this.senderId;
      String displayName = this.senderName;
      Realm realm = ParseCloud.getRealm(AppUser.getCurrentUserId());
      // The sender is looked up in the current user's Realm only when senderId is non-empty;
      // senderName and the _Someone resource are passed as the other arguments.
      displayName = AppUtils.getDisplayName(!TextUtils.isEmpty(uid) ? AppUtils.findUserById(uid, realm) : null,
          displayName, R.string._Someone);
      realm.close();

      // Tagged emoji (type 1) are system notices about following a chat or a post.
      // NEW_CONTENT_PATTERN selects the chat wording, and a non-empty first tag group adds the
      // reaction text as the second format argument.
      if (EmojiAttachment.isTaggedEmoji(message)) {
        emoji.type = 1;

        boolean isChat = EmojiAttachment.NEW_CONTENT_PATTERN.matcher(message).find();

        Matcher matcher = EmojiAttachment.EMOJI_TAG_PATTERN.matcher(message);
        if (matcher.find() && !TextUtils.isEmpty(matcher.group(1))) {
          emoji.text = matcher.group(1);
          emoji.emojiCode = String.format(AppUtils.getLocalizedString(
              VelvilioApp.instance.getResources(),
              isChat ? "_ChatMessage_SystemMessageFollowChatWithReaction" :
                  "_ChatMessage_SystemMessageFollowPostWithReaction", emoji.source), displayName, emoji.text);
        } else {
          emoji.emojiCode = String.format(AppUtils.getLocalizedString(
              VelvilioApp.instance.getResources(),
              isChat ? "_ChatMessage_SystemMessageFollowChat" : "_ChatMessage_SystemMessageFollowPost",
              emoji.source), displayName);
        }
      } else {
        Matcher matcher;

        emoji.type = 0;

        // Plain emoji (type 0): the captured text is treated as a string resource name; if no such
        // resource exists (id 0), the raw text is shown. No match gives empty text and an empty
        // code.
        matcher = EmojiAttachment.EMOJI_ONLY_PATTERN.matcher(message);
        if (matcher.find()) {
          emoji.text = matcher.group(1);
          Resources resources = VelvilioApp.instance.getResources();
          int id = AppUtils.getStringResourceId(resources, emoji.text, null);
          emoji.emojiCode = (id != 0) ? (String) resources.getText(id) : emoji.text;
        } else {
          emoji.text = "";
          emoji.emojiCode = "";
        }
      }

      return emoji;
    }

    EmptyAttachment emptyAttachment = new EmptyAttachment();

    isUnknownContent = true;

    return emptyAttachment;
  }

  /** The text that a one-line preview shows. */
  public String getText() {
    return getDisplayText();
  }

  /**
   * Chooses the preview label by priority: recalled, then blocked, then the media kind, and
   * finally the raw text. Classes are compared exactly, so a subclass of one of the attachment
   * types gets the final "…" fallback. Media without content or text also shows "…".
   */
  public String getDisplayText() {
    Resources r = VelvilioApp.instance.getResources();
    String displayText;

    if (isRecalled) {
      displayText = AppUtils.getLocalizedString(r, "_ChatMessage_RecalledParsed", languageCode);
    } else if (isBlocked) {
      displayText = AppUtils.getLocalizedString(r, "_ChatMessage_BlockedParsed", languageCode);
    } else if (isMediaMessage) {
      if (content == null || TextUtils.isEmpty(message)) {
        displayText = "\u2026";
      } else if (content.getClass() == ImageAttachment.class) {
        displayText = AppUtils.getLocalizedString(r, "_ChatMessage_PictureParsed", languageCode);
      } else if (content.getClass() == VideoAttachment.class) {
        displayText = AppUtils.getLocalizedString(r, "_ChatMessage_VideoParsed", languageCode);
      } else if (content.getClass() == LinkAttachment.class) {
        displayText = AppUtils.getLocalizedString(r, "_ChatMessage_LinkParsed", languageCode);
      } else if (content.getClass() == ContactContent.class) {
        displayText = AppUtils.getLocalizedString(r, "_ChatMessage_SharedContactParsed", languageCode);
      } else if (content.getClass() == GroupAttachment.class) {
        displayText = AppUtils.getLocalizedString(r, "_ChatMessage_SharedCircleParsed", languageCode);
      } else if (content.getClass() == PostAttachment.class) {
        displayText = AppUtils.getLocalizedString(r, "_ChatMessage_SharedPostParsed", languageCode);
      } else if (content.getClass() == EmojiAttachment.class) {
        // The emoji label has three outcomes: a tagged message matching NEW_CONTENT_PATTERN gives
        // the followed-chat text, any other tagged message gives the followed-post text, and
        // untagged emoji give the generic system-message text.
        String message = this.message;
        boolean isChat = EmojiAttachment.isTaggedEmoji(message) &&
            EmojiAttachment.NEW_CONTENT_PATTERN.matcher(message).find();
        displayText = AppUtils.getLocalizedString(
            r,
            isChat ? "_ChatMessage_FollowedChatParsed" :
                EmojiAttachment.isTaggedEmoji(this.message) ? "_ChatMessage_FollowedPostParsed" :
                    "_ChatMessage_SystemMessageParsed", languageCode);
      } else if (content.getClass() == EmptyAttachment.class || content.getClass() == NullAttachment.class) {
        displayText = AppUtils.getLocalizedString(r, "_ChatMessage_UnknownParsed", languageCode);
      } else {
        displayText = "\u2026";
      }
    } else {
      displayText = this.message;
    }

    return displayText;
  }

  /**
   * Loads a page of type-1 messages addressed to chatPartnerId that are older than offsetDate,
   * either from cache or through the fetchPostChatMessages cloud function. The cached branch
   * resolves the task immediately. The cloud branch hands the promise, user, language and partner
   * id to its callback to resolve.
   */
  public static Task<List<ChatMessage>> fetchChatMessages(String chatPartnerId, String languageCode, int limit,
                                                          Date offsetDate, boolean onlyCachedMessages) {
    TaskCompletionSource<List<ChatMessage>> promise = new TaskCompletionSource<>();

    if (onlyCachedMessages) {
      String currentUserId = AppUser.getCurrentUserId();
      Realm realm = VelvilioApp.instance.getRealm();

      RealmQuery<app.data.realm.ChatMessage> query = realm.where(app.data.realm.ChatMessage.class);

      // Failed rows (status 3) are hidden unless the current user sent them, so only the sender
      // sees their own failures. A null offsetDate means "before now".
      query.equalTo("receiverId", chatPartnerId)
          .equalTo("type", 1)
          .lessThan("createdAt", (offsetDate == null) ? new Date() : offsetDate).equalTo("deprecated", false)
          .beginGroup()
          .notEqualTo("sendStatus", 3)
          .or().equalTo("senderId", currentUserId).endGroup()
          .sort("createdAt", Sort.DESCENDING);

      RealmResults<app.data.realm.ChatMessage> cachedResult = query.findAll();

      List<ChatMessage> chatMessages = new ArrayList<>();
      Set<String> userIds = new HashSet<>();

      // Takes the newest `limit` rows and prepends each, so the result is oldest-first. Example:
      // limit 2 with rows at t5, t4, t3 gives [t4, t5].
      for (int i = 0, n = Math.min(limit, cachedResult.size()); i < n; i += 1) {
        app.data.realm.ChatMessage cm = cachedResult.get(i);

        CachedUser chatPartner = CachedUser.findByObjectId(realm, cm.getSenderId());

        // Profiles are refreshed for senders with no cached user or whose cached user reports
        // online; empty sender ids are skipped.
        if ((chatPartner == null || chatPartner.isOnline()) && !TextUtils.isEmpty(cm.getSenderId())) {
          userIds.add(cm.getSenderId());
        }

        chatMessages.add(0, new ChatMessage(cm, languageCode, currentUserId));
      }

      if (!userIds.isEmpty()) {
        AppUser.fetchUserProfiles(new ArrayList<>(userIds));
      }

      promise.setResult(chatMessages);
    } else {
      String currentUserId = AppUser.getCurrentUserId();

      HashMap<String, Object> params = new HashMap<>();
      params.put("receiverId", chatPartnerId);
      params.put("limit", limit);
      if (offsetDate != null) {
        params.put("before", offsetDate);
      }

      ParseCloud.callFunctionInBackground("fetchPostChatMessages", params, new ParseListCallback(promise, currentUserId,
          languageCode, chatPartnerId));
    }

    return promise.getTask();
  }

  /**
   * Converts the server list, prepending each message so the final order is the reverse of the
   * server's. It requests missing profiles and caches the rows, but only when the chat already
   * exists locally. The task is resolved before the async write finishes, so callers cannot rely
   * on the cache being updated yet. An empty or null list resolves to an empty list.
   */
  public static void onChatMessagesFetched(TaskCompletionSource<List<ChatMessage>> promise, String currentUserId,
                                           String languageCode, String chatId, List<app.chat.invite.ChatMessage> parseChatMessages, ParseException e) {
    if (e == null) {
      if (CollectionUtils.isEmpty(parseChatMessages)) {
        promise.setResult(new ArrayList<>());
        return;
      }

      List<ChatMessage> chatMessages = new ArrayList<>();
      List<app.data.realm.ChatMessage> chatMessageList = new ArrayList<>();
      Set<String> userIds = new HashSet<>();
      Realm realm = ParseCloud.getRealm(currentUserId);

      for (app.chat.invite.ChatMessage parseChatMessage : parseChatMessages) {
        app.data.realm.ChatMessage cm = app.data.realm.ChatMessage.fromParseObject(null, parseChatMessage);
        chatMessages.add(0, new ChatMessage(cm, languageCode, currentUserId));
        chatMessageList.add(cm);

        CachedUser user = CachedUser.findByObjectId(realm, parseChatMessage.getSenderId());

        if ((user == null || user.isOnline()) && !TextUtils.isEmpty(parseChatMessage.getSenderId())) {
          userIds.add(parseChatMessage.getSenderId());
        }
      }

      if (!userIds.isEmpty()) {
        AppUser.fetchUserProfiles(new ArrayList<>(userIds));
      }

      realm.executeTransactionAsync(r -> {
        Chat chat = Chat.findByChatId(r, chatId);
        if (ParseCloud.isManagedValid(chat)) {
          r.copyToRealmOrUpdate(chatMessageList);
        }
      }, realm::close, new CloseSessionOnCancel(realm));

      promise.setResult(chatMessages);
    } else {
      promise.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(currentUserId)));
    }
  }

  /**
   * Reads newer cached messages: rows created after offsetDate, ascending, so at most the `limit`
   * oldest of them are returned. This complements fetchChatMessages, which pages backwards. The
   * same failed-row filter applies. The Realm is opened and closed here.
   */
  public static List<ChatMessage> loadChatMessagesLocal(String chatPartnerId, String languageCode, int limit,
                                                        Date offsetDate) {
    String currentUserId = AppUser.getCurrentUserId();
    Realm realm = ParseCloud.getRealm(currentUserId);

    RealmQuery<app.data.realm.ChatMessage> query = realm.where(app.data.realm.ChatMessage.class);
    query.equalTo("receiverId", chatPartnerId)
        .equalTo("type", 1)
        .greaterThan("createdAt", offsetDate).equalTo("deprecated", false)
        .beginGroup()
        .notEqualTo("sendStatus", 3)
        .or().equalTo("senderId", currentUserId).endGroup()
        .sort("createdAt", Sort.ASCENDING);

    RealmResults<app.data.realm.ChatMessage> cachedResult = query.findAll();
    List<ChatMessage> chatMessages = new ArrayList<>();

    for (int i = 0, n = Math.min(limit, cachedResult.size()); i < n; i += 1) {
      app.data.realm.ChatMessage cm = cachedResult.get(i);
      chatMessages.add(new ChatMessage(cm, languageCode, currentUserId));
    }

    realm.close();

    return chatMessages;
  }

  /**
   * Direct-chat version of fetchChatMessages: type 0, offsetDate defaults to now, and no language
   * code is passed on, so converted messages carry a null languageCode.
   */
  public static Task<List<ChatMessage>> fetchDirectChatMessages(String chatPartnerId, int limit, Date offsetDate,
                                                                boolean onlyCachedMessages) {
    TaskCompletionSource<List<ChatMessage>> promise = new TaskCompletionSource<>();

    if (offsetDate == null) {
      offsetDate = new Date();
    }

    if (onlyCachedMessages) {
      Realm realm = VelvilioApp.instance.getRealm();

      RealmQuery<app.data.realm.ChatMessage> query = realm.where(app.data.realm.ChatMessage.class);
      query.equalTo("type", 0)
          .lessThan("createdAt", offsetDate).equalTo("deprecated", false);

      // A chat with oneself only holds messages sent and received by the same user
      if (chatPartnerId.equals(AppUser.getCurrentUserId())) {
        query.equalTo("receiverId", chatPartnerId).equalTo("senderId", chatPartnerId);
      } else {
        query.beginGroup().equalTo("receiverId", chatPartnerId).or().equalTo("senderId", chatPartnerId).endGroup();
      }

      query.sort("createdAt", Sort.DESCENDING);

      RealmResults<app.data.realm.ChatMessage> cachedResult = query.findAll();
      List<ChatMessage> chatMessages = new ArrayList<>();

      for (int i = 0, n = Math.min(limit, cachedResult.size()); i < n; i += 1) {
        chatMessages.add(0, new ChatMessage(cachedResult.get(i), null, AppUser.getCurrentUserId()));
      }

      promise.setResult(chatMessages);
    } else {
      String currentUserId = AppUser.getCurrentUserId();

      HashMap<String, Object> params = new HashMap<>();
      // The cloud function takes a list of receivers and a chat type; only one partner is
      // requested here.
      params.put("receiverIds", Collections.singletonList(chatPartnerId));
      params.put("chatType", 0);
      params.put("beforeDate", offsetDate);
      params.put("limit", limit);

      ParseCloud.callFunctionInBackground("fetchChatMessagesBeforeDate", params,
          new ParseMapCallback(promise, currentUserId));
    }

    return promise.getTask();
  }

  /**
   * The server reply is a map whose "chatMessages" entry holds the list. As in
   * onChatMessagesFetched, the order is reversed and the task resolves before the async save.
   * Unlike that method, the rows are saved without checking that the chat exists.
   */
  @SuppressWarnings("unchecked")
  public static void onDirectChatMessagesFetched(TaskCompletionSource<List<ChatMessage>> promise, String currentUserId,
                                                 HashMap<String, Object> result, ParseException e) {
    if (e == null) {
      List<app.chat.invite.ChatMessage> parseChatMessages =
          (List<app.chat.invite.ChatMessage>) result.get("chatMessages");
      if (CollectionUtils.isEmpty(parseChatMessages)) {
        promise.setResult(new ArrayList<>());
        return;
      }

      List<ChatMessage> chatMessages = new ArrayList<>();
      List<app.data.realm.ChatMessage> chatMessageList = new ArrayList<>();

      for (app.chat.invite.ChatMessage parseChatMessage : parseChatMessages) {
        app.data.realm.ChatMessage cm = app.data.realm.ChatMessage.fromParseObject(null, parseChatMessage);
        chatMessages.add(0, new ChatMessage(cm, null, currentUserId));
        chatMessageList.add(cm);
      }

      Realm realm = ParseCloud.getRealm(currentUserId);
      realm.executeTransactionAsync(new ListSaveCallback(chatMessageList), realm::close, new CloseSessionOnFailure(realm));

      promise.setResult(chatMessages);
    } else {
      promise.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(currentUserId)));
    }
  }

  /**
   * Direct-chat counterpart of loadChatMessagesLocal, with the same self-chat rule and ascending
   * order, but without the failed-message filter.
   */
  public static List<ChatMessage> loadDirectChatMessagesLocal(String chatPartnerId, int limit, Date offsetDate) {
    String currentUserId = AppUser.getCurrentUserId();
    Realm realm = ParseCloud.getRealm(currentUserId);

    RealmQuery<app.data.realm.ChatMessage> query = realm.where(app.data.realm.ChatMessage.class);
    query.equalTo("type", 0)
        .equalTo("deprecated", false).greaterThan("createdAt", offsetDate);

    if (chatPartnerId.equals(currentUserId)) {
      query.equalTo("receiverId", chatPartnerId).equalTo("senderId", chatPartnerId);
    } else {
      query.beginGroup().equalTo("receiverId", chatPartnerId).or().equalTo("senderId", chatPartnerId).endGroup();
    }

    query.sort("createdAt", Sort.ASCENDING);

    RealmResults<app.data.realm.ChatMessage> cachedResult = query.findAll();
    List<ChatMessage> chatMessages = new ArrayList<>();

    for (int i = 0, n = Math.min(limit, cachedResult.size()); i < n; i += 1) {
      chatMessages.add(new ChatMessage(cachedResult.get(i), null, currentUserId));
    }

    realm.close();

    return chatMessages;
  }

  /**
   * Re-arms this message as pending with fresh timestamps, caches it locally so the UI can show it
   * at once, then asks the server to publish it. The local id is sent as placeholderId, and
   * onPublished uses it to find and retire this cached row.
   */
  public Task<Void> publish(int pollStatus, String postLink, String currentUserId) {
    TaskCompletionSource<Void> promise = new TaskCompletionSource<>();

    this.sendStatus = 2;
    this.createdAt = new Date();
    this.updatedAt = this.createdAt;

    if (this.content != null) {
      this.message = this.content.toMarkup();
    }

    this.fetchFromServer(currentUserId);

    String placeholderId = this.id;

    HashMap<String, Object> params = new HashMap<>();
    params.put("placeholderId", this.id);
    params.put("type", this.type);
    params.put("receiverId", this.receiverId);
    params.put("message", this.message);
    params.put("isMediaMessage", this.isMediaMessage);
    params.put("installationId", AppUser.getOrCreateInstanceId());
    if (!CollectionUtils.isEmpty(mentionedUserIds)) {
      params.put("mentionedUserIds", this.mentionedUserIds);
    }
    // The voter count is sent only when it reaches the minimum read from the integer resource;
    // smaller values are left out.
    if (pollStatus >= VelvilioApp.instance.getResources().getInteger(R.integer.KCCuratedPostMinimumAnonymousPollVotersCount)) {
      params.put("numberOfPollVoters", pollStatus);
    }

    ParseCloud.callFunctionInBackground("publishChatMessage", params,
        new ParseMultiCallback(this, placeholderId, postLink, currentUserId, promise));

    return promise.getTask();
  }

  /**
   * Handles the publish reply. On success it retires the placeholder row, stores the server copy,
   * updates the chat summary, reloads this object from the server copy and broadcasts a did-send
   * intent. On failure it marks the placeholder status 3, archives the chat and broadcasts a
   * failure. Broadcasts go out only when currentUserId is still the logged-in user. A failed Realm
   * write after a successful publish still resolves the task as success.
   */
  public void onPublished(String placeholderId, String postLink, String currentUserId, TaskCompletionSource<Void> promise, app.chat.invite.ChatMessage parsePost, ParseException e) {
    if (e == null) {

      this.placeholderId = placeholderId;
      this.sendStatus = 1;

      // The cached request is checked for unprocessed state before marking the news item and
      // tracking, so repeated publishes for the same link act only while it stays unprocessed.
      if (!TextUtils.isEmpty(postLink) && FriendRequestCache.getInstance().get(postLink) != null
          && !FriendRequestCache.getInstance().get(postLink).isProcessed()) {
        News.markNewsWantToChat(postLink, true);
        AnalyticsTracker.trackShareScreenshotViewCircle("chat", FriendRequestCache.getInstance().get(postLink).getId());
      }

      Realm realm = ParseCloud.getRealm(currentUserId);

      realm.executeTransactionAsync(r -> {
        app.data.realm.ChatMessage placeholder = app.data.realm.ChatMessage.findByObjectId(r, placeholderId);
        app.data.realm.ChatMessage parseChatMessage = app.data.realm.ChatMessage.fromParseObject(r, parsePost);

        Chat chat = Chat.findOrCreateByChatId(r, parsePost.getReceiverId(),
            parsePost.getType());
        chat.setLastActivityAt(parsePost.getCreatedAt());
        chat.setLastSenderId(parsePost.getSenderId());
        chat.setLastSenderDisplayName(parsePost.getSenderDisplayName());
        chat.setLastMessageId(parsePost.getObjectId());
        // getDisplayText runs here on this object's pre-reload fields, which describe the same
        // text that was just published.
        chat.setLastMessageText(getDisplayText());

        if (placeholder != null) {
          // Deprecating the placeholder hides it from every cached query (they filter deprecated
          // == false), so the server copy replaces it in lists.
          placeholder.setDeprecated(true);
          placeholder.setSendStatus(1);
        }
      }, () -> {
        realm.close();

        // Passes true so the existing content object is kept rather than re-parsed; the id, status
        // and timestamps now come from the server.
        loadFromChatMessage(app.data.realm.ChatMessage.fromParseObject(null, parsePost), true, currentUserId);

        if (AppUser.isCurrentUser(currentUserId)) {
          Context context = VelvilioApp.instance.getApplicationContext();
          Chat.broadcastRecordCreated(context, this.receiverId, currentUserId);

          Intent notifyIntent = new Intent(VelvilioApp.instance.getString(R.string.KCChatMessageDidSendNotification));
          notifyIntent.putExtra("displayChatMessageId", this.id);
          notifyIntent.putExtra("displayChatMessageCreatedAt", this.createdAt.getTime());
          notifyIntent.putExtra("displayChatMessageUpdatedAt", this.updatedAt.getTime());
          notifyIntent.putExtra("displayChatMessageMessageSendStatus", this.sendStatus);
          notifyIntent.putExtra("displayChatMessageMessage", this.message);
          notifyIntent.putExtra("displayChatMessageSearchableText", this.searchableText);
          notifyIntent.putExtra("displayChatMessagePlaceholderId", this.placeholderId);
          notifyIntent.putExtra("displayChatMessageReceiverId", this.receiverId);
          notifyIntent.putExtra("displayChatMessageSenderId", this.senderId);
          notifyIntent.putExtra("languageCode", languageCode);

          LocalBroadcastManager.getInstance(context).sendBroadcast(notifyIntent);
        }

        promise.setResult((Void) null);
      }, error -> {
        realm.close();
        promise.setResult((Void) null);
      });
    } else {
      // Status, timestamps and the cached row are set to failed before the broadcast, so listeners
      // receive status 3.
      this.sendStatus = 3;
      this.createdAt = new Date();
      this.updatedAt = this.createdAt;

      Realm realm = ParseCloud.getRealm(currentUserId);

      realm.executeTransactionAsync(r -> {
        app.data.realm.ChatMessage cm = app.data.realm.ChatMessage.findByObjectId(r, placeholderId);
        if (ParseCloud.isManagedValid(cm)) {
          cm.setSendStatus(3);

          Chat chat = Chat.findByChatId(r, cm.getPartnerId());
          if (ParseCloud.isManagedValid(chat)) {
            if (!chat.isArchived()) {
              chat.setArchived(true);
            }
          }

          // Reloads from the managed row inside the transaction, where it is still readable, and
          // keeps the existing content.
          loadFromChatMessage(cm, true, currentUserId);
        }
      }, () -> {
        realm.close();

        boolean isCurrentUser = AppUser.isCurrentUser(currentUserId);

        if (isCurrentUser) {
          Context context = VelvilioApp.instance.getApplicationContext();
          notifySendFailed(context, new ParseError(context, e, true));
        }

        promise.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, isCurrentUser));
      }, error -> {
        realm.close();
        promise.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(currentUserId)));
      });
    }
  }

  /**
   * Checks that the current user may access the post before publishing. When access is granted,
   * the post's circle status is passed as the voter count, and the link is included only for a
   * loaded, visible post. When the check fails, the message is recorded and broadcast as failed
   * and the task takes the check's error.
   */
  public Task<Void> send(Post post) {
    TaskCompletionSource<Void> promise = new TaskCompletionSource<>();
    String currentUserId = AppUser.getCurrentUserId();

    // Checks access permission
    AppUtils.checkPostAccess(post, 604).continueWith(task -> {
      if (!task.isFaulted()) {
        publish(AppUtils.getCircleStatus(post), (AppUtils.isPostLoaded(post) && !post.isHidden()) ? post.getLink() : null, currentUserId).continueWith(new TaskThenHandler(promise));
      } else {
        // Fails, then updates local cache
        fail(VelvilioApp.instance.getApplicationContext(), null, currentUserId);

        promise.setError(task.getError());
      }

      return null;
    });

    return promise.getTask();
  }

  /**
   * Mirrors the outcome of the publish task onto the caller's promise; it returns null because it
   * serves as a continuation body.
   */
  public static Void onSent(TaskCompletionSource<Void> promise, Task<Void> resultTask) throws Exception {
    if (!resultTask.isFaulted()) {
      promise.setResult(resultTask.getResult());
    } else {
      promise.setError(resultTask.getError());
    }

    return null;
  }

  /**
   * Marks this message failed locally without contacting the server. It sets status 3, regenerates
   * the text from content, persists (which also archives the chat) and broadcasts the failure.
   */
  public void fail(Context context, ParseError error, String currentUserId) {
    this.sendStatus = 3;
    this.createdAt = new Date();
    this.updatedAt = this.createdAt;

    if (this.content != null) {
      this.message = this.content.toMarkup();
    }

    // Updates local cache with failed chat message
    fetchFromServer(currentUserId);

    notifySendFailed(context, error);
  }

  /**
   * Applies a recalled message from the server. If it was the chat's last message, the chat
   * preview text is recomputed, using the partner's name when that user is loaded. The row is then
   * upserted and a recall intent is broadcast from inside the transaction block. The task resolves
   * successfully even if the Realm write fails; only a server error rejects it.
   */
  public void onRecallReceived(String currentUserId, TaskCompletionSource<Void> promise, app.chat.invite.ChatMessage parseChatMessage, ParseException e) {
    if (e == null) {
      app.data.realm.ChatMessage cm = app.data.realm.ChatMessage.fromParseObject(null, parseChatMessage);
      loadFromChatMessage(cm, false, currentUserId);

      Realm realm = ParseCloud.getRealm(currentUserId);
      realm.executeTransactionAsync(r -> {
        Chat chat = Chat.findByChatId(r, parseChatMessage.getReceiverId());
        if (ParseCloud.isManagedValid(chat) && cm.getObjectId().equals(chat.getLastMessageId())) {
          chat.setLastMessageText(cm.previewText(AppUtils.isCachedUserLoaded(chat.getPartner()) ? chat.getPartner().getDisplayName() : null, r, currentUserId));
        }

        r.copyToRealmOrUpdate(cm);

        if (AppUser.isCurrentUser(currentUserId)) {
          Context context = VelvilioApp.instance.getApplicationContext();
          Intent notifyIntent = new Intent(VelvilioApp.instance.getString(R.string.KCChatMessageDidRecallNotification));
          notifyIntent.putExtra("displayChatMessageId", this.id);
          notifyIntent.putExtra("displayChatMessageIsRecalled", this.isRecalled);
          notifyIntent.putExtra("displayChatMessageMessage", this.message);
          notifyIntent.putExtra("displayChatMessageSearchableText", this.searchableText);
          notifyIntent.putExtra("displayChatMessageReceiverId", this.receiverId);
          notifyIntent.putExtra("displayChatMessageSenderId", this.senderId);
          notifyIntent.putExtra("languageCode", languageCode);

          LocalBroadcastManager.getInstance(context).sendBroadcast(notifyIntent);
        }
      }, () -> {
        realm.close();

        promise.setResult((Void) null);
      }, error -> {
        realm.close();
        promise.setResult((Void) null);
      });
    } else {
      promise.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(currentUserId)));
    }
  }

  /**
   * Builds a new list instead of changing the current one, so references held elsewhere keep their
   * contents. With clean set, snapshots with an empty id are dropped by walking the old list while
   * removing from the copy. Example: [a, emptyId, b] with clean and a new c gives [a, b, c] and a
   * count of 3. A null attachment only performs the cleanup.
   */
  public void addAttachment(PostSnapshot attachment, boolean clean) {
    List<PostSnapshot> newAttachments;
    if (attachmentCount > 0) {
      newAttachments = new ArrayList<>(attachments);
    } else {
      newAttachments = new ArrayList<>();
    }

    if (clean && !newAttachments.isEmpty()) {
      // Cleans up empty attachments
      for (PostSnapshot snapshot : attachments) {
        if (TextUtils.isEmpty(snapshot.id)) {
          newAttachments.remove(snapshot);
        }
      }
    }

    if (attachment != null) {
      newAttachments.add(attachment);
    }

    attachments = newAttachments;
    attachmentCount = attachments.size();
  }

  /**
   * Copies another message field by field, but recomputes the user-dependent fields (isSentByMe,
   * isBlocked) for the current user and rebuilds content from the copied text. Lists are copied
   * into new lists only when the source's are non-empty; otherwise this object's own lists remain.
   * The snapshots themselves are shared.
   */
  public void copyFrom(ChatMessage other) {
    this.id = other.id;
    this.placeholderId = other.placeholderId;
    this.type = other.type;
    this.sendStatus = other.sendStatus;
    this.senderId = other.senderId;
    this.senderName = other.senderName;
    this.receiverId = other.receiverId;
    this.isSentByMe = AppUser.getCurrentUserId().equals(this.senderId);
    this.message = other.message;
    this.isMediaMessage = other.isMediaMessage;
    this.searchableText = other.searchableText;
    // parseContent runs on this object, so it uses the message and searchableText copied just
    // above.
    if (other.isMediaMessage) {
      this.content = parseContent();
    }
    this.isRecalled = other.isRecalled;
    if (!CollectionUtils.isEmpty(other.mentionedUserIds)) {
      this.mentionedUserIds = new ArrayList<>(other.mentionedUserIds);
    }
    this.attachmentCount = other.attachmentCount;
    if (!CollectionUtils.isEmpty(other.attachments)) {
      this.attachments = new ArrayList<>(other.attachments);
    }
    this.createdAt = other.createdAt;
    this.updatedAt = other.updatedAt;

    // The blocked check uses the current user's cached record and closes its own Realm, as
    // loadFromChatMessage does.
    Realm realm = ParseCloud.getRealm(AppUser.getCurrentUserId());
    CachedUser currentUser = CachedUser.findByObjectId(realm, AppUser.getCurrentUserId());
    this.isBlocked = AppUtils.isUserLoadedAndAvailable((User) currentUser)
        && currentUser.getChatIdText().contains(senderId);
    realm.close();

    this.languageCode = other.languageCode;
    this.tag = other.tag;
    this.isFlagged = other.isFlagged;
    this.isPinned = other.isPinned;
    this.isUnknownContent = other.isUnknownContent;
  }

}

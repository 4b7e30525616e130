/*
 * Local Realm record of one chat, stored as LocalChatRecord and keyed by chatId, with static
 * helpers that look up, create and delete such records. Several public fields are mapped to
 * columns with other names. Many accessors, including the short-named ones, read or write the same
 * field under another name, so a change to one field affects all of its aliases.
 * findOrCreateByChatId and deleteChatRecords write to the realm, so they must run inside a write
 * transaction. closeAndNotifyRemoved and closeAndFail end work on a realm by closing it first and
 * then completing a TaskCompletionSource.
 */
package app.data.realm;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Context;
import android.content.Intent;

import bolts.TaskCompletionSource;

import com.parse.ParseCloud;


import io.realm.RealmObject;
import io.realm.annotations.RealmField;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.Realm;

import io.realm.RealmQuery;

import java.util.Date;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;

@RealmClass(name = "LocalChatRecord")
public class Chat extends RealmObject {

    /**
     * Values of type. deleteChatRecords compares L0() with 1, the TYPE_GROUP value, and uses the
     * same constants as ChatMessage type values in its queries.
     */
    public static final int TYPE_PRIVATE = 0;
    public static final int TYPE_GROUP = 1;

    /**
     * Primary key, so findOrCreateByChatId creates at most one record per id; getUserId and
     * getPostId return this value too.
     */
    @PrimaryKey

    public String chatId;

    /**
     * Holds TYPE_PRIVATE or TYPE_GROUP. setType and setStatus write it; L0, getType and
     * getChatType read it.
     */
    @RealmField(name = "chatType")

    public int type;

    /**
     * Read by O1, getPartner and getUser, which all return this same object.
     */
    @RealmField(name = "user")

    public CachedUser partner;

    public String ownerId;

    /**
     * E3, getUnreadCount, getUnreadMessageCount and getUnreadMentions all return this one number.
     */
    public int unreadCount;

    public String draft;

    /**
     * Written by both setLastActivityAt and setCreatedAt, so a new record's start date and later
     * activity share the lastUpdatedAt column; m1, getLastActivityAt and getLastChatMessageTime
     * read it.
     */
    @RealmField(name = "lastUpdatedAt")

    public Date lastActivityAt;

    @RealmField(name = "lastChatMessage")

    public String lastMessage;

    @RealmField(name = "lastChatMessageId")

    public String lastMessageId;

    /**
     * Holds the last replier's display name, not a chat title: setName and
     * setLastSenderDisplayName both write it, and W1, getName and getLastChatMessageSenderName
     * read it.
     */
    @RealmField(name = "lastReplierDisplayName")

    public String name;

    public String imageUrl;

    /**
     * The linked post; getPost, t and getContent return it.
     */
    @RealmField(name = "post")

    public LocalPost content;

    /** The mention flag (currentUserMentioned), as the generated proxy writes setPinned. */
    @RealmField(name = "currentUserMentioned")

    public boolean pinned;

    /**
     * isNotifying returns the negation of this flag, and isMuted reads it through T3.
     */
    public boolean muted;

    /**
     * ChatMessage.markPendingAsFailed sets this to true when one of the chat's pending messages is
     * marked failed, and only if it is not already set; s1, isArchived and isLastChatMessageFailed
     * read it.
     */
    public boolean archived;

    /** The sticky flag ("Stick on top"), as the generated proxy writes setStarred. */
    @RealmField(name = "sticky")

    public boolean starred;

    /** Set while the chat's messages are still to be fetched, as the generated proxy writes setHidden. */
    @RealmField(name = "chatMessagesNotFetched")

    public boolean hidden;

    /** Null until the chat's first message has been loaded. */
    public String firstChatMessageId;

    /** The sender of the last message. */
    public String lastReplierId;

    /** Whether the current user has joined the chat (of a post chat). */
    public boolean joined;

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    /** The chat type (chatType). */
    public void setStatus(int status) {
        setType(status);
    }

    /** A new record is dated by when its chat began (lastUpdatedAt). */
    public void setCreatedAt(Date createdAt) {
        setLastActivityAt(createdAt);
    }

    public String getChatId() {
        return chatId;
    }

    public String getFirstChatMessageId() {
        return firstChatMessageId;
    }

    public boolean isChatMessagesNotFetched() {
        return hidden;
    }

    public String getLastChatMessageId() {
        return lastMessageId;
    }

    public Chat() {
    }

    /**
     * Returns the first record whose chatId matches, or null when there is none; since chatId is
     * the primary key, at most one can match.
     */
    public static Chat findByChatId(Realm localRealm, String chatId) {
        return (Chat) localRealm.where(Chat.class).equalTo("chatId", chatId).findFirst();
    }

    /**
     * Reuses the stored chat when ParseCloud.isManagedValid accepts the lookup result, and
     * otherwise creates one with chatId as the primary key. chatType is applied only to a new
     * record, so an existing chat keeps its stored type even when a different one is passed.
     */
    public static Chat findOrCreateByChatId(Realm localRealm, String chatId, int chatType) {
        Chat chat = findByChatId(localRealm, chatId);
        if (!ParseCloud.isManagedValid(chat)) {
            chat = localRealm.createObject(Chat.class, chatId);
            chat.setType(chatType);
        }

        return chat;
    }

    /**
     * Does nothing unless ParseCloud.isManagedValid accepts chat. The message query is chosen by
     * chat type, then gifts with the same chat id are removed, and the chat row goes last.
     */
    public static void deleteChatRecords(Realm localRealm, Chat chat, String currentUserId) {
        if (ParseCloud.isManagedValid(chat)) {

            // The id is read while the row still exists; after deleteFromRealm the object is
            // invalid and its accessors cannot be used.
            String chatId = chat.w0();
            RealmQuery<ChatMessage> messageRemovalQuery = localRealm.where(ChatMessage.class);
            // A group chat's messages are addressed to the group id, so matching receiverId alone
            // finds them all.
            if (chat.L0() == 1) {
                messageRemovalQuery.equalTo("type", TYPE_GROUP);
                messageRemovalQuery.equalTo("receiverId", chatId);
            } else {
                // Chat with oneself: both ends are the same id, so sender and receiver must both
                // match. The OR form below would match every private message the user sent or
                // received, across all chats.
                if (chatId.equals(currentUserId)) {
                    messageRemovalQuery.equalTo("type", TYPE_PRIVATE);
                    messageRemovalQuery.equalTo("receiverId", chatId);
                    messageRemovalQuery.equalTo("senderId", chatId);
                } else {
                    messageRemovalQuery.equalTo("type", TYPE_PRIVATE);
                    messageRemovalQuery.beginGroup();
                    messageRemovalQuery.equalTo("receiverId", chatId);
                    messageRemovalQuery.or();
                    messageRemovalQuery.equalTo("senderId", chatId);
                    messageRemovalQuery.endGroup();
                }
            }
            messageRemovalQuery.findAll().deleteAllFromRealm();

            String chatId1 = chat.w0();
            RealmQuery<Gift> giftRemovalQuery = localRealm.where(Gift.class);
            giftRemovalQuery.equalTo("chatId", chatId1);
            giftRemovalQuery.findAll().deleteAllFromRealm();

            // Deleted last because the id reads above need a valid object.
            chat.deleteFromRealm();
        }
    }

    /**
     * Looks up the chat by the partner's id and removes it together with its messages and gifts; a
     * missing chat makes this a no-op, because deleteChatRecords checks the lookup result.
     */
    public static void deleteChatForUser(Realm localRealm, String partnerId, String userId) {
        Chat chat = findByChatId(localRealm, partnerId);
        deleteChatRecords(localRealm, chat, userId);
    }

    /**
     * The realm is closed before the removal broadcast, the unread refresh and the task result, so
     * the task's continuations run after this realm has been released.
     */
    public static void closeAndNotifyRemoved(Realm realm, TaskCompletionSource<Void> taskCompletionSource) {
        realm.close();
        ParseCloud.broadcastLocalById(R.string.KCLocalPostChatDataDidRemoveNotification);

        VelvilioApp.instance.refreshChatUnread();
        taskCompletionSource.setResult(null);
    }

    /**
     * Closes the realm, then fails the task with the throwable wrapped in a new Exception, so
     * callers receive an Exception even when the cause is an Error.
     */
    public static void closeAndFail(Realm realm, TaskCompletionSource<Void> taskCompletionSource, Throwable error) {
        realm.close();
        taskCompletionSource.setError(new Exception(error));
    }

    public int getUnreadCount() {
        return E3();
    }

    /**
     * A chat notifies while it is not muted.
     */
    public boolean isNotifying() {
        return !muted;
    }

    /**
     * Unread messages that still count toward the badge.
     */
    public int getUnreadMentions() {
        return unreadCount;
    }

    public boolean isMuted() {
        return T3();
    }

    public void setType(int type) {
        this.type = type;
    }

    public int L0() {
        return type;
    }

    public void setPartner(CachedUser partner) {
        this.partner = partner;
    }

    public CachedUser O1() {
        return partner;
    }

    public void setContent(LocalPost content) {
        this.content = content;
    }

    /** The post this chat belongs to; messages of the chat are sent to it. */
    public LocalPost getPost() {
        return content;
    }

    public LocalPost t() {
        return content;
    }

    public void setLastActivityAt(Date lastActivityAt) {
        this.lastActivityAt = lastActivityAt;
    }

    public Date m1() {
        return lastActivityAt;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public boolean s1() {
        return archived;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int E3() {
        return unreadCount;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean Z1() {
        return hidden;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean Q3() {
        return pinned;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public String X3() {
        return draft;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean T3() {
        return muted;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String W1() {
        return name;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public boolean r1() {
        return starred;
    }

    public void setLastMessageId(String lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public String x3() {
        return lastMessageId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String a3() {
        return ownerId;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String q3() {
        return lastMessage;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String w0() {
        return chatId;
    }

    public String j3() {
        return imageUrl;
    }

    public int getType() {
        return type;
    }

    public CachedUser getPartner() {
        return partner;
    }

    public LocalPost getContent() {
        return content;
    }

    public Date getLastActivityAt() {
        return lastActivityAt;
    }

    public int getUnreadMessageCount() {
        return unreadCount;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isStarred() {
        return starred;
    }

    public boolean isArchived() {
        return archived;
    }

    public String getLastMessageId() {
        return lastMessageId;
    }

    public void setLastMessageText(String lastMessageText) {
        this.lastMessage = lastMessageText;
    }

    public void setLastSenderId(String lastSenderId) {
        this.lastReplierId = lastSenderId;
    }

    /** The sender's display name is stored as lastReplierDisplayName, the name field. */
    public void setLastSenderDisplayName(String lastSenderDisplayName) {
        this.name = lastSenderDisplayName;
    }

    public void setMentioned(boolean mentioned) {
        this.pinned = mentioned;
    }

    public void setFirstMessageId(String firstMessageId) {
        this.firstChatMessageId = firstMessageId;
    }

    /** True while the chat's messages are still to be fetched. */
    public boolean needsUpdate() {
        return hidden;
    }

    public void setNeedsUpdate(boolean needsUpdate) {
        this.hidden = needsUpdate;
    }

    /** The partner of a private chat (user). */
    public CachedUser getUser() {
        return partner;
    }

    /** A chat's id is its partner's user id (private) or its post's id (post chat). */
    public String getUserId() {
        return chatId;
    }

    public String getPostId() {
        return chatId;
    }

    public int getChatType() {
        return type;
    }

    /** The lastReplierDisplayName column. */
    public String getName() {
        return name;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getDraft() {
        return draft;
    }

    public String getDraftText() {
        return draft;
    }

    /** A chat is active while its row still exists in the local Realm. */
    public boolean isActive() {
        // RealmObject.isValid turns false once the row is deleted or its realm is closed, and it
        // stays true for an unmanaged instance.
        return RealmObject.isValid(this);
    }

    /** Stuck chats are the sticky ones. */
    public boolean isStuck() {
        return starred;
    }

    public void setStuck(boolean stuck) {
        this.starred = stuck;
    }

    /** Sticky chats are shown highlighted in the lists. */
    public boolean isHighlighted() {
        return starred;
    }

    public String getLastChatMessageSenderId() {
        return lastReplierId;
    }

    public String getLastChatMessageSenderName() {
        return name;
    }

    public String getLastChatMessageText() {
        return lastMessage;
    }

    public Date getLastChatMessageTime() {
        return lastActivityAt;
    }

    /** A failed send sets archived (the chatMessageFailedToSend column), see ChatMessage. */
    public boolean isLastChatMessageFailed() {
        return archived;
    }

    public boolean isCurrentUserMentioned() {
        return pinned;
    }

    public boolean areMessagesNotFetched() {
        return hidden;
    }

    /**
     * Sends an in-process broadcast whose action is the text of the
     * KCLocalChatRecordDidCreateBySendingMessageNotification string resource, with the chat id and
     * the current user id as extras. Receivers must register through LocalBroadcastManager for
     * that same action string and read these two extra keys.
     */
    public static void broadcastRecordCreated(Context context, String chatId, String currentUserId) {
        Intent chatIntent = new Intent(context.getString(R.string.KCLocalChatRecordDidCreateBySendingMessageNotification));
        chatIntent.putExtra("localChatRecordReceiverId", chatId);
        chatIntent.putExtra("localChatRecordUserId", currentUserId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(chatIntent);
    }
}

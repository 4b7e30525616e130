package app.data.realm;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Context;
import android.content.Intent;

import bolts.TaskCompletionSource;

import com.parse.ParseCloud;

import e.a.b.a.a_2;

import io.realm.RealmObject;
import app.model.j1;
import io.realm.Realm;

import io.realm.RealmQuery;

import java.util.Date;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;

/**
 * Stored chat, keyed by chatId. For a private chat the id is the partner's user id, and for a
 * group the group id, matching the message queries in deleteChatRecords.
 */
public class Chat extends RealmObject implements j1 {

    /**
     * Values stored in type and compared against ChatMessage type.
     */
    public static final int TYPE_PRIVATE = 0;
    public static final int TYPE_GROUP = 1;

    public String chatId;

    public int type;

    public CachedUser partner;

    public String ownerId;

    public int unreadCount;

    public String draft;

    public Date lastActivityAt;

    public String lastMessage;

    public String lastMessageId;

    public String name;

    public String imageUrl;

    public Post2 content;

    public boolean pinned;

    public boolean muted;

    public boolean archived;

    public boolean starred;

    public boolean hidden;

    public Chat() {
    }

    public static Chat findByChatId(Realm localRealm, String chatId) {
        return (Chat) a_2.a(localRealm, localRealm, Chat.class, "chatId", chatId);
    }

    /**
     * The type is set only when the row is created. An existing chat keeps its stored type even if
     * chatType differs.
     */
    public static Chat findOrCreateByChatId(Realm localRealm, String chatId, int chatType) {
        Chat chat = findByChatId(localRealm, chatId);
        if (!ParseCloud.a(chat)) {
            chat = localRealm.a(Chat.class, chatId);
            chat.setType(chatType);
        }

        return chat;
    }

    /**
     * Removes the chat's messages, then gifts with its chatId, then calls h4() on the chat itself.
     * The id is read from the chat before that last step.
     */
    public static void deleteChatRecords(Realm localRealm, Chat chat, String currentUserId) {
        if (ParseCloud.a(chat)) {

            String chatId = chat.w0();
            RealmQuery<ChatMessage> messageRemovalQuery = a_2.a(localRealm, localRealm, ChatMessage.class);
            // 1 equals TYPE_GROUP. Group messages are matched by receiverId alone.
            if (chat.L0() == 1) {
                messageRemovalQuery.a("type", TYPE_GROUP);
                messageRemovalQuery.a("receiverId", chatId);
            } else {
                // A chat with oneself needs its own branch. Matching on either field would also
                // catch every message other users sent to the current user.
                if (chatId.equals(currentUserId)) {
                    messageRemovalQuery.a("type", TYPE_PRIVATE);
                    messageRemovalQuery.a("receiverId", chatId);
                    messageRemovalQuery.a("senderId", chatId);
                } else {
                    messageRemovalQuery.a("type", TYPE_PRIVATE);
                    messageRemovalQuery.a();
                    messageRemovalQuery.a("receiverId", chatId);
                    messageRemovalQuery.h();
                    messageRemovalQuery.a("senderId", chatId);
                    messageRemovalQuery.c();
                }
            }
            messageRemovalQuery.e().b();

            String chatId1 = chat.w0();
            localRealm.k();
            RealmQuery<Gift> giftRemovalQuery = new RealmQuery<>(localRealm, Gift.class);
            giftRemovalQuery.a("chatId", chatId1);
            giftRemovalQuery.e().b();

            chat.h4();
        }
    }

    public static void deleteChatForUser(Realm localRealm, String partnerId, String userId) {
        Chat chat = findByChatId(localRealm, partnerId);
        deleteChatRecords(localRealm, chat, userId);
    }

    /**
     * Closes the realm, posts the removal notification and refreshes unread counts. The task
     * resolves last, so its continuations see updated counts.
     */
    public static void closeAndNotifyRemoved(Realm realm, TaskCompletionSource<Void> taskCompletionSource) {
        realm.close();
        ParseCloud.b(R.string.KCLocalPostChatDataDidRemoveNotification);

        VelvilioApp.instance.refreshChatUnread();
        taskCompletionSource.a((Void) null);
    }

    /**
     * Closes the realm before failing the task, wrapping the error in an Exception.
     */
    public static void closeAndFail(Realm realm, TaskCompletionSource<Void> taskCompletionSource, Throwable error) {
        realm.close();
        taskCompletionSource.a(new Exception(error));
    }

    public int getUnreadCount() {
        return E3();
    }

    public boolean isMuted() {
        return T3();
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int L0() {
        return type;
    }

    public void setPartner(CachedUser partner) {
        this.partner = partner;
    }

    @Override
    public CachedUser O1() {
        return partner;
    }

    public void setContent(Post2 content) {
        this.content = content;
    }

    @Override
    public Post2 t() {
        return content;
    }

    public void setLastActivityAt(Date lastActivityAt) {
        this.lastActivityAt = lastActivityAt;
    }

    @Override
    public Date m1() {
        return lastActivityAt;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    @Override
    public boolean s1() {
        return archived;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public int E3() {
        return unreadCount;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public boolean Z1() {
        return hidden;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    @Override
    public boolean Q3() {
        return pinned;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    @Override
    public String X3() {
        return draft;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public boolean T3() {
        return muted;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String W1() {
        return name;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    @Override
    public boolean r1() {
        return starred;
    }

    public void setLastMessageId(String lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    @Override
    public String x3() {
        return lastMessageId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public String a3() {
        return ownerId;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public String q3() {
        return lastMessage;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String w0() {
        return chatId;
    }

    @Override
    public String j3() {
        return imageUrl;
    }

    /**
     * Local broadcast whose action name comes from a string resource. Receivers read the chat id
     * and user id from the two extras keys.
     */
    public static void broadcastRecordCreated(Context context, String chatId, String currentUserId) {
        Intent chatIntent = new Intent(context.getString(R.string.KCLocalChatRecordDidCreateBySendingMessageNotification));
        chatIntent.putExtra("localChatRecordReceiverId", chatId);
        chatIntent.putExtra("localChatRecordUserId", currentUserId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(chatIntent);
    }
}

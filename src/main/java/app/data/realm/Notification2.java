/*
 * Local Realm record of a chat invite, stored as LocalChatInvite and keyed by objectId, linking
 * the invited post, its sender and the recipient. syncParseObjects and fromParseObject copy server
 * invites into the store. loadRecent reads a page of invites for the current user and deletes
 * those whose post is not loaded. deleteAll and deleteByObjectIds prune records. As an ObjectRef,
 * the record answers isSynced, getObjectId and isDataAvailable from its read, objectId and
 * dataAvailable fields.
 */
package app.data.realm;

import android.text.TextUtils;

import app.chat.invite.AppUser;
import app.chat.invite.ChatInvitation;
import app.helpers.AppUtils;
import app.model2.ObjectRef;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.parse.ParseCloud;

import io.realm.RealmObject;
import io.realm.annotations.RealmField;
import io.realm.annotations.RealmClass;
import io.realm.annotations.PrimaryKey;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;

import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import me.velvilio.velvilio.VelvilioApp;

@RealmClass(name = "LocalChatInvite")
public class Notification2 extends RealmObject implements ObjectRef {

    @PrimaryKey
    public String objectId;
    @RealmField(name = "post")
    public LocalPost payload;
    public CachedUser sender;
    public String recipientId;
    /**
     * Copied from invite.isSynced() at import. loadRecent sorts unread invites first, and isActive
     * and isSynced return this value.
     */
    public boolean read;
    /**
     * False when the server object had no data at import; in that case no other field was written.
     */
    public boolean dataAvailable;

    public Date createdAt;
    public Date updatedAt;

    public Notification2() {
    }

    /**
     * Returns invites for the current user created before beforeDate (now when null), newest
     * first, at most limit of them; a limit of 0 gives an empty page. Senders in the user's chat
     * id list and friend id list are excluded, each only when the related id text of the user is
     * non-empty.
     */
    public static List<Notification2> loadRecent(Date beforeDate, int limit) {

        if (beforeDate == null) {
            beforeDate = new Date();
        }
        List<Notification2> recentNotifications = new ArrayList<>();

        CachedUser currentUser = CachedUser.getCurrentUser();
        Realm localRealm = VelvilioApp.instance.getRealm();
        RealmQuery<Notification2> query = localRealm.where(Notification2.class);

        query.equalTo("recipientId", currentUser.getObjectId5());
        query.lessThan("createdAt", beforeDate);

        if (!TextUtils.isEmpty(currentUser.getChatIdText())) {
            // not() negates only the in() that follows, so each block excludes senders whose id is
            // in its list.
            query.not();
            query.in("sender.objectId", currentUser.getChatIdList().toArray(new String[0]));
        }

        if (!TextUtils.isEmpty(currentUser.getMemberIdText())) {
            query.not();
            query.in("sender.objectId", currentUser.getFriendIdList().toArray(new String[0]));
        }

        query.sort("createdAt", Sort.DESCENDING);
        RealmResults<Notification2> notificationCollection = (RealmResults<Notification2>) query.findAll();

        int itemCount = 0;
        for (Notification2 uncachedNotification : notificationCollection) {

            if (itemCount == limit) break;
            recentNotifications.add(uncachedNotification);
            itemCount++;
        }

        List<Notification2> loadedNotifications = new ArrayList<>();
        List<String> incompleteNotificationIds = new ArrayList<>();
        // Invites whose post fails AppUtils.hasLoadedPost are collected by id for deletion, and
        // only the rest are returned.
        for (Notification2 notification : recentNotifications) {
            boolean postDataAvailable = AppUtils.hasLoadedPost(notification.t());
            if (postDataAvailable) {
                loadedNotifications.add(notification);
            } else {
                incompleteNotificationIds.add(notification.c());
            }
        }

        // Notifications whose post is not loaded are removed from the local store
        if (!incompleteNotificationIds.isEmpty()) {
            // Each id is looked up again inside the transaction and then deleted; this runs
            // synchronously on the app realm before the method returns.
            localRealm.executeTransaction(backgroundRealm -> {
                for (String notificationId : incompleteNotificationIds) {
                    Notification2 uncachedNotification = findByObjectId(backgroundRealm, notificationId);
                    uncachedNotification.deleteFromRealm();
                }
            });
        }
        // Unread invites come first and read ones after. Collections.sort is stable, so each group
        // keeps its newest-first order. Example: [read A, unread B, read C] becomes [B, A, C].
        Collections.sort(loadedNotifications, (notification1, notification2) -> (notification1.l() == notification2.l()) ? 0 : (notification1.l() ? 1 : -1));

        return loadedNotifications;
    }

    @Override
    public boolean isSynced() {
        return l();
    }

    @Override
    public String getObjectId() {
        return c();
    }

    /**
     * A chat invite is always locked, as the remote ChatInvitation reports.
     */
    @Override
    public boolean isLocked() {
        return true;
    }

    @Override
    public boolean isDataAvailable() {
        return f();
    }

    // Deletes every stored notification whose id is not in the given list
    public static void deleteAll(List<Notification2> notifications) {
        // A null or empty list deletes nothing rather than every record, since the not-in query is
        // only built for a non-empty list.
        if (!CollectionUtils.isEmpty(notifications)) {
            List<String> notificationIds = AppUtils.getNotificationIds(notifications);
            Realm localRealm = VelvilioApp.instance.getRealm();
            localRealm.executeTransaction(backgroundRealm -> {
                RealmQuery<Notification2> deleteQuery = backgroundRealm.where(Notification2.class);
                deleteQuery.not();
                deleteQuery.in("objectId", notificationIds.toArray(new String[0]));

                deleteQuery.findAll().deleteAllFromRealm();
            });
        }
    }

    /**
     * Deletes the records whose id is in the list. No transaction is opened here, so the caller
     * must already be inside one.
     */
    public static void deleteByObjectIds(List<String> notificationIds, Realm localRealm) {
        RealmQuery<Notification2> deleteQuery = localRealm.where(Notification2.class);
        deleteQuery.in("objectId", notificationIds.toArray(new String[0]));

        deleteQuery.findAll().deleteAllFromRealm();
    }

    /**
     * Resolves at once for a null or empty list. Otherwise it opens the realm from
     * ParseCloud.getRealm(chatId) and imports every invite in one async transaction. Whichever
     * callback runs, success or error, closes that realm before completing the task.
     */
    public static Task<Void> syncParseObjects(List<ChatInvitation> inviteList, String chatId) {
        TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();
        if (CollectionUtils.isEmpty(inviteList)) {

            taskCompletionSource.setResult(null);
        } else {

            Realm backgroundRealm = ParseCloud.getRealm(chatId);
            backgroundRealm.executeTransactionAsync(
                    (currentRealm) -> {

                        for (ChatInvitation invite : inviteList) {
                            fromParseObject(currentRealm, invite);
                        }
                    },
                    () -> closeAndResolve(backgroundRealm, taskCompletionSource),
                    error -> closeAndReject(backgroundRealm, taskCompletionSource, error));
        }
        return taskCompletionSource.getTask();
    }

    /**
     * Closes first, then resolves, so the task's continuations run after the realm has been
     * released.
     */
    public static void closeAndResolve(Realm realm, TaskCompletionSource<Void> taskCompletionSource) {
        realm.close();
        taskCompletionSource.setResult(null);
    }

    /**
     * Closes the realm, then fails the task with the throwable wrapped in a new Exception.
     */
    public static void closeAndReject(Realm realm, TaskCompletionSource<Void> taskCompletionSource, Throwable error) {
        realm.close();
        taskCompletionSource.setError(new Exception(error));
    }

    /**
     * With a realm, finds or creates the record by object id, so a write transaction must be open;
     * with null, it builds an unmanaged record. An invite without data only gets dataAvailable set
     * to false, and any fields stored earlier stay in place.
     */
    public static Notification2 fromParseObject(Realm cacheRealm, ChatInvitation invite) {
        Notification2 notification;
        if (cacheRealm != null) {
            notification = Notification2.findByObjectId(cacheRealm, invite.getObjectId());
            if (!ParseCloud.isManagedValid(notification)) {
                notification = cacheRealm.createObject(Notification2.class, invite.getObjectId());
            }
        } else {
            notification = new Notification2();
            notification.setObjectId(invite.getObjectId());
        }

        if (!invite.isDataAvailable()) {
            notification.setDataAvailable(false);
            return notification;
        }

        // The post and the sender are upserted in the same realm through LocalPost.createOrUpdate
        // and CachedUser.fromAccount before they are linked.
        notification.setPayload(LocalPost.createOrUpdate(cacheRealm, invite.getPost()));
        notification.setSender(CachedUser.fromAccount(cacheRealm, (AppUser) invite.getParseObject("sender"), true));
        notification.setRecipientId(invite.getString("recipientId"));

        notification.setRead(invite.isSynced());
        notification.setCreatedAt(invite.getCreatedAt());
        notification.setUpdatedAt(invite.getUpdatedAt());

        notification.setDataAvailable(true);
        return notification;
    }

    public static Notification2 findByObjectId(Realm localRealm, String objectId) {
        return (Notification2) localRealm.where(Notification2.class).equalTo("objectId", objectId).findFirst();
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String c() {
        return objectId;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public String m() {
        return recipientId;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean l() {
        return read;
    }

    public void setSender(CachedUser sender) {
        this.sender = sender;
    }

    public CachedUser o2() {
        return sender;
    }

    /** The user who sent the invite. */
    public CachedUser getSender() {
        return sender;
    }

    /** The post whose chat the invite is for. */
    public LocalPost getPost() {
        return payload;
    }

    public void setPayload(LocalPost payload) {
        this.payload = payload;
    }

    public LocalPost t() {
        return payload;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date b() {
        return createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Date d() {
        return updatedAt;
    }

    public void setDataAvailable(boolean dataAvailable) {
        this.dataAvailable = dataAvailable;
    }

    public boolean f() {
        return dataAvailable;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    /** The sender of the newest stored invite to the chat of postId. */
    public static CachedUser findInviter(String postId) {
        // The newest-first sort lets findFirst take the latest invite. The result is null when
        // none is stored or ParseCloud.isManagedValid rejects it.
        RealmQuery<Notification2> query = VelvilioApp.instance.getRealm().where(Notification2.class);
        query.equalTo("post.objectId", postId);
        query.sort("createdAt", Sort.DESCENDING);
        Notification2 invite = query.findFirst();
        return ParseCloud.isManagedValid(invite) ? invite.getSender() : null;
    }

    /** The post whose chat the invite is for. */
    public LocalPost getMeta() {
        return payload;
    }

    public String getObjectId2() {
        return objectId;
    }

    /** An invite is active once read. */
    public boolean isActive() {
        return read;
    }

    /** An invite is pending while its row is still stored. */
    public boolean isPending() {
        return isValid();
    }
}

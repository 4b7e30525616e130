/*
 * Caches remote FriendRequest objects as Realm rows of the LocalFriendRequest table, each row
 * linking the requester's CachedUser. fromRemote upserts one request inside a write transaction.
 * syncRequests and syncRequest run it in an async transaction on the Realm from
 * ParseCloud.getRealm and report through a Bolts task. The finders and deleters work on
 * VelvilioApp.instance's Realm on the calling thread. The finders drop requests whose requester
 * the current user has blocked or is blocked by.
 */
package app.data.realm;

import android.text.TextUtils;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.parse.ParseCloud;

import app.outline.ToStringHelper;


import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.RealmClass;
import io.realm.annotations.PrimaryKey;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import app.chat.invite.FriendRequest;
import app.chat.invite.AppUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.velvilio.velvilio.VelvilioApp;

@RealmClass(name = "LocalFriendRequest")
public class ContactRequest extends RealmObject {
    @PrimaryKey
    public String objectId;

    /**
     * Link to the sender's CachedUser; requester.objectId is the path that the finders and
     * deleteByUserId filter on.
     */
    public CachedUser requester;
    public String recipientId;
    public String message;

    public int source;
    public String sourceId;

    public boolean accepted;
    public boolean expired;

    /**
     * Stored as true whenever the remote request is read, accepted or expired; see fromRemote.
     */
    public boolean read;

    public Date createdAt;
    public Date updatedAt;

    public ContactRequest() {
    }

    public static ContactRequest findByObjectId(Realm realm, String objectId) {
        return (ContactRequest) ToStringHelper.findFirst(realm, realm, ContactRequest.class, "objectId", objectId);
    }

    /**
     * Deletes the row with this objectId in a synchronous transaction on the app Realm; a missing
     * or invalid row is skipped.
     */
    public static void markRead(String objectId) {
        VelvilioApp.instance.getRealm().executeTransaction(_realm -> {
            ContactRequest event = findByObjectId(_realm, objectId);
            if (event != null && RealmObject.isValid(event)) {
                event.deleteFromRealm();
            }
        });
    }

    /**
     * Returns null at once when requesterId occurs in the current user's blocked or blocked-by id
     * text. Otherwise returns one unaccepted, unexpired request from that requester to the current
     * user, or null if there is none. The results are unsorted, so with several matches the one
     * returned is whichever comes first in Realm's order.
     */
    public static ContactRequest findPendingRequest(String requesterId) {
        if (CachedUser.getCurrentUser().getBlockedUserIdsText().contains(requesterId) || CachedUser.getCurrentUser().getBlockedByUserIdsText().contains(requesterId)) {
            return null;
        }

        Realm realm = VelvilioApp.instance.getRealm();
        RealmResults<ContactRequest> contactRequests = realm.where(ContactRequest.class)
                .equalTo("requester.objectId", requesterId)
                .equalTo("recipientId", AppUser.getCurrentUserId())
                .equalTo("accepted", Boolean.valueOf(false))
                .equalTo("expired", Boolean.valueOf(false))
                .findAll();
        return (contactRequests.isEmpty()) ? null : contactRequests.get(0);
    }

    public String getMessage() {
        return k();
    }

    public int getSource() {
        return M0();
    }

    /**
     * Keeps rows created strictly before beforeDate (now when null), drops blocked and blocked-by
     * requesters, and puts unexpired, unaccepted, unread rows first because false sorts before
     * true. Returns at most maxCount rows: 0 gives an empty list, and a negative value never
     * equals count, so every row is returned. Example: 5 matching rows and maxCount 2 give the
     * first two in that order.
     */
    public static List<ContactRequest> findRecentRequests(Date beforeDate, int maxCount) {
        if (beforeDate == null) {
            beforeDate = new Date();
        }

        List<ContactRequest> contactRequests = new ArrayList<>();

        Realm realm = VelvilioApp.instance.getRealm();
        RealmQuery<ContactRequest> query = realm.where(ContactRequest.class);
        query.lessThan("createdAt", beforeDate);

        // Each exclusion is added only when its stored text is non-empty; the two not-in
        // conditions are combined with AND.
        if (!TextUtils.isEmpty(CachedUser.getCurrentUser().getBlockedUserIdsText())) {
            query.not().in("requester.objectId", CachedUser.getCurrentUser().getBlockedUserIds().toArray(new String[0]));
        }
        if (!TextUtils.isEmpty(CachedUser.getCurrentUser().getBlockedByUserIdsText())) {
            query.not().in("requester.objectId", CachedUser.getCurrentUser().getBlockedByUserIds().toArray(new String[0]));
        }

        // There is no createdAt sort key, so rows with the same three flags are not ordered by
        // date.
        query.sort(new String[]{"expired", "accepted", "read"}, new Sort[]{Sort.ASCENDING, Sort.ASCENDING, Sort.ASCENDING});

        int count = 0;
        for (ContactRequest contactRequest : query.findAll()) {
            if (count == maxCount) {
                break;
            }
            contactRequests.add(contactRequest);
            ++count;
        }
        return contactRequests;
    }

    /**
     * Upserts one request and must run in a write transaction. When the FriendRequest's data isn't
     * fetched, a new row keeps only its objectId and an existing row is returned unchanged.
     */
    public static ContactRequest fromRemote(Realm realm, FriendRequest friendRequest) {
        ContactRequest contactRequest = findByObjectId(realm, friendRequest.getObjectId());
        if (!ParseCloud.isManagedValid(contactRequest)) {
            contactRequest = realm.createObject(ContactRequest.class, friendRequest.getObjectId());
        }

        if (friendRequest.isDataAvailable()) {
            // The requester link comes from the CachedUser row that already exists in this same
            // Realm with the requester's objectId.
            contactRequest.setRequester(CachedUser.findByObjectId(realm, friendRequest.getRequester().getObjectId()));
            contactRequest.setRecipientId(friendRequest.getRecipientId());
            contactRequest.setMessage(friendRequest.getString("message"));
            contactRequest.setSource(friendRequest.getInt("source"));
            contactRequest.setSourceId(friendRequest.getString("sourceId"));
            contactRequest.setAccepted(friendRequest.getBoolean("accepted"));
            contactRequest.setExpired(friendRequest.getBoolean("expired"));
            // Example: read false and accepted true give read true, so a request stored as
            // accepted or expired is also stored as read.
            contactRequest.setRead(friendRequest.getBoolean("read") || friendRequest.getBoolean("accepted") || friendRequest.getBoolean("expired"));
            contactRequest.setCreatedAt(friendRequest.getCreatedAt());
            contactRequest.setUpdatedAt(friendRequest.getUpdatedAt());
        }
        return contactRequest;
    }

    /**
     * The ids are copied into a String list on the calling thread before the transaction starts.
     * Inside it, every row whose id is not in that list is deleted.
     */
    public static void deleteAll(List<ContactRequest> requests) {
        List<String> requestIds = new ArrayList<>();
        for (ContactRequest contactRequest : requests) {
            requestIds.add(contactRequest.c());
        }
        VelvilioApp.instance.getRealm().executeTransaction(realm -> {
            RealmQuery<ContactRequest> query = ToStringHelper.where(realm, realm, ContactRequest.class);
            if (!requestIds.isEmpty()) {
                query = query.not().in("objectId", requestIds.toArray(new String[0]));
            }
            query.findAll().deleteAllFromRealm();
        });
    }

    /**
     * All requests are applied in one async transaction, so a failure on any one of them leaves
     * none written. The Realm from ParseCloud.getRealm(realmName) is closed on both success and error
     * before the task completes.
     */
    public static Task<Void> syncRequests(List<FriendRequest> friendRequests, String realmName) {
        final TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();

        final Realm realm = ParseCloud.getRealm(realmName);
        realm.executeTransactionAsync(_realm -> {
            for (FriendRequest request : friendRequests) {
                ContactRequest.fromRemote(_realm, request);
            }
        }, () -> {
            realm.close();
            taskCompletionSource.setResult(null);
        }, error -> {
            realm.close();
            taskCompletionSource.setError(new Exception(error));
        });

        return taskCompletionSource.getTask();
    }

    /**
     * A null request completes the task successfully without opening a Realm. Otherwise
     * ChatTransaction, built with the request, does the write, and the Realm is closed on success
     * or error before the task completes.
     */
    public static Task<Void> syncRequest(FriendRequest friendRequest, String realmName) {
        final TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();

        if (friendRequest != null) {
            final Realm realm = ParseCloud.getRealm(realmName);
            realm.executeTransactionAsync(new ChatTransaction(friendRequest), () -> {
                realm.close();
                taskCompletionSource.setResult(null);
            }, error -> {
                realm.close();
                taskCompletionSource.setError(new Exception(error));
            });
        } else {
            taskCompletionSource.setResult(null);
        }

        return taskCompletionSource.getTask();
    }

    /**
     * Short-named getters: M0 source, T0 expired, b createdAt, c objectId, d updatedAt, h1
     * sourceId, k message, l read, m recipientId, u accepted, v requester.
     */
    public int M0() {
        return source;
    }

    public boolean T0() {
        return expired;
    }

    /**
     * Setters write the field directly and need an open write transaction on a managed row.
     */
    public void setSource(int source) {
        this.source = source;
    }

    public void setRequester(CachedUser requester) {
        this.requester = requester;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public Date b() {
        return createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public String c() {
        return objectId;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public Date d() {
        return updatedAt;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String h1() {
        return sourceId;
    }

    public String k() {
        return message;
    }

    public boolean l() {
        return read;
    }

    public String m() {
        return recipientId;
    }

    public boolean u() {
        return accepted;
    }

    public CachedUser v() {
        return requester;
    }

    // Plain accessors of the stored fields.

    public String getObjectId() {
        return objectId;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isRead() {
        return read;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * Same value as getObjectId and c.
     */
    public String getRequestId() {
        return objectId;
    }

    /** The id of the user who sent the request. */
    public String getUserId() {
        return requester != null ? requester.getObjectId() : null;
    }

    /** Deletes the stored requests sent by userId. */
    public static void deleteByUserId(String userId) {
        VelvilioApp.instance.getRealm().executeTransaction(_realm -> {
            RealmResults<ContactRequest> requests = _realm.where(ContactRequest.class).equalTo("requester.objectId", userId).findAll();
            requests.deleteAllFromRealm();
        });
    }

    /**
     * getFromUser and getUser both return the requester, the same value as v.
     */
    public CachedUser getFromUser() {
        return requester;
    }

    public CachedUser getUser() {
        return requester;
    }

    /** The source's target: a user id or a circle id, by the source code. */
    public String getSourceInfo() {
        return sourceId;
    }

    /** A read request no longer counts toward the unread total (fromRemote stores accepted and expired ones as read). */
    public boolean isLocal() {
        return read;
    }

    /**
     * Returns the expired flag.
     */
    public boolean isSynced() {
        return expired;
    }

    /** Deletes the local row of this id; an unknown id is a no-op. */
    public static void removeLocal(String objectId) {
        markRead(objectId);
    }

    /**
     * The rows are already stored by the fetch; this keeps exactly these rows in the local cache
     * and deletes the others (every row when the list is empty).
     */
    public static void saveAll(List<ContactRequest> requests) {
        deleteAll(requests);
    }
}

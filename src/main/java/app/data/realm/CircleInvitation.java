package app.data.realm;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.parse.ParseCloud;

import app.outline.ToStringHelper;


import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.RealmClass;
import io.realm.annotations.PrimaryKey;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import j.b.a.h.cache.ServerModelUpdateJob;
import j.b.a.h.cache.UpdateJobRegistry;
import app.chat.invite.JoinCircleRequest;
import app.chat.invite.AppUser;
import app.parse.cache.UnreadCountCache;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.velvilio.velvilio.VelvilioApp;

/**
 * Local Realm copy of a JoinCircleRequest. The x1 accessors return the stored fields unchanged.
 */
@RealmClass(name = "LocalJoinCircleRequest")
public class CircleInvitation extends RealmObject {
    @PrimaryKey
    public String objectId;

    public CachedUser requester;
    public String circleId;

    public String message;

    public int source;
    public String sourceId;

    public boolean accepted;
    public boolean expired;

    public boolean autoApproved;

    public boolean read;

    public Date createdAt;
    public Date updatedAt;

    public CircleInvitation() {
    }

    public static CircleInvitation findByObjectId(Realm realm, String objectId) {
        return (CircleInvitation) ToStringHelper.findFirst(realm, realm, CircleInvitation.class, "objectId", objectId);
    }

    /**
     * Counts the circle's unread invitations, skipping any that has an update job registered for
     * unreadAdminIds or accepted. For example, 3 unread rows with one pending accepted job stores
     * 2.
     */
    public static void updateUnreadCount(String circleId, Realm realm) {
        RealmResults<CircleInvitation> invitations = realm.where(CircleInvitation.class).equalTo("circleId", circleId).equalTo("read", Boolean.valueOf(false)).findAll();

        int unreadCount = 0;
        String applyPropertyKey = "accepted";
        String unreadAdminIdsPropertyKey = "unreadAdminIds";

        for (CircleInvitation invitation : invitations) {
            // An invitation with a registered job on either property is left out of the count
            // while that job exists.
            if (UpdateJobRegistry.getInstance().get(ServerModelUpdateJob.propertyKey(invitation.c(), unreadAdminIdsPropertyKey)) != null) {
                continue;
            }
            if (UpdateJobRegistry.getInstance().get(ServerModelUpdateJob.propertyKey(invitation.c(), applyPropertyKey)) != null) {
                continue;
            }
            ++unreadCount;
        }
        // A zero count removes the circle's entry instead of storing 0.
        if (unreadCount > 0) {
            UnreadCountCache.getInstance().put(circleId, unreadCount);
        } else {
            UnreadCountCache.getInstance().remove(circleId);
        }
    }

    public static void markRead(String objectId) {
        VelvilioApp.instance.getRealm().executeTransaction(_realm -> {
            CircleInvitation event = findByObjectId(_realm, objectId);
            if (event != null && RealmObject.isValid(event)) {
                event.deleteFromRealm();
            }
        });
    }

    public static void refreshAllUnreadCounts(String realmName) {
        // Clears every cached count first, so a circle the query below does not return ends with
        // no entry.
        UnreadCountCache.getInstance().clear();
        Realm realm = ParseCloud.getRealm(realmName);
        // Only circles whose adminIdsList holds the current user id, matched case-sensitively.
        RealmResults<Circle> circles = realm.where(Circle.class)
                .contains("adminIdsList", AppUser.getCurrentUserId(), Case.SENSITIVE)
                .findAll();
        for (Circle circle : circles) {
            // These circle states keep no unread invitation count
            if (circle.getStatus() == 0 ||
                    circle.getStatus() == 1 && circle.getViewCount() == 2) {
                UnreadCountCache.getInstance().remove(circle.getObjectId());
                continue;
            }
            if (circle.getStatus() == 2 && circle.getViewCount() == 3) {
                UnreadCountCache.getInstance().remove(circle.getObjectId());
                continue;
            }

            updateUnreadCount(circle.getObjectId(), realm);
        }
        // The Realm is closed only after every circle's count is stored, and before
        // refreshUnreadCounts runs.
        realm.close();
        VelvilioApp.instance.refreshUnreadCounts();
    }

    public String getMessage() {
        return k();
    }

    public int getSource() {
        return M0();
    }

    /**
     * A null beforeDate means now. Results put non-expired, non-accepted rows first, then newest
     * first, and stop at maxCount; a maxCount of 0 gives an empty list.
     */
    public static List<CircleInvitation> findRecentInvitations(String circleId, Date beforeDate, int maxCount) {
        if (beforeDate == null) {
            beforeDate = new Date();
        }

        List<CircleInvitation> circleInvitations = new ArrayList<>();

        Realm realm = VelvilioApp.instance.getRealm();
        RealmQuery<CircleInvitation> query = realm.where(CircleInvitation.class)
                .equalTo("circleId", circleId)
                .lessThan("createdAt", beforeDate);

        query.sort(new String[]{"expired", "accepted", "createdAt"}, new Sort[]{Sort.ASCENDING, Sort.ASCENDING, Sort.DESCENDING});

        int count = 0;
        for (CircleInvitation circleMember : query.findAll()) {
            if (count == maxCount) {
                break;
            }
            circleInvitations.add(circleMember);
            ++count;
        }
        return circleInvitations;
    }

    /**
     * The row is stored as read when the request is accepted, expired, or currentUserId is absent
     * from unreadAdminIds.
     */
    public static CircleInvitation fromRemote(Realm realm, JoinCircleRequest joinCircleRequest, String currentUserId) {
        CircleInvitation circleInvitation = findByObjectId(realm, joinCircleRequest.getObjectId());
        // When ParseCloud.a returns false for the lookup, realm.a's result for the same objectId
        // is used.
        if (!ParseCloud.isManagedValid(circleInvitation)) {
            circleInvitation = realm.createObject(CircleInvitation.class, joinCircleRequest.getObjectId());
        }

        if (joinCircleRequest.isDataAvailable()) {
            circleInvitation.setRequester(CachedUser.findByObjectId(realm, joinCircleRequest.getRequester().getObjectId()));
            circleInvitation.setCircleId(joinCircleRequest.getString("circleId"));
            circleInvitation.setMessage(joinCircleRequest.getString("message"));
            circleInvitation.setSource(joinCircleRequest.getInt("source"));
            circleInvitation.setSourceId(joinCircleRequest.getString("sourceId"));
            circleInvitation.setAccepted(joinCircleRequest.getBoolean("accepted"));
            circleInvitation.setExpired(joinCircleRequest.getBoolean("expired"));
            circleInvitation.setAutoApproved(joinCircleRequest.getBoolean("autoApproved"));
            circleInvitation.setRead(joinCircleRequest.getBoolean("accepted") || joinCircleRequest.getBoolean("expired") ||
                    !joinCircleRequest.getList("unreadAdminIds").contains(currentUserId));
            circleInvitation.setCreatedAt(joinCircleRequest.getCreatedAt());
            circleInvitation.setUpdatedAt(joinCircleRequest.getUpdatedAt());
        }
        return circleInvitation;
    }

    /**
     * With no exclusions the objectId filter is skipped, and the query covers every invitation of
     * circleId.
     */
    public static void deleteForCircle(String circleId, List<CircleInvitation> excludeInvitations) {
        List<String> excludedIds = new ArrayList<>();
        for (CircleInvitation invitation : excludeInvitations) {
            excludedIds.add(invitation.c());
        }
        VelvilioApp.instance.getRealm().executeTransaction(_realm -> {
            RealmQuery<CircleInvitation> query = _realm.where(CircleInvitation.class).equalTo("circleId", circleId);
            if (!excludedIds.isEmpty()) {
                query = query.not().in("objectId", excludedIds.toArray(new String[0]));
            }
            query.findAll().deleteAllFromRealm();
        });
    }

    /**
     * All requests are applied in one async transaction. The Realm from ParseCloud.getRealm(realmName) is
     * closed on success and on error before the task completes.
     */
    public static Task<Void> syncInvitations(List<JoinCircleRequest> joinCircleRequests, String realmName) {
        final TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();

        final Realm realm = ParseCloud.getRealm(realmName);
        realm.executeTransactionAsync(_realm -> {
            for (JoinCircleRequest request : joinCircleRequests) {
                CircleInvitation.fromRemote(_realm, request, realmName);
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

    public static Task<Void> syncInvitation(JoinCircleRequest joinCircleRequest, String realmName) {
        final TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();

        // A null request completes the task at once, and no Realm is obtained.
        if (joinCircleRequest != null) {
            final Realm realm = ParseCloud.getRealm(realmName);
            realm.executeTransactionAsync(new ChatSyncTransaction(joinCircleRequest, realmName), () -> {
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

    public String J1() {
        return circleId;
    }

    public int M0() {
        return source;
    }

    public boolean T0() {
        return expired;
    }

    public boolean W2() {
        return autoApproved;
    }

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

    public void setAutoApproved(boolean autoApproved) {
        this.autoApproved = autoApproved;
    }

    public String c() {
        return objectId;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public Date d() {
        return updatedAt;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setMessage(String message) {
        this.message = message;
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

    public boolean u() {
        return accepted;
    }

    public CachedUser v() {
        return requester;
    }

    public String getObjectId() {
        return objectId;
    }

    /** The id of the JoinCircleRequest this row copies (the row's primary key). */
    public String getRequestId() {
        return objectId;
    }

    public CachedUser getRequester() {
        return requester;
    }

    public String getCircleId() {
        return circleId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isAutoApproved() {
        return autoApproved;
    }

    public boolean isRead() {
        return read;
    }

    /** A request can be deleted unless its acceptance is still being saved. */
    public boolean canDelete() {
        return UpdateJobRegistry.getInstance().get(ServerModelUpdateJob.propertyKey(objectId, "accepted")) == null;
    }

    /** Deletes the local copy of one request. */
    public static void deleteRequest(String requestId) {
        VelvilioApp.instance.getRealm().executeTransaction(_realm -> {
            CircleInvitation invitation = findByObjectId(_realm, requestId);
            if (ParseCloud.isManagedValid(invitation)) {
                invitation.deleteFromRealm();
            }
        });
    }
}

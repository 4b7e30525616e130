/*
 * Wraps the friend-request cloud functions and keeps local Realm data in step with their replies.
 * Entry methods capture the signed-in account id, call a cloud function and usually return the
 * task of a TaskCompletionSource. Reply handlers and Bolts continuations then sync ContactRequest,
 * FriendRequestList or CachedUser data and complete that source. Before changing unread counts or
 * finishing an update job, handlers check AppUser.isCurrentUser against the captured id, because
 * replies and syncs finish after the account may have changed. Accepting and marking read open a
 * ServerModelUpdateJob before the call, and later handlers finish it.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import bolts.Task;
import bolts.TaskCompletionSource;
import io.realm.RealmObject;
import android.text.TextUtils;

import com.parse.ParseClassName;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import app.parse.cache.UserCache;
import app.model2.User;
import app.data.realm.CachedUser;
import app.data.realm.ContactRequest;
import app.data.realm.FriendRequestList;
import app.data.realm.RealmFailureCloser;
import app.helpers.AppUtils;
import j.b.a.h.cache.ServerModelUpdateJob;
import io.realm.Realm;
import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.common.ParseError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@ParseClassName("KCFriendRequest")
public class FriendRequest extends ParseObject {
    public FriendRequest() {
        // As with other Parse subclasses here, the class name comes from the annotation.
        super("_Automatic");
    }

    public static Task<List<FriendRequest>> fetchAllPendingRequests() {
        TaskCompletionSource callback = new TaskCompletionSource();
        String currentUserId = AppUser.getCurrentUserId();
        HashMap params = new HashMap();
        ParseCloud.callFunctionInBackground("fetchAllPendingFriendRequests", params, new ProfileMapCallbackAlt(callback, currentUserId));
        return callback.getTask();
    }

    public static void fetchRecentPendingRequests() {
        String currentUserId = AppUser.getCurrentUserId();
        HashMap params = new HashMap();
        // No task is returned; the reply goes straight to syncRequestsFromServer, which does
        // nothing on error.
        ParseCloud.callFunctionInBackground("fetchRecentPendingFriendRequestsFromCurrentUser", params, (FunctionCallback<Map>) (result, e) -> syncRequestsFromServer(currentUserId, result, e));
    }

    public static void markRequestsRead(String requestId) {
        // Opens a "read" update job for the id before the call; the job travels with the reply
        // callback.
        ServerModelUpdateJob job = ServerModelUpdateJob.startPropertyUpdate(requestId, "read");
        ArrayList requestIds = new ArrayList();
        // The cloud function takes a list, so the single id is wrapped in a one-element list.
        requestIds.add(requestId);
        String currentUserId = AppUser.getCurrentUserId();
        HashMap params = new HashMap();
        params.put("friendRequestIds", requestIds);
        ParseCloud.callFunctionInBackground("markUnreadFriendRequestsAsRead", params, new ListCallback2(currentUserId, job));
    }

    public String getRecipientId() {
        return this.getString("recipientId");
    }

    public AppUser getRequester() {
        return (AppUser) this.getParseObject("requester");
    }

    public static Task<List<ContactRequest>> fetchUserRequests(Date before, int limit) {
        TaskCompletionSource callback = new TaskCompletionSource();
        String currentUserId = AppUser.getCurrentUserId();
        HashMap params = new HashMap();
        // before is optional; when it is null, only limit is sent.
        if (before != null) {
            params.put("before", before);
        }

        params.put("limit", limit);
        ParseCloud.callFunctionInBackground("getUserFriendRequests", params, new ProfileMapCallback2(currentUserId, callback));
        return callback.getTask();
    }

    /**
     * The task's outcome is not read: the completion source always resolves with null, even when
     * the task faulted.
     */
    public static Void resolveEmptyResult(TaskCompletionSource callback, Task task) throws Exception {
        callback.setResult((Object) null);
        return null;
    }

    public static void handlePendingRequestResult(TaskCompletionSource callback, String currentUserId, Map result, ParseException e) {
        if (e == null) {
            // The result is whatever sits under pendingFriendRequest, which is null when the key
            // is absent.
            callback.setResult(result.get("pendingFriendRequest"));
        } else {
            callback.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(currentUserId)));
        }

    }

    public static Task<Void> fetchRequestWithoutData(String requestId) {
        TaskCompletionSource callback = new TaskCompletionSource();
        String currentUserId = AppUser.getCurrentUserId();
        // createWithoutData builds an unfetched object holding only the id, and fetchInBackground
        // loads its fields from the server.
        ParseObject.createWithoutData(FriendRequest.class, requestId).fetchInBackground(new ProfileGetCallback(currentUserId, callback));
        return callback.getTask();
    }

    public static void handleRelatedUsersResult(String currentUserId, TaskCompletionSource callback, HashMap result, ParseException e) {
        if (e == null) {
            // Both keys must be non-null; otherwise the caller gets an empty list and nothing is
            // cached or saved.
            if (result.get("result") != null && result.get("relatedUsers") != null) {
                List relatedUsers = (ArrayList) result.get("relatedUsers");
                Iterator iterator = relatedUsers.iterator();
                while (iterator.hasNext()) {
                    AppUser user = (AppUser) iterator.next();
                    // Each related user is put in the in-memory UserCache before the Realm save
                    // starts.
                    UserCache.getInstance().put(user.getObjectId(), user);
                }

                // No executor is given, so Bolts runs FetchTaskContinuation right after the save
                // completes, on the thread that completes it.
                CachedUser.saveAccounts(relatedUsers, currentUserId).continueWith(new FetchTaskContinuation(result, currentUserId, callback));
            } else {
                callback.setResult(Collections.emptyList());
            }
        } else {
            callback.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(currentUserId)));
        }

    }

    public static Void handleResultList(HashMap result, final String currentUserId, final TaskCompletionSource callback,
                                         Task task) throws Exception {

        // The incoming task is not read; the request list comes from the result entry of the map
        // passed in, and ListTaskContinuation runs on the UI thread after the local sync.
        final ArrayList requests = (ArrayList) result.get("result");
        (ContactRequest.syncRequests(requests, currentUserId)).continueWith(new ListTaskContinuation(callback, currentUserId, requests), Task.UI_THREAD_EXECUTOR);
        return null;
    }

    /**
     * Returns the local ContactRequest rows that match each request's object id. It skips missing
     * rows and rows for which RealmObject.a is false, and returns an empty list if the account has
     * changed.
     */
    public static Void filterRequestsLocally(TaskCompletionSource callback, String currentUserId, List requests, Task task) throws Exception {
        ArrayList validRequests;
        // The task argument is not read, so the lookup runs whatever the sync outcome was.
        if (AppUser.isCurrentUser(currentUserId)) {
            validRequests = new ArrayList();
            Realm realm = VelvilioApp.instance.getRealm();
            Iterator iterator = requests.iterator();

            while(iterator.hasNext()) {
                FriendRequest request = (FriendRequest)iterator.next();
                ContactRequest contactRequest = ContactRequest.findByObjectId(realm, request.getObjectId());
                if (contactRequest != null && RealmObject.isValid(contactRequest)) {
                    validRequests.add(contactRequest);
                }
            }
        } else {
            validRequests = new ArrayList();
        }

        callback.setResult(validRequests);
        return null;
    }

    public static void syncRequestsFromServer(final String currentUserId, Map result, ParseException e) {
        // On error the method does nothing, since there is no completion source to report to.
        if (e == null) {
            final ArrayList recipientIds = new ArrayList();
            // A reply without friendRequests leaves recipientIds empty, and the transaction still
            // runs with that empty list.
            if (result.containsKey("friendRequests")) {
                Iterator iterator = ((List)result.get("friendRequests")).iterator();

                while(iterator.hasNext()) {
                    FriendRequest request = (FriendRequest)iterator.next();
                    recipientIds.add(request.getRecipientId());
                }
            }

            // This realm is handed to both completion handlers; on failure it goes to
            // RealmFailureCloser.
            Realm realm = ParseCloud.getRealm(currentUserId);
            realm.executeTransactionAsync((transactionRealm -> {
                FriendRequestList.replaceAll(currentUserId, recipientIds, transactionRealm);
            }), (() -> { FriendRequestList.closeAndNotifyRequests(realm);
            }), new RealmFailureCloser(realm));
        }
    }

    public static void handleRequestListResult(TaskCompletionSource callback, String currentUserId, Map result, ParseException e) {
        if (e == null) {
            // A reply lacking friendRequests resolves with an empty list rather than null.
            List requests = result.containsKey("friendRequests") ? (List)result.get("friendRequests") : new ArrayList();
            callback.setResult(requests);
        } else {
            callback.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(currentUserId)));
        }

    }

    public static void handleRequestDataResult(final String currentUserId, final TaskCompletionSource callback, FriendRequest request,
                                               ParseException e) {
        if (e == null) {
            Realm realm = ParseCloud.getRealm(currentUserId);
            User requester = AppUtils.findUserById(request.getRequester().getObjectId(), realm);
            // Both flags are read before realm.close(), because a Realm object cannot be read
            // after its realm is closed.
            boolean dataAvailable = requester.isDataAvailable();
            boolean online = requester.isOnline();
            realm.close();
            // Each flag starts its own chain, so one, both or neither chain may run; when both
            // run, they are handed the same callback.
            if (dataAvailable) {
                ContactRequest.syncRequest(request, currentUserId).continueWith(new ProfileContinuationSimple(callback), Task.UI_THREAD_EXECUTOR);
            }

            if (online) {
                (AppUser.fetchUserProfile((request.getRequester()).getObjectId())).continueWith(new ProfileContinuation(request, currentUserId, callback), Task.UI_THREAD_EXECUTOR);
            }
        } else {
            callback.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(currentUserId)));
        }

    }

    public static Void resolveNullResult(TaskCompletionSource callback, Task task) throws Exception {
        callback.setResult((Object) null);
        return null;
    }

    /**
     * If task.isFaulted() is false, the request is saved locally before the callback completes. Otherwise
     * task.getError() goes straight to the callback.
     */
    public static Void fetchRequestIfFailed(final FriendRequest request, final String currentUserId,
                                     final TaskCompletionSource callback, Task task)
            throws Exception {

        if (!task.isFaulted()) {
            // The sync's own outcome is not passed on; resolveNullResult sets null either way.
            ContactRequest.syncRequest(request, currentUserId).continueWith(savedTask -> resolveNullResult(callback, savedTask), Task.UI_THREAD_EXECUTOR);
        } else {
            callback.setError(task.getError());
        }
        return null;
    }

    public static void markRequestsHandled(final String currentUserId, final ServerModelUpdateJob job, List requests,
                                           ParseException e) {
        int i;
        // On success the requests are synced and the job is finished afterwards on the UI thread.
        // The unread count drops right away, once per request: three requests mean three
        // decrements.
        if (e == null) {
            (ContactRequest.syncRequests(requests, currentUserId)).continueWith(task -> finishIfRead(currentUserId, job, task), Task.UI_THREAD_EXECUTOR);
            if (AppUser.isCurrentUser(currentUserId)) {
                for(i = 0; i < requests.size(); ++i) {
                    VelvilioApp.instance.decrementUnreadFriendRequests();
                }
            }
        } else if (AppUser.isCurrentUser(currentUserId)) {
            // On error the job is finished only if the same account is still signed in.
            job.finishPropertyUpdate();
        }

    }

    public static Void finishIfRead(String currentUserId, ServerModelUpdateJob job, Task task) throws Exception {
        // The sync outcome is not checked; the job is finished whenever the account is unchanged.
        if (AppUser.isCurrentUser(currentUserId)) {
            job.finishPropertyUpdate();
        }

        return null;
    }

    public static Task<FriendRequest> createFriendRequest(String recipientId, int source, String sourceId, String message) {
        TaskCompletionSource callback = new TaskCompletionSource();
        String currentUserId = AppUser.getCurrentUserId();
        Map params = new HashMap();
        params.put("recipientId", recipientId);
        params.put("source", source);
        // TextUtils.isEmpty is true for null and for "", so sourceId is sent only when it has
        // text. message is sent as given, even when null.
        if (!TextUtils.isEmpty(sourceId)) {
            params.put("sourceId", sourceId);
        }

        params.put("message", message);
        // The reply map's pendingFriendRequest entry becomes the result of the returned task.
        ParseCloud.callFunctionInBackground("createFriendRequest_v2", params,
                (FunctionCallback<Map>) (result, e) -> handlePendingRequestResult(callback, currentUserId, result, e));
        return callback.getTask();
    }

    public static Task<Void> createFriendRequests(List<String> recipientIds, int source) {
        HashMap params = new HashMap();
        params.put("recipientIds", recipientIds);
        params.put("source", source);
        // The task comes straight from ParseCloud, with no local sync or ParseError wrapping.
        return ParseCloud.callFunctionInBackground("createFriendRequests", params);
    }

    public static Task<Void> acceptFriendRequest(String requestId, boolean forceRefresh) {
        TaskCompletionSource callback = new TaskCompletionSource();
        String currentUserId = AppUser.getCurrentUserId();
        // The "accepted" job opens before the call; each path below that sees the same account
        // finishes it.
        ServerModelUpdateJob job = ServerModelUpdateJob.startPropertyUpdate(requestId, "accepted");
        Map params = new HashMap();
        params.put("requestId", requestId);
        params.put("installationId", AppUser.getOrCreateInstanceId());
        ParseCloud.callFunctionInBackground("acceptFriendRequest", params,
                new CachedMapCallback(currentUserId, forceRefresh, job, callback));
        return callback.getTask();
    }

    public static void handleAcceptResult(final String currentUserId, final boolean forceRefresh,
                                   final ServerModelUpdateJob job,
                                   final TaskCompletionSource callback, Map result, ParseException e) {
        if (e == null) {
            // The accepted request is synced locally, and only then does ContinuationBundle run on
            // the UI thread.
            final FriendRequest request = (FriendRequest)result.get("friendRequest");
            ContactRequest.syncRequest(request, currentUserId).continueWith(new ContinuationBundle(currentUserId, forceRefresh, request, job, callback), Task.UI_THREAD_EXECUTOR);
        } else {
            // On error the job is finished only for the same account, but the error always reaches
            // the caller, wrapped in ParseError.
            if (AppUser.isCurrentUser(currentUserId)) {
                job.finishPropertyUpdate();
            }

            callback.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(currentUserId)));
        }

    }

    public static Void addFriendToList(String currentUserId, boolean forceRefresh, FriendRequest request, ServerModelUpdateJob job,
                                TaskCompletionSource callback, Task task) throws Exception {
        // With forceRefresh set, or after an account change, the unread count is left unchanged.
        if (AppUser.isCurrentUser(currentUserId) && !forceRefresh) {
            VelvilioApp.instance.decrementUnreadFriendRequests();
        }

        Realm realm = ParseCloud.getRealm(currentUserId);
        CachedUser currentUser = CachedUser.findByObjectId(realm, currentUserId);
        // The ids are copied into a plain list before realm.close(), so they stay usable once the
        // realm is closed.
        List contactIds = new ArrayList(currentUser.getContactIds());
        realm.close();
        // If the requester is already a contact, no refresh runs and the task resolves with null
        // at once. Otherwise the requester id is appended, every contact is refreshed, and
        // ChatTaskContinuation completes the source.
        if (!contactIds.contains((request.getRequester()).getObjectId())) {
            (contactIds).add((request.getRequester()).getObjectId());
            CachedUser.refreshUsers(contactIds, true, null, currentUserId).continueWith(new
                    ChatTaskContinuation(currentUserId, job, callback));
        } else {
            if (AppUser.isCurrentUser(currentUserId)) {
                job.finishPropertyUpdate();
            }

            callback.setResult((Object) null);
            return null;
        }

        return null;
    }

    public static Void finishAccept(String currentUserId, ServerModelUpdateJob job, TaskCompletionSource callback, Task task) throws Exception {
        // The task's outcome is not read: the job is finished only for the same account, yet the
        // caller always resolves with null.
        if (AppUser.isCurrentUser(currentUserId)) {
            job.finishPropertyUpdate();
        }

        callback.setResult((Object) null);
        return null;
    }
}

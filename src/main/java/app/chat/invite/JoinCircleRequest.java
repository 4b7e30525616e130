package app.chat.invite;

import bolts.Task;
import bolts.TaskCompletionSource;
import io.realm.Case;
import io.realm.RealmObject;
import io.realm.RealmResults;
import android.text.TextUtils;

import app.model2.User;
import app.parse.cache.SuggestedCirclesCache;
import app.parse.cache.UnreadCountCache;
import app.parse.cache.UserCache;
import app.data.realm.CachedUser;
import app.data.realm.CircleInvitation;
import app.data.realm.CloseRealmOnErrorAlt2;
import app.data.realm.CloseRealmOnError3;
import app.data.realm.CloseRealmOnErrorSecond;
import app.data.realm.CircleRequestList;
import app.helpers.AppUtils;
import j.b.a.h.cache.ServerModelUpdateJob;

import com.parse.ParseClassName;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import io.realm.Realm;

import app.outline.ToStringHelper;

import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.common.ParseError;

/**
 * Parse subclass stored on the server as "KCJoinCircleRequest"; the "_Automatic" constructor
 * argument makes Parse use the annotated class name.
 */
@ParseClassName("KCJoinCircleRequest")
public class JoinCircleRequest extends ParseObject {
    public JoinCircleRequest() {
        super("_Automatic");
    }

    /**
     * Replaces the locally stored pending circle ids with the server's list. Nothing happens on an
     * error, a null map or a missing key. An empty list still replaces, leaving no pending
     * circles.
     */
    public static void refreshPendingRequests(String userId, Map map, ParseException e) {
        if (e == null && map != null && map.containsKey("joinCircleRequests")) {
            List<JoinCircleRequest> joinCircleRequests = (List) map.get("joinCircleRequests");
            List<String> newPending = new ArrayList<>();
            // Circle ids are copied out before the asynchronous transaction, so the write works on
            // plain strings rather than on the fetched Parse objects.
            for (JoinCircleRequest request : joinCircleRequests) {
                newPending.add(request.getString("circleId"));
            }
            Realm realm = ParseCloud.getRealm(userId);
            realm.executeTransactionAsync(transactionRealm -> CircleRequestList.replaceSentRequests(userId, newPending, transactionRealm),
                    () -> CircleRequestList.closeAndNotifyUpdated(realm), new CloseRealmOnErrorSecond(realm));
        }
    }

    public static void fetchRecentPendingRequests() {
        String currentUserId = AppUser.getCurrentUserId();
        ParseCloud.callFunctionInBackground("fetchRecentPendingJoinCircleRequestsFromCurrentUser", new HashMap(), new KeyCallback(currentUserId));
    }

    public static Task<Void> fetchRequest(String requestId) {
        TaskCompletionSource callback = new TaskCompletionSource<>();
        String currentUserId = AppUser.getCurrentUserId();
        ParseObject.createWithoutData(JoinCircleRequest.class, requestId).fetchInBackground(new ObjectCallback(currentUserId, callback));
        return callback.getTask();
    }

    /**
     * Lowers the stored unread count for one circle by one. A missing or zero count changes
     * nothing, and the app-wide counter is then left alone. For example, 3 becomes 2 and is
     * stored, while 1 becomes 0 and the entry is removed. A negative stored value is clamped to 0
     * and removed, and it still decrements the app counter.
     */
    public static void decrementPendingBadge(String circleId) {
        Integer count = UnreadCountCache.getInstance().get(circleId);
        int unreadPending = count != null ? count : 0;
        if (unreadPending != 0) {
            int newBadgeCount = unreadPending - 1;
            newBadgeCount = Math.max(newBadgeCount, 0);
            if (newBadgeCount > 0) {
                UnreadCountCache.getInstance().put(circleId, newBadgeCount);
            } else {
                UnreadCountCache.getInstance().remove(circleId);
            }
            VelvilioApp.instance.decrementUnreadJoinRequests();
        }
    }

    public AppUser getRequester() {
        return (AppUser) getParseObject("requester");
    }

    /**
     * On success, records the pending request locally, optionally drops the circle from the
     * suggestions and completes with null. On failure, completes with a ParseError. The callback
     * is completed without waiting for the local write, which runs asynchronously.
     */
    public static void handleJoinResult(String circleId, String userId,
                                        boolean removeSuggested, TaskCompletionSource callback, HashMap map, ParseException e) {
        if (e == null) {
            // A one-element array lets the transaction report to the success callback whether a
            // new pending entry was added. Lambdas can only capture effectively final locals.
            boolean[] addedNewPending = new boolean[1];
            addedNewPending[0] = false;
            Realm realm = ParseCloud.getRealm(userId);
            realm.executeTransactionAsync(transactionRealm -> CircleRequestList.addSentRequest(userId, circleId, addedNewPending, transactionRealm),
                    () -> CircleRequestList.closeAndNotifyIfChanged(realm, addedNewPending), new CloseRealmOnErrorAlt2(realm));
            if (removeSuggested) {
                SuggestedCirclesCache.removeSuggestedCircle(circleId);
            }
            callback.setResult((Object) null);
            return;
        }
        callback.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
    }

    /**
     * Looks for cached circles with scope 0 whose admin list holds the current user, matched
     * case-sensitively.
     */
    public static void fetchUnreadAndPendingRequests() {
        String currentUserId = AppUser.getCurrentUserId();
        Realm realm = VelvilioApp.instance.getRealm();
        RealmQuery query = ToStringHelper.newQuery(realm, realm, app.data.realm.Circle.class);
        query.notEqualTo("scope", Integer.valueOf(0));
        query.contains("adminIdsList", currentUserId, Case.SENSITIVE);
        // Only ask the server when the current user administers at least one such circle
        if (query.count() != 0) {
            ParseCloud.callFunctionInBackground("fetchAllUnreadAndPendingJoinCircleRequests", new HashMap(), new MapIdCallback(currentUserId));
        }
    }

    /**
     * Here requests holds circle ids, not request objects. Each one is removed from the suggested
     * circles once the server has accepted them.
     */
    public static void onRequestsCreated(List requests, String userId,
                                         TaskCompletionSource callback, HashMap map, ParseException e) {
        if (e == null) {
            Realm realm = ParseCloud.getRealm(userId);
            realm.executeTransactionAsync(transactionRealm -> CircleRequestList.addSentRequests(userId, requests, transactionRealm),
                    () -> CircleRequestList.closeAndNotifySent(realm), new CloseRealmOnError3(realm));
            for (String addedCircleId : (List<String>) requests) {
                SuggestedCirclesCache.removeSuggestedCircle(addedCircleId);
            }
            // A request accepted at once made the user a member before the realtime updates start
            for (Object request : (List) map.get("joinCircleRequests")) {
                if (((ParseObject) request).getBoolean("accepted")) {
                    VelvilioApp.instance.fetchJoinedCircles();
                    AppUser.fetchCurrentUserAndFriends();
                    break;
                }
            }
            callback.setResult((Object) null);
            return;
        }
        callback.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
    }

    /**
     * amount is sent under "source", and channelId is sent only when it is non-empty. The returned
     * task completes through GroupMapCallback.
     */
    public static Task<Void> createJoinRequests(List<String> circleIds, int amount, String channelId, boolean exchangeAmp) {
        TaskCompletionSource callback = new TaskCompletionSource<>();
        String currentUserId = AppUser.getCurrentUserId();
        Map params = new HashMap();
        params.put("circleIds", circleIds);
        params.put("source", amount);
        if (!TextUtils.isEmpty(channelId)) {
            params.put("sourceId", channelId);
        }
        params.put("addToShowCircleIds", exchangeAmp);
        params.put("installationId", AppUser.getOrCreateInstanceId());
        ParseCloud.callFunctionInBackground("createJoinCircleRequests", params, new GroupMapCallback(circleIds, currentUserId, callback));
        return callback.getTask();
    }

    /**
     * Fetches one page of requests for a circle. "before" is sent only when credStatus is
     * non-null, and "limit" is always sent. Resolves to CircleInvitation objects.
     */
    public static Task<List<CircleInvitation>> getJoinRequests(String circleId, Date credStatus, int amount) {
        TaskCompletionSource callback = new TaskCompletionSource<>();
        String currentUserId = AppUser.getCurrentUserId();
        Map params = ToStringHelper.mapOf("circleId", circleId);
        if (credStatus != null) {
            params.put("before", credStatus);
        }
        params.put("limit", amount);
        ParseCloud.callFunctionInBackground("getJoinCircleRequests", params, new JoinRequestsMapCallback(currentUserId, callback));
        return callback.getTask();
    }

    /**
     * A response missing "result" or "relatedUsers" completes with an empty list, not an error.
     * Related users go into the memory cache before they are saved to Realm.
     */
    public static void onJoinRequestsFetched(String userId, TaskCompletionSource callback, Map map, ParseException e) {
        if (e == null) {
            if (map.get("result") == null || map.get("relatedUsers") == null) {
                callback.setResult(Collections.emptyList());
                return;
            }
            List<AppUser> relatedUsers = (List) map.get("relatedUsers");
            for (AppUser user : relatedUsers) {
                UserCache.getInstance().put(user.getObjectId(), user);
            }
            CachedUser.saveAccounts(relatedUsers, userId).continueWith(new MapContinuation(map, userId, callback));
            return;
        }
        callback.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
    }

    /**
     * Saves the fetched requests as invitations, then resolves them against Realm through
     * JoinRequestsContinuation.
     */
    public static Void storeFetchedRequests(Map map, String userId,
                                            TaskCompletionSource callback, Task task) throws Exception {
        List<JoinCircleRequest> requests = (List) map.get("result");
        CircleInvitation.syncInvitations(requests, userId).continueWith(new JoinRequestsContinuation(callback, userId, requests), Task.UI_THREAD_EXECUTOR);
        return null;
    }

    /**
     * Returns only invitations found in Realm that pass RealmObject.a, in request order. If the current
     * user has changed since the call began, the result is an empty list.
     */
    public static Void resolveRequests(TaskCompletionSource callback,
                                       String userId, List requests, Task task) throws Exception {
        List result;
        if (AppUser.isCurrentUser(userId)) {
            result = new ArrayList();
            Realm realm = VelvilioApp.instance.getRealm();
            for (JoinCircleRequest request : (List<JoinCircleRequest>) requests) {
                CircleInvitation invitation = CircleInvitation.findByObjectId(realm, request.getObjectId());
                if (invitation != null && RealmObject.isValid(invitation)) {
                    result.add(invitation);
                }
            }
        } else {
            result = new ArrayList();
        }
        callback.setResult(result);
        return null;
    }

    /**
     * Saves the requests as invitations, then marks them read through
     * markRequestsRead.
     */
    public static void saveRequests(List<JoinCircleRequest> requests, String userId) {
        CircleInvitation.syncInvitations(requests, userId).continueWith(task -> markRequestsRead(userId, requests, task), Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Acts only while userId is still the current user. Both the success and the error callbacks
     * close the Realm and refresh the unread counts, so the badges are recomputed either way.
     */
    public static Void markRequestsRead(String userId, List requests, Task task) throws Exception {
        if (AppUser.isCurrentUser(userId)) {
            List<String> requestIds = new ArrayList();
            for (JoinCircleRequest request : (List<JoinCircleRequest>) requests) {
                requestIds.add(request.getObjectId());
            }
            Realm realm = ParseCloud.getRealm(userId);
            realm.executeTransactionAsync(transactionRealm -> {
                RealmQuery query = ToStringHelper.newQuery(transactionRealm, transactionRealm, CircleInvitation.class);
                query.equalTo("read", Boolean.valueOf(false));
                // The query is narrowed to the given ids only when there are some. With an empty
                // list, every unread invitation is marked read.
                if (!requestIds.isEmpty()) {
                    query.not().in("objectId", requestIds.toArray(new String[0]));
                }
                RealmResults unread = query.findAll();
                if (!unread.isEmpty()) {
                    Iterator iterator = unread.iterator();
                    while (iterator.hasNext()) {
                        ((CircleInvitation) iterator.next()).setRead(true);
                    }
                }
            }, () -> {
                realm.close();
                CircleInvitation.refreshAllUnreadCounts(userId);
                VelvilioApp.instance.refreshUnreadCounts();
            }, error -> {
                realm.close();
                CircleInvitation.refreshAllUnreadCounts(userId);
                VelvilioApp.instance.refreshUnreadCounts();
            });
        }
        return null;
    }

    /**
     * Runs only for the current user and a map that holds "joinCircleRequests". Requesters who
     * need fetching are loaded first, and then CacheClearTask continues the work.
     */
    public static void onRequestsLoaded(String userId, Map map, ParseException e) {
        if (e == null && map != null && map.containsKey("joinCircleRequests") && AppUser.isCurrentUser(userId)) {
            List requests = (List) map.get("joinCircleRequests");
            List<String> onlineIds = new ArrayList();
            Realm realm = ParseCloud.getRealm(userId);
            // Requesters that are not cached yet or flagged by the cache are fetched first
            for (JoinCircleRequest request : (List<JoinCircleRequest>) requests) {
                CachedUser account = CachedUser.findByObjectId(realm, request.getRequester().getObjectId());
                if (account == null || account.isOnline()) {
                    onlineIds.add(request.getRequester().getObjectId());
                }
            }
            // The Realm is closed before any asynchronous step. Only plain id strings are carried
            // forward.
            realm.close();
            // When no requester needs fetching, the requests are saved and marked read at once.
            if (onlineIds.isEmpty()) {
                CircleInvitation.syncInvitations(requests, userId).continueWith(task -> markRequestsRead(userId, requests, task), Task.UI_THREAD_EXECUTOR);
                return;
            }
            AppUser.fetchUserProfiles(onlineIds).continueWith(new CacheClearTask(requests, userId), Task.UI_THREAD_EXECUTOR, null);
        }
    }

    /**
     * Both branches can run for the same request. The invitation is saved when the requester's
     * data is available, and the profile is refetched when the cache marks the requester online.
     */
    public static void onRequestFetched(String userId, TaskCompletionSource callback, JoinCircleRequest request, ParseException e) {
        if (e == null) {
            Realm realm = ParseCloud.getRealm(userId);
            User requesterUser = AppUtils.findUserById(request.getRequester().getObjectId(), realm);
            boolean canBackfill = requesterUser.isDataAvailable();
            boolean isUserOnline = requesterUser.isOnline();
            realm.close();
            if (canBackfill) {
                CircleInvitation.syncInvitation(request, userId).continueWith(new CompletionOnlyTask(callback), Task.UI_THREAD_EXECUTOR);
            }
            if (isUserOnline) {
                AppUser.fetchUserProfile(request.getRequester().getObjectId()).continueWith(new GroupContinuation(request, userId, callback), Task.UI_THREAD_EXECUTOR);
            }
        } else {
            callback.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    public static Void completeEmpty(TaskCompletionSource callback, Task task) throws Exception {
        callback.setResult((Object) null);
        return null;
    }

    /**
     * If the profile fetch faulted, that error is passed on and the invitation is not saved.
     */
    public static Void resolveRequest(JoinCircleRequest request, String userId,
                                      TaskCompletionSource callback, Task task) throws Exception {
        if (task.isFaulted()) {
            callback.setError(task.getError());
        } else {
            CircleInvitation.syncInvitation(request, userId).continueWith(task1 -> completeEmpty(callback, task1), Task.UI_THREAD_EXECUTOR);
        }
        return null;
    }

    /**
     * On success, all requests are saved before the pending update finishes. On failure, the
     * optimistic update is ended and the counts are recomputed, but only for the current user.
     */
    public static void onAcceptedRequests(String userId, ServerModelUpdateJob jobId,
                                          String circleId, VelvilioApp app, List requests, ParseException e) {
        if (e == null) {
            CircleInvitation.syncInvitations(requests, userId).continueWith(task -> finishAccept(userId, jobId, circleId, app, task), Task.UI_THREAD_EXECUTOR);
        } else if (AppUser.isCurrentUser(userId)) {
            jobId.finishPropertyUpdate();
            CircleInvitation.updateUnreadCount(circleId, app.getRealm());
            app.refreshUnreadCounts();
        }
    }

    public static Void finishAccept(String userId, ServerModelUpdateJob jobId,
                                    String circleId, VelvilioApp app, Task task) throws Exception {
        if (AppUser.isCurrentUser(userId)) {
            jobId.finishPropertyUpdate();
            CircleInvitation.updateUnreadCount(circleId, app.getRealm());
            app.refreshUnreadCounts();
        }
        return null;
    }

    /**
     * Optimistic accept: the request is marked "accepted" and the counts are refreshed before the
     * server call. Every completion path must call finishPropertyUpdate. circleId and requesterId
     * are sent only when both are non-empty.
     */
    public static Task<Void> acceptRequest(String requestId, String circleId, String requesterId) {
        TaskCompletionSource callback = new TaskCompletionSource<>();
        String currentUserId = AppUser.getCurrentUserId();
        Map params = ToStringHelper.mapOf("requestId", requestId);
        if (!(TextUtils.isEmpty(circleId) || TextUtils.isEmpty(requesterId))) {
            params.put("circleId", circleId);
            params.put("requesterId", requesterId);
        }
        VelvilioApp app = VelvilioApp.instance;
        ServerModelUpdateJob jobId = ServerModelUpdateJob.startPropertyUpdate(requestId, "accepted");
        CircleInvitation.updateUnreadCount(circleId, app.getRealm());
        app.refreshUnreadCounts();
        ParseCloud.callFunctionInBackground("acceptJoinCircleRequest", params, new GroupCreateCallback(currentUserId, jobId, circleId, app, callback));
        return callback.getTask();
    }

    /**
     * On success, the circle and the returned request are saved as two tasks, and
     * AcceptFinishContinuation runs after them. On failure, the optimistic state is undone only
     * for the current user, but the callback always receives the error.
     */
    public static void onAcceptResult(String userId, ServerModelUpdateJob modelJob,
                                      String circleId, VelvilioApp app, TaskCompletionSource callback, HashMap map, ParseException e) {
        if (e == null) {
            Circle circle = (Circle) map.get("circle");
            List tasks = new ArrayList();
            tasks.add(Circle.saveCircle(circle, userId));
            tasks.add(CircleInvitation.syncInvitation((JoinCircleRequest) map.get("joinRequest"), userId));
            Task.whenAll(tasks).continueWith(task -> finishAcceptWithNull(userId, modelJob, circleId, app, callback, task), Task.UI_THREAD_EXECUTOR);
            return;
        }
        if (AppUser.isCurrentUser(userId)) {
            modelJob.finishPropertyUpdate();
            CircleInvitation.updateUnreadCount(circleId, app.getRealm());
            app.refreshUnreadCounts();
        }
        callback.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
    }

    /**
     * Ends the optimistic update for the current user, then completes with null whatever the
     * task's outcome.
     */
    public static Void finishAcceptWithNull(String userId, ServerModelUpdateJob modelJob,
                                            String circleId, VelvilioApp app, TaskCompletionSource callback, Task task) throws Exception {
        if (AppUser.isCurrentUser(userId)) {
            modelJob.finishPropertyUpdate();
            CircleInvitation.updateUnreadCount(circleId, app.getRealm());
            app.refreshUnreadCounts();
        }
        callback.setResult((Object) null);
        return null;
    }

    /**
     * fromId is sent as "circleId". "message" is always sent, even when it is null. checkExchange
     * is not sent to the server; only the callback receives it.
     */
    public static Task<AppUser> createJoinRequest(String fromId, int amount,
                                                   String channelId, String msg, boolean exchangeAmp, boolean checkExchange) {
        TaskCompletionSource callback = new TaskCompletionSource<>();
        String currentUserId = AppUser.getCurrentUserId();
        Map params = ToStringHelper.mapOf("circleId", fromId);
        params.put("source", amount);
        if (!TextUtils.isEmpty(channelId)) {
            params.put("sourceId", channelId);
        }
        params.put("message", msg);
        params.put("addToShowCircleIds", exchangeAmp);
        params.put("installationId", AppUser.getOrCreateInstanceId());
        ParseCloud.callFunctionInBackground("createJoinCircleRequest_v3", params, (FunctionCallback<HashMap>) (result, e) -> handleJoinResult(fromId, currentUserId, checkExchange, callback, result, e));
        return callback.getTask();
    }

    public static Void completeVoid(TaskCompletionSource callback, Task task) throws Exception {
        callback.setResult((Object) null);
        return null;
    }

    /**
     * Optimistically updates "unreadAdminIds" and the counts before the server call. The server
     * receives a one-element id list.
     */
    public static void markRequestAsRead(String requestId, String circleId) {
        VelvilioApp app = VelvilioApp.instance;
        ServerModelUpdateJob modelJob = ServerModelUpdateJob.startPropertyUpdate(requestId, "unreadAdminIds");
        CircleInvitation.updateUnreadCount(circleId, app.getRealm());
        app.refreshUnreadCounts();
        List<String> ids = new ArrayList();
        ids.add(requestId);
        String currentUserId = AppUser.getCurrentUserId();
        Map params = new HashMap();
        params.put("joinCircleRequestIds", ids);
        ParseCloud.callFunctionInBackground("markUnreadJoinCircleRequestsAsRead", params, new ListCacheCallback(currentUserId, modelJob, circleId, app));
    }
}

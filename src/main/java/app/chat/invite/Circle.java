/*
 * Wraps a Parse "KCCircle" record and the cloud functions that read and change circles. Each
 * public static request method captures the current user id, builds a parameter map, starts a
 * cloud function in the background with a callback object, and returns the Task of a
 * TaskCompletionSource that is completed later. The handle methods take a cloud result plus
 * exception. On success they write circles to Realm through app.data.realm.Circle, and only while
 * the captured id is still the current user do they refresh the fetch-time and profile caches and
 * fetch owner profiles. On failure they set a ParseError. The instance getters read record fields,
 * some clamping small integer codes.
 */
package app.chat.invite;

import app.outline.ToStringHelper;
import io.realm.Realm;
import org.apache.commons.collections4.CollectionUtils;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.parse.ParseClassName;
import com.parse.ParseCloud;
import com.parse.ParseObject;

import app.model2.User;
import app.parse.cache.ProfileCache;
import app.parse.cache.SuggestedCirclesCache;
import app.parse.cache.UserCache;
import app.data.realm.CachedUser;
import app.data.realm.CircleRequestList;
import app.data.realm.RealmCloseHandler;
import app.data.realm.UserCircles;
import app.helpers.AppUtils;
import j.b.a.h.cache.FetchTimeCache;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 用户的circle信息，有所属用户，名字，用户列表和logo等
 */
@ParseClassName("KCCircle")
public class Circle extends ParseObject implements app.model2.Circle {
    public Circle() {
        super("_Automatic");
    }

    /**
     * The current user id is read before the call and handed to the callback, so the handlers can
     * later test whether the same user is still signed in. The parameter map is empty: the server
     * picks the suggestions.
     */
    public static bolts.Task<java.util.List<? extends app.model2.Circle>> fetchSuggestedCircles() {
        final bolts.TaskCompletionSource taskSource = new bolts.TaskCompletionSource<>();

        final java.lang.String userId = AppUser.getCurrentUserId();

        java.util.Map<java.lang.String, java.lang.Object> params = java.util.Collections.emptyMap();
        ParseCloud.callFunctionInBackground("getSuggestedCircles", params,
                new IdListCallback(userId, taskSource));

        return taskSource.getTask();
    }

    /**
     * Every element of circles must be a Circle, because each is cast below. Circles are written
     * to Realm for userId whatever the login state. Caches and the broadcast are only touched when
     * userId is still the current user, and the broadcast only fires for a non-empty list.
     */
    public static void handleSuggestedCircles(final java.lang.String userId,
                                              final bolts.TaskCompletionSource taskSource,
                                              final java.util.List circles,
                                              final com.parse.ParseException exception) {
        if (exception == null) {
            app.data.realm.Circle.saveCircles(circles, userId);

            if (AppUser.isCurrentUser(userId)) {
                cacheCircleOwners(circles);
                SuggestedCirclesCache.getInstance().put(userId, circles);

                if (!circles.isEmpty()) {
                    // One timestamp is shared by every circle in the batch, so all their fetch
                    // times compare equal.
                    java.util.Date now = new java.util.Date();

                    for (Object obj : circles) {
                        Circle parseObject = (Circle) obj;

                        FetchTimeCache.getUserFetchTimes().put(parseObject.getObjectId(), now);
                        ProfileCache.getInstance().put(parseObject.getObjectId(), parseObject);
                    }

                    ParseCloud.broadcastLocalById(R.string.KCSuggestedCirclesDidUpdateNotification);
                }
            }

            // The task completes with the raw server list without waiting for the Realm save
            // started above.
            taskSource.setResult(circles);
        } else {
            // The ParseError is given the application context and whether the requester is still
            // the current user, so it can be built differently for a stale request.
            java.lang.Exception e = new ParseError(VelvilioApp.instance.getApplicationContext(), exception, AppUser.isCurrentUser(userId));
            taskSource.setError(e);
        }
    }

    /**
     * Unlike handleSuggestedCircles, the cache step is skipped for a null or empty list
     * (CollectionUtils.isEmpty), and no broadcast is sent. The Realm save runs after the caching.
     */
    public static void handleFetchedCircles(final java.lang.String userId,
                                            final bolts.TaskCompletionSource taskSource,
                                            final java.util.List circles,
                                            final com.parse.ParseException exception) {
        if (exception == null) {
            if (AppUser.isCurrentUser(userId) && !CollectionUtils.isEmpty(circles)) {
                cacheCircleOwners(circles);

                java.util.Date now = new java.util.Date();

                for (Object circle : circles) {
                    Circle circleObject = (Circle) circle;

                    FetchTimeCache.getUserFetchTimes().put(circleObject.getObjectId(), now);
                    ProfileCache.getInstance().put(circleObject.getObjectId(), circleObject);
                }
            }

            app.data.realm.Circle.saveCircles(circles, userId);
            taskSource.setResult(circles);
        } else {
            java.lang.Exception e = new ParseError(VelvilioApp.instance.getApplicationContext(), exception, AppUser.isCurrentUser(userId));
            taskSource.setError(e);
        }
    }

    /**
     * Asks the server for every member of circleId. The captured user id and circleId both go to
     * the callback.
     */
    public static bolts.Task<java.util.List<AppUser>> fetchAllCircleMembers(java.lang.String circleId) {
        final bolts.TaskCompletionSource taskSource = new bolts.TaskCompletionSource<>();

        final java.lang.String userId = AppUser.getCurrentUserId();

        java.util.Map params
                = ToStringHelper.mapOf("circleId", circleId);
        ParseCloud.callFunctionInBackground("getAllCircleMembers", params,
                new CircleCallback(userId, circleId, taskSource));

        return taskSource.getTask();
    }

    /**
     * One page (up to 100) of the circle's followers other than the current user, newest account
     * first. A null cursorDate asks for the first page; a later page passes the createdAt of the
     * last follower held and gets the followers created before it.
     */
    public static bolts.Task<java.util.List<AppUser>> fetchFollowers(java.lang.String circleId, Date cursorDate) {
        final bolts.TaskCompletionSource<java.util.List<AppUser>> taskSource = new bolts.TaskCompletionSource<>();

        final java.lang.String userId = AppUser.getCurrentUserId();

        java.util.Map<java.lang.String, java.lang.Object> params = new java.util.HashMap<>();
        params.put("circleId", circleId);
        if (cursorDate != null) {
            params.put("cursorDate", cursorDate);
        }
        // Followers are handed back as they arrive. Nothing is cached or written to Realm here,
        // unlike the circle fetches.
        ParseCloud.<java.util.List<AppUser>>callFunctionInBackground("getCircleFollowers", params, (followers, exception) -> {
            if (exception == null) {
                taskSource.setResult(followers);
            } else {
                taskSource.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), exception, AppUser.isCurrentUser(userId)));
            }
        });

        return taskSource.getTask();
    }

    /**
     * Looks a circle up by id through the getSharedCircleById function. Whatever result the
     * callback produces completes the returned task.
     */
    public static bolts.Task<Circle> fetchSharedCircleById(java.lang.String circleId) {
        final bolts.TaskCompletionSource taskSource = new bolts.TaskCompletionSource<>();

        final java.lang.String userId = AppUser.getCurrentUserId();

        java.util.Map params
                = ToStringHelper.mapOf("circleId", circleId);
        ParseCloud.callFunctionInBackground("getSharedCircleById", params,
                new MapResultCallback2(userId, taskSource));

        return taskSource.getTask();
    }

    /**
     * Leaves circleId on the server, then, once confirmed, trims the cached joined-circle list and
     * removes the circle locally (see handleQuitCircle).
     */
    public static bolts.Task<java.lang.Void> quitCircle(java.lang.String circleId) {
        final bolts.TaskCompletionSource taskSource = new bolts.TaskCompletionSource<>();

        final java.lang.String userId = AppUser.getCurrentUserId();

        // Snapshot of the joined circle ids; the quit circle is removed from it once the server confirms
        final java.util.List joinedCircleIds
                = new java.util.ArrayList<>(CachedUser.getCurrentUser().getCachedJoinedCircleIds());

        java.util.Map params
                = ToStringHelper.mapOf("circleId", circleId);
        // Relies on the map returned by ToStringHelper.mapOf accepting further puts. The
        // installation id is sent with the circle id.
        params.put("installationId", AppUser.getOrCreateInstanceId());

        ParseCloud.callFunctionInBackground("quitCircle_v3", params,
                new InvitesFetchCallback(joinedCircleIds, circleId, userId, taskSource));

        return taskSource.getTask();
    }

    public static bolts.Task<app.model2.Circle> searchCircleBySearchId(java.lang.String searchId) {
        final bolts.TaskCompletionSource taskSource = new bolts.TaskCompletionSource<>();

        final java.lang.String userId = AppUser.getCurrentUserId();

        java.util.Map params
                = ToStringHelper.mapOf("searchId", searchId);
        ParseCloud.callFunctionInBackground("searchCircleBySearchId", params,
                new HashMapResultCallback(userId, taskSource));

        return taskSource.getTask();
    }

    @Override
    public String getAvatarUrl() {
        // Returns the stored logoURLString field, or null when it is absent.
        return getString("logoURLString");
    }

    @Override
    public int getMemberCount() {
        // Reads the capacity field. Parse getInt gives 0 when the field is missing.
        return getInt("capacity");
    }

    @Override
    public String getSlug() {
        // Returns the joinCircleRequestQuestion field as stored.
        return getString("joinCircleRequestQuestion");
    }

    @Override
    public List<? extends User> getMembers() {
        List m = getList("members");
        // A missing members field yields a fresh empty list rather than null, so callers can
        // iterate without a null check.
        return m == null ? new ArrayList<>() : m;
    }

    @Override
    public int getPostCount() {
        // Passes the scope code through only when it is 1 or 2. Any other value, including a
        // missing field (getInt gives 0), becomes 0. isPublic treats a non-zero result as public.
        switch (getInt("scope")) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public int getRank() {
        // Same clamping on permittedPosterType: 1 and 2 pass through, anything else gives 0.
        switch (getInt("permittedPosterType")) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public boolean isPrivate() {
        // True when the current user's id is in the adminIds list, read through hasTag and
        // getKeywords. It is false when no user is signed in, because hasTag rejects an empty id.
        return hasTag(AppUser.getCurrentUserId());
    }

    @Override
    public int getPriority() {
        // Falls back to counting loaded member ids when numberOfMembers is zero or negative.
        // Example: numberOfMembers 0 with three members loaded gives 3. If the record's data is
        // not fetched, getTags is empty and the result is 0.
        int v = getInt("numberOfMembers");
        return v <= 0 ? getTags().size() : v;
    }

    @Override
    public double getScore() {
        // A missing connectivenessScore reads as 0.0 instead of failing on unboxing.
        Number s = getNumber("connectivenessScore");
        return s == null ? 0 : s.doubleValue();
    }

    @Override
    public int getUserCount() {
        // Gives 1 only when multiCirclePostRule equals 1 and 0 for every other value, including a
        // missing field.
        return getInt("multiCirclePostRule") != 1 ? 0 : 1;
    }

    @Override
    public List<String> getTags() {
        // Member object ids, but only once the record's data is available. An unfetched circle
        // reports no members, so hasMember and isFeatured are false for it.
        return isDataAvailable() ? AppUtils.getObjectIds(getMembers()) : new ArrayList<>();
    }

    @Override
    public Date getLastPostDate() {
        return getDate("latestPostDate");
    }

    @Override
    public int getViewCount() {
        // joinAutoApprovedLevel codes 1 to 3 pass through. Anything else, or a missing field,
        // becomes 0.
        switch (getInt("joinAutoApprovedLevel")) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Only changes the local record. Nothing here saves it to the server.
     */
    public void setConnectivenessScore(final double score) {
        put("connectivenessScore", score);
    }

    @Override
    public List<String> getKeywords() {
        // Reads the adminIds field, with an empty list when the field is absent.
        List<String> adminIds = getList("adminIds");
        return adminIds == null ? new ArrayList<>() : adminIds;
    }

    @Override
    public String getName() {
        return getString("name");
    }

    @Override
    public String getLanguage() {
        // Returns the searchId field as stored.
        return getString("searchId");
    }

    @Override
    public boolean isPublic() {
        // True when the current user is a member, or when the scope code is 1 or 2.
        return isFeatured() || getPostCount() != 0;
    }

    @Override
    public String getIcon() {
        // Returns the languageFilterCode field as stored.
        return getString("languageFilterCode");
    }

    @Override
    public List<String> getAdmins() {
        // Member ids that are also in the current user's contact ids, kept in member order.
        // Example: members [a, b, c] with contacts [c, a] give [a, c]. Each contains call scans
        // the contact list.
        List<String> admins = new ArrayList<>();
        List<String> friendIds = CachedUser.getCurrentUser().getContactIds();
        for (String id : getTags()) {
            if (friendIds.contains(id)) {
                admins.add(id);
            }
        }
        return admins;
    }

    @Override
    public List<String> getBlockedUsers() {
        // Reads leftUserIds, with an empty list when the field is absent.
        List<String> leftUserIds = getList("leftUserIds");
        return leftUserIds == null ? new ArrayList<>() : leftUserIds;
    }

    @Override
    public List<String> getFollowers() {
        // Reads systemTags, with an empty list when the field is absent.
        List<String> systemTags = getList("systemTags");
        return systemTags == null ? new ArrayList<>() : systemTags;
    }

    /** Number of ids getFollowers() returns, as the local copy counts them. */
    @Override
    public int getFollowerCount() {
        return getFollowers().size();
    }

    @Override
    public String getCategory() {
        // Returns the intro field as stored.
        return getString("intro");
    }

    @Override
    public boolean isFeatured() {
        // Current-user membership test over the loaded member ids.
        return hasMember(AppUser.getCurrentUserId());
    }

    @Override
    public List<String> getRules() {
        List<String> rules = getList("postHashtags");
        return rules == null ? new ArrayList<>() : rules;
    }

    @Override
    public boolean isVerified() {
        // Checks this circle's object id against the joined-circle ids cached on the current
        // CachedUser, not against the members field.
        return CachedUser.getCurrentUser().getCachedJoinedCircleIds().contains(getObjectId());
    }

    @Override
    public String getLocale() {
        // Returns the ownerId field. cacheCircleOwners uses this value as the owner's user id.
        return getString("ownerId");
    }

    @Override
    public boolean hasTag(String userId) {
        // A null or empty id returns false before the adminIds list is read.
        return !TextUtils.isEmpty(userId) && getKeywords().contains(userId);
    }

    @Override
    public boolean hasMember(String userId) {
        // A null or empty id returns false before the member ids are collected.
        return !TextUtils.isEmpty(userId) && getTags().contains(userId);
    }

    @Override
    public boolean isJoined() {
        // Returns true for every instance, whatever its fields hold.
        return true;
    }

    public static bolts.Task<java.util.List<? extends app.model2.Circle>>
    searchCirclesWithString(java.lang.String text) {
        final bolts.TaskCompletionSource taskSource = new bolts.TaskCompletionSource<>();

        final java.lang.String userId = AppUser.getCurrentUserId();

        // Only the search text is sent, as an immutable single-entry map.
        java.util.Map<java.lang.String, java.lang.String> params
                = java.util.Collections.singletonMap("text", text);

        ParseCloud.callFunctionInBackground("searchCirclesWithString", params,
                new ListResultCallback3(userId, taskSource));

        return taskSource.getTask();
    }

    /**
     * Fetches the circles the current user has joined, incrementally when Realm holds an earlier
     * timestamp. tokenRefreshRequired is set before the call, and handleJoinedCircles clears it
     * for the current user on both success and failure.
     */
    public static bolts.Task<java.util.List<java.lang.String>> fetchJoinedCircles() {
        final bolts.TaskCompletionSource taskSource = new bolts.TaskCompletionSource<>();

        FetchTimeCache.getInstance().tokenRefreshRequired = true;

        final java.lang.String userId = AppUser.getCurrentUserId();

        // Reads the stored UserCircles row through the app's Realm on the calling thread. A
        // missing row leaves the date null.
        UserCircles userCircles
                = UserCircles.findByUserId(VelvilioApp.instance.getRealm(), userId);
        final java.util.Date latestJoinedCircleUpdatedAt
                = userCircles != null ? userCircles.getLatestJoinedCircleUpdatedAt() : null;

        java.util.HashMap<java.lang.String, java.lang.Object> params
                = new java.util.HashMap<>();

        // With no stored date the "after" key is left out, so the server returns the full list.
        // The same date also goes to the callback as the starting cutoff.
        if (latestJoinedCircleUpdatedAt != null) {
            params.put("after", latestJoinedCircleUpdatedAt);
        }

        ParseCloud.callFunctionInBackground("getJoinedCircles", params,
                new DateMapCallback(userId, latestJoinedCircleUpdatedAt, taskSource));

        return taskSource.getTask();
    }

    /**
     * A null or empty list completes the task with null, not an empty list. A non-empty list is
     * saved to Realm first, and the task is completed from a continuation on the UI thread.
     */
    public static void handleCircleListResult(final java.lang.String userId,
                                              final bolts.TaskCompletionSource taskSource,
                                              final java.util.List circles,
                                              final com.parse.ParseException exception) {
        if (exception == null) {
            if (!CollectionUtils.isEmpty(circles)) {
                app.data.realm.Circle.saveCircles(circles, userId).continueWith(
                        new CircleListContinuation(userId, circles, taskSource), bolts.Task.UI_THREAD_EXECUTOR);
            } else {
                taskSource.setResult((Object) null);
            }
        } else {
            java.lang.Exception e = new ParseError(VelvilioApp.instance.getApplicationContext(), exception, AppUser.isCurrentUser(userId));
            taskSource.setError(e);
        }
    }

    /**
     * Continuation body run after the Realm save. The save task is not inspected, so the source
     * completes with the circles even if the save failed. Caching is skipped when the user has
     * changed in the meantime.
     */
    public static Void cacheCircles(final java.lang.String userId,
                                    final java.util.List circles,
                                    final bolts.TaskCompletionSource taskSource,
                                    final bolts.Task task) throws java.lang.Exception {
        if (AppUser.isCurrentUser(userId)) {
            cacheCircleOwners(circles);

            java.util.Date now = new java.util.Date();

            for (Object circle : circles) {
                Circle circleObject = (Circle) circle;

                FetchTimeCache.getUserFetchTimes().put(circleObject.getObjectId(), now);
                ProfileCache.getInstance().put(circleObject.getObjectId(), circleObject);
            }
        }

        taskSource.setResult(circles);

        return null;
    }

    /**
     * Sends the single id wrapped in a one-element list to the same getCirclesWithIds function
     * that fetchCirclesByIds uses.
     */
    public static bolts.Task<Circle> fetchCirclesWithIds(java.lang.String circleId) {
        final bolts.TaskCompletionSource taskSource = new bolts.TaskCompletionSource<>();

        final java.lang.String userId = AppUser.getCurrentUserId();

        java.util.HashMap<java.lang.String, java.lang.Object> params
                = new java.util.HashMap<>();

        params.put("circleIds", Collections.singletonList(circleId));

        ParseCloud.callFunctionInBackground("getCirclesWithIds", params,
                new FirstCircleCallback(userId, taskSource));

        return taskSource.getTask();
    }

    /**
     * Handles the joined-circles result map. It records the token refresh, caches circles for the
     * current user, and moves the cutoff date forward to the newest updatedAt. It saves the
     * circles, clears sent requests for the joined ids, then runs a Realm transaction that sorts
     * out circles left or quit.
     */
    public static void handleJoinedCircles(final java.lang.String userId,
                                           final java.util.Date cutoffDate,
                                           final bolts.TaskCompletionSource taskSource,
                                           final java.util.Map result,
                                           final com.parse.ParseException exception) {
        boolean isCurrentUser = AppUser.isCurrentUser(userId);

        if (exception == null) {
            if (isCurrentUser) {
                FetchTimeCache cache = FetchTimeCache.getInstance();

                // The refresh time is recorded only for the current user, and before the result
                // map is read.
                cache.lastTokenRefreshTime = new java.util.Date();
                cache.tokenRefreshRequired = false;
            }

            // result must be a non-null map. Either list may be missing, and saveCircles and
            // removeSentRequests are still called with whatever is found.
            final java.util.List circles = (java.util.List) result.get("circles");
            final java.util.List joinedCircleIds = (java.util.List) result.get("joinedCircleIds");

            java.util.Date newCutoffDate;
            if (!CollectionUtils.isEmpty(circles)) {
                if (isCurrentUser) {
                    cacheCircleOwners(circles);
                }
                // Starts from the incoming cutoff, or UserCircles.getCutoffDate() when none was
                // stored. The loop then keeps the latest updatedAt. Example: cutoff 10:00 with
                // circles updated at 09:00 and 11:30 ends at 11:30.
                newCutoffDate = cutoffDate != null ? cutoffDate : UserCircles.getCutoffDate();

                java.util.Date now = new java.util.Date();

                for (Object circle : circles) {
                    Circle circleObject = (Circle) circle;

                    if (isCurrentUser) {
                        FetchTimeCache.getUserFetchTimes().put(circleObject.getObjectId(), now);
                        ProfileCache.getInstance().put(circleObject.getObjectId(), circleObject);
                    }

                    // before() is strict, so a circle updated exactly at the current cutoff leaves
                    // it unchanged.
                    if (newCutoffDate.before(circleObject.getUpdatedAt())) {
                        newCutoffDate = circleObject.getUpdatedAt();
                    }
                }
            } else {
                // No circles in the reply means a null cutoff is passed on to
                // processCircleUpdates.
                newCutoffDate = null;
            }

            // The task is completed by the continuation of this save, not by the Realm transaction
            // below. The two run independently.
            app.data.realm.Circle.saveCircles(circles, userId).continueWith(
                    new ConversationContinuation(taskSource, joinedCircleIds)
            );

            CircleRequestList.removeSentRequests(joinedCircleIds, userId);

            // Both lists start empty. processCircleUpdates fills them inside the transaction, and
            // the success callback then reads them. The cutoff is copied to a final local because
            // the lambda needs an effectively final value.
            final java.util.List leftCircleIds = new java.util.ArrayList<>();
            final java.util.List quiteCircleIds = new java.util.ArrayList<>();
            final java.util.Date finalCutoffDate = newCutoffDate;
            // A Realm for userId is opened here. On success it is passed to finishLeaveCircles,
            // and on error RealmCloseHandler receives it.
            final Realm realm = ParseCloud.getRealm(userId);
            realm.executeTransactionAsync(transactionRealm -> {
                app.data.realm.Circle.processCircleUpdates(
                        userId,
                        joinedCircleIds,
                        quiteCircleIds,
                        leftCircleIds,
                        finalCutoffDate,
                        transactionRealm
                );
            }, () -> {
                app.data.realm.Circle.finishLeaveCircles(realm, userId, leftCircleIds, quiteCircleIds);
            }, new RealmCloseHandler(realm));
        } else {
            // The flag is also cleared on failure, so a failed fetch does not leave a refresh
            // pending.
            if (isCurrentUser) {
                FetchTimeCache.getInstance().tokenRefreshRequired = false;
            }

            java.lang.Exception e = new ParseError(VelvilioApp.instance.getApplicationContext(), exception, isCurrentUser);
            taskSource.setError(e);
        }
    }

    /**
     * Returns the cloud call's own task: errors reach the caller as Parse raises them, without
     * ParseError wrapping.
     */
    public static bolts.Task<java.lang.Void> reportCircle(java.lang.String circleId, java.lang.String reason) {
        java.util.HashMap<java.lang.String, java.lang.String> params
                = new java.util.HashMap<>();

        params.put("reportedCircleId", circleId);
        params.put("reason", reason);

        return ParseCloud.callFunctionInBackground("reportCircle", params);
    }

    /**
     * Collects owner ids (the ownerId field) whose user is unknown locally, is online, or is
     * loaded with a zero login count. The set removes duplicates, so three circles sharing one
     * owner cause one fetch. The profile fetch runs in one batch and no caller waits on it.
     */
    public static void cacheCircleOwners(java.util.List<? extends app.model2.Circle> circles) {
        java.util.Set<java.lang.String> userIdSet = new java.util.HashSet<>();

        for (app.model2.Circle circle : circles) {
            User user = AppUtils.findUserById(circle.getLocale(), null);
            if (user == null || user.isOnline() || (AppUtils.isUserLoadedAndAvailable(user) && user.getLoginCount() == 0)) {
                userIdSet.add(circle.getLocale());
            }
        }

        // No request is made when every owner is already known.
        if (!userIdSet.isEmpty()) {
            AppUser.fetchUserProfiles(new ArrayList<String>(userIdSet))
                    .continueWith(OwnersFetchedContinuation.INSTANCE);
        }
    }

    public static void handleCircleFetched(final java.lang.String userId,
                                           final bolts.TaskCompletionSource taskSource,
                                           final Circle circle,
                                           final com.parse.ParseException exception) {
        if (exception == null) {
            saveCircle(circle, userId)
                    .continueWith(new ForwardResultContinuation(taskSource), bolts.Task.UI_THREAD_EXECUTOR);
        } else {
            java.lang.Exception e = new ParseError(VelvilioApp.instance.getApplicationContext(), exception, AppUser.isCurrentUser(userId));
            taskSource.setError(e);
        }
    }

    /**
     * Ignores the incoming task, so the source completes with null even when the save before it
     * faulted.
     */
    public static Void finishWithNullAfterTask(final bolts.TaskCompletionSource taskSource,
                                               final bolts.Task task) throws java.lang.Exception {
        taskSource.setResult((Object) null);

        return null;
    }

    /**
     * Same shape as handleCircleFetched: the circle is saved through saveCircle and the source is
     * completed from a UI-thread continuation.
     */
    public static void handleCircleUpdate(final java.lang.String userId,
                                          final bolts.TaskCompletionSource taskSource,
                                          final Circle circle,
                                          final com.parse.ParseException exception) {
        if (exception == null) {
            saveCircle(circle, userId)
                    .continueWith(new ThenSyncState(taskSource), bolts.Task.UI_THREAD_EXECUTOR);
        } else {
            java.lang.Exception e = new ParseError(VelvilioApp.instance.getApplicationContext(), exception, AppUser.isCurrentUser(userId));
            taskSource.setError(e);
        }
    }

    public static Void finishWithNull(final bolts.TaskCompletionSource taskSource,
                                      final bolts.Task task) throws java.lang.Exception {
        taskSource.setResult((Object) null);

        return null;
    }

    /**
     * Completes with the given list whatever the state of the task that ran before it.
     */
    public static Void completeWithList(bolts.TaskCompletionSource taskSource,
                                        List circles,
                                        bolts.Task task) throws Exception {
        taskSource.setResult(circles);
        return null;
    }

    /**
     * Sends the target user ids and the installation id. The captured current user id goes to the
     * callback.
     */
    public static bolts.Task<java.lang.Void> removeUsersFromCircle(java.lang.String circleId,
                                                                   java.util.List<java.lang.String> userIds) {
        final bolts.TaskCompletionSource taskSource = new bolts.TaskCompletionSource<>();

        final java.lang.String userId = AppUser.getCurrentUserId();

        java.util.HashMap<java.lang.String, java.lang.Object> params
                = new java.util.HashMap<>();

        params.put("circleId", circleId);
        params.put("userIds", userIds);
        params.put("installationId", AppUser.getOrCreateInstanceId());

        ParseCloud.callFunctionInBackground("removeUsersFromCircle", params,
                new PollCallback(userId, taskSource));

        return taskSource.getTask();
    }

    /**
     * Completes with null and ignores the result or fault of the task before it.
     */
    public static Void completeVoid(final bolts.TaskCompletionSource taskSource,
                                    final bolts.Task task) throws java.lang.Exception {
        taskSource.setResult((Object) null);

        return null;
    }

    /**
     * Saves the circle returned after the removal, then completes through a UI-thread
     * continuation.
     */
    public static void handleCircleRemoved(final java.lang.String userId,
                                           final bolts.TaskCompletionSource taskSource,
                                           final Circle circle,
                                           final com.parse.ParseException exception) {
        if (exception == null) {
            saveCircle(circle, userId)
                    .continueWith(new SourceSyncContinuation(taskSource),
                            bolts.Task.UI_THREAD_EXECUTOR);
        } else {
            java.lang.Exception e = new ParseError(VelvilioApp.instance.getApplicationContext(), exception, AppUser.isCurrentUser(userId));
            taskSource.setError(e);
        }
    }

    /**
     * userId is the admin being removed. The signed-in user's id is captured separately as
     * currentUserId for the callback.
     */
    public static bolts.Task<java.lang.Void> removeAdminFromCircle(java.lang.String circleId, java.lang.String userId) {
        final bolts.TaskCompletionSource taskSource = new bolts.TaskCompletionSource<>();

        final java.lang.String currentUserId = AppUser.getCurrentUserId();

        java.util.HashMap<java.lang.String, java.lang.String> params
                = new java.util.HashMap<>();
        params.put("circleId", circleId);
        params.put("userId", userId);

        ParseCloud.callFunctionInBackground("removeAdminFromCircle", params,
                new CacheUpdateCallback(currentUserId, taskSource));

        return taskSource.getTask();
    }

    /**
     * Completes with the circles list whatever the previous task's outcome.
     */
    public static Void completeWithListResult(final bolts.TaskCompletionSource taskSource,
                                              final java.util.List circles,
                                              final bolts.Task task) throws java.lang.Exception {
        taskSource.setResult(circles);

        return null;
    }

    /**
     * A null map or a missing "circle" entry gives a null circle. The circle is saved only when
     * AppUtils.isUserActive accepts it, and the task completes without waiting for that save, so
     * callers may see the result before Realm holds it.
     */
    public static void handleCircleFromHashMap(final java.lang.String userId,
                                               final bolts.TaskCompletionSource taskSource,
                                               final java.util.HashMap result,
                                               final com.parse.ParseException exception) {
        if (exception == null) {
            Circle circle = (result != null && result.get("circle") != null)
                    ? (Circle) result.get("circle") : null;

            if (AppUtils.isUserActive(circle)) {
                saveCircle(circle, userId);
            }

            taskSource.setResult(circle);
        } else {
            java.lang.Exception e = new ParseError(VelvilioApp.instance.getApplicationContext(), exception, AppUser.isCurrentUser(userId));
            taskSource.setError(e);
        }
    }

    /**
     * Same logic as handleCircleFromHashMap, but for a result typed as Map.
     */
    public static void handleCircleFromMap(final java.lang.String userId,
                                           final bolts.TaskCompletionSource taskSource,
                                           final java.util.Map result,
                                           final com.parse.ParseException exception) {
        if (exception == null) {
            Circle circle = (result != null && result.get("circle") != null)
                    ? (Circle) result.get("circle") : null;

            if (AppUtils.isUserActive(circle)) {
                saveCircle(circle, userId);
            }

            taskSource.setResult(circle);
        } else {
            java.lang.Exception e = new ParseError(VelvilioApp.instance.getApplicationContext(), exception, AppUser.isCurrentUser(userId));
            taskSource.setError(e);
        }
    }

    /**
     * Only the first circle of the reply is used. An empty or null list completes with null, and a
     * non-empty one completes after the save via a UI-thread continuation.
     */
    public static void handleFirstCircle(final java.lang.String userId,
                                         final bolts.TaskCompletionSource taskSource,
                                         final java.util.List circles,
                                         final com.parse.ParseException exception) {
        if (exception == null) {
            if (!CollectionUtils.isEmpty(circles)) {
                final Circle circle = (Circle) circles.get(0);

                saveCircle(circle, userId)
                        .continueWith(new SessionContinuation(taskSource, circle),
                                bolts.Task.UI_THREAD_EXECUTOR);
            } else {
                taskSource.setResult((Object) null);
            }
        } else {
            java.lang.Exception e = new ParseError(VelvilioApp.instance.getApplicationContext(), exception, AppUser.isCurrentUser(userId));
            taskSource.setError(e);
        }
    }

    /**
     * Completes with the circle captured before the save, not with anything the save task
     * returned.
     */
    public static Void completeWithCircle(final bolts.TaskCompletionSource taskSource,
                                          final Circle circle,
                                          final bolts.Task task) throws java.lang.Exception {
        taskSource.setResult(circle);

        return null;
    }

    /**
     * circleIds must not be null. An empty list completes through ToStringHelper.completeEmpty
     * without calling the server.
     */
    public static bolts.Task<java.util.List<? extends app.model2.Circle>>
    fetchCirclesByIds(java.util.List<java.lang.String> circleIds) {
        final bolts.TaskCompletionSource taskSource = new bolts.TaskCompletionSource<>();

        if (circleIds.isEmpty()) {
            ToStringHelper.completeEmpty(taskSource);
        } else {
            final java.lang.String userId = AppUser.getCurrentUserId();

            java.util.HashMap<java.lang.String, java.lang.Object> params
                    = new java.util.HashMap<>();

            params.put("circleIds", circleIds);

            ParseCloud.callFunctionInBackground("getCirclesWithIds", params,
                    new ListResultCallback(userId, taskSource));
        }

        return taskSource.getTask();
    }

    /**
     * Broadcasts only when the owner fetch neither faulted nor came back empty. A cancelled task
     * is not faulted but its result is null, so it sends no broadcast either.
     */
    public static Void notifyOwnersFetched(final bolts.Task task) throws java.lang.Exception {
        if (!task.isFaulted() && !CollectionUtils.isEmpty((Collection) task.getResult())) {
            ParseCloud.broadcastLocalById(R.string.KCCircleOwnersDidFetchNotification);
        }

        return null;
    }

    /**
     * For the current user, stamps the circle's follow fetch time and each member's profile fetch
     * time with one shared date, and caches each member. The members are saved as accounts for any
     * user, and the task completes from that save's continuation.
     */
    public static void handleCircleMembersFetched(final java.lang.String userId,
                                                  final java.lang.String circleId,
                                                  final bolts.TaskCompletionSource taskSource,
                                                  final java.util.List members,
                                                  final com.parse.ParseException exception) {
        if (exception == null) {
            if (AppUser.isCurrentUser(userId)) {
                java.util.Date now = new java.util.Date();

                FetchTimeCache.getFollowFetchTimes().put(circleId, now);

                // Every element of members must be an AppUser because of the cast.
                for (Object member : members) {
                    AppUser memberObject = (AppUser) member;

                    FetchTimeCache.getProfileFetchTimes().put(memberObject.getObjectId(), now);
                    UserCache.getInstance().put(memberObject.getObjectId(), memberObject);
                }
            }

            CachedUser.saveAccounts(members, userId)
                    .continueWith(new ConversationListContinuation(taskSource, members));
        } else {
            java.lang.Exception e = new ParseError(VelvilioApp.instance.getApplicationContext(), exception, AppUser.isCurrentUser(userId));
            taskSource.setError(e);
        }
    }

    /**
     * Unlike removeUsersFromCircle, no installation id is sent.
     */
    public static bolts.Task<java.lang.Void> addUsersToCircle(java.lang.String circleId,
                                                              java.util.List<java.lang.String> userIds) {
        final bolts.TaskCompletionSource taskSource = new bolts.TaskCompletionSource<>();

        final java.lang.String userId = AppUser.getCurrentUserId();

        java.util.HashMap<java.lang.String, java.lang.Object> params
                = new java.util.HashMap<>();

        params.put("circleId", circleId);
        params.put("userIds", userIds);

        ParseCloud.callFunctionInBackground("addUsersToCircle", params, new ResultCallback(userId, taskSource));

        return taskSource.getTask();
    }

    /**
     * Saves the circle returned after the addition, then completes through a UI-thread
     * continuation.
     */
    public static void handleCircleAdded(final java.lang.String userId,
                                         final bolts.TaskCompletionSource taskSource,
                                         final Circle circle,
                                         final com.parse.ParseException exception) {
        if (exception == null) {
            saveCircle(circle, userId)
                    .continueWith(new CircleTaskContinuation(taskSource), bolts.Task.UI_THREAD_EXECUTOR);
        } else {
            java.lang.Exception e = new ParseError(VelvilioApp.instance.getApplicationContext(), exception, AppUser.isCurrentUser(userId));
            taskSource.setError(e);
        }
    }

    public static Void completeWithNullAfterAdd(final bolts.TaskCompletionSource taskSource,
                                                final bolts.Task task) throws java.lang.Exception {
        taskSource.setResult((Object) null);

        return null;
    }

    /**
     * joinedCircleIds is the snapshot taken in quitCircle. The local leave runs on a background
     * executor, and the forwarder then continues on the UI thread with the trimmed list.
     */
    public static void handleQuitCircle(final java.util.List joinedCircleIds,
                                        final java.lang.String circleId,
                                        final java.lang.String userId,
                                        final bolts.TaskCompletionSource taskSource,
                                        final java.util.HashMap result,
                                        final com.parse.ParseException exception) {
        if (exception == null) {
            // circleId is a String, so List.remove(Object) applies and drops its first occurrence.
            // Nothing happens if it is absent.
            joinedCircleIds.remove(circleId);

            final bolts.TaskCompletionSource leaveSource = new bolts.TaskCompletionSource();

            // AsyncTask.execute(Runnable) runs the leave on AsyncTask's shared serial executor.
            // leaveCirclesAsync is given leaveSource to complete.
            AsyncTask.execute(
                    () -> app.data.realm.Circle.leaveCirclesAsync(circleId, joinedCircleIds, userId, leaveSource));

            leaveSource.getTask()
                    .continueWith(new ResultForwarder(userId, joinedCircleIds, taskSource),
                            bolts.Task.UI_THREAD_EXECUTOR);
        } else {
            java.lang.Exception e = new ParseError(VelvilioApp.instance.getApplicationContext(), exception, AppUser.isCurrentUser(userId));
            taskSource.setError(e);
        }
    }

    /**
     * Writes the trimmed joined ids onto the user's cached account in a Realm transaction, only
     * when the account is a valid managed object. Success and error both close the Realm and
     * complete with null, so a failed write never fails the task.
     */
    public static Void subscribeCircleUsers(final java.lang.String userId,
                                            final java.util.List joinedCircleIds,
                                            final bolts.TaskCompletionSource taskSource,
                                            final bolts.Task task) throws java.lang.Exception {
        final Realm realm = ParseCloud.getRealm(userId);
        realm.executeTransactionAsync((transactionRealm) -> {
            CachedUser account = CachedUser.findByObjectId(transactionRealm, userId);

            if (ParseCloud.isManagedValid(account)) {
                account.setCachedJoinedCircleIds(joinedCircleIds);
            }
        }, () -> {
            realm.close();
            taskSource.setResult((Object) null);
        }, (error) -> {
            realm.close();
            taskSource.setResult((Object) null);
        });

        return null;
    }

    /**
     * userId is the user being promoted, and currentUserId is the signed-in user passed to the
     * callback.
     */
    public static bolts.Task<java.lang.Void> addAdminToCircle(java.lang.String circleId, java.lang.String userId) {
        final bolts.TaskCompletionSource taskSource = new bolts.TaskCompletionSource<>();

        final java.lang.String currentUserId = AppUser.getCurrentUserId();

        java.util.HashMap<java.lang.String, java.lang.String> params
                = new java.util.HashMap<>();
        params.put("circleId", circleId);
        params.put("userId", userId);

        ParseCloud.callFunctionInBackground("addAdminToCircle", params,
                new ChatCallback(currentUserId, taskSource));

        return taskSource.getTask();
    }

    /**
     * Sends one key and value to change on circleId. The value goes as given.
     */
    public static bolts.Task<java.lang.Void> modifyCircle(java.lang.String circleId,
                                                          java.lang.String key,
                                                          java.lang.Object value) {
        final bolts.TaskCompletionSource taskSource = new bolts.TaskCompletionSource<>();

        final java.lang.String userId = AppUser.getCurrentUserId();

        java.util.HashMap<java.lang.String, java.lang.Object> params
                = new java.util.HashMap<>();
        params.put("circleId", circleId);
        params.put("key", key);
        params.put("value", value);

        ParseCloud.callFunctionInBackground("modifyCircle", params,
                new SyncResultCallback(userId, circleId, taskSource));

        return taskSource.getTask();
    }

    /**
     * After saving the updated circle, continues on the UI thread with the user and circle ids,
     * which notifyCircleUpdated needs for its broadcast.
     */
    public static void handleCircleModified(final java.lang.String userId,
                                            final java.lang.String circleId,
                                            final bolts.TaskCompletionSource taskSource,
                                            final Circle circle,
                                            final com.parse.ParseException exception) {
        if (exception == null) {
            saveCircle(circle, userId)
                    .continueWith(new StringPairContinuation(userId, circleId, taskSource),
                            bolts.Task.UI_THREAD_EXECUTOR);
        } else {
            java.lang.Exception e = new ParseError(VelvilioApp.instance.getApplicationContext(), exception, AppUser.isCurrentUser(userId));
            taskSource.setError(e);
        }
    }

    /**
     * The broadcast carries the circleId and is only sent for the current user. The source
     * completes with null in both cases and ignores the save task.
     */
    public static Void notifyCircleUpdated(final java.lang.String userId,
                                           final java.lang.String circleId,
                                           final bolts.TaskCompletionSource taskSource,
                                           final bolts.Task task) throws java.lang.Exception {
        if (AppUser.isCurrentUser(userId)) {
            ParseCloud.broadcastLocalString(R.string.KCOneCircleDidUpdateNotification,
                    "circleId", circleId);
        }

        taskSource.setResult((Object) null);

        return null;
    }

    /**
     * Shared single-circle save. For the current user it starts the owner fetch and updates the
     * fetch-time and profile caches before the Realm write begins. The returned task is the
     * joinCircle write for userId.
     */
    public static bolts.Task<java.lang.Void> saveCircle(Circle circle, String userId) {
        if (AppUser.isCurrentUser(userId)) {
            cacheCircleOwners(Collections.singletonList(circle));

            FetchTimeCache.getUserFetchTimes().put(circle.getObjectId(), new Date());
            ProfileCache.getInstance().put(circle.getObjectId(), circle);
        }

        return app.data.realm.Circle.joinCircle(circle, userId);
    }
}

/*
 * Throttles repeated fetches by remembering when each kind of data was last fetched and answering
 * whether enough time has passed to fetch it again. Per-id timestamps live in static maps that
 * their getters create on first use and that are shared by every caller; each is...Due method
 * looks up the Date stored under an id, turns the gap to ToStringHelper.now() into seconds and
 * compares it with a fixed interval. Instance fields, reached through the lazily created shared
 * instance, hold one-off times and flags such as sync and refetch, where recording a time clears
 * the matching flag. An id with no stored time is due at once, while a null or empty id is never
 * due.
 */
package j.b.a.h.cache;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.outline.ToStringHelper;

public class FetchTimeCache {
    public int totalCount;
    public int maxCount;
    public int pageIndex;
    public int offset;
    /**
     * Written by setLastRefetchTime and read by isRefetchDue together with needsRefetch.
     */
    public Date lastRefetchTime;
    public boolean enabled;
    public boolean visible;
    public boolean ready;
    public boolean paused;
    public boolean stale;
    public int retryCount;
    /**
     * While true, isSyncDue answers false whatever lastSyncTime says.
     */
    public boolean syncRequired;
    public Date lastSyncTime;
    /**
     * Blocks isRefetchDue while true; setLastRefetchTime resets it to false.
     */
    public boolean needsRefetch;
    public int attemptCount;
    public boolean tokenRefreshRequired;
    public Date lastTokenRefreshTime;
    public boolean profileRequired;
    public Date lastProfileTime;
    public boolean loading;
    public boolean updateInProgress;
    public boolean syncInProgress;
    public boolean dirty;
    /**
     * Reset to false by setLastStatusTime, which also stores lastStatusTime.
     */
    public boolean statusRequired;
    public Date lastStatusTime;

    /**
     * Static maps from an id to the Date of its last fetch; the fields stay null until their
     * getter runs, so code should go through the getter rather than the field.
     */
    public static Map<String, Date> tokenFetchTimes;
    public static Map<String, Date> profileFetchTimes;
    public static Map<String, Date> statusFetchTimes;
    public static Map<String, Date> userFetchTimes;
    public static Map<String, Date> photoFetchTimes;
    public static Map<String, Date> friendFetchTimes;
    public static Map<String, Date> followFetchTimes;
    public static List<String> pendingUserIds;
    public static List<String> pendingFriendIds;
    /**
     * Per-user flags read by isNotPending, where a missing entry and false both mean not pending.
     */
    public static Map<String, Boolean> pendingFlags;
    public static Map<String, Date> circleFetchTimes;
    public static Map<String, Date> circleWallFetchTimes;
    public static Map<String, Date> starFetchTimes;

    public static FetchTimeCache instance;

    /**
     * Creates the map on the first call and returns that same map on every later call until the
     * field is reassigned.
     */
    public static Map<String, Date> getUserFetchTimes() {
        if (userFetchTimes == null)
            userFetchTimes = new HashMap<>();
        return userFetchTimes;
    }

    public static Map<String, Date> getFriendFetchTimes() {
        if (friendFetchTimes == null)
            friendFetchTimes = new HashMap<>();
        return friendFetchTimes;
    }

    public static Map<String, Date> getFollowFetchTimes() {
        if (followFetchTimes == null)
            followFetchTimes = new HashMap<>();
        return followFetchTimes;
    }

    public static Map<String, Date> getPhotoFetchTimes() {
        if (photoFetchTimes == null)
            photoFetchTimes = new HashMap<>();
        return photoFetchTimes;
    }

    public static Map<String, Date> getCircleFetchTimes() {
        if (circleFetchTimes == null)
            circleFetchTimes = new HashMap<>();
        return circleFetchTimes;
    }

    /** When each circle's wall (by circle id) was last fetched. */
    public static Map<String, Date> getCircleWallFetchTimes() {
        if (circleWallFetchTimes == null)
            circleWallFetchTimes = new HashMap<>();
        return circleWallFetchTimes;
    }

    public static Map<String, Date> getStarFetchTimes() {
        if (starFetchTimes == null)
            starFetchTimes = new HashMap<>();
        return starFetchTimes;
    }

    public static List<String> getPendingUserIds() {
        if (pendingUserIds == null)
            pendingUserIds = new ArrayList<>();
        return pendingUserIds;
    }

    public static Map<String, Boolean> getPendingFlags() {
        if (pendingFlags == null)
            pendingFlags = new HashMap<>();
        return pendingFlags;
    }

    public static Map<String, Date> getProfileFetchTimes() {
        if (profileFetchTimes == null)
            profileFetchTimes = new HashMap<>();
        return profileFetchTimes;
    }

    public static Map<String, Date> getTokenFetchTimes() {
        if (tokenFetchTimes == null)
            tokenFetchTimes = new HashMap<>();
        return tokenFetchTimes;
    }

    public static List<String> getPendingFriendIds() {
        if (pendingFriendIds == null)
            pendingFriendIds = new ArrayList<>();
        return pendingFriendIds;
    }

    public static Map<String, Date> getStatusFetchTimes() {
        if (statusFetchTimes == null)
            statusFetchTimes = new HashMap<>();
        return statusFetchTimes;
    }

    /**
     * Creates the shared instance on first call; its instance fields are the ones the sync,
     * refetch and status checks read.
     */
    public static FetchTimeCache getInstance() {
        if (instance == null)
            instance = new FetchTimeCache();
        return instance;
    }

    /**
     * Storing a status time and clearing statusRequired happen together here, so the flag does not
     * outlive the recorded time.
     */
    public void setLastStatusTime(Date lastStatusTime) {
        this.lastStatusTime = lastStatusTime;
        this.statusRequired = false;
    }

    /**
     * Clears needsRefetch along with the new time, so isRefetchDue goes back to comparing against
     * the two-minute interval.
     */
    public void setLastRefetchTime(Date lastRefetchTime) {
        this.lastRefetchTime = lastRefetchTime;
        this.needsRefetch = false;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    // The checks below compare elapsed time against intervals given in seconds.
    public boolean isSyncDue() {
        if (this.syncRequired)
            return false;
        if (this.lastSyncTime == null)
            return true;
        double now = ToStringHelper.now();
        // The millisecond difference is divided by 1000 to give seconds; for example a sync
        // 1,000,000 ms ago gives 1000 s, which is under 1800, so not due.
        double sinceLastSync = (now - (double) this.lastSyncTime.getTime()) / 1000.0;
        return sinceLastSync > 1800.0;
    }

    /**
     * Answers false while needsRefetch is set; otherwise due when no time is stored or more than
     * 120 seconds have passed.
     */
    public boolean isRefetchDue() {
        if (this.needsRefetch)
            return false;
        if (this.lastRefetchTime == null)
            return true;
        double now = ToStringHelper.now();
        double sinceLastRefetch = (now - (double) this.lastRefetchTime.getTime()) / 1000.0;
        return sinceLastRefetch > 120.0;
    }

    /**
     * A null or empty id answers false, so no fetch is started for it; a user with no stored photo
     * time is due immediately.
     */
    public boolean isPhotoFetchDue(String userId) {
        if (TextUtils.isEmpty(userId))
            return false;
        Date lastPhotoTime;
        if ((lastPhotoTime = getPhotoFetchTimes().get(userId)) == null)
            return true;
        double now = ToStringHelper.now();
        double sinceLastPhotoFetch = (now - (double) lastPhotoTime.getTime()) / 1000.0;
        // The comparison is strict: exactly 120 s since the last fetch is not yet due, while 121 s
        // is.
        return sinceLastPhotoFetch > 120.0;
    }

    /**
     * Uses the shortest interval here, 30 seconds, so friend lists can be fetched again soonest.
     */
    public boolean isFriendFetchDue(String userId) {
        if (TextUtils.isEmpty(userId))
            return false;
        Date lastFriendTime;
        if ((lastFriendTime = getFriendFetchTimes().get(userId)) == null)
            return true;
        double now = ToStringHelper.now();
        double sinceLastFriendFetch = (now - (double) lastFriendTime.getTime()) / 1000.0;
        return sinceLastFriendFetch > 30.0;
    }

    /**
     * Keyed by whatever id the caller passes under circleFetchTimes; due after more than 60
     * seconds.
     */
    public boolean isCircleFetchDue(String userId) {
        if (TextUtils.isEmpty(userId))
            return false;
        Date lastCircleTime;
        if ((lastCircleTime = getCircleFetchTimes().get(userId)) == null)
            return true;
        double now = ToStringHelper.now();
        double sinceLastCircleFetch = (now - (double) lastCircleTime.getTime()) / 1000.0;
        return sinceLastCircleFetch > 60.0;
    }

    public boolean isCircleWallFetchDue(String circleId) {
        if (TextUtils.isEmpty(circleId))
            return false;
        Date lastWallTime;
        if ((lastWallTime = getCircleWallFetchTimes().get(circleId)) == null)
            return true;
        double now = ToStringHelper.now();
        double sinceLastWallFetch = (now - (double) lastWallTime.getTime()) / 1000.0;
        // Due after more than two minutes.
        return sinceLastWallFetch > 120.0;
    }

    /**
     * Star times use a 120-second interval, and isFetchDue relies on this same check and map.
     */
    public boolean isStarFetchDue(String userId) {
        if (TextUtils.isEmpty(userId))
            return false;
        Date lastStarTime;
        if ((lastStarTime = getStarFetchTimes().get(userId)) == null)
            return true;
        double now = ToStringHelper.now();
        double sinceLastStarFetch = (now - (double) lastStarTime.getTime()) / 1000.0;
        return sinceLastStarFetch > 120.0;
    }

    /**
     * Poll votes are cached with their fetch time under the same key in the star fetch times, so
     * a key is due as a star fetch is.
     */
    public boolean isFetchDue(String key) {
        return isStarFetchDue(key);
    }

    /**
     * Profiles become due after more than 600 seconds, that is 10 minutes.
     */
    public boolean isProfileFetchDue(String userId) {
        if (TextUtils.isEmpty(userId))
            return false;
        Date lastProfileFetchTime;
        if ((lastProfileFetchTime = getProfileFetchTimes().get(userId)) == null)
            return true;
        double now = ToStringHelper.now();
        double sinceLastProfileFetch = (now - (double) lastProfileFetchTime.getTime()) / 1000.0;
        return sinceLastProfileFetch > 600.0;
    }

    /**
     * Tokens are refetched only after more than 43200 seconds, that is 12 hours.
     */
    public boolean isTokenFetchDue(String userId) {
        if (TextUtils.isEmpty(userId))
            return false;
        Date lastTokenFetchTime;
        if ((lastTokenFetchTime = getTokenFetchTimes().get(userId)) == null)
            return true;
        double now = ToStringHelper.now();
        double sinceLastTokenFetch = (now - (double) lastTokenFetchTime.getTime()) / 1000.0;
        return sinceLastTokenFetch > 43200.0;
    }

    /**
     * Reads the per-user statusFetchTimes map, which is separate from the instance field
     * lastStatusTime that setLastStatusTime writes.
     */
    public boolean isStatusFetchDue(String userId) {
        if (TextUtils.isEmpty(userId))
            return false;
        Date lastStatusFetchTime;
        if ((lastStatusFetchTime = getStatusFetchTimes().get(userId)) == null)
            return true;
        double now = ToStringHelper.now();
        double sinceLastStatusFetch = (now - (double) lastStatusFetchTime.getTime()) / 1000.0;
        return sinceLastStatusFetch > 120.0;
    }

    /**
     * A null or empty id answers false, meaning it is treated as pending, the opposite default
     * from the is...Due checks.
     */
    public boolean isNotPending(String userId) {
        if (TextUtils.isEmpty(userId))
            return false;
        return (getPendingFlags().get(userId) == null) || getPendingFlags().get(userId).equals(false);
    }

    /**
     * User records become due after more than 7200 seconds, that is 2 hours.
     */
    public boolean isUserFetchDue(String userId) {
        if (TextUtils.isEmpty(userId))
            return false;
        Date lastUserTime;
        if ((lastUserTime = getUserFetchTimes().get(userId)) == null)
            return true;
        double now = ToStringHelper.now();
        double sinceLastUserFetch = (now - (double) lastUserTime.getTime()) / 1000.0;
        return sinceLastUserFetch > 7200.0;
    }

    /**
     * Follow data becomes due after more than 60 seconds since the stored time.
     */
    public boolean isFollowFetchDue(String userId) {
        if (TextUtils.isEmpty(userId))
            return false;
        Date lastFollowTime;
        if ((lastFollowTime = getFollowFetchTimes().get(userId)) == null)
            return true;
        double now = ToStringHelper.now();
        double sinceLastFollowFetch = (now - (double) lastFollowTime.getTime()) / 1000.0;
        return sinceLastFollowFetch > 60.0;
    }
}

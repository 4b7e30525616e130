/*
 * Represents the Parse "_User" record as the app's user type. It reads profile fields with
 * defaults for missing values and holds static helpers for sign-in, account changes, friends,
 * search, blocking and logout. Each async helper creates a TaskCompletionSource, calls a Parse
 * cloud function or login API, and hands the callback to a named handler below. That handler
 * writes the local stores (CachedUser, UserCache, FetchTimeCache, CircleCache) and then completes
 * the source. Successful logins pass through prepareSession before the caller's task finishes.
 * Logout unlinks the installation, logs out, then clearLocalUserData resets credentials, realtime
 * state, caches and the static instanceId and authData shared by these calls.
 */
package app.chat.invite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.parse.LogInCallback;
import com.parse.ParseClassName;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.facebook.ParseFacebookUtils;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.segment.analytics.Properties;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.bumptech.glide.Glide;

import io.realm.Realm;

import org.apache.commons.collections4.CollectionUtils;

import app.chat.message.ContentCache;
import app.parse.cache.ChatInviteCache;
import app.parse.cache.ConversationCache;
import app.parse.cache.FriendRequestCache;
import app.parse.cache.StringIdSet;
import app.parse.cache.StringKeySet;
import app.parse.cache.CircleCache;
import app.parse.cache.NewsFeedCache;
import app.parse.cache.PostListCache;
import app.parse.cache.ProfileCache;
import app.parse.cache.SuggestedCirclesCache;
import app.parse.cache.UnreadCountCache;
import app.parse.cache.UserCache;
import app.parse.cache.CircleListCache;
import app.model2.User;
import app.data.realm.CachedUser;
import app.data.realm.FriendRequestList;
import app.data.realm.RealmErrorCloser;
import app.data.realm.UserCircles;
import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.storage.aws.CognitoManager;
import app.notification.NotificationHelper;
import j.b.a.h.phone.LinkPhoneContinuation;
import j.b.a.h.phone.LogInPhoneContinuation;
import j.b.a.h.phone.PhoneAuthManager;
import app.push.handlers.RealtimeManager;
import j.b.a.h.cache.FetchTimeCache;
import j.b.a.h.cache.ServerModelUpdateJob;
import j.b.a.h.cache.UpdateJobRegistry;
import app.upload.ImageUploader;
import app.wechat.share.AuthResultForwarder;
import app.wechat.share.WeChatManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;

/**
 * The cast in getCurrentUser and the casts of login results rely on Parse creating instances of
 * this subclass for the built-in "_User" class.
 */
@ParseClassName("_User")
public class AppUser extends ParseUser implements User {

    /**
     * Random UUID created lazily by getOrCreateInstanceId and kept for the process until
     * resetInstanceId clears it on logout, so the next session gets a new one.
     */
    public static String instanceId;
    /**
     * WeChat auth data held between handleWeChatAuth and loginWithWeChatAuthData, with the
     * "userExists" flag already removed. It is set to null after a successful WeChat login
     * (completeLogin) and by clearLocalUserData.
     */
    public static Map<String, String> authData;

    //region Setter and getter

    @Override
    public String getAvatarUrl() {
        return getString("avatarURLString");
    }

    @Override
    public String getDisplayName() {
        // An unset name comes back as "" rather than null, so callers can compare or concatenate
        // it without a null check.
        String displayName = getString("displayName");
        if (displayName == null) {
            displayName = "";
        }
        return displayName;
    }

    public void setDisplayName(String displayName) {
        put("displayName", displayName);
    }

    @Override
    public String getIntro() {
        return getString("intro");
    }

    @Override
    public String getDefaultLanguageFilterCode() {
        return getString("defaultLanguageFilterCode");
    }

    @Override
    public String getRegionLevel1() {
        return getString("regionLevel1");
    }

    public String getFacebookId() {
        return getString("facebookId");
    }

    public String getPhoneNumber() {
        return getString("phoneNumber");
    }

    @Override
    public String getRegionLevel2() {
        return getString("regionLevel2");
    }

    @Override
    public String getRegionLevel3() {
        return getString("regionLevel3");
    }

    public String getRegionCode() {
        return getString("regionCode");
    }

    @Override
    public Date getBirthday() {
        return getDate("birthday");
    }

    public void setDefaultLanguageFilterCode(String defaultLanguageFilterCode) {
        put("defaultLanguageFilterCode", defaultLanguageFilterCode);
    }

    public void setShowCircleIds(List<String> showCircleIds) {
        put("showCircleIds", showCircleIds);
    }

    public void setFootprintsDisplayOption(int footprintsDisplayOption) {
        put("footprintsDisplayOption", footprintsDisplayOption);
    }

    @Override
    public int getFootprintsDisplayOption() {
        // Parse getInt gives 0 for a missing key, so unset maps to 0. Only the stored values 1 and
        // 2 pass through; any other value also maps to 0, e.g. 5 becomes 0.
        int option = getInt("footprintsDisplayOption");
        if (option == 2) {
            return 2;
        } else if (option == 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public String getGender() {
        return getString("gender");
    }

    public static String normalizeGender(String gender) {
        // Null or "" gives "Undisclosed" without reaching the switch, which would fail on null.
        if (TextUtils.isEmpty(gender)) {
            return "Undisclosed";
        }
        String normalizedGender = "Undisclosed";
        // Locale.ROOT keeps lowercasing independent of the device locale. Examples: "MALE" gives
        // "Male", "Female" gives "Female", "other" gives "Undisclosed".
        switch (gender.toLowerCase(Locale.ROOT)) {
            case "male":
                normalizedGender = "Male";
                break;
            case "female":
                normalizedGender = "Female";
                break;
        }
        return normalizedGender;
    }

    @Override
    public String getWallHeaderImageUrl() {
        return getString("wallHeaderImageURLString");
    }

    @Override
    public String getSearchId() {
        return getString("searchId");
    }

    @Override
    public List<String> getShowCircleIds() {
        // A missing field yields a new empty list, so callers never get null. Adding items to that
        // empty list does not store anything on the user; use the setter to change the field.
        List<String> showCircleIds = getList("showCircleIds");
        if (showCircleIds == null) {
            showCircleIds = new ArrayList<>();
        }
        return showCircleIds;
    }

    @Override
    public List<String> getSystemTags() {
        List<String> systemTags = getList("systemTags");
        if (systemTags == null) {
            systemTags = new ArrayList<>();
        }
        return systemTags;
    }

    @Override
    public List<String> getPostHashtags() {
        List<String> postHashtags = getList("postHashtags");
        if (postHashtags == null) {
            postHashtags = new ArrayList<>();
        }
        return postHashtags;
    }

    /** The ids of the circles the user joined. */
    public List<String> getIncludedUserIds() {
        // Returns the same list as getCachedJoinedCircleIds, the "cachedJoinedCircleIds" field.
        return getCachedJoinedCircleIds();
    }

    @Override
    public List<String> getCachedJoinedCircleIds() {
        List<String> joinedCircleIds = getList("cachedJoinedCircleIds");
        if (joinedCircleIds == null) {
            joinedCircleIds = new ArrayList<>();
        }
        return joinedCircleIds;
    }

    public List<String> getBlockedByUserIds() {
        List<String> blockedByUserIds = getList("blockedByUserIds");
        if (blockedByUserIds == null) {
            blockedByUserIds = new ArrayList<>();
        }
        return blockedByUserIds;
    }

    public List<String> getBlockedUserIds() {
        List<String> blockedUserIds = getList("blockedUserIds");
        if (blockedUserIds == null) {
            blockedUserIds = new ArrayList<>();
        }
        return blockedUserIds;
    }

    @Override
    public boolean isParseUser() {
        return true;
    }

    @Override
    public List<String> getLanguageFilterCodes() {
        List<String> languageFilterCodes = getList("languageFilterCodes");
        if (languageFilterCodes == null) {
            languageFilterCodes = new ArrayList<>();
        }
        return languageFilterCodes;
    }

    /** How many circles the user may own (circleCreationAllowance). */
    public int getCircleCreationAllowance() {
        return getInt("circleCreationAllowance");
    }

    @Override
    public int getChatsInfoBubbleColorIndex() {
        return getInt("chatsInfoBubbleColorIndex");
    }

    @Override
    public int getUserType() {
        // Any stored value other than 1, including unset, reads as 0. The search handlers treat
        // type 1 as a user to drop from results.
        return getInt("userType") == 1 ? 1 : 0;
    }

    @Override
    public int getFriendshipDistance() {
        int friendshipDistance = 0;
        // Only 1, 2 and 3 pass through; unset or any other stored number reads as 0.
        switch (getInt("friendshipDistance")) {
            case 1:
                friendshipDistance = 1;
                break;
            case 2:
                friendshipDistance = 2;
                break;
            case 3:
                friendshipDistance = 3;
                break;
        }
        return friendshipDistance;
    }

    public static boolean hasLinkedAccount() {
        // Expects a logged-in user, since the getters are called on the result directly. Returns
        // true when any one of phone number, email, a Facebook link or a WeChat link is present.
        AppUser user = AppUser.getCurrentUser();
        return !TextUtils.isEmpty(user.getPhoneNumber()) ||
                !TextUtils.isEmpty(user.getEmail()) ||
                ParseFacebookUtils.isLinked(user) || WeChatManager.isLinked(user);
    }

    //endregion

    //region Lists and preferences

    public void setChatsInfoBubbleColorIndex(int colorIndex) {
        put("chatsInfoBubbleColorIndex", colorIndex);
    }

    public List<String> getStarredCircleIds() {
        List<String> starredCircleIds = getList("starredCircleIds");
        if (starredCircleIds == null) {
            starredCircleIds = new ArrayList<>();
        }
        return starredCircleIds;
    }

    public final void setStarredUserIds(List<String> starredUserIds) {
        put("starredUserIds", starredUserIds);
    }

    public List<String> getStarredUserIds() {
        List<String> starredUserIds = getList("starredUserIds");
        if (starredUserIds == null) {
            starredUserIds = new ArrayList<>();
        }
        return starredUserIds;
    }

    public boolean isUseLanguageFilter() {
        return getBoolean("useLanguageFilter");
    }

    public void setUseLanguageFilter(Boolean isUseLanguageFilter) {
        put("useLanguageFilter", isUseLanguageFilter);
    }

    @Override
    public boolean isHidePostsFromNonFriends() {
        return getBoolean("hidePostsFromNonFriends");
    }

    public void setHidePostsFromNonFriends(Boolean hidePostsFromNonFriends) {
        put("hidePostsFromNonFriends", hidePostsFromNonFriends);
    }

    @Override
    public boolean isDataMissing() {
        // True for a user object Parse holds only as an unfetched pointer, i.e. when
        // isDataAvailable is false.
        return !isDataAvailable();
    }

    //endregion

    //region Static methods

    public static boolean isSessionValid() {
        AppUser user = getCurrentUser();
        // All three checks must hold: a current user exists, Parse reports it authenticated, and
        // its session token is non-empty.
        return user != null && user.isAuthenticated() && !TextUtils.isEmpty(user.getSessionToken());
    }

    public static boolean isCurrentUser(String userId) {
        String currentUserId = AppUser.getCurrentUserId();
        // With no logged-in user the id is "", so this returns false. userId must be non-null
        // because equals is called on it. Handlers capture the user id when a request starts and
        // call this when the reply arrives, so replies that arrive after a logout or account
        // switch skip the in-memory caches.
        return !TextUtils.isEmpty(currentUserId) && userId.equals(currentUserId);
    }

    /**
     * Synchronized on the class, as is resetInstanceId. Passing null clears the stored WeChat
     * data.
     */
    public static synchronized void setAuthData(Map<String, String> authData) {
        AppUser.authData = authData;
    }

    public static synchronized void resetInstanceId() {
        instanceId = null;
    }

    public static String getOrCreateInstanceId() {
        // The first call after start or after resetInstanceId creates the id; later calls return
        // that same value.
        if (TextUtils.isEmpty(instanceId)) {
            instanceId = UUID.randomUUID().toString();
        }
        return instanceId;
    }

    public static String getCurrentUserId() {
        AppUser user = getCurrentUser();
        // Returns "" rather than null when nobody is logged in, which isCurrentUser treats as no
        // match.
        return user != null ? user.getObjectId() : "";
    }

    public static AppUser getCurrentUser() {
        return (AppUser) ParseUser.getCurrentUser();
    }

    /**
     * The outcome of t is ignored. The source completes with whoever is the current user when this
     * runs, which is how handleUserUpdate reports the user after a phone link.
     */
    public static Void forwardCurrentUser(TaskCompletionSource<AppUser> completionSource,
                                          Task<?> t) throws Exception {
        completionSource.setResult(getCurrentUser());
        return null;
    }

    //endregion

    //
    // Phone number sign up
    //

    public static Task<Object> requestPhoneSignUpCode(String phoneNumber) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("phoneNumber", phoneNumber);
        // Only asks the server to send a code; the raw cloud result is returned unchanged.
        return ParseCloud.callFunctionInBackground("requestLoginOrSignUpWithPhone", params);
    }

    public static Task<AppUser> loginWithPhone(String phoneNumber, String password) {
        final TaskCompletionSource<AppUser> c = new TaskCompletionSource<>();
        HashMap<String, Object> params = new HashMap<>();
        params.put("phoneNumber", phoneNumber);
        params.put("password", password);
        // The cloud function answers with a session token. loginWithPhoneSession turns it into a
        // logged-in user and prepares the session before c completes.
        ParseCloud.callFunctionInBackground("loginWithPhone", params,
                (String sessionToken, ParseException e) -> loginWithPhoneSession(c, sessionToken, e));
        return c.getTask();
    }

    public static Task<AppUser> logInWithEmailOrUsername(String emailOrUsername, String password) {
        final TaskCompletionSource<AppUser> c = new TaskCompletionSource<>();
        // A string that passes AppUtils.isValidEmail goes through the "loginWithEmail" cloud
        // function and a session token. Anything else is tried as a username with the Parse login,
        // which completes c right away with no prepareSession and no login analytics.
        if (AppUtils.isValidEmail(emailOrUsername)) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("email", emailOrUsername);
            params.put("password", password);
            ParseCloud.callFunctionInBackground("loginWithEmail", params,
                    (String sessionToken, ParseException e) -> loginWithEmailSession(c, sessionToken, e));
        } else {
            ParseUser.logInInBackground(emailOrUsername, password, new LogInCallback() {
                @Override
                public void done(ParseUser user, ParseException e) {
                    if (e == null) {
                        c.setResult((AppUser) user);
                    } else {
                        c.setError(e);
                    }
                }
            });
        }
        return c.getTask();
    }

    public static Task<AppUser> verifyPhoneLogin(String phoneNumber, String password, String code) {
        final TaskCompletionSource<AppUser> c = new TaskCompletionSource<>();
        AnalyticsTracker.trackRequestAuthentication("Phone");
        // onSuccessTask runs LogInPhoneContinuation only when verification succeeds. A failure
        // skips straight to handlePhoneAuth, which runs on the UI thread for both outcomes and
        // sorts error, cancel and success.
        PhoneAuthManager.instance.verifier.createVerificationTask(phoneNumber, code, password)
                .onSuccessTask(LogInPhoneContinuation.instance)
                .continueWith(task -> handlePhoneAuth(c, task), Task.UI_THREAD_EXECUTOR);
        return c.getTask();
    }

    public static Task<AppUser> linkAccountWithCode(String phoneNumber, String password,
                                                    String verificationCode) {
        final TaskCompletionSource<AppUser> taskCompletionSource = new TaskCompletionSource<>();
        // The user is captured before the async chain so the local save in handleUserUpdate
        // targets the account that started the link.
        final AppUser currentUser = AppUser.getCurrentUser();
        PhoneAuthManager.instance.verifier.createVerificationTask(phoneNumber, verificationCode,
                password).onSuccessTask(new LinkPhoneContinuation(currentUser))
                .continueWith(task -> handleUserUpdate(currentUser, taskCompletionSource, task),
                        Task.UI_THREAD_EXECUTOR);
        return taskCompletionSource.getTask();
    }

    public static Task<Object> requestResetPassword(String phoneNumberOrEmail) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The server parameter is named "email" but carries either a phone number or an email, as
        // in the other reset and change calls.
        params.put("email", phoneNumberOrEmail);
        return ParseCloud.callFunctionInBackground("requestResetPassword", params);
    }

    public static Task<AppUser> checkResetCode(String code, String phoneNumberOrEmail) {
        final TaskCompletionSource<AppUser> c = new TaskCompletionSource<>();
        HashMap<String, Object> params = new HashMap<>();
        params.put("verificationCode", code);
        params.put("email", phoneNumberOrEmail);
        // The server reply is a map; handleExistingUser completes with its "existingUser" entry,
        // which may be null if the key is missing.
        ParseCloud.callFunctionInBackground("checkResetPasswordVerificationCode", params,
                (HashMap<String, Object> result, ParseException e) -> handleExistingUser(c, result, e));
        return c.getTask();
    }

    /**
     * On success the returned session token is used to become that user, and prepareSession runs
     * before completing, as on the login paths.
     */
    public static Task<AppUser> resetPasswordWithCode(String phoneNumberOrEmail, String newPassword, String verificationCode) {
        final TaskCompletionSource<AppUser> c = new TaskCompletionSource<>();
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", phoneNumberOrEmail);
        params.put("password", newPassword);
        params.put("verificationCode", verificationCode);
        ParseCloud.callFunctionInBackground("resetPasswordWithVerificationCode", params,
                (String sessionToken, ParseException e) -> becomeWithSessionToken(c, sessionToken, e));
        return c.getTask();
    }

    public static Task<AppUser> addOrChangePhoneOrEmail(String phoneNumberOrEmail, String verificationCode) {
        final TaskCompletionSource<AppUser> c = new TaskCompletionSource<>();
        // Captured now so handleUserMap stores the returned user under the account that made the
        // request.
        final String userId = getCurrentUserId();
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", phoneNumberOrEmail);
        params.put("verificationCode", verificationCode);

        ParseCloud.callFunctionInBackground("addOrChangePhoneOrEmail", params,
                (HashMap<String, Object> result, ParseException e) -> handleUserMap(userId, c, result, e));
        return c.getTask();
    }

    public static Task<Object> requestAddOrChangePhone(String phoneNumber) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("phoneNumber", phoneNumber);
        // Phone and email changes share one cloud function and differ only in the parameter key,
        // here "phoneNumber".
        return ParseCloud.callFunctionInBackground("requestAddOrChangePhoneOrEmail", params);
    }

    public static Task<Object> requestAddOrChangeEmail(String email) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("email", email);
        return ParseCloud.callFunctionInBackground("requestAddOrChangePhoneOrEmail", params);
    }

    //
    // WeChat sign up
    //

    public static Task<AppUser> loginWithWeChat() {
        final TaskCompletionSource<AppUser> c = new TaskCompletionSource<>();
        AnalyticsTracker.trackRequestAuthentication("WeChat");
        // Two sources are chained. The WeChat auth result is forwarded on the UI thread into c2,
        // and handleWeChatAuth then decides c. A null auth result means cancelled. A result
        // without "userExists" completes c with null and leaves authData set for
        // loginWithWeChatAuthData.
        final TaskCompletionSource<Map<String, String>> c2 = new TaskCompletionSource<>();
        WeChatManager.instance.auth.requestAuth().continueWith(new AuthResultForwarder(c2),
                Task.UI_THREAD_EXECUTOR);
        c2.getTask().continueWith(task -> handleWeChatAuth(c, task));
        return c.getTask();
    }

    public static Task<AppUser> loginWithWeChatAuthData() {
        final TaskCompletionSource<AppUser> c = new TaskCompletionSource<>();
        // Reads the static authData, so setAuthData must have run first. forwardResult only passes
        // through the result or error; session preparation and analytics happen in completeLogin
        // when this is reached from handleWeChatAuth.
        ParseUser.logInWithInBackground("wechat", authData).continueWith(
                task -> forwardResult(c, task), Task.UI_THREAD_EXECUTOR);
        return c.getTask();
    }

    //
    // Facebook sign up
    //

    public static Task<AppUser> loginWithFacebook(Activity activity) {
        final TaskCompletionSource<AppUser> c = new TaskCompletionSource<>();
        AnalyticsTracker.trackRequestAuthentication("Facebook");
        // A null user with no error is how a cancelled Facebook login arrives here. On success
        // prepareSession starts and c completes once it is done, while the analytics calls below
        // run at once without waiting. New users also trigger saveFacebookEmail(true, null), which
        // calls the server whatever email the user has.
        ParseFacebookUtils.logInWithReadPermissionsInBackground(activity,
                Arrays.asList("public_profile", "email", "user_friends"), new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException e) {
                        if (e != null) {
                            AnalyticsTracker.trackAuthenticationFail("Facebook", new ParseError(
                                    VelvilioApp.instance.getApplicationContext(), e, true));
                            c.setError(e);
                        } else if (user == null) {
                            AnalyticsTracker.trackAuthenticationCancel("Facebook");
                            c.setCancelled();
                        } else {
                            AppUser.prepareSession().continueWith(task -> completeWithAppUser(c, user, task));
                            if (user.isNew()) {
                                saveFacebookEmail(true, null);
                                AnalyticsTracker.identifyUser(true);
                                AnalyticsTracker.trackSignUpSuccess();
                            } else {
                                AnalyticsTracker.identifyUser(false);
                                AnalyticsTracker.trackLoginSuccess("Facebook");
                            }
                        }
                    }
                });
        return c.getTask();
    }

    //
    // Events or jobs
    //

    public static void fetchFriendsOrComplete(final String userId,
                                              final TaskCompletionSource<List<CachedUser>> c,
                                              List<AppUser> users, ParseException e) {
        // The error flag tells ParseError whether the request's user is still the one logged in.
        if (e != null) {
            c.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, isCurrentUser(userId)));
            return;
        }
        // An empty reply completes with an empty list without touching the local store. Otherwise
        // the accounts are saved first and cacheUsersAndFetchProfiles runs on the UI thread once
        // the save task ends.
        if (users.isEmpty()) {
            c.setResult(new ArrayList<>());
        } else {
            CachedUser.saveAccounts(users, userId).continueWith(
                    task -> cacheUsersAndFetchProfiles(userId, users, c, task), Task.UI_THREAD_EXECUTOR);
        }
    }

    public static Task<List<CachedUser>> fetchUserProfiles(List<String> userIds) {
        final TaskCompletionSource<List<CachedUser>> c = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        // Removes the current user's own id from the caller's list, so the list must be mutable
        // and is changed for the caller, e.g. [me, a] becomes [a]. If only the current user was
        // asked for, the result is an empty list and no request is made.
        userIds.remove(userId);
        if (userIds.isEmpty()) {
            c.setResult(new ArrayList<>());
            return c.getTask();
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userIds", userIds);
        ParseCloud.callFunctionInBackground("fetchUserProfiles", params,
                (List<AppUser> users, ParseException e) -> fetchFriendsOrComplete(userId, c, users, e));
        return c.getTask();
    }

    public static Task<CachedUser> fetchUserProfile(String userId) {
        final TaskCompletionSource<CachedUser> c = new TaskCompletionSource<>();
        List<String> userIds = new ArrayList<>();
        userIds.add(userId);
        // If userId is the current user's id, fetchUserProfiles drops it and returns an empty
        // list, so handleFetchedUser fails with "User fetch error."
        fetchUserProfiles(userIds).continueWith(task -> handleFetchedUser(c, task));
        return c.getTask();
    }

    public static Task<Void> reportUser(String reportedUserId, String reason) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("reportedUserId", reportedUserId);
        params.put("reason", reason);
        // Returns the raw cloud task; nothing is cached locally.
        return ParseCloud.callFunctionInBackground("reportUser", params);
    }

    public static void rejectSuggestions(List<String> userIds) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userIds", userIds);
        // The returned task is not kept, so the caller does not learn whether the server accepted
        // the rejection.
        ParseCloud.callFunctionInBackground("rejectSuggestedFriends", params);
    }

    public static void handleUserListResult(String userId, TaskCompletionSource<List<AppUser>> c,
                                            Object objects,
                                            ParseException e) {
        if (e == null) {
            // The unchecked cast assumes the cloud result is a list of users. A null list passes
            // CollectionUtils.isEmpty and is handed to c as null.
            List<AppUser> list = (List<AppUser>) objects;
            // Fetch times are stamped only when the requesting user is still logged in, and every
            // user in one reply gets the same timestamp.
            if (isCurrentUser(userId) && !CollectionUtils.isEmpty(list)) {
                Date now = new Date();
                for (AppUser answer : list) {
                    FetchTimeCache.getProfileFetchTimes().put(answer.getObjectId(), now);
                }
            }
            c.setResult(list);
        } else {
            c.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, isCurrentUser(userId)));
        }
    }

    //
    // Search
    //

    public static Task<Map<String, Object>> searchUserByContact(String contactText) {
        final TaskCompletionSource<Map<String, Object>> c = new TaskCompletionSource<>();
        final String userId = getCurrentUserId();
        HashMap<String, Object> params = new HashMap<>();
        params.put("searchText", contactText);
        // handleMutualFriendsResult filters and caches the found user and completes with the whole
        // server map, or with null when no usable user was found.
        ParseCloud.callFunctionInBackground("searchUserByContact_v2", params,
                (Map<String, Object> result, ParseException e) -> handleMutualFriendsResult(c, userId, result, e));
        return c.getTask();
    }

    public static Task<HashMap<String, Object>> searchUserBySearchId(String searchId) {
        final TaskCompletionSource<HashMap<String, Object>> c = new TaskCompletionSource<>();
        final String userId = getCurrentUserId();
        HashMap<String, Object> params = new HashMap<>();
        params.put("searchId", searchId);
        // Same handling as the contact search, through the HashMap variant handleMutualFriendsMap.
        ParseCloud.callFunctionInBackground("searchUserBySearchId_v3", params,
                (HashMap<String, Object> result, ParseException e) -> handleMutualFriendsMap(c, userId, result, e));
        return c.getTask();
    }

    //
    // Friend IDs
    //

    public static Task<List<String>> fetchCurrentUserAndFriends() {
        final TaskCompletionSource<List<String>> c = new TaskCompletionSource<>();
        // Marks a profile fetch as required while the request runs; handleFriendsFetched sets it
        // back to false on both success and error if the user is still current.
        FetchTimeCache.getInstance().profileRequired = true;

        final String userId = getCurrentUserId();
        // Everything needed from Realm is copied out before realm.close() below, because
        // Realm-managed objects and lists can't be read after their Realm is closed.
        Realm realm = ParseCloud.getRealm(userId);

        // Prepare cached user IDs
        CachedUser cachedUser = CachedUser.findByObjectId(realm, userId);
        final List<String> cachedUserIds;
        // If the cached record is not usable, the baseline is empty, so any non-empty friend list
        // returned later counts as changed. An empty one matches it and does not.
        if (AppUtils.isUserLoadedAndAvailable(cachedUser)) {
            cachedUserIds = new ArrayList<>(cachedUser.getContactIds());
        } else {
            cachedUserIds = new ArrayList<>();
        }

        // Prepare latest friend updated date
        UserCircles userCircles = UserCircles.findByUserId(realm, userId);
        final Date afterDate;
        if (userCircles != null) {
            afterDate = userCircles.getLatestFriendUpdatedAt();
        } else {
            afterDate = null;
        }
        realm.close();

        // Build call parameters
        Map<String, Object> params = new HashMap<String, Object>();
        // With no stored date the "after" parameter is left out of the request.
        if (afterDate != null) {
            params.put("after", afterDate);
        }

        ParseCloud.callFunctionInBackground("getCurrentUserAndFriends", params,
                (Map<String, Object> result, ParseException e) ->
                        handleFriendsFetched(userId, afterDate, cachedUserIds, c, result, e));
        return c.getTask();
    }

    //
    // Friendship actions
    //

    public static Task<Void> unfriend(String userId) {
        final TaskCompletionSource<Void> c = new TaskCompletionSource<>();
        final String currentUserId = getCurrentUserId();
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        // The update job starts before the call and handleUnfriendResult finishes it whether the
        // call succeeds or fails.
        final ServerModelUpdateJob updateJob = ServerModelUpdateJob.startTaskUpdate(userId, "unfriend");
        ParseCloud.callFunctionInBackground("unfriend", params,
                (Object result, ParseException e) -> handleUnfriendResult(updateJob, currentUserId, userId, c, result, e));
        return c.getTask();
    }

    public static Task<Void> blockUser(String userId, boolean shouldBlock) {
        final TaskCompletionSource<Void> c = new TaskCompletionSource<>();
        final String currentUserId = getCurrentUserId();
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("shouldBlock", shouldBlock);
        ParseCloud.callFunctionInBackground("blockUser", params,
                (Map<String, Object> result, ParseException e) ->
                        handleBlockUserResult(currentUserId, shouldBlock, userId, c, result, e));
        return c.getTask();
    }

    //
    // Account actions
    //

    public static void updateAvatar(final String avatarUrl, final boolean isLocalImage,
                                    final boolean revertOnFailure) {
        final AppUser user = AppUser.getCurrentUser();
        // Acts only when the user has no avatar yet and a non-empty URL is given, so an existing
        // avatar is never replaced here.
        if (TextUtils.isEmpty(user.getAvatarUrl()) && !TextUtils.isEmpty(avatarUrl)) {
            if (isLocalImage) {
                // A local image is uploaded directly. A remote one is first downloaded to a file
                // by Glide, and AvatarTarget uploads that file through the same ImageUploader
                // call.
                Task<String> uploadImageTask = ImageUploader.getInstance().uploadImage(avatarUrl,
                        100, 1, user.getObjectId());
                uploadImageTask.continueWith(task -> saveUploadedAvatar(user, revertOnFailure, task));
            } else {
                // Download the image first, then upload the downloaded file
                Glide.with(VelvilioApp.instance.getApplicationContext())
                        .download((Object) avatarUrl)
                        .into(new AvatarTarget(user, revertOnFailure));
            }
        }
    }

    public static Void saveUploadedAvatar(final AppUser user, final boolean revertOnFailure,
                                          Task<?> task) throws Exception {
        // A failed upload leaves the user untouched and nothing is saved.
        if (!task.isFaulted()) {
            user.put("avatarURLString", (String) task.getResult());
            SaveCallback saveCallback = new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        CachedUser.saveAccount(user, user.getObjectId());
                        AnalyticsTracker.updateAvatarTrait();
                    } else if (revertOnFailure) {
                        // ParseObject.revert discards all unsaved local changes on the user, the
                        // new avatar URL included, so the in-memory user matches the server again.
                        user.revert();
                    }
                }
            };
            user.saveInBackground(saveCallback);
        }
        return null;
    }

    public static void updateGenderIfUndisclosed(String gender, final boolean revertOnFailure) {
        // An empty input is ignored, so an existing value is never cleared.
        if (TextUtils.isEmpty(gender)) {
            return;
        }
        final AppUser user = AppUser.getCurrentUser();
        // Writes only when the stored gender is empty or exactly "Undisclosed". For example,
        // stored "Male" with input "female" is left as is, while unset with input "FEMALE" becomes
        // "Female".
        if (!TextUtils.isEmpty(user.getGender()) && !user.getGender().equals("Undisclosed")) {
            return;
        }
        user.put("gender", normalizeGender(gender));
        SaveCallback saveCallback = new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    CachedUser.saveAccount(user, user.getObjectId());
                    AnalyticsTracker.updateGenderTrait();
                } else if (revertOnFailure) {
                    user.revert();
                }
            }
        };
        user.saveInBackground(saveCallback);
    }

    public static Task<Void> logOutAndClearInstallation() {
        final TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();
        final ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // The installation's "user" link is removed and saved before logging out, so the device
        // stops being tied to this account.
        installation.remove("user");
        installation.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // INVALID_SESSION_TOKEN counts as success because the session is already gone. Any
                // other error fails the task, and the user stays logged in with local data intact.
                if (e == null || e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                    // If the saved installation still has a "user" value, the removal and save are
                    // done once more before logging out. A second failure ends in an error without
                    // logging out.
                    if (installation.get("user") == null) {
                        ParseUser.logOutInBackground(
                                logOutError -> handleLogoutResult(taskCompletionSource, logOutError));
                    } else {
                        installation.remove("user");
                        installation.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null || e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                                    ParseUser.logOutInBackground(
                                            logOutError -> handleRetriedLogoutResult(taskCompletionSource, logOutError));
                                } else {
                                    taskCompletionSource.setError(e);
                                }
                            }
                        });
                    }
                } else {
                    taskCompletionSource.setError(e);
                }
            }
        });
        return taskCompletionSource.getTask();
    }

    //
    // Session handling
    //

    public static Task<AppUser> prepareSession() {
        final TaskCompletionSource<AppUser> c = new TaskCompletionSource<>();
        // Disables refresh on resume, opens the app's Realm and signals the login before the
        // friends fetch starts. c always completes with null, even when the fetch fails, because
        // completeWithNull ignores the task; callers that chain on it supply the user themselves.
        VelvilioApp.instance.setRefreshOnResume(false);
        VelvilioApp.instance.openRealm();
        VelvilioApp.instance.onUserLoggedIn();
        AppUser.fetchCurrentUserAndFriends().continueWith(task -> completeWithNull(c, task));
        return c.getTask();
    }

    public static void clearLocalUserData() {
        Context context = VelvilioApp.instance.getApplicationContext();

        // Clear local user data
        SharedPreferences preferences = context.getSharedPreferences("DefaultPreferences",
                Context.MODE_PRIVATE);
        // Only the "PushDetailedStatus" key is removed; other entries in "DefaultPreferences" are
        // kept.
        preferences.edit().remove("PushDetailedStatus").apply();
        AnalyticsTracker.resetAnalytics();

        // Clear the cached Cognito credentials and logins
        CognitoManager cognitoManager = CognitoManager.getInstance();
        CognitoCachingCredentialsProvider credentialsProvider = cognitoManager.credentialsProvider;
        // Skipped when the Cognito provider was never created.
        if (credentialsProvider != null) {
            credentialsProvider.setLogins((Map<String, String>) null);
            credentialsProvider = cognitoManager.credentialsProvider;
            // Clears the credentials, the identity ID and the logins, then the key-value store
            credentialsProvider.clear();
        }

        // Stop listening to realtime channels
        RealtimeManager realtimeManager = RealtimeManager.getInstance();
        PubNub pubNub = realtimeManager.pubnub;
        if (pubNub != null) {
            // Unsubscribes from the same channels and groups that RealtimeManager builds and
            // detaches the listener, so no further realtime callbacks arrive for the old account.
            pubNub.unsubscribe().channels(realtimeManager.buildChannels())
                    .channelGroups(realtimeManager.buildChannelGroups()).execute();
            SubscribeCallback subscribeCallback = realtimeManager.listener;
            if (subscribeCallback != null) {
                realtimeManager.pubnub.removeListener(subscribeCallback);
            }
        }
        // These fields are reset even when PubNub was never created, so the next login starts from
        // an unsubscribed state.
        realtimeManager.wallPostsChannelGroup = null;
        realtimeManager.connected = false;
        realtimeManager.channels = null;
        realtimeManager.channelGroups = null;
        realtimeManager.randomSuffix = null;
        realtimeManager.subscribed = false;
        // Seen message ids are cleared so the next account's messages are not treated as already
        // seen.
        realtimeManager.seenMessageIds.clear();

        NotificationHelper.INSTANCE.cancelAll(context);

        // Clear cache
        UserCache.getInstance().clear();
        CircleCache.getInstance().clear();
        ProfileCache.getInstance().clear();
        FriendRequestCache.getInstance().clear();
        NewsFeedCache.getInstance().clear();
        // Categories are set up again right after the clear.
        NewsFeedCache.initCategories();
        StringIdSet.getInstance().clear();
        UnreadCountCache.getInstance().clear();
        ConversationCache.getInstance().clear();
        SuggestedCirclesCache.getInstance().clear();
        ContentCache.getInstance().clear();
        PostListCache.getInstance().clear();
        ChatInviteCache.getInstance().clear();
        StringKeySet.getInstance().clear();

        UpdateJobRegistry.getInstance().clear();

        // Static award counters go back to their unloaded defaults.
        ContentAwardObject.loaded = false;
        ContentAwardObject.availableCount = 0;
        ContentAwardObject.maxCount = 0;
        ContentAwardObject.refreshDate = null;
        ContentAwardObject.refreshInterval = 0L;

        // Fetch flags, times and counters go back to their defaults, including turning off
        // syncRequired and profileRequired.
        FetchTimeCache.getInstance().syncInProgress = false;
        FetchTimeCache.getInstance().loading = false;
        FetchTimeCache.getInstance().updateInProgress = false;
        FetchTimeCache.getInstance().dirty = false;
        FetchTimeCache.getInstance().setLastRefetchTime(null);
        FetchTimeCache.getInstance().lastSyncTime = null;
        FetchTimeCache.getInstance().syncRequired = false;
        FetchTimeCache.getInstance().lastTokenRefreshTime = null;
        FetchTimeCache.getInstance().tokenRefreshRequired = false;
        FetchTimeCache.getInstance().lastProfileTime = null;
        FetchTimeCache.getInstance().profileRequired = false;
        FetchTimeCache.getInstance().setLastStatusTime(null);
        FetchTimeCache.getInstance().stale = false;
        FetchTimeCache.getInstance().paused = false;
        FetchTimeCache.getInstance().retryCount = 0;
        FetchTimeCache.getInstance().attemptCount = 0;
        FetchTimeCache.getInstance().pageIndex = 0;
        FetchTimeCache.getInstance().enabled = false;
        FetchTimeCache.getInstance().visible = false;
        FetchTimeCache.getInstance().maxCount = 0;
        FetchTimeCache.getInstance().totalCount = 0;
        FetchTimeCache.getInstance().offset = 0;
        FetchTimeCache.getInstance().ready = false;

        // The per-id pending sets and fetch-time maps are emptied, so no timestamp from the old
        // account can suppress a fetch for the next one.
        FetchTimeCache.getPendingUserIds().clear();
        FetchTimeCache.getPendingFriendIds().clear();
        FetchTimeCache.getUserFetchTimes().clear();
        FetchTimeCache.getProfileFetchTimes().clear();
        FetchTimeCache.getTokenFetchTimes().clear();
        FetchTimeCache.getStatusFetchTimes().clear();
        FetchTimeCache.getPendingFlags().clear();
        FetchTimeCache.getFollowFetchTimes().clear();
        FetchTimeCache.getPhotoFetchTimes().clear();
        FetchTimeCache.getFriendFetchTimes().clear();
        FetchTimeCache.getCircleFetchTimes().clear();
        FetchTimeCache.getStarFetchTimes().clear();

        // The instance id, the current record and WeChat authData are reset last, after the
        // caches.
        AppUser.resetInstanceId();
        AppUtils.setCurrentRecord(null);
        AppUser.setAuthData(null);

        VelvilioApp.instance.resetUnreadCounts();
    }

    public static int getMaxInvitees(Resources res) {
        // Uses the contact count minus one. Up to 10 the value is kept; above 10 it becomes 10 +
        // floor(value/10), capped by the KCMaxLimitOfInviteesPerPost resource. Examples: 12
        // contacts give 11, then 10 + 1 = 11; 36 contacts give 35, then 10 + 3 = 13 before the
        // cap. An empty contact list gives -1.
        int result = CachedUser.getCurrentUser().getContactIds().size() - 1;
        if (result > 10) {
            result = 10 + (int) Math.floor((double) result / 10);
            int maxLimit = res.getInteger(R.integer.KCMaxLimitOfInviteesPerPost);
            result = Math.min(result, maxLimit);
        }
        return result;
    }

    //
    // Handlers
    //

    public static void handleFriendsFetched(String userId, Date afterDate,
                                            List<String> cachedUserIds,
                                            TaskCompletionSource<List<String>> completionSource,
                                            Map<String, Object> map, ParseException e) {
        // Evaluated once when the reply arrives, so the cache writes and the error flag agree.
        boolean isCurrentUser = isCurrentUser(userId);
        if (e == null) {
            Date now = new Date();
            if (isCurrentUser) {
                FetchTimeCache cache = FetchTimeCache.getInstance();
                cache.lastProfileTime = now;
                cache.profileRequired = false;
            }

            List<AppUser> users = (List<AppUser>) map.get("users");
            List<String> returnedFriendIds = (List<String>) map.get("friendIds");
            // A missing "friendIds" entry is treated as no friends rather than null.
            final List<String> friendIds = returnedFriendIds != null ? returnedFriendIds : new ArrayList<>();

            // Only cache users if the data are not empty
            if (!CollectionUtils.isEmpty(users)) {
                // The date starts from the stored one, or the cutoff if none, and moves forward to
                // the newest updatedAt among the returned users. Example: start 10:00 with users
                // updated at 09:00 and 11:00 gives 11:00.
                if (afterDate == null) {
                    afterDate = UserCircles.getCutoffDate();
                }

                for (AppUser user : users) {
                    if (isCurrentUser) {
                        FetchTimeCache.getProfileFetchTimes().put(user.getObjectId(), now);
                        UserCache.getInstance().put(user.getObjectId(), user);
                    }
                    if (afterDate.before(user.getUpdatedAt())) {
                        afterDate = user.getUpdatedAt();
                    }
                }
                // Cache (and update) user records
                CachedUser.saveAccounts(users, userId);
            } else {
                // With no users returned, refreshUsers gets a null date.
                afterDate = null;
            }

            // Compares elements with their counts and ignores order: [a, b] equals [b, a], but [a]
            // differs from [a, a].
            final boolean friendsChanged = !CollectionUtils.isEqualCollection(cachedUserIds, friendIds);

            // Save friend IDs and then return
            CachedUser.refreshUsers(friendIds, friendsChanged, afterDate, userId).continueWith(
                    task -> appendUserId(friendIds, userId, friendsChanged, completionSource, task));
        } else {
            if (isCurrentUser) {
                // Clears the flag so a failed fetch does not leave a profile fetch marked as
                // required.
                FetchTimeCache.getInstance().profileRequired = false;
            }
            completionSource.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, isCurrentUser));
        }
    }

    public static void handleExistingUser(final TaskCompletionSource<AppUser> taskCompletionSource,
                                          final HashMap<String, Object> results, ParseException e) {
        if (e == null) {
            AppUser existingUser = (AppUser) results.get("existingUser");
            taskCompletionSource.setResult(existingUser);
        } else {
            taskCompletionSource.setError(e);
        }
    }

    public static Void handleFetchedUser(TaskCompletionSource<CachedUser> c, Task<List<CachedUser>> task)
            throws Exception {
        if (task.isFaulted()) {
            c.setError(task.getError());
        } else {
            List<CachedUser> data = task.getResult();
            // Results come back in request order, and a single-id request gives at most one entry.
            if (!data.isEmpty()) {
                // Return the first result
                c.setResult(data.get(0));
            } else {
                // An empty list becomes an error with code -1, with the current-user flag set to
                // false.
                c.setError(new ParseError(VelvilioApp.instance.getApplicationContext(),
                        new ParseException(-1, "User fetch error."), false));
            }
        }
        return null;
    }

    public static void handleMutualFriendsResult(final TaskCompletionSource<Map<String, Object>> c,
                                                 final String userId, Map<String, Object> result,
                                                 ParseException e) {
        // A null map, a user that isn't loaded and available, or a type 1 user all complete with
        // null rather than an error, so callers must treat null as no match.
        if (e == null) {
            if (result != null) {
                AppUser user = (AppUser) result.get("user");
                if (!AppUtils.isUserLoadedAndAvailable(user) || user.getUserType() == 1) {
                    c.setResult(null);
                    return;
                }
                // The found user and the contact role from the mutual friend ids are stored under
                // the requesting user whether or not that user is still logged in.
                CachedUser.saveAccount(user, userId);
                List<String> mutualFriendIds = (List<String>) result.get("mutualFriendIds");
                CachedUser.updateContactRole(user.getObjectId(), mutualFriendIds, userId);
                if (isCurrentUser(userId)) {
                    FetchTimeCache.getProfileFetchTimes().put(user.getObjectId(), new Date());
                    UserCache.getInstance().put(user.getObjectId(), user);
                    if (mutualFriendIds != null) {
                        // The in-memory mutual friend list is stored under the found user's id
                        // only when the server sent mutual ids.
                        CircleCache.getInstance().put(user.getObjectId(),
                                CachedUser.findByIdsAndType(mutualFriendIds, 0));
                    }
                }
            } else {
                c.setResult(null);
                return;
            }

            // Set return object
            c.setResult(result);
        } else {
            c.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, isCurrentUser(userId)));
        }
    }

    /**
     * Completes with null whatever the task's outcome, so an error in the chained step is not
     * passed on.
     */
    public static Void completeWithNullResult(final TaskCompletionSource<Void> c, Task<?> task) throws Exception {
        c.setResult(null);
        return null;
    }

    public static Void completeWithNullAfterFetch(final TaskCompletionSource<Void> c, Task<?> task) throws Exception {
        c.setResult(null);
        return null;
    }

    /**
     * Ignores the task and completes with null; this is how prepareSession finishes even when its
     * friends fetch fails.
     */
    public static Void completeWithNull(final TaskCompletionSource<AppUser> c, Task<?> task) throws Exception {
        c.setResult(null);
        return null;
    }

    /**
     * Completes with the given user regardless of how the chained task ended, so a failed session
     * preparation still reports a successful login.
     */
    public static Void completeWithAppUser(final TaskCompletionSource<AppUser> c, ParseUser user, Task<?> task) throws Exception {
        c.setResult((AppUser) user);
        return null;
    }

    public static Void forwardUser(final TaskCompletionSource<AppUser> c, ParseUser user, Task<?> task) throws Exception {
        c.setResult((AppUser) user);
        return null;
    }

    public static Void forwardEmailUser(final TaskCompletionSource<AppUser> c, ParseUser user, Task<?> task) throws Exception {
        c.setResult((AppUser) user);
        return null;
    }

    public static Void forwardPhoneUser(final TaskCompletionSource<AppUser> c, ParseUser user, Task<?> task) throws Exception {
        c.setResult((AppUser) user);
        return null;
    }

    public static Void completeWithLoadedUser(final TaskCompletionSource<AppUser> c, AppUser user,
                                              Task<?> task) throws Exception {
        c.setResult(user);
        return null;
    }

    public static Void completeWithLoadedAppUser(final TaskCompletionSource<AppUser> c, final AppUser appUser, Task<?> task) throws Exception {
        c.setResult(appUser);
        return null;
    }

    /**
     * Checked in order: a fault records an authentication failure and sets the error, a null
     * result counts as a cancel, and anything else is treated as successful WeChat auth data.
     */
    public static Void handleWeChatAuth(final TaskCompletionSource<AppUser> c, Task<Map<String, String>> task) throws Exception {
        if (task.isFaulted()) {
            AnalyticsTracker.trackAuthenticationFail("WeChat", new ParseError(VelvilioApp.instance.getApplicationContext(),
                    task.getError(), true));
            c.setError(task.getError());
        } else if (task.getResult() == null) {
            AnalyticsTracker.trackAuthenticationCancel("WeChat");
            c.setCancelled();
        } else {
            Map<String, String> authData = task.getResult();
            // A copy is made so removing "userExists" leaves the task's own map unchanged; the
            // flag is still read from that original map below.
            Map<String, String> builder = new HashMap<>(authData);
            builder.remove("userExists");
            AppUser.setAuthData(builder);
            AnalyticsTracker.trackEvent("Authentication Success", AnalyticsTracker
                    .buildProperties(AnalyticsTracker.buildAuthenticationLabel("WeChat"), null));
            // Only an existing account logs in now. Otherwise c completes with null and authData
            // stays set for a later sign-up.
            if (task.getResult().get("userExists") != null) {
                AppUser.loginWithWeChatAuthData().continueWith(loginTask -> completeLogin(c, loginTask));
            } else {
                c.setResult(null);
            }
        }
        return null;
    }

    public static Void handlePhoneAuth(TaskCompletionSource<AppUser> c, Task<?> task)
            throws Exception {
        // The checks below run in the order error, then null user meaning cancel, then success.
        final ParseUser user = (ParseUser) task.getResult();
        if (task.isFaulted()) {
            AnalyticsTracker.trackAuthenticationFail("Phone", new ParseError(VelvilioApp.instance.getApplicationContext(),
                    task.getError(), true));
            c.setError(task.getError());
        } else if (user == null) {
            AnalyticsTracker.trackAuthenticationCancel("Phone");
            c.setCancelled();
        } else {
            // c completes after prepareSession, while the analytics below run at once, before the
            // session is ready.
            AppUser.prepareSession().continueWith(sessionTask -> forwardUser(c, user, sessionTask));
            if (user.isNew()) {
                AnalyticsTracker.identifyUser(true);
                AnalyticsTracker.trackSignUpSuccess();
            } else {
                AnalyticsTracker.identifyUser(false);
                AnalyticsTracker.trackLoginSuccess("Phone");
            }
        }
        return null;
    }

    public static Void completeLogin(final TaskCompletionSource<AppUser> c, Task<AppUser> task)
            throws Exception {
        if (task.isFaulted()) {
            ParseError error = new ParseError(VelvilioApp.instance.getApplicationContext(), task.getError(), true);
            Properties properties = AnalyticsTracker.buildProperties(
                    AnalyticsTracker.buildAuthenticationLabel("WeChat"),
                    error.getCode2() + "-" + error.getDetailCode());
            properties.putValue("Parse Error Code", error.getCode2());
            properties.putValue("Custom Error Code", error.getDetailCode());
            AnalyticsTracker.trackEvent("Login or Sign Up Fail", properties);
            c.setError(task.getError());
        } else {
            // The stored WeChat data has been used, so it is cleared before the session is
            // prepared.
            AppUser.setAuthData(null);
            final AppUser user = task.getResult();
            AppUser.prepareSession().continueWith(sessionTask -> completeWithLoadedUser(c, user, sessionTask));
            if (user.isNew()) {
                AnalyticsTracker.identifyUser(true);
                AnalyticsTracker.trackSignUpSuccess();
            } else {
                AnalyticsTracker.identifyUser(false);
                AnalyticsTracker.trackLoginSuccess("WeChat");
            }
        }
        return null;
    }

    public static void handleLogoutResult(TaskCompletionSource<Void> taskCompletionSource, ParseException e) {
        // Same rule as the installation step: an invalid session still counts as logged out, and
        // local data is cleared before the task completes.
        if (e == null || e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
            clearLocalUserData();
            taskCompletionSource.setResult(null);
        } else {
            taskCompletionSource.setError(e);
        }
    }

    public static void handleRetriedLogoutResult(final TaskCompletionSource<Void> taskCompletionSource,
                                                 ParseException e) {
        // Same outcome handling as handleLogoutResult, reached after the installation's user link
        // needed a second save.
        if (e == null || e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
            clearLocalUserData();
            taskCompletionSource.setResult(null);
        } else {
            taskCompletionSource.setError(e);
        }
    }

    public static Void appendUserId(List<String> userIds, final String userId,
                                    boolean syncSuggestions,
                                    TaskCompletionSource<List<String>> taskCompletionSource,
                                    Task<?> t) throws Exception {
        // One-element array, so the transaction lambda can set the flag and the success callback
        // can read it, though lambdas need effectively final captures.
        final boolean[] deleted = { false };

        // A copy is passed because the async transaction may run after userIds gets the own id
        // appended below.
        final List<String> sentToIds = new ArrayList<>(userIds);
        Realm realm = ParseCloud.getRealm(userId);
        // Removes sent friend requests to users who are now friends. The success callback notifies
        // only if something was deleted. Both callbacks close the Realm opened here, so it must
        // not be closed in this method.
        realm.executeTransactionAsync(
                realm1 -> FriendRequestList.removeSent(userId, sentToIds, deleted, realm1),
                () -> FriendRequestList.closeAndNotifyIfChanged(realm, deleted),
                new RealmErrorCloser(realm));

        // Suggested circles are refreshed only when the friend list changed, has more than one id,
        // and the user is still logged in; one friend id gives no fetch.
        if (syncSuggestions && userIds.size() > 1 && isCurrentUser(userId)) {
            Circle.fetchSuggestedCircles();
        }

        // Return user list, with the new user Id appended
        userIds.add(userId);
        // The caller receives the friend ids with the user's own id added last, e.g. [a, b]
        // becomes [a, b, me].
        taskCompletionSource.setResult(userIds);
        return null;
    }

    public static void handleUsersCallback(String userId, TaskCompletionSource<List<AppUser>> c,
                                           Map<String, Object> result, ParseException e) {
        if (e == null) {
            List<AppUser> users;
            // A null map gives an empty list, but a map without "users" gives null.
            if (result != null) {
                // Unchecked cast: the "users" entry is assumed to be a list of users.
                users = (List<AppUser>) result.get("users");
            } else {
                users = new ArrayList<>();
            }

            // Record the fetch time of the fetched users
            if (isCurrentUser(userId) && !CollectionUtils.isEmpty(users)) {
                Date now = new Date();
                for (AppUser answer : users) {
                    FetchTimeCache.getProfileFetchTimes().put(answer.getObjectId(), now);
                }
            }
            c.setResult(users);
        } else {
            c.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, isCurrentUser(userId)));
        }
    }

    public static void handleUsersCallbackAndCache(String userId, TaskCompletionSource<List<AppUser>> c,
                                                   Map<String, Object> result, ParseException e) {
        if (e == null) {
            List<AppUser> users;
            // Same rules as handleUsersCallback. The list is also stored in CircleListCache under
            // userId, even when empty.
            if (result != null) {
                users = (List<AppUser>) result.get("users");
            } else {
                users = new ArrayList<>();
            }

            // Record the fetch time of the fetched users
            if (isCurrentUser(userId) && !CollectionUtils.isEmpty(users)) {
                Date now = new Date();
                for (AppUser answer : users) {
                    FetchTimeCache.getProfileFetchTimes().put(answer.getObjectId(), now);
                }
            }
            CircleListCache.getInstance().put(userId, users);
            c.setResult(users);
        } else {
            c.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, isCurrentUser(userId)));
        }
    }

    public static void handleUsersResult(String userId, TaskCompletionSource<List<AppUser>> c,
                                         Object obj, ParseException e) {
        if (e == null) {
            // Unchecked cast of the raw result. A null value skips the time stamps and is passed
            // to c as null.
            List<AppUser> answers = (List<AppUser>) obj;

            // Record the fetch time of the fetched users
            if (isCurrentUser(userId) && !CollectionUtils.isEmpty(answers)) {
                Date now = new Date();
                for (AppUser answer : answers) {
                    FetchTimeCache.getProfileFetchTimes().put(answer.getObjectId(), now);
                }
            }
            c.setResult(answers);
        } else {
            c.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, isCurrentUser(userId)));
        }
    }

    public static void handleMutualFriendIds(String userId, String currentUserId,
                                             TaskCompletionSource<List<CachedUser>> c,
                                             Map<String, Object> result, ParseException e) {
        if (e == null) {
            // Assumes a non-null reply map when there is no error.
            List<String> mutualFriendIds = (List<String>) result.get("mutualFriendIds");
            // The contact role is updated under currentUserId on every success, whether or not
            // that user is still logged in.
            CachedUser.updateContactRole(userId, mutualFriendIds, currentUserId);
            // Only a still-logged-in user with mutual ids gets the list, which is also cached;
            // every other success completes with an empty list.
            if (mutualFriendIds != null && isCurrentUser(currentUserId)) {
                List<CachedUser> mutualFriends = CachedUser.findByIdsAndType(mutualFriendIds, 0);
                CircleCache.getInstance().put(userId, mutualFriends);
                c.setResult(mutualFriends);
            } else {
                c.setResult(new ArrayList<>());
            }
        } else {
            c.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, isCurrentUser(currentUserId)));
        }
    }

    public static void handleUnfriendResult(ServerModelUpdateJob updateJob, String currentUserId,
                                            String userId, TaskCompletionSource<Void> c,
                                            Object result, ParseException e) {
        // The job is finished before the outcome is checked, so it never stays open after the
        // reply.
        updateJob.finishTaskUpdate();
        if (e == null) {
            Realm realm = ParseCloud.getRealm(currentUserId);
            // Copies the contact ids before closing the Realm, then drops the former friend and
            // saves the list as changed with no date.
            List<String> contactIds = new ArrayList<>(CachedUser.findByObjectId(realm, currentUserId).getContactIds());
            realm.close();
            contactIds.remove(userId);
            CachedUser.refreshUsers(contactIds, true, null, currentUserId).continueWith(
                    task -> completeWithNullAfterFetch(c, task), Task.UI_THREAD_EXECUTOR);
        } else {
            c.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, isCurrentUser(currentUserId)));
        }
    }

    public static void handleBlockUserResult(String currentUserId, boolean shouldBlock, String userId,
                                             TaskCompletionSource<Void> c,
                                             Map<String, Object> result, ParseException e) {
        if (e == null) {
            // Stores the updated current user from the reply, then adjusts the contact list on the
            // UI thread.
            CachedUser.saveAccount((AppUser) result.get("currentUser"), currentUserId).continueWith(
                    task -> removeBlockedFriend(shouldBlock, currentUserId, userId, c, task),
                    Task.UI_THREAD_EXECUTOR);
        } else {
            c.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, isCurrentUser(currentUserId)));
        }
    }

    public static Void removeBlockedFriend(boolean shouldBlock, String currentUserId, String userId,
                                           TaskCompletionSource<Void> c, Task<?> task) throws Exception {
        // Listeners are told the current user changed before any contact list update.
        ParseCloud.broadcastLocalById(R.string.KCCurrentUserDidUpdateNotification);
        // Blocking a contact removes them and refreshes the list as changed; blocking a
        // non-contact or unblocking completes with no contact change.
        if (shouldBlock) {
            Realm realm = ParseCloud.getRealm(currentUserId);
            List<String> contactIds = new ArrayList<>(CachedUser.findByObjectId(realm, currentUserId).getContactIds());
            realm.close();
            if (contactIds.contains(userId)) {
                contactIds.remove(userId);
                CachedUser.refreshUsers(contactIds, true, null, currentUserId).continueWith(
                        refreshTask -> completeWithNullResult(c, refreshTask), Task.UI_THREAD_EXECUTOR);
            } else {
                c.setResult(null);
            }
        } else {
            c.setResult(null);
        }
        return null;
    }

    public static Void forwardResult(final TaskCompletionSource c, Task task) throws Exception {
        // Raw types let one method forward any task. A cancelled task is not faulted, so c gets
        // whatever getResult holds.
        if (!task.isFaulted()) {
            c.setResult(task.getResult());
        } else {
            c.setError(task.getError());
        }
        return null;
    }

    public static void becomeWithSessionToken(final TaskCompletionSource<AppUser> taskCompletionSource,
                                              String sessionToken, ParseException e) {
        // The session token is used to become that user, whose session is then prepared as on the
        // login paths. No analytics happen on this path.
        if (e == null) {
            ParseUser.becomeInBackground(sessionToken, new LogInCallback() {
                @Override
                public void done(ParseUser user, ParseException e) {
                    if (e == null) {
                        AppUser.prepareSession().continueWith(task -> completeWithAppUser(taskCompletionSource, user, task));
                    } else {
                        taskCompletionSource.setError(e);
                    }
                }
            });
        } else {
            taskCompletionSource.setError(e);
        }
    }

    public static void loginWithEmailSession(final TaskCompletionSource<AppUser> taskCompletionSource,
                                             String sessionToken, ParseException e) {
        // A server rejection is tracked as a password failure. A failure to become the returned
        // session only sets the error, with no tracking.
        if (e == null) {
            ParseUser.becomeInBackground(sessionToken, new LogInCallback() {
                @Override
                public void done(ParseUser user, ParseException e) {
                    if (e == null) {
                        AppUser.prepareSession().continueWith(
                                task -> forwardEmailUser(taskCompletionSource, user, task));
                        AnalyticsTracker.identifyUser(false);
                        AnalyticsTracker.trackLoginSuccess("Email");
                    } else {
                        taskCompletionSource.setError(e);
                    }
                }
            });
        } else {
            AnalyticsTracker.trackLoginPasswordFail("Email", new ParseError(VelvilioApp.instance.getApplicationContext(),
                    e, true));
            taskCompletionSource.setError(e);
        }
    }

    public static void loginWithPhoneSession(final TaskCompletionSource<AppUser> taskCompletionSource,
                                             String sessionToken, ParseException e) {
        // Same flow as the email login, with the "Phone" analytics label.
        if (e == null) {
            ParseUser.becomeInBackground(sessionToken, new LogInCallback() {
                @Override
                public void done(ParseUser user, ParseException e) {
                    if (e == null) {
                        AppUser.prepareSession().continueWith(
                                task -> forwardPhoneUser(taskCompletionSource, user, task));
                        AnalyticsTracker.identifyUser(false);
                        AnalyticsTracker.trackLoginSuccess("Phone");
                    } else {
                        taskCompletionSource.setError(e);
                    }
                }
            });
        } else {
            AnalyticsTracker.trackLoginPasswordFail("Phone", new ParseError(VelvilioApp.instance.getApplicationContext(),
                    e, true));
            taskCompletionSource.setError(e);
        }
    }

    public static void saveFacebookEmail(boolean forceRefresh, String facebookEmail) {
        final AppUser user = AppUser.getCurrentUser();
        // With forceRefresh the server is always called. Otherwise it is skipped when the user
        // already has an email or AppUtils.isValidEmail rejects the given one. facebookEmail is
        // only checked here and is not sent; the cloud call takes no parameters.
        if (!forceRefresh && (!TextUtils.isEmpty(user.getEmail()) || !AppUtils.isValidEmail(facebookEmail))) {
            return;
        }
        ParseCloud.callFunctionInBackground("saveFacebookEmailToUserIfNeeded", Collections.<String, Object>emptyMap());
    }

    public static Void cacheUsersAndFetchProfiles(String userId, List<AppUser> users,
                                                  final TaskCompletionSource<List<CachedUser>> c,
                                                  Task<?> t) throws Exception {
        // The result of t, the earlier account save, is not checked; the lookup runs either way.
        if (isCurrentUser(userId)) {
            Date now = new Date();
            for (AppUser user : users) {
                FetchTimeCache.getProfileFetchTimes().put(user.getObjectId(), now);
                UserCache.getInstance().put(user.getObjectId(), user);
            }
            List<CachedUser> results = new ArrayList<>();
            Realm realm = VelvilioApp.instance.getRealm();
            // Records are read from the app's Realm in the same order as users, one per user.
            for (AppUser user : users) {
                results.add(CachedUser.findByObjectId(realm, user.getObjectId()));
            }
            c.setResult(results);
        } else {
            // If the user logged out meanwhile, the caller gets an empty list and no cache is
            // written.
            c.setResult(new ArrayList<>());
        }
        return null;
    }

    public static void handleMutualFriendsMap(final TaskCompletionSource<HashMap<String, Object>> c,
                                              final String userId,
                                              HashMap<String, Object> result, ParseException e) {
        if (e == null) {
            if (result != null) {
                AppUser user = (AppUser) result.get("user");
                // Same rules as handleMutualFriendsResult for the HashMap reply of the search-id
                // lookup.
                if (!AppUtils.isUserLoadedAndAvailable(user) || user.getUserType() == 1) {
                    c.setResult(null);
                    return;
                }
                CachedUser.saveAccount(user, userId);
                List<String> mutualFriendIds = (List<String>) result.get("mutualFriendIds");
                CachedUser.updateContactRole(user.getObjectId(), mutualFriendIds, userId);
                if (isCurrentUser(userId)) {
                    FetchTimeCache.getProfileFetchTimes().put(user.getObjectId(), new Date());
                    UserCache.getInstance().put(user.getObjectId(), user);
                    if (mutualFriendIds != null) {
                        CircleCache.getInstance().put(user.getObjectId(),
                                CachedUser.findByIdsAndType(mutualFriendIds, 0));
                    }
                }
            } else {
                c.setResult(null);
                return;
            }

            // Set return object
            c.setResult(result);
        } else {
            c.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, isCurrentUser(userId)));
        }
    }

    public static void handleUserMap(final String userId,
                                     final TaskCompletionSource<AppUser> taskCompletionSource,
                                     HashMap<String, Object> result, ParseException e) {
        if (e == null) {
            // Stored under the user id captured when the request started, then returned once the
            // local save ends.
            final AppUser user = (AppUser) result.get("user");
            CachedUser.saveAccount(user, userId).continueWith(
                    task -> completeWithLoadedAppUser(taskCompletionSource, user, task),
                    Task.UI_THREAD_EXECUTOR);
        } else {
            taskCompletionSource.setError(e);
        }
    }

    public static Void handleUserUpdate(final AppUser user, TaskCompletionSource<AppUser> c,
                                        Task<?> task) throws Exception {
        // Only a successful link is stored locally. The caller then gets the current user through
        // forwardCurrentUser.
        if (!task.isFaulted()) {
            CachedUser.saveAccount(user, user.getObjectId()).continueWith(
                    saveTask -> forwardCurrentUser(c, saveTask), Task.UI_THREAD_EXECUTOR);
        } else {
            c.setError(task.getError());
        }
        return null;
    }

    // region app.model2.User members, read from the same keys as the local copy (CachedUser)

    @Override
    public int getFollowerCount() {
        // These interface members each return another getter's value as is, so range and default
        // follow that getter, here 0 when the colour index is unset.
        return getChatsInfoBubbleColorIndex();
    }

    @Override
    public String getFirstName() {
        return getAvatarUrl();
    }

    @Override
    public boolean isVerifiedUser() {
        return isHidePostsFromNonFriends();
    }

    @Override
    public List<String> getLanguages() {
        return getLanguageFilterCodes();
    }

    @Override
    public Date getLastSeenAt() {
        return getUpdatedAt();
    }

    @Override
    public String getLastName() {
        return getDisplayName();
    }

    @Override
    public String getBio() {
        return getWallHeaderImageUrl();
    }

    @Override
    public int getAge() {
        return getFootprintsDisplayOption();
    }

    @Override
    public String getPhone() {
        return getRegionLevel2();
    }

    @Override
    public int getLoginCount() {
        return getFriendshipDistance();
    }

    @Override
    public boolean isBlocked() {
        AppUser currentUser = getCurrentUser();
        // True when this user is on the current user's blocked list or has blocked the current
        // user. With nobody logged in it is false.
        return currentUser != null && (currentUser.getBlockedUserIds().contains(getObjectId())
                || currentUser.getBlockedByUserIds().contains(getObjectId()));
    }

    @Override
    public String getLocation() {
        return getGender();
    }

    @Override
    public List<String> getFriends() {
        List<String> friendIds = getList("friendIds");
        // A missing "friendIds" field gives a new empty list.
        return friendIds == null ? new ArrayList<>() : friendIds;
    }

    @Override
    public String getLocale() {
        return getDefaultLanguageFilterCode();
    }

    @Override
    public List<String> getFollowing() {
        return getStarredUserIds();
    }

    @Override
    public String getCountry() {
        return getIntro();
    }

    @Override
    public List<String> getGroups() {
        return getShowCircleIds();
    }

    @Override
    public int getPostCount() {
        return getUserType();
    }

    @Override
    public List<String> getBlockedUsers() {
        return getBlockedUserIds();
    }

    @Override
    public boolean isOnline() {
        // Returns the same value as isDataMissing.
        return !isDataAvailable();
    }

    @Override
    public String getTimezone() {
        return getRegionLevel3();
    }

    // endregion
}

/*
 * Sends the app's analytics through the Segment client, which is built with Google Analytics,
 * Flurry and Mixpanel integrations and whose HTTP requests go to a configured endpoint.
 * initAnalytics builds the singleton that later Analytics.with calls return, so it has to run
 * before any tracking or identify call. applyOptOutSetting is applied again after building, after
 * reset and before identifyUser, so the current user's opt-out flag decides whether anything
 * leaves the device. identifyUser sends the full set of traits for the signed-in user, while the
 * update*Trait methods each resend one trait through buildUserTraits and sendIdentify. The track*
 * methods build Properties with buildProperties, often packing several values into a hyphen-joined
 * "label", and finish in trackEvent; static timestamps throttle some events to once an hour.
 */
package app.analytics;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.facebook.ParseFacebookUtils;
import com.segment.analytics.Analytics;
import com.segment.analytics.ConnectionFactory;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;
import com.segment.analytics.android.integrations.flurry.FlurryIntegration;
import com.segment.analytics.android.integrations.google.analytics.GoogleAnalyticsIntegration;
import com.segment.analytics.android.integrations.mixpanel.MixpanelIntegration;

import app.helpers.AppUtils;
import app.model2.Circle;
import app.model2.User;
import app.data.realm.CachedUser;
import app.chat.invite.AppUser;
import app.wechat.share.WeChatManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;

/**
 * Every member is static, so the throttle fields below are shared across the whole process and
 * only go back to their start values when the process restarts.
 */
public class AnalyticsTracker {

    /**
     * Epoch milliseconds of the last View Picture event that trackViewPicture let through; 0 means
     * none yet, so the first call after start always tracks.
     */
    public static long lastPictureViewTime = 0;
    /**
     * Window for allowTrackingEvent; it is one shared window for every caller, whatever event they
     * send after asking.
     */
    public static long lastEventTime = 0;
    /**
     * Last allowed time for each key passed to allowTrackingForKey; a missing key counts as never
     * tracked. Entries are only added or overwritten, never removed.
     */
    public static final Map<String, Long> lastTrackedTimes = new HashMap<>();

    /**
     * The opt-out flag is applied first so the alias and identify below follow the current user's
     * setting. Nothing is sent unless a user is present, authenticated and holding a session
     * token; otherwise the method does nothing at all, including the push status check.
     */
    public static void identifyUser(final boolean withAlias) {
        applyOptOutSetting();

        Context context = VelvilioApp.instance.getApplicationContext();

        AppUser appUser = AppUser.getCurrentUser();
        if (appUser != null && appUser.isAuthenticated() && appUser.getSessionToken() != null) {
            CircleTraits userTraits = new CircleTraits();

            // The pattern gives minute precision followed by a numeric zone offset such as +0800;
            // Locale.US keeps the digits ASCII whatever language the device uses.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.US);
            String createdAt = sdf.format(appUser.getCreatedAt());
            userTraits.putCreatedAt(createdAt);

            // Text traits are added only when non-empty, so a blank value leaves the trait out
            // rather than sending an empty string, unlike updateGenderTrait and updateEmailTrait.
            if (!TextUtils.isEmpty(appUser.getGender())) {
                userTraits.putGender(appUser.getGender());
            }
            if (appUser.getBirthday() != null) {
                userTraits.putBirthday(appUser.getBirthday());
            }
            if (!TextUtils.isEmpty(appUser.getAvatarUrl())) {
                userTraits.putAvatar(appUser.getAvatarUrl());
            }
            if (!TextUtils.isEmpty(appUser.getEmail())) {
                userTraits.putEmail(appUser.getEmail());
            }
            if (!TextUtils.isEmpty(appUser.getDisplayName())) {
                userTraits.putName(appUser.getDisplayName());
            }
            if (!TextUtils.isEmpty(appUser.getPhoneNumber())) {
                userTraits.putPhone(appUser.getPhoneNumber());
            }
            if (!TextUtils.isEmpty(appUser.getUsername())) {
                userTraits.putUsername(appUser.getUsername());
            }

            // Region code maps to country, level 1 to state and level 2 to city; the address is
            // attached only if at least one of the three was set.
            Traits.Address address = new Traits.Address();
            if (!TextUtils.isEmpty(appUser.getRegionCode())) {
                address.putCountry(appUser.getRegionCode());
            }
            if (!TextUtils.isEmpty(appUser.getRegionLevel1())) {
                address.putState(appUser.getRegionLevel1());
            }
            if (!TextUtils.isEmpty(appUser.getRegionLevel2())) {
                address.putCity(appUser.getRegionLevel2());
            }
            if (!address.isEmpty()) {
                userTraits.putAddress(address);
            }

            // The code list is sent only when it has entries; isEmpty is called on it directly, so
            // the getter must return a collection, never null.
            if (!appUser.getLanguageFilterCodes().isEmpty()) {
                userTraits.putValue("Language Filter Codes", appUser.getLanguageFilterCodes());
            }
            if (!TextUtils.isEmpty(appUser.getDefaultLanguageFilterCode())) {
                userTraits.putValue("Default Language Filter Code", appUser.getDefaultLanguageFilterCode());
            }
            if (!TextUtils.isEmpty(appUser.getWallHeaderImageUrl())) {
                userTraits.putValue("Wall Header Background", appUser.getWallHeaderImageUrl());
            }

            CachedUser cachedUser = CachedUser.getCurrentUser();
            // Computed once so the trait sent with identify and the status passed to
            // updatePushStatus at the end are the same value.
            int detailedPushStatus = getPushPermissionStatus();

            // The count is 0 when AppUtils.isUserLoadedAndAvailable rejects the cached user, so an
            // unloaded cache reports zero friends instead of failing.
            userTraits.friendCount(
                    AppUtils.isUserLoadedAndAvailable(cachedUser) ? cachedUser.getContactIds().size() : 0
            );

            // These traits are the sizes of the user's id collections; each getter must return a
            // non-null collection because size is called without a check.
            userTraits.putValue("Number of Blocked Users", appUser.getBlockedUserIds().size());
            userTraits.putValue("Number of Blocked by Users", appUser.getBlockedByUserIds().size());

            userTraits.putValue("Number of Starred Users", appUser.getStarredUserIds().size());
            userTraits.starredCircleCount(appUser.getStarredCircleIds().size());

            userTraits.putValue("Push Detailed Status", detailedPushStatus);

            userTraits.putValue("Hide Posts From Non-Friends", appUser.isHidePostsFromNonFriends());
            userTraits.putValue("Footprints Display Option", appUser.getFootprintsDisplayOption());
            userTraits.putValue("Use Language Filter", appUser.isUseLanguageFilter());
            userTraits.putValue("Number of Circles Shown", appUser.getShowCircleIds().size());

            // Link flags are read at identify time, so they reflect the account as it is at this
            // call.
            userTraits.putValue("Linked with Facebook", ParseFacebookUtils.isLinked(appUser));
            userTraits.putValue("Linked with WeChat", WeChatManager.isLinked(appUser));
            userTraits.joinedCircleCount(appUser.getCachedJoinedCircleIds().size());

            // With withAlias set, alias runs before identify, so the earlier identity is linked to
            // the object id before any traits are attached to it.
            if (withAlias) {
                Analytics.with(context).alias(appUser.getObjectId());
            }
            // Identify carries the object id and the whole trait set, with no extra options.
            Analytics.with(context).identify(appUser.getObjectId(), userTraits, null);

            // Runs after identify, so a changed permission status is tracked and sent to the cloud
            // function only once the user has been identified.
            updatePushStatus(detailedPushStatus);
        }
    }

    /**
     * Each update*Trait method follows the same pattern: buildUserTraits returns null for a
     * missing or unauthenticated user, which ends the call silently; otherwise one trait is set
     * and sent through sendIdentify. This one resends only the Facebook link flag.
     */
    public static void updateFacebookLinkTrait() {
        AppUser appUser = AppUser.getCurrentUser();

        CircleTraits userTraits = (CircleTraits) buildUserTraits(appUser);
        if (userTraits == null) {
            return;
        }

        userTraits.putValue("Linked with Facebook", ParseFacebookUtils.isLinked(appUser));
        sendIdentify(userTraits);
    }

    /**
     * Resends the count of circles the user has chosen to show.
     */
    public static void updateCirclesShownTrait() {
        AppUser appUser = AppUser.getCurrentUser();

        CircleTraits userTraits = (CircleTraits) buildUserTraits(appUser);
        if (userTraits == null) {
            return;
        }

        userTraits.putValue("Number of Circles Shown", appUser.getShowCircleIds().size());
        sendIdentify(userTraits);
    }

    /**
     * Resends the starred circle count through starredCircleCount, the same trait identifyUser
     * fills from getStarredCircleIds.
     */
    public static void updateLinkedCountTrait() {
        AppUser appUser = AppUser.getCurrentUser();

        CircleTraits userTraits = (CircleTraits) buildUserTraits(appUser);
        if (userTraits == null) {
            return;
        }

        userTraits.starredCircleCount(appUser.getStarredCircleIds().size());
        sendIdentify(userTraits);
    }

    /**
     * A blank username puts nothing; sendIdentify then returns without a call when the traits are
     * empty.
     */
    public static void updateUsernameTrait() {
        AppUser appUser = AppUser.getCurrentUser();

        CircleTraits userTraits = (CircleTraits) buildUserTraits(appUser);
        if (userTraits == null) {
            return;
        }

        if (!TextUtils.isEmpty(appUser.getUsername())) {
            userTraits.putUsername(appUser.getUsername());
        }
        sendIdentify(userTraits);
    }

    /**
     * Expects CachedUser.getCurrentUser to return a user here, since its contact ids are read
     * without the availability check identifyUser makes.
     */
    public static void updateFriendCountTrait() {
        AppUser appUser = AppUser.getCurrentUser();

        CircleTraits userTraits = (CircleTraits) buildUserTraits(appUser);
        if (userTraits == null) {
            return;
        }

        CachedUser cachedUser = CachedUser.getCurrentUser();
        userTraits.friendCount(cachedUser.getContactIds().size());

        sendIdentify(userTraits);
    }

    /**
     * A blank phone number puts nothing, leaving sendIdentify to skip the call when the traits are
     * empty.
     */
    public static void updatePhoneTrait() {
        AppUser appUser = AppUser.getCurrentUser();

        CircleTraits userTraits = (CircleTraits) buildUserTraits(appUser);
        if (userTraits == null) {
            return;
        }

        if (!TextUtils.isEmpty(appUser.getPhoneNumber())) {
            userTraits.putPhone(appUser.getPhoneNumber());
        }
        sendIdentify(userTraits);
    }

    /**
     * Same shape as updatePhoneTrait, for the display name.
     */
    public static void updateNameTrait() {
        AppUser appUser = AppUser.getCurrentUser();

        CircleTraits userTraits = (CircleTraits) buildUserTraits(appUser);
        if (userTraits == null) {
            return;
        }

        if (!TextUtils.isEmpty(appUser.getDisplayName())) {
            userTraits.putName(appUser.getDisplayName());
        }
        sendIdentify(userTraits);
    }

    /**
     * A blank gender is sent as an empty string, so a removed gender still reaches identify
     * instead of being left out.
     */
    public static void updateGenderTrait() {
        AppUser appUser = AppUser.getCurrentUser();

        CircleTraits userTraits = (CircleTraits) buildUserTraits(appUser);
        if (userTraits == null) {
            return;
        }

        if (!TextUtils.isEmpty(appUser.getGender())) {
            userTraits.putGender(appUser.getGender());
        } else {
            userTraits.putGender("");
        }
        sendIdentify(userTraits);
    }

    /**
     * Like updateGenderTrait, a blank email is sent as an empty string so the change is always
     * reported.
     */
    public static void updateEmailTrait() {
        AppUser appUser = AppUser.getCurrentUser();

        CircleTraits userTraits = (CircleTraits) buildUserTraits(appUser);
        if (userTraits == null) {
            return;
        }

        if (!TextUtils.isEmpty(appUser.getEmail())) {
            userTraits.putEmail(appUser.getEmail());
        } else {
            userTraits.putEmail("");
        }
        sendIdentify(userTraits);
    }

    /**
     * A blank avatar URL puts nothing; only a non-empty URL is sent.
     */
    public static void updateAvatarTrait() {
        AppUser appUser = AppUser.getCurrentUser();

        CircleTraits userTraits = (CircleTraits) buildUserTraits(appUser);
        if (userTraits == null) {
            return;
        }

        if (!TextUtils.isEmpty(appUser.getAvatarUrl())) {
            userTraits.putAvatar(appUser.getAvatarUrl());
        }
        sendIdentify(userTraits);
    }

    /**
     * Only a non-empty default code is put before sendIdentify.
     */
    public static void updateDefaultLanguageTrait() {
        AppUser appUser = AppUser.getCurrentUser();

        CircleTraits userTraits = (CircleTraits) buildUserTraits(appUser);
        if (userTraits == null) {
            return;
        }

        if (!TextUtils.isEmpty(appUser.getDefaultLanguageFilterCode())) {
            userTraits.putValue("Default Language Filter Code", appUser.getDefaultLanguageFilterCode());
        }
        sendIdentify(userTraits);
    }

    /**
     * The identify call sits inside the check, so clearing every language code sends nothing at
     * all.
     */
    public static void updateLanguageCodesTrait() {
        AppUser appUser = AppUser.getCurrentUser();

        CircleTraits userTraits = (CircleTraits) buildUserTraits(appUser);
        if (userTraits == null) {
            return;
        }

        if (!appUser.getLanguageFilterCodes().isEmpty()) {
            userTraits.putValue("Language Filter Codes", appUser.getLanguageFilterCodes());
            sendIdentify(userTraits);
        }
    }

    /**
     * Resends the on/off language filter setting.
     */
    public static void updateLanguageFilterTrait() {
        AppUser appUser = AppUser.getCurrentUser();

        CircleTraits userTraits = (CircleTraits) buildUserTraits(appUser);
        if (userTraits == null) {
            return;
        }

        userTraits.putValue("Use Language Filter", appUser.isUseLanguageFilter());
        sendIdentify(userTraits);
    }

    /**
     * Resends the hide-posts-from-non-friends setting.
     */
    public static void updateHidePostsTrait() {
        AppUser appUser = AppUser.getCurrentUser();

        CircleTraits userTraits = (CircleTraits) buildUserTraits(appUser);
        if (userTraits == null) {
            return;
        }

        userTraits.putValue("Hide Posts From Non-Friends", appUser.isHidePostsFromNonFriends());
        sendIdentify(userTraits);
    }

    /**
     * Resends the footprints display option exactly as AppUser returns it.
     */
    public static void updateFootprintsTrait() {
        AppUser appUser = AppUser.getCurrentUser();

        CircleTraits userTraits = (CircleTraits) buildUserTraits(appUser);
        if (userTraits == null) {
            return;
        }

        userTraits.putValue("Footprints Display Option", appUser.getFootprintsDisplayOption());
        sendIdentify(userTraits);
    }

    /**
     * As with the language codes, identify is sent only when a header image URL is present.
     */
    public static void updateWallHeaderTrait() {
        AppUser appUser = AppUser.getCurrentUser();

        CircleTraits userTraits = (CircleTraits) buildUserTraits(appUser);
        if (userTraits == null) {
            return;
        }

        if (!TextUtils.isEmpty(appUser.getWallHeaderImageUrl())) {
            userTraits.putValue("Wall Header Background", appUser.getWallHeaderImageUrl());
            sendIdentify(userTraits);
        }
    }

    /**
     * Resends the WeChat link flag as WeChatManager.isLinked reports it.
     */
    public static void updateWeChatLinkTrait() {
        AppUser appUser = AppUser.getCurrentUser();

        CircleTraits userTraits = (CircleTraits) buildUserTraits(appUser);
        if (userTraits == null) {
            return;
        }

        userTraits.putValue("Linked with WeChat", WeChatManager.isLinked(appUser));
        sendIdentify(userTraits);
    }

    /**
     * Resends the number of starred users.
     */
    public static void updateStarredUsersTrait() {
        AppUser appUser = AppUser.getCurrentUser();

        CircleTraits userTraits = (CircleTraits) buildUserTraits(appUser);
        if (userTraits == null) {
            return;
        }

        userTraits.putValue("Number of Starred Users", appUser.getStarredUserIds().size());
        sendIdentify(userTraits);
    }

    /**
     * Compares the given status with the one stored under PushDetailedStatus and acts only on a
     * difference. In the shown code that stored value is written only by savePushDetailedStatus,
     * and only when its exception is null, so until it matches, each call with the same status
     * tracks and calls the cloud function again.
     */
    public static void updatePushStatus(final int detailedStatus) {
        final Context context = VelvilioApp.instance.getApplicationContext();

        // The default 0 matches neither 200 nor 201, the two values getPushPermissionStatus
        // returns, so with nothing stored the first call always reports.
        int lastStatus = context.getSharedPreferences("DefaultPreferences",
                Context.MODE_PRIVATE).getInt("PushDetailedStatus", 0);

        // Only report when the status differs from the last recorded one
        if (detailedStatus != lastStatus) {
            // 201 is what getPushPermissionStatus returns when notifications are enabled; any
            // other status, 200 included, is tracked as Disable Push.
            if (detailedStatus == 201) {
                Properties properties = buildProperties("Permissions", null);
                trackEvent("Enable Push", properties);
            } else {
                Properties properties = buildProperties("Permissions", null);
                trackEvent("Disable Push", properties);
            }

            // The cloud function receives the platform name and the numeric status under these
            // keys.
            Map<String, Object> params = new HashMap<>();
            params.put("installationType", "android");
            params.put("pushDetailedStatus", detailedStatus);

            // The callback is given the application context and the status that was sent.
            ParseCloud.callFunctionInBackground("recordPushDetailedStatus", params, new CloudResultCallback(
                context, detailedStatus));
        }
    }

    /**
     * The label joins the two error codes with a hyphen; for getCode2 101 and getDetailCode 3 it
     * is "101-3", and both codes are also sent as separate properties.
     */
    public static void trackLoginPasswordFail(String trackingCode, ParseError error) {
        Properties properties = buildProperties(buildAuthenticationLabel(trackingCode), error.getCode2() + "-" + error.getDetailCode());
        properties.putValue("Parse Error Code", error.getCode2());
        properties.putValue("Custom Error Code", error.getDetailCode());
        trackEvent("Login with Password Fail", properties);
    }

    /**
     * Same properties as trackLoginPasswordFail, sent under the Authentication Fail event.
     */
    public static void trackAuthenticationFail(String trackingCode, ParseError error) {
        Properties properties = buildProperties(buildAuthenticationLabel(trackingCode), error.getCode2() + "-" + error.getDetailCode());
        properties.putValue("Parse Error Code", error.getCode2());
        properties.putValue("Custom Error Code", error.getDetailCode());
        trackEvent("Authentication Fail", properties);
    }

    /**
     * Only the category is set, built from the tracking code.
     */
    public static void trackAuthenticationCancel(String trackingCode) {
        Properties properties = buildProperties(buildAuthenticationLabel(trackingCode), null);
        trackEvent("Authentication Cancel", properties);
    }

    /**
     * The category is the onboarding label only when fromOnboarding is true; the label is the
     * number of new matches.
     */
    public static void trackSearchContactsSuccess(boolean fromOnboarding, int newMatches) {
        Properties properties = buildProperties(fromOnboarding ? buildOnboardingLabel() : null, newMatches);
        trackEvent("Search Contacts Success", properties);
    }

    /**
     * A boolean label is turned into "1" or "0" by buildProperties.
     */
    public static void trackPostCreated(boolean isPublic) {
        Properties properties = buildProperties(null, isPublic);
        trackEvent("Post Created", properties);
    }

    /**
     * fromRequest becomes label "1" or "0" under the Friend Request category.
     */
    public static void trackDeleteFriendRequest(boolean fromRequest) {
        Properties properties = buildProperties("Friend Request", fromRequest);
        trackEvent("Delete Friend Request", properties);
    }

    /**
     * Label is "Granted" or "Not Granted"; the onboarding category is added only from onboarding.
     */
    public static void trackFacebookAccessRequestResult(boolean fromOnboarding, boolean granted) {
        Properties properties = buildProperties(fromOnboarding ? buildOnboardingLabel() : null, granted ? "Granted" : "Not Granted");
        trackEvent("Facebook Friends Access Request Result", properties);
    }

    /**
     * Self is checked before friendship, so the current user's own id is always "User (Self)".
     * userId must be non-null because equals is called on it.
     */
    public static void trackHashtagSearch(String searchString, String userId) {
        String userType = userId.equals(AppUser.getCurrentUserId()) ? "User (Self)" :
                (CachedUser.isContact(userId) ? "User (Friend)" : "User (Non-Friend)");

        Properties properties = buildProperties(null, userType);
        properties.putValue("Search String", searchString);
        properties.putValue("User Id", userId);
        trackEvent("Perform Hashtag Search", properties);
    }

    public static void trackRequestAuthentication(String trackingCode) {
        Properties properties = buildProperties(buildAuthenticationLabel(trackingCode), null);
        trackEvent("Request Authentication", properties);
    }

    public static void trackDeleteJoinCircleRequest(boolean fromRequest) {
        Properties properties = buildProperties("Join Circle Request", fromRequest);
        trackEvent("Delete Join Circle Request", properties);
    }

    /**
     * The label is the news id on its own.
     */
    public static void trackUnmarkNewsWantToChat(String id) {
        Properties properties = buildProperties(null, id);
        trackEvent("Unmark News as Want to Chat", properties);
    }

    /**
     * Label is the id plus "-1" or "-0"; marking id "n5" gives "n5-1".
     */
    public static void trackMarkNewsNotInterested(String id, boolean marked) {
        Properties properties = buildProperties(null, id + "-" + (marked ? "1" : "0"));
        trackEvent("Mark News as Not Interested", properties);
    }

    /**
     * The muted count is the label and unmuted goes to Number of Unread Messages;
     * trackMutePostChatSettings sends the same event with Screen set to Chat Settings.
     */
    public static void trackMutePostChats(int muted, int unmuted) {
        Properties properties = buildProperties(null, muted);
        properties.putValue("Number of Unread Messages", unmuted);
        properties.putValue("Screen", "Chats");
        trackEvent("Mute Post Chat", properties);
    }

    /**
     * The int is sent as the label without any mapping.
     */
    public static void trackLaunchCreatePostComposer(int regeion) {
        Properties properties = buildProperties(null, regeion);
        trackEvent("Launch Create Post Composer", properties);
    }

    /** The composer opened from a wall; the source is the screen it was opened from. */
    public static void trackCreatePost(int source) {
        // Sends the same event as trackLaunchCreatePostComposer, with source as its label.
        trackLaunchCreatePostComposer(source);
    }

    /** The number of participants of a post chat as its settings show them to a member. */
    public static void trackChatSizeForMember(int participants, int pending) {
        // Participant count is the label; pending participants travel as a separate property.
        Properties properties = buildProperties("Chat Settings", participants);
        properties.putValue("Number of Pending Participants", pending);
        trackEvent("View Chat Size as Member", properties);
    }

    /** The number of participants of a post chat as its settings show them to a visitor. */
    public static void trackChatSizeForNonMember(int participants, int pending) {
        // Same properties as trackChatSizeForMember under the non-member event.
        Properties properties = buildProperties("Chat Settings", participants);
        properties.putValue("Number of Pending Participants", pending);
        trackEvent("View Chat Size as Non-Member", properties);
    }

    /** An action on a news source, e.g. "follow", with the source's name. */
    public static void logNewsSourceEvent(String action, String sourceName) {
        // The source name is the label and the raw action is kept as a property.
        Properties properties = buildProperties("News Source", sourceName);
        properties.putValue("Action", action);
        // The event name capitalizes the first letter of the action, so "follow" gives "News
        // Source Follow". action must be non-empty, since substring(0, 1) throws on an empty
        // string; Locale.ROOT keeps the uppercase mapping the same on every device language.
        trackEvent("News Source " + action.substring(0, 1).toUpperCase(Locale.ROOT) + action.substring(1), properties);
    }

    public static void trackScreenshotViewShown(String id, String which) {
        // Sends the circle screenshot event from trackShareScreenshotViewCircle.
        trackShareScreenshotViewCircle(id, which);
    }

    public static void trackViewCircleProfile(Circle circle, int source, String sourceId) {
        // Sends the same events as trackEnterCircleProfile.
        trackEnterCircleProfile(circle, source, sourceId);
    }

    public static void track(String eventName, Properties properties) {
        // Passes the event and properties through unchanged.
        trackEvent(eventName, properties);
    }

    public static void trackMarkAllPostChatRead(int unread) {
        // Unread count is the label under the Bulk Mark as Read category.
        Properties properties = buildProperties("Bulk Mark as Read", unread);
        trackEvent("Mark All Post Chat Messages As Read", properties);
    }

    public static void trackMarkNewsWantToChat(String id, boolean marked) {
        // Same label shape as trackMarkNewsNotInterested, under the Want to Chat event.
        Properties properties = buildProperties(null, id + "-" + (marked ? "1" : "0"));
        trackEvent("Mark News as Want to Chat", properties);
    }

    /**
     * Source is the label; Source Id is added only when non-empty, the rule every method below
     * with a sourceId follows.
     */
    public static void trackEnterPostMultipleCircles(String postId, int source, String sourceId) {
        Properties properties = buildProperties("Post Circles", source);
        properties.putValue("Post Id", postId);
        if (!TextUtils.isEmpty(sourceId)) {
            properties.putValue("Source Id", sourceId);
        }
        trackEvent("Enter Post Multiple Circles", properties);
    }

    public static void trackUnmutePostChats(int muted, int unmuted) {
        // Same properties as trackMutePostChats, under the Unmute event.
        Properties properties = buildProperties(null, muted);
        properties.putValue("Number of Unread Messages", unmuted);
        properties.putValue("Screen", "Chats");
        trackEvent("Unmute Post Chat", properties);
    }

    public static void trackTapViewPostOfNews(String id, String extra) {
        // The label is the id and extra joined by a hyphen.
        Properties properties = buildProperties(null, id + "-" + extra);
        trackEvent("Tap View Post of News", properties);
    }

    public static void trackShareScreenshotViewCircle(String id, String which) {
        String eventName = "Show Share Screenshot View for Circle";
        // The id is the label and which is sent as Source.
        Properties properties = buildProperties("Share Screenshot View", id);
        properties.putValue("Source", which);
        trackEvent(eventName, properties);
    }

    public static void trackViewContentAwardGivers(int count) {
        Properties properties = buildProperties(null, count);
        trackEvent("View Chat Message Content Award Givers", properties);
    }

    /**
     * Label is added-ignored-failed; with 3 added, 2 ignored and 1 failed it reads "3-2-1" and
     * Total Number of Matches is 6.
     */
    public static void trackAddFriendsFromFacebook(boolean fromOnboarding, int added, int ignored, int failed) {
        Properties properties = buildProperties(fromOnboarding ? buildOnboardingLabel() : null, (added + "-" + ignored + "-" + failed));
        properties.putValue("Number of Matches Ignored", ignored);
        properties.putValue("Number of Friend Requests Failed", failed);
        properties.putValue("Total Number of Matches", ignored + added + failed);
        trackEvent("Add Friends from Facebook", properties);
    }

    /**
     * Same properties as trackAddFriendsFromFacebook for matches found by reverse search.
     */
    public static void trackAddFriendsFromReverseSearch(boolean fromOnboarding, int added, int ignored, int failed) {
        Properties properties = buildProperties(fromOnboarding ? buildOnboardingLabel() : null, added + "-" + ignored + "-" + failed);
        properties.putValue("Number of Matches Ignored", ignored);
        properties.putValue("Number of Friend Requests Failed", failed);
        properties.putValue("Total Number of Matches", added + ignored + failed);
        trackEvent("Add Friends from Reverse Search", properties);
    }

    public static void trackOpenWantToChatNews(int count, String clicked, String ignored) {
        // The label joins count, clicked and ignored, e.g. 4, "2", "2" gives "4-2-2".
        Properties properties = buildProperties(null, count + "-" + clicked + "-" + ignored);
        trackEvent("Open Want to Chat News", properties);
    }

    public static void trackSendFriendRequest(String recipientId, int source, String sourceId, int presenter) {
        // The label joins source and presenter; both are also sent as separate properties below.
        Properties properties = buildProperties("Friend Request", source + "-" + presenter);
        properties.putValue("Recipient Id", recipientId);
        if (!TextUtils.isEmpty(sourceId)) {
            properties.putValue("Source Id", sourceId);
        }
        properties.putValue("Source", source);
        properties.putValue("Presenter", presenter);
        trackEvent("Send Friend Request", properties);
    }

    public static void trackTapCreateNewsChat(String id, String extra) {
        Properties properties = buildProperties(null, id + "-" + extra);
        trackEvent("Tap Create News Chat", properties);
    }

    /**
     * Tracks at most once an hour: a call is let through when nothing was tracked yet or more than
     * 3600000 ms have passed since the last one let through. With the last at t, a call at t plus
     * 30 minutes is dropped and one at t plus 61 minutes is sent and resets the window.
     */
    public static void trackViewPicture() {
        boolean shouldTrack = false;
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // at most once per hour
        if (lastPictureViewTime == 0 || currentTime - lastPictureViewTime > 3600000L) {
            shouldTrack = true;
            lastPictureViewTime = currentTime;
        }

        if (shouldTrack) {
            Properties properties = buildProperties("Multimedia View", null);
            trackEvent("View Picture", properties);
        }
    }

    public static void trackEnterUserProfile(User user, int source, String sourceId) {
        String userId = user.getObjectId();
        // The current user id must be non-null because equals is called on it; self is checked
        // before friendship, so own profile wins over the contact check.
        boolean fromUser = AppUser.getCurrentUserId().equals(user.getObjectId());
        boolean fromFriend = CachedUser.isContact(user.getObjectId());

        Properties properties = buildProperties("User Profile", source);
        properties.putValue("User Id", userId);
        if (!TextUtils.isEmpty(sourceId)) {
            properties.putValue("Source Id", sourceId);
        }

        if (fromUser) {
            trackEvent("Enter User's Own Profile", properties);
        } else if (fromFriend) {
            trackEvent("Enter Friend User Profile", properties);
        } else {
            trackEvent("Enter Non-Friend User Profile", properties);
        }
    }

    public static void trackSendJoinCircleRequests(boolean fromOnboarding, int sent, int total) {
        // Label is sent-total and ignored is the difference; 3 sent out of 5 gives "3-5" and
        // Number of Circles Ignored 2.
        Properties properties = buildProperties(fromOnboarding ? buildOnboardingLabel() : null, sent + "-" + total);
        properties.putValue("Total Number of Circles", total);
        properties.putValue("Number of Circles Ignored", total - sent);
        trackEvent("Send Join Circle Requests", properties);
    }

    public static void trackShareScreenshotViewPost(String id, String which) {
        // Same properties as trackShareScreenshotViewCircle under the post event.
        String eventName = "Show Share Screenshot View for Post";
        Properties properties = buildProperties("Share Screenshot View", id);
        properties.putValue("Source", which);
        trackEvent(eventName, properties);
    }

    public static void trackShowSuggestedCircles(boolean fromOnboarding, int circles) {
        // The number of suggested circles shown is the label.
        Properties properties = buildProperties(fromOnboarding ? buildOnboardingLabel() : null, circles);
        trackEvent("Show Suggested Circles", properties);
    }

    public static void trackReverseSearchUsersSuccess(boolean fromOnboarding, int newMatches) {
        Properties properties = buildProperties(fromOnboarding ? buildOnboardingLabel() : null, newMatches);
        trackEvent("Reverse Search Users Success", properties);
    }

    public static void trackTapContentAwardButtonInChat(boolean outgoing, int making, int taking) {
        // Label is direction, making and taking joined by hyphens, e.g. "outgoing-2-5".
        Properties properties = buildProperties(null, (outgoing ? "outgoing" : "incoming") + "-" + making + "-" + taking);
        trackEvent("Tap Content Award Button in Chat Room", properties);
    }

    public static void trackFacebookFriendsSearchSuccess(boolean fromOnboarding, int newMatches) {
        Properties properties = buildProperties(fromOnboarding ? buildOnboardingLabel() : null, newMatches);
        trackEvent("Search Facebook Friends Success", properties);
    }

    /**
     * The count is sent as the label.
     */
    public static void trackViewMyWantToChatNews(int count) {
        Properties properties = buildProperties(null, count);
        trackEvent("View My Want to Chat News", properties);
    }

    public static void trackMarkAllRegularChatRead(int unread) {
        Properties properties = buildProperties("Bulk Mark as Read", unread);
        trackEvent("Mark All Regular Chat Messages As Read", properties);
    }

    /**
     * Category is the authentication label built from the tracking code; no label is set.
     */
    public static void trackLoginSuccess(String trackingCode) {
        Properties properties = buildProperties(buildAuthenticationLabel(trackingCode), null);
        trackEvent("Login Success", properties);
    }

    public static void trackViewLink(String link) {
        // The link itself is the label under Multimedia View.
        Properties properties = buildProperties("Multimedia View", link);
        trackEvent("View Link", properties);
    }

    /**
     * The caller supplies the whole Properties object; nothing is added here.
     */
    public static void trackPollsTagFilter(Properties properties) {
        trackEvent("System Tag Filter for Polls", properties);
    }

    public static void trackCuratedPostsTagFilter(Properties properties) {
        trackEvent("System Tag Filter for Curated Posts", properties);
    }

    /**
     * Same label shape as trackOpenWantToChatNews.
     */
    public static void trackOpenUnmarkedNews(int count, String clicked, String ignored) {
        Properties properties = buildProperties(null, count + "-" + clicked + "-" + ignored);
        trackEvent("Open Unmarked News", properties);
    }

    /**
     * Same self, friend, non-friend order as trackEnterUserProfile, choosing one of three wall
     * events.
     */
    public static void trackEnterUserWall(User user, int source, String sourceId) {
        String userId = user.getObjectId();
        boolean fromUser = AppUser.getCurrentUserId().equals(user.getObjectId());
        boolean fromFriend = CachedUser.isContact(user.getObjectId());

        Properties properties = buildProperties("User Wall", source);
        properties.putValue("User Id", userId);
        if (!TextUtils.isEmpty(sourceId)) {
            properties.putValue("Source Id", sourceId);
        }

        if (fromUser) {
            trackEvent("Enter User's Own Wall", properties);
        } else if (fromFriend) {
            trackEvent("Enter Friend User Wall", properties);
        } else {
            trackEvent("Enter Non-Friend User Wall", properties);
        }
    }

    /**
     * circle.isVerified chooses between the Joined and Not Joined event names; the properties are
     * the same for both.
     */
    public static void trackEnterCircleWall(Circle circle, int source, String sourceId) {
        Properties properties = buildProperties("Circle Wall", source);
        properties.putValue("Circle Id", circle.getObjectId());
        if (!TextUtils.isEmpty(sourceId)) {
            properties.putValue("Source Id", sourceId);
        }
        if (circle.isVerified()) {
            trackEvent("Enter Joined Circle Wall", properties);
        } else {
            trackEvent("Enter Not Joined Circle Wall", properties);
        }
    }

    public static void trackFinishDownloadRegularChats(int postsWithChatCount, int friendsCount) {
        // Posts with chat is the label; the friend count is a separate property.
        Properties properties = buildProperties("Data Management", postsWithChatCount);
        properties.putValue("Number of Friends", friendsCount);
        trackEvent("Finish Download Regular Chat Messages", properties);
    }

    /**
     * Label is the id plus "-1" or "-0" for marked or not.
     */
    public static void trackMuteNewsSource(String id, boolean marked) {
        Properties properties = buildProperties(null, id + "-" + (marked ? "1" : "0"));
        trackEvent("Mute News Source", properties);
    }

    /**
     * Already available is scanned minus posts with chat; 40 scanned and 12 with chat gives 28.
     */
    public static void trackFinishDownloadJoinedPosts(int postsWithChatCount, int allKnownPostsCount) {
        Properties properties = buildProperties("Data Management", postsWithChatCount);
        properties.putValue("Number of Posts Scanned", allKnownPostsCount);
        properties.putValue("Number of Posts Already Available", allKnownPostsCount - postsWithChatCount);
        trackEvent("Finish Download Joined Posts", properties);
    }

    /**
     * Same event name as trackUnmutePostChats, told apart by Screen being Chat Settings.
     */
    public static void trackUnmutePostChatSettings(int muted, int unmuted) {
        Properties properties = buildProperties(null, muted);
        properties.putValue("Number of Unread Messages", unmuted);
        properties.putValue("Screen", "Chat Settings");
        trackEvent("Unmute Post Chat", properties);
    }

    /**
     * Same user-type rule as trackHashtagSearch, sent under the curated posts filter event.
     */
    public static void trackCuratedPostsTagFilterForUser(String userId) {
        String userType = userId.equals(AppUser.getCurrentUserId()) ? "User (Self)" :
                (CachedUser.isContact(userId) ? "User (Friend)" : "User (Non-Friend)");

        Properties properties = buildProperties(null, userType);
        properties.putValue("User Id", userId);
        trackEvent("System Tag Filter for Curated Posts", properties);
    }

    /**
     * The flag is set both ways, so with no user or a user without analyticsOptOut, a previous
     * opt-out is turned off again rather than left in effect.
     */
    public static void applyOptOutSetting() {
        Context context = VelvilioApp.instance.getApplicationContext();

        ParseObject user = AppUser.getCurrentUser();
        if (user != null && user.getBoolean("analyticsOptOut")) {
            Analytics.with(context).optOut(true);
        } else {
            Analytics.with(context).optOut(false);
        }
    }

    /**
     * Posts with chat is the label; messagesCount is sent as Number of Posts.
     */
    public static void trackFinishDownloadPostChats(int postsWithChatCount, int messagesCount) {
        Properties properties = buildProperties("Data Management", postsWithChatCount);
        properties.putValue("Number of Posts", messagesCount);
        trackEvent("Finish Download Post Chat Messages", properties);
    }

    /**
     * Like trackEnterCircleWall, isVerified chooses the Joined or Not Joined event name.
     */
    public static void trackCircleConnectivenessScore(Circle circle, int source, String sourceId) {
        Properties properties = buildProperties("Circle Connectiveness Score", source);
        properties.putValue("Circle Id", circle.getObjectId());
        if (!TextUtils.isEmpty(sourceId)) {
            properties.putValue("Source Id", sourceId);
        }
        if (circle.isVerified()) {
            trackEvent("Enter Joined Circle Connectiveness Score", properties);
        } else {
            trackEvent("Enter Not Joined Circle Connectiveness Score", properties);
        }
    }

    public static void trackPollsTagFilterForUser(String userId) {
        String userType = userId.equals(AppUser.getCurrentUserId()) ? "User (Self)" :
                (CachedUser.isContact(userId) ? "User (Friend)" : "User (Non-Friend)");

        Properties properties = buildProperties(null, userType);
        properties.putValue("User Id", userId);
        trackEvent("System Tag Filter for Polls", properties);
    }

    public static void trackMarkAllChatRead(int postsWithUnread, int friendsWithUnread) {
        // The label is the sum of both counts; 3 post chats and 4 regular chats give 7, and each
        // count is also sent on its own.
        Properties properties = buildProperties("Bulk Mark as Read", postsWithUnread + friendsWithUnread);
        properties.putValue("Number of Post Chat Messages Unread", postsWithUnread);
        properties.putValue("Number of Regular Chat Messages Unread", friendsWithUnread);
        trackEvent("Mark All Chat Messages As Read", properties);
    }

    public static void trackTapCreateNewsChatWithFriends(String id, String extra) {
        Properties properties = buildProperties(null, id + "-" + extra);
        trackEvent("Tap Create News Chat with Friends", properties);
    }

    public static void trackEnterCircleProfile(Circle circle, int source, String sourceId) {
        Properties properties = buildProperties("Circle Profile", source);
        properties.putValue("Circle Id", circle.getObjectId());
        if (!TextUtils.isEmpty(sourceId)) {
            properties.putValue("Source Id", sourceId);
        }
        if (circle.isVerified()) {
            trackEvent("Enter Joined Circle Profile", properties);
        } else {
            trackEvent("Enter Not Joined Circle Profile", properties);
        }
    }

    /**
     * The category comes from getLoginMethod, so a current user must exist when this runs.
     */
    public static void trackSignUpSuccess() {
        Properties properties = buildProperties(buildAuthenticationLabel(getLoginMethod()), null);
        trackEvent("Sign Up Success", properties);
    }

    public static void trackViewFriendsWantToChatNews(int news) {
        Properties properties = buildProperties(null, news);
        trackEvent("View Friends Want to Chat News", properties);
    }

    /**
     * Label joins source and presenter count, both also sent as separate properties.
     */
    public static void trackSendJoinCircleRequest(String circleId, int source, String sourceId, int presenterCount) {
        Properties properties = buildProperties("Join Circle Request", source + "-" + presenterCount);
        properties.putValue("Circle Id", circleId);
        if (!TextUtils.isEmpty(sourceId)) {
            properties.putValue("Source Id", sourceId);
        }
        properties.putValue("Source", source);
        properties.putValue("Presenter", presenterCount);
        trackEvent("Send Join Circle Request", properties);
    }

    /**
     * The path name is the label under the News Chat category.
     */
    public static void trackTapNewsChatOnUserWall(String pathName) {
        Properties properties = buildProperties("News Chat", pathName);
        trackEvent("Tap News Chat on User Wall", properties);
    }

    /**
     * The path name is the label under the Footprint category.
     */
    public static void trackTapFootprintOnUserWall(String pathName) {
        Properties properties = buildProperties("Footprint", pathName);
        trackEvent("Tap Footprint on User Wall", properties);
    }

    public static void trackOpenNotInterestedNews(int count, String clicked, String ignored) {
        Properties properties = buildProperties(null, count + "-" + clicked + "-" + ignored);
        trackEvent("Open Not Interested News", properties);
    }

    /**
     * Label is making-taking, e.g. "1-3".
     */
    public static void trackTapGiveContentAwardButton(int making, int taking) {
        Properties properties = buildProperties(null, making + "-" + taking);
        trackEvent("Tap Give Content Award to Chat Message Button", properties);
    }

    public static void trackTapNotInterestedNews(String id, String extra) {
        Properties properties = buildProperties(null, id + "-" + extra);
        trackEvent("Tap Not Interested in News", properties);
    }

    public static void trackMutePostChatSettings(int muted, int unmuted) {
        Properties properties = buildProperties(null, muted);
        properties.putValue("Number of Unread Messages", unmuted);
        properties.putValue("Screen", "Chat Settings");
        trackEvent("Mute Post Chat", properties);
    }

    public static void trackTapCreateNewsChatWithCircles(String id, String extra) {
        Properties properties = buildProperties(null, id + "-" + extra);
        trackEvent("Tap Create News Chat with Circles", properties);
    }

    public static void trackSignUpInvitesSkipChoice(boolean skipped) {
        // Always uses the onboarding category; the label is "Skip" or "Stay".
        Properties properties = buildProperties(buildOnboardingLabel(), skipped ? "Skip" : "Stay");
        trackEvent("Accept Sign-Up Invites Skip Confirmation Choice", properties);
    }

    /**
     * Maps the two flags to one of four labels; both true gives "Contacts + Facebook Friends",
     * neither gives "None".
     */
    public static void trackFindFriendsPromptProceed(boolean fromOnboarding, boolean hasContacts, boolean hasFacebook) {
        String lastInfo;

        if (hasContacts && hasFacebook) {
            lastInfo = "Contacts + Facebook Friends";
        } else if (hasContacts) {
            lastInfo = "Contacts";
        } else if (hasFacebook) {
            lastInfo = "Facebook Friends";
        } else {
            lastInfo = "None";
        }

        Properties properties = buildProperties(fromOnboarding ? buildOnboardingLabel() : null, lastInfo);
        trackEvent("Find Friends Access on Find Friends Prompt Proceed", properties);
    }

    public static void trackJoinPost() {
        // The label is fixed; no argument varies it.
        Properties properties = buildProperties(null, "Follow on User Wall");
        trackEvent("Join Post", properties);
    }

    public static void trackOpenNewsWantToChatFriends(int containingPosts) {
        Properties properties = buildProperties(null, containingPosts);
        trackEvent("Open News with Want to Chat Friends", properties);
    }

    public static void trackFinishOnboarding() {
        // Category only, from the onboarding label, which needs a current user.
        Properties properties = buildProperties(buildOnboardingLabel(), null);
        trackEvent("Finish Onboarding", properties);
    }

    /**
     * Segment's screen takes the category first and the name second, so the arguments are swapped
     * here relative to this method's own order.
     */
    public static void trackScreen(String label, String category, Properties properties) {
        Context context = VelvilioApp.instance.getApplicationContext();
        Analytics.with(context).screen(category, label, properties, null);
    }

    /**
     * Every track* method ends here; it uses the singleton that initAnalytics set up.
     */
    public static void trackEvent(String eventName, Properties properties) {
        Context context = VelvilioApp.instance.getApplicationContext();
        Analytics.with(context).track(eventName, properties);
    }

    /**
     * Returns 201 when notifications are judged enabled and 200 otherwise.
     */
    public static int getPushPermissionStatus() {
        Context context = VelvilioApp.instance.getApplicationContext();

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

        // Android 7.0 and above
        boolean androidGreaterThanN = false;
        // N is API level 24, where NotificationManagerCompat answers directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            androidGreaterThanN = true;
        }

        boolean enabledNotifications = true;
        if (androidGreaterThanN) {
            enabledNotifications = notificationManagerCompat.areNotificationsEnabled();
        } else {
            // From KitKat, API 19, through API 23 the notification op is checked through
            // AppOpsManager by reflection; below KitKat the value stays true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo appInfo = context.getApplicationInfo();
                String pkg = context.getApplicationContext().getPackageName();
                int uid = appInfo.uid;

                try {
                    Class appOpsClass = Class.forName(AppOpsManager.class.getName());
                    Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                    Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                    // OP_POST_NOTIFICATION is static, so Field.get ignores the object passed and
                    // returns the op number.
                    int value = (int) opPostNotificationValue.get(Integer.class);
                    // checkOpNoThrow returns a mode; only MODE_ALLOWED counts as enabled.
                    enabledNotifications = ((int) checkOpNoThrowMethod.invoke(appOpsManager, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
                } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException
                        | InvocationTargetException | IllegalAccessException | RuntimeException e) {
                    // treat as enabled
                    enabledNotifications = true;
                }
            }
        }

        // Any reflection failure above also lands on true, so this returns 201 whenever the check
        // cannot run.
        return enabledNotifications ? 201 : 200;
    }

    /**
     * Stores the status under PushDetailedStatus, the key updatePushStatus compares against, and
     * only when ex is null; a failed call leaves the old value, so the next updatePushStatus
     * reports again.
     */
    public static void savePushDetailedStatus(Context context, int detailedStatus, String registrationId, ParseException ex) {
        if (ex == null) {
            context.getSharedPreferences("DefaultPreferences", Context.MODE_PRIVATE).edit().
                    putInt("PushDetailedStatus", detailedStatus).apply();
        }
    }

    public static void trackViewLatestNews(int which) {
        // The int is the label.
        Properties properties = buildProperties(null, which);
        trackEvent("View Latest News", properties);
    }

    /**
     * Same properties as trackAddFriendsFromFacebook, for contact matches.
     */
    public static void trackAddFriendsFromContacts(boolean fromOnboarding, int added, int ignored, int failed) {
        Properties properties = buildProperties(fromOnboarding ? buildOnboardingLabel() : null, added + "-" + ignored + "-" + failed);
        properties.putValue("Number of Matches Ignored", ignored);
        properties.putValue("Number of Friend Requests Failed", failed);
        properties.putValue("Total Number of Matches", ignored + added + failed);
        trackEvent("Add Friends from Contacts", properties);
    }

    public static void trackSearchCircles(int containingCircles, String searchString) {
        // The number of matching circles is the label and the search text is sent as a property.
        Properties properties = buildProperties(null, containingCircles);
        properties.putValue("Search String", searchString);
        trackEvent("Search Circles", properties);
    }

    /**
     * Returns true at most once an hour across all callers and records the time only when it does.
     * The window counts from the last call that returned true, so calls in between neither extend
     * nor restart it.
     */
    public static boolean allowTrackingEvent() {
        boolean shouldTrack = false;
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // at most once per hour
        if (lastEventTime == 0 || currentTime - lastEventTime > 3600000L) {
            shouldTrack = true;
            lastEventTime = currentTime;
        }

        return shouldTrack;
    }

    /**
     * Same hourly rule kept separately per key; two keys asked at the same moment can both return
     * true, while a second ask for one key inside the hour returns false.
     */
    public static boolean allowTrackingForKey(String key) {
        boolean shouldTrack = false;
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // at most once per hour for each key
        if (lastTrackedTimes.get(key) == null ||
                currentTime - lastTrackedTimes.get(key) > 3600000L) {
            shouldTrack = true;
            lastTrackedTimes.put(key, currentTime);
        }

        return shouldTrack;
    }

    /**
     * A null or empty category is left out and a null label is left out. A Boolean label becomes
     * "1" or "0" and any other object is stored as is, so buildProperties("Friend Request", true)
     * sets category Friend Request and label "1".
     */
    public static Properties buildProperties(String category, Object label) {
        Properties properties = new Properties();
        if (!TextUtils.isEmpty(category)) {
            properties.putCategory(category);
        }

        if (label != null) {
            Object value;
            if (label instanceof Boolean) {
                value = ((boolean) label) ? "1" : "0";
            } else {
                value = label;
            }
            properties.putValue("label", value);
        }

        return properties;
    }

    /**
     * Blank strings are sent as "" so every UTM key is always present; fromWeChatMoments is put as
     * given, even null. The same object is returned for chaining.
     */
    public static Properties addUtmProperties(Properties properties, String userId, String referralCode, String source,
                                              String medium, String campaign, Boolean fromWeChatMoments) {
        properties.putValue("User Id", TextUtils.isEmpty(userId) ? "" : userId);
        properties.putValue("Tracking Code", TextUtils.isEmpty(referralCode) ? "" : referralCode);
        properties.putValue("UTM Source", TextUtils.isEmpty(source) ? "" : source);
        properties.putValue("UTM Medium", TextUtils.isEmpty(medium) ? "" : medium);
        properties.putValue("UTM Campaign", TextUtils.isEmpty(campaign) ? "" : campaign);
        properties.putValue("From WeChat Moments", fromWeChatMoments);

        return properties;
    }

    /**
     * reset clears the stored identity and traits; opt-out is applied again afterwards for whoever
     * is now the current user.
     */
    public static void resetAnalytics() {
        Analytics.with(VelvilioApp.instance.getApplicationContext()).reset();
        applyOptOutSetting();
    }

    /**
     * Reads the write key and endpoint from resources, adds the three integrations and lifecycle
     * events, collects the device id and silences logging.
     */
    public static void initAnalytics() {
        Context context = VelvilioApp.instance.getApplicationContext();

        Analytics.Builder builder = new Analytics.Builder(context, context.getString(R.string.segment_write_key))
                .trackApplicationLifecycleEvents()
                .use(GoogleAnalyticsIntegration.FACTORY)
                .use(FlurryIntegration.FACTORY)
                .use(MixpanelIntegration.FACTORY)
                .collectDeviceId(true)
                .logLevel(Analytics.LogLevel.NONE)
                .connectionFactory(new EndpointConnectionFactory(context.getString(R.string.segment_endpoint)));

        AppUser user = AppUser.getCurrentUser();
        if (user != null && user.isAuthenticated() && user.getSessionToken() != null) {
            // A signed-in user's events are batched, flushed at 10 queued or every 120 seconds;
            // otherwise each event is flushed as soon as it is queued. These values are fixed when
            // the singleton is built.
            builder.flushQueueSize(10);
            builder.flushInterval(120L, TimeUnit.SECONDS);
        } else {
            builder.flushQueueSize(1);
        }

        // From here on Analytics.with returns this instance.
        Analytics.setSingletonInstance(builder.build());

        // Applied after the singleton exists so optOut acts on the configured instance.
        applyOptOutSetting();
    }

    /**
     * Sends Segment's settings and upload requests to the endpoint of the segment_endpoint setting
     * instead of Segment's own hosts: the scheme and host of each URL are replaced, the path stays.
     */
    public static class EndpointConnectionFactory extends ConnectionFactory {
        /**
         * Holds the endpoint without a trailing slash so joining it with a path never gives a
         * double slash.
         */
        private final String endpoint;

        public EndpointConnectionFactory(String endpoint) {
            // Only one trailing slash is removed; "X/" becomes "X", while "X//" keeps one slash.
            this.endpoint = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
        }

        @Override
        protected HttpURLConnection openConnection(String url) throws IOException {
            // getFile keeps the path and the query string but drops scheme, host and port.
            java.net.URL original = new java.net.URL(url);
            String file = original.getFile();
            // A path missing its leading slash gets one; for endpoint "X" and a request path
            // "/a/b?c=1" the connection opens to "X/a/b?c=1".
            return super.openConnection(endpoint + (file.startsWith("/") ? file : "/" + file));
        }
    }

    /**
     * Empty traits produce no call. identify gets no user id here, so the traits are attached to
     * whoever Segment last identified.
     */
    public static void sendIdentify(Traits traits) {
        if (traits.isEmpty()) {
            return;
        }

        Context context = VelvilioApp.instance.getApplicationContext();
        Analytics.with(context).identify(traits);
    }

    /**
     * Returns a new CircleTraits only for an authenticated user with a session token, the same
     * test identifyUser uses; null tells callers to send nothing.
     */
    public static CircleTraits buildUserTraits(AppUser appUser) {
        if (appUser != null && appUser.isAuthenticated() && appUser.getSessionToken() != null) {
            return new CircleTraits();
        } else {
            return null;
        }
    }

    public static String buildOnboardingLabel() {
        // Needs a current user, since getLoginMethod reads one without a null check.
        return "User Onboarding - " + getLoginMethod();
    }

    public static String buildAuthenticationLabel(String trackingCode) {
        // The tracking code is appended as given; a null code shows up as "null".
        return "User Authentication - " + trackingCode;
    }

    /**
     * Checks in order WeChat union id, phone number, then Facebook id, so a user with both phone
     * and Facebook is reported as "Phone"; none of them gives "Unknown".
     */
    public static String getLoginMethod() {
        String method = "Unknown";

        AppUser user = AppUser.getCurrentUser();
        if (!TextUtils.isEmpty(user.getString("weChatUnionId"))) {
            method = "WeChat";
        } else if (!TextUtils.isEmpty(user.getPhoneNumber())) {
            method = "Phone";
        } else if (!TextUtils.isEmpty(user.getFacebookId())) {
            method = "Facebook";
        }

        return method;
    }

}

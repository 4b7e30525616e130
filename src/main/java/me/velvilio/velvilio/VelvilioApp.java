package me.velvilio.velvilio;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import android.os.Build;
import android.os.Bundle;

import com.parse.Parse;
import com.parse.ParseCloud;
import com.parse.ParseConfig;

import app.analytics.AnalyticsTracker;
import android.text.TextUtils;
import app.chat.invite.AppUser;
import app.chat.invite.JoinCircleRequest;
import app.helpers.AppUtils;
import app.chat.invite.ChatInvitation;
import app.data.realm.Chat;
import app.ui.base.BaseActivity;
import app.wechat.share.WeChatManager;

import io.realm.Realm;
import me.velvilio.velvilio.common.BackgroundFetchWorker;

import java.util.concurrent.TimeUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: Parse and the local database are set up here, before any screen opens, and the
 * app-wide counts of unread items are kept here for the badges.
 */
public class VelvilioApp extends Application implements Configuration.Provider {

    public static VelvilioApp instance;

    public final ActivityTracker activityTracker = new ActivityTracker();
    public Realm realm;
    public boolean synced;
    public boolean dataLoaded;
    public boolean refreshOnResume;
    public Object pendingDeepLink;

    public int unreadChatMessages;
    public int unreadGroupMessages;
    public int unreadJoinedCircles;
    public int unreadFriendRequests;
    public int unreadChatInvites;
    public int unreadJoinRequests;

    public static VelvilioApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(activityTracker);

        // Subclasses are registered before Parse is initialised, as the Parse SDK requires
        ParseCloud.registerParseSubclasses();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());

        ParseCloud.initRealm(this);
        openRealm();

        // WeChat's API is registered once; its helpers read this instance
        WeChatManager.getInstance(this);

        // Segment is set up once Parse is, as its settings read the current user
        AnalyticsTracker.initAnalytics();

        // The channels that pushes are posted to (PushBroadcastReceiver); without them Android 8
        // and later drop the notifications
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String[] names = getResources().getStringArray(R.array.notificationChannelNames);
            for (int code = 1; code <= names.length; code++) {
                getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                        AppUtils.getChannelCode(code), names[code - 1], NotificationManager.IMPORTANCE_DEFAULT));
            }
        }

        // Chat messages are fetched in the background too, while the app isn't shown
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("BackgroundFetch", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(BackgroundFetchWorker.class, 15, TimeUnit.MINUTES).build());
    }

    /** WorkManager starts on demand, with its default settings. */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    /** The realm of the current thread's screens; opened at the start and after each log-in. */
    public void openRealm() {
        // Each account has its own realm, named by its user id (as AppUser and CachedUser open it
        // with ParseCloud.getRealm(userId)); logged out, the default realm.
        String userId = AppUser.getCurrentUserId();
        if (realm == null || realm.isClosed() || !android.text.TextUtils.equals(userId, realmUserId)) {
            realm = ParseCloud.getRealm(userId);
            realmUserId = userId;
        }
    }

    /** The user whose realm is open in realm ("" for the default realm). */
    public String realmUserId;

    public Realm getRealm() {
        openRealm();
        return realm;
    }

    public Realm getUiRealm() {
        return getRealm();
    }

    public Realm getDatabase() {
        return getRealm();
    }

    public ActivityTracker getActivityTracker() {
        return activityTracker;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public void setRefreshOnResume(boolean refreshOnResume) {
        this.refreshOnResume = refreshOnResume;
    }

    public void setPendingDeepLink(Object pendingDeepLink) {
        this.pendingDeepLink = pendingDeepLink;
    }

    /** Fetches the server's app config; screens listen for the broadcast that follows. */
    public void fetchAppConfig() {
        ParseConfig.getInBackground((config, e) -> {
            if (e == null) {
                ParseCloud.broadcastLocalById(R.string.KCAppConfigDidFetchNotification);
            }
        });
    }

    public void onUserLoggedIn() {
        refreshOnResume = true;
        refreshUnreadCounts();
        // The user's own pending join requests, so a circle asked to join offers no second request
        JoinCircleRequest.fetchRecentPendingRequests();
        // Nothing stored for the user yet needs no maintenance (as navigateNext decides), also once the fetch below stores
        if (app.data.realm.CachedAppState.findByUserId(getRealm(), AppUser.getCurrentUserId()) == null) {
            AppUtils.saveDataMaintenanceRecord(this);
        }
        fetchJoinedCircles();
    }

    /** The joined circles, then the requests to those the user administers, stored as the circles tab stores them. */
    public void fetchJoinedCircles() {
        app.chat.invite.Circle.fetchJoinedCircles().onSuccess(task -> {
            ParseCloud.broadcastLocalStringList(R.string.KCJoinedCirclesDidFetchNotification, "circleIds", new java.util.ArrayList<>(task.getResult()));
            JoinCircleRequest.fetchUnreadAndPendingRequests();
            return null;
        }, bolts.Task.UI_THREAD_EXECUTOR);
    }

    /** Realtime updates broke off: what came meanwhile is fetched, and the counts again. */
    public void onPubNubBreak() {
        app.chat.invite.ChatMessage.fetchMissingChatMessages();
        refreshUnreadCounts();
    }

    public void reloadData() {
        refreshUnreadCounts();
    }

    public void refreshUnreadCounts() {
        refreshChatUnread();
        fetchUnreadInvitesInBackground();
    }

    /** Counts the unread messages of the current user's chats, post chats (type 1) and direct ones apart. */
    public void refreshChatUnread() {
        String userId = AppUser.getCurrentUserId();
        int chatMessages = 0;
        int groupMessages = 0;
        if (userId != null) {
            // The local database holds the current user's chats only
            for (Chat chat : getRealm().where(Chat.class).findAll()) {
                // ChatsFragment shows the group count on its direct messages tab
                if (chat.type == Chat.TYPE_PRIVATE) {
                    groupMessages += chat.unreadCount;
                } else {
                    chatMessages += chat.unreadCount;
                }
            }
        }
        unreadChatMessages = chatMessages;
        unreadGroupMessages = groupMessages;
        updateBadgeCount();
    }

    /** Fetches the pending friend and join-circle requests and the chat invites, and counts them for the badges. */
    public void fetchUnreadInvitesInBackground() {
        if (AppUser.getCurrentUserId() == null) {
            return;
        }
        // Both functions answer with a map that holds the list (as FriendRequest and
        // JoinCircleRequest read them).
        ParseCloud.<Map<String, Object>>callFunctionInBackground("fetchAllPendingFriendRequests", new HashMap<String, Object>(), (result, e) -> {
            List<?> requests = result != null ? (List<?>) result.get("friendRequests") : null;
            if (e == null && requests != null) {
                unreadFriendRequests = requests.size();
                ParseCloud.broadcastLocalById(R.string.KCNumberOfUnreadFriendRequestsDidUpdateNotification);
            }
        });
        ParseCloud.<Map<String, Object>>callFunctionInBackground("fetchAllUnreadAndPendingJoinCircleRequests", new HashMap<String, Object>(), (result, e) -> {
            List<?> requests = result != null ? (List<?>) result.get("joinCircleRequests") : null;
            if (e == null && requests != null) {
                unreadJoinRequests = requests.size();
                ParseCloud.broadcastLocalById(R.string.KCNumberOfUnreadJoinCircleRequestsDidUpdateNotification);
            }
        });
        // An invite counts as unread until it is read (ChatInvitation.isSynced)
        ParseCloud.<Map<String, Object>>callFunctionInBackground("getUserChatInvites_v2", new HashMap<String, Object>(), (result, e) -> {
            List<?> invites = result != null ? (List<?>) result.get("chatInvites") : null;
            if (e == null && invites != null) {
                unreadChatInvites = (int) invites.stream().filter(invite -> !((ChatInvitation) invite).isSynced()).count();
                ParseCloud.broadcastLocalById(R.string.KCNumberOfUnreadChatInvitesDidUpdateNotification);
            }
        });
    }

    public void updateBadgeCount() {
        ParseCloud.broadcastLocalById(R.string.KCNumberOfUnreadChatMessagesDidUpdateNotification);
    }

    public void resetUnreadCounts() {
        unreadChatMessages = 0;
        unreadGroupMessages = 0;
        unreadJoinedCircles = 0;
        unreadFriendRequests = 0;
        unreadChatInvites = 0;
        unreadJoinRequests = 0;
        ParseCloud.broadcastLocalById(R.string.KCLocalAlertsDidUpdateNotification);
    }

    public int getUnreadChatMessages() {
        return unreadChatMessages;
    }

    public int getUnreadGroupMessages() {
        return unreadGroupMessages;
    }

    public int getUnreadJoinedCircles() {
        return unreadJoinedCircles;
    }

    public int getUnreadFriendRequests() {
        return unreadFriendRequests;
    }

    public int getUnreadChatInvites() {
        return unreadChatInvites;
    }

    public int getUnreadJoinRequests() {
        return unreadJoinRequests;
    }

    public void decrementUnreadFriendRequests() {
        unreadFriendRequests = Math.max(0, unreadFriendRequests - 1);
        ParseCloud.broadcastLocalById(R.string.KCNumberOfUnreadFriendRequestsDidUpdateNotification);
    }

    public void decrementUnreadJoinRequests() {
        unreadJoinRequests = Math.max(0, unreadJoinRequests - 1);
        ParseCloud.broadcastLocalById(R.string.KCNumberOfUnreadJoinCircleRequestsDidUpdateNotification);
    }

    public void decrementUnreadChatInvites(int count) {
        unreadChatInvites = Math.max(0, unreadChatInvites - count);
        ParseCloud.broadcastLocalById(R.string.KCNumberOfUnreadChatInvitesDidUpdateNotification);
    }

    public void decrementChatInviteCount(int count) {
        decrementUnreadChatInvites(count);
    }

    /** Counts the app's activities through their lifecycle, and keeps the one in the foreground. */
    public static class ActivityTracker implements ActivityLifecycleCallbacks {
        public int startedCount;
        public int stoppedCount;
        public int resumedCount;
        public int pausedCount;
        public BaseActivity foregroundActivity;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumedCount++;
            if (activity instanceof BaseActivity) {
                foregroundActivity = (BaseActivity) activity;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            pausedCount++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            stoppedCount++;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (foregroundActivity == activity) {
                foregroundActivity = null;
            }
        }
    }
}

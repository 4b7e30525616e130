package app.notification;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import app.helpers.AppUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Shows push notifications under their tags and cancels them by tag. Each tag is one notification;
 * a later one with the same tag replaces it and raises its count
 */
public class NotificationHelper {

    public static final NotificationHelper INSTANCE = new NotificationHelper();

    /**
     * Notifications shown per tag, keyed by the tag's hashCode
     */
    public final Map<Integer, Integer> notificationCounts = new HashMap<>();
    /**
     * Tags whose notifications are cancelled when the app goes to the background
     */
    public final Set<String> ignoredTags = new HashSet<>();

    private NotificationHelper() {
    }

    public void show(Context context, Notification notification, String tag) {
        int key = tag.hashCode();
        Integer shown = notificationCounts.get(key);
        int count = shown == null ? 1 : shown + 1;
        notificationCounts.put(key, count);
        notification.number = count;
        NotificationManagerCompat.from(context).notify(tag, key, notification);
    }

    public void cancel(Context context, String tag) {
        int key = tag.hashCode();
        notificationCounts.remove(key);
        NotificationManagerCompat.from(context).cancel(tag, key);
    }

    public void cancelAll(Context context) {
        notificationCounts.clear();
        NotificationManagerCompat.from(context).cancelAll();
    }

    public void cancelByTags(Context context, Collection<String> tags) {
        for (String tag : tags) {
            cancel(context, tag);
        }
    }

    /**
     * Chat invites of the given posts
     */
    public void cancelTags(Context context, Collection<String> postIds) {
        for (String postId : postIds) {
            cancel(context, AppUtils.buildNciKey(postId));
        }
    }

    /**
     * Join requests of the given circles
     */
    public void cancelJoinedChats(Context context, Collection<String> circleIds) {
        for (String circleId : circleIds) {
            cancel(context, "njcr-" + circleId);
        }
    }

    /**
     * Friend requests from the given users
     */
    public void cancelFriendRequests(Context context, Collection<String> senderIds) {
        for (String senderId : senderIds) {
            cancel(context, "nfr-" + senderId);
        }
    }
}

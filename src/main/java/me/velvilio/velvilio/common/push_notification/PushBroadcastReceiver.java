/*
 * Receives server push messages while the app is in the background, turns them into system
 * notifications, and routes the user when one is tapped or dismissed. onPushReceive drops pushes
 * while any activity is started, rebroadcasts an optional "action" inside the app, builds the
 * notification through buildNotification, and for chat pushes shows it only for a logged-in user,
 * when RealtimeManager is not running, and when the message concerns that user. getNotificationTag
 * derives the grouping tag used both when showing a notification and when onPushDismiss clears its
 * count. onPushOpen picks the target screen from the push type, its "uri", or the foreground
 * activity, and then clears all notifications.
 */
package me.velvilio.velvilio.common.push_notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.chat.invite.AppUser;
import app.data.realm.ChatMessage;
import app.model2.Post;
import app.deeplink.DeepLinkParser;
import app.ui.base.BaseActivity;
import app.helpers.AppUtils;
import app.notification.NotificationHelper;
import app.push.handlers.RealtimeManager;

import androidx.core.app.NotificationCompat;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.parse.ParseCloud;
import com.parse.ParsePushBroadcastReceiver;

import app.outline.ToStringHelper;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.posts.single.SinglePostActivity;

public class PushBroadcastReceiver extends ParsePushBroadcastReceiver {

    public int getSmallIconResId() {
        return R.drawable.velvilio_status_bar_icon;
    }

    public Bitmap getLargeIcon(Context context) {
        Resources res = context.getResources();
        return BitmapFactory.decodeResource(res, R.mipmap.app_icon);
    }

    /**
     * Returns null when the payload is missing or has neither "alert" nor "title", which makes
     * onPushReceive show nothing.
     */
    public NotificationCompat.Builder buildNotification(Context context, Intent intent) {

        // get push data
        JSONObject pushData = getPushData(intent);

        // extract data
        if (pushData == null || (!pushData.has("alert") && !pushData.has("title"))) {
            return null;
        }

        // Either field may be absent: a missing title falls back to the app name and a missing
        // alert to a fixed English text.
        String title = pushData.optString("title", context.getString(R.string.app_name));
        String alert = pushData.optString("alert", "Notification received.");

        String notificationContent = String.format(Locale.getDefault(), "%s: %s", title, alert);

        // random request codes for the pending intents
        Random random = new Random();
        // Distinct request codes keep each PendingIntent separate; with a shared code and an equal
        // intent, FLAG_UPDATE_CURRENT would overwrite the extras of an earlier notification's
        // intent.
        int contentRequestCode = random.nextInt();
        int deleteRequestCode = random.nextInt();

        // build intents
        PendingIntent pContentIntent;
        PendingIntent pDeleteIntent;
        String packageName = context.getPackageName();
        // Both intents target this app's package and carry the original push extras, so the open
        // and dismiss handlers can read the same payload again.
        Intent contentIntent = new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_OPEN);
        contentIntent.setPackage(packageName);
        Intent deleteIntent = new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_DELETE);
        deleteIntent.setPackage(packageName);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            contentIntent.putExtras(extras);
            deleteIntent.putExtras(extras);
        }

        pContentIntent = PendingIntent.getBroadcast(context, contentRequestCode, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        pDeleteIntent = PendingIntent.getBroadcast(context, deleteRequestCode, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // A missing "channelCode" reads as 0; the value chooses the notification channel here and
        // the tag prefix in getNotificationTag.
        int channelCode = pushData.optInt("channelCode");

        // now build notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, AppUtils.getChannelCode(channelCode));
        builder.setContentTitle(title);
        builder.setContentText(alert);
        builder.setTicker(notificationContent);
        builder.setSmallIcon(getSmallIconResId());
        builder.setLargeIcon(getLargeIcon(context));
        builder.setContentIntent(pContentIntent);
        builder.setDeleteIntent(pDeleteIntent);
        builder.setAutoCancel(true);

        // DEFAULT_ALL includes the default lights, which also sets FLAG_SHOW_LIGHTS.
        builder.setDefaults(Notification.DEFAULT_ALL);

        // Alerts longer than 38 characters, such as a 50-character message, get an expandable
        // big-text style so the full text can be read.
        if (alert.length() > 38) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(alert);
            builder.setStyle(bigTextStyle);
        }

        return builder;
    }

    @Override
    public void onPushDismiss(Context context, Intent intent) {
        super.onPushDismiss(context, intent);

        // get push data
        JSONObject pushData = getPushData(intent);

        String notificationTag = getNotificationTag(pushData);

        if (!TextUtils.isEmpty(notificationTag)) {
            // The tag is derived by the same getNotificationTag call that onPushReceive passes to
            // show, and its hashCode is the key removed from the counts.
            NotificationHelper.INSTANCE.notificationCounts.remove(notificationTag.hashCode());
        }
    }

    @Override
    public void onPushOpen(Context context, Intent intent) {

        // A foreground activity that reports itself active decides below whether the post screen
        // opens directly or a deep link is stored for later.
        BaseActivity activity = VelvilioApp.instance.getActivityTracker().foregroundActivity;

        String uri = null;

        JSONObject pushData = getPushData(intent);
        Intent deepLinkIntent = null;

        /* SET URI */
        if (pushData != null) {
            uri = pushData.optString("uri", "");

            String pushType = pushData.optString("type", "");

            // Only these four push types carry a "searchId" that leads to a single post.
            if (pushType.equals("newPost") || pushType.equals("postPromo") || pushType.equals("follow") || pushType.equals("vote")) {

                String searchId = pushData.optString("searchId", "");

                // for newPost, postPromo actions
                if (activity != null && activity.getActive()) {
                    // The app is already in front, so the post screen is started right away with
                    // the search id.
                    deepLinkIntent = new Intent(context, SinglePostActivity.class);
                    deepLinkIntent.putExtra("searchId", searchId);
                }
                else {
                    // Otherwise the post is stored as a pending deep link on the app, and
                    // deepLinkIntent stays null, so the fallback below launches the app.
                    DeepLinkParser deepLinkParser = new DeepLinkParser();
                    deepLinkParser.path = searchId;
                    deepLinkParser.type = DeepLinkParser.DeepLinkType.POST;
                    VelvilioApp.instance.setPendingDeepLink(deepLinkParser);
                }

                ToStringHelper.trackEvent(null, pushType, "Search Id", searchId, "View Post from Push");
            }
        }

        Class<?> cls = null;

        if (activity != null && activity.getActive()) {
            cls = activity.getClass();
        }
        else {
            // getActivity from the Parse base receiver chooses the activity to launch when no
            // active foreground activity exists.
            cls = getActivity(context, intent);
        }

        // The fallback prefers the push's "uri" as a view intent and otherwise reopens the chosen
        // activity class.
        if (deepLinkIntent == null) {

            if (!TextUtils.isEmpty(uri)) {
                deepLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            }
            else {
                deepLinkIntent = new Intent(context, cls);
            }

            deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        // add data if applies
        Bundle extras = intent.getExtras();
        if (extras != null) {
            deepLinkIntent.putExtras(extras);
        }

        deepLinkIntent.putExtra("appOpenViaPushNotification", true);
        // NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TOP brings an
        // existing instance of the target to the top.
        deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(deepLinkIntent);

        // Tapping one notification clears every notification held by the helper.
        NotificationHelper.INSTANCE.cancelAll(context);
    }

    @Override
    public void onPushReceive(Context context, Intent intent) {

        VelvilioApp.ActivityTracker activityTracker = VelvilioApp.instance.getActivityTracker();
        // More started than stopped activities means the app is on screen, so the push is ignored
        // here entirely, including any "action".
        if (activityTracker.startedCount > activityTracker.stoppedCount) {
            return;
        }

        // get push data
        JSONObject pushData = getPushData(intent);

        if (pushData == null) {
            return;
        }

        // get given push action
        String action = pushData.optString("action", "");
        // A non-empty "action" is rebroadcast inside this package with all original extras, even
        // when no notification follows.
        if (!action.isEmpty()) {
            Bundle extras = intent.getExtras();
            Intent broadcastIntent = new Intent();
            if (extras != null) {
                broadcastIntent.putExtras(extras);
            }
            broadcastIntent.setAction(action);
            broadcastIntent.setPackage(context.getPackageName());
            context.sendBroadcast(broadcastIntent);
        }

        NotificationCompat.Builder builder = buildNotification(context, intent);
        if (builder == null) {
            return;
        }

        Notification notification = builder.build();

        // without a custom sound in the push data, only the default lights are used
        String sound = pushData.optString("sound");
        if (TextUtils.isEmpty(sound)) {
            // Set after build(), so it replaces the DEFAULT_ALL the builder applied, which drops
            // the default sound and vibration.
            notification.defaults = Notification.DEFAULT_LIGHTS;
        }

        String pushType = pushData.optString("type", "");

        if (pushType.equals("chat")) {

            JSONObject content = pushData.optJSONObject("content");

            // A chat push without "content" is shown directly, skipping the login, realtime and
            // membership checks below.
            if (content == null) {
                NotificationHelper.INSTANCE.show(context, notification, getNotificationTag(pushData));
                return;
            }

            // check if user is logged in
            if (AppUser.getCurrentUser() == null) {
                return;
            }

            // no notification while the realtime manager is running
            RealtimeManager realtimeManager = RealtimeManager.getInstance();
            // While the realtime manager is running it is assumed to deliver chat messages itself,
            // so no notification is shown.
            if (realtimeManager.started) {
                return;
            }

            try {
                // build message from incoming push data
                ObjectMapper objectMapper = new ObjectMapper();

                // The payload is re-parsed with Jackson into plain maps so that the "content"
                // object can be passed to the ChatMessage constructor as a map.
                Map<String, Object> pushDataMap = objectMapper.readValue(pushData.toString(), new TypeReference<Map<String, Object>>() { });

                // Jackson's default map type is a HashMap subclass, so this cast holds for JSON
                // objects; any failure anywhere in the try block is caught below and means no
                // notification.
                HashMap<String, Object> chatMessageMap = (HashMap<String, Object>)pushDataMap.get("content");

                if (chatMessageMap == null) {
                    return;
                }

                String currentUserId = AppUser.getCurrentUserId();

                ChatMessage chatMessage = new ChatMessage(chatMessageMap);

                // For chat type 1 the receiver id is used as a post id, and the message is handled
                // and shown only when that post's data is available and the current user appears
                // in its likes.
                if (chatMessage.getChatType() == 1) {
                    Realm realm = ParseCloud.getRealm(AppUser.getCurrentUserId());

                    Post post = AppUtils.findPostById(chatMessage.getReceiverId(), realm);
                    if (post.isDataAvailable() && post.hasLikedBy(currentUserId)) {
                        realtimeManager.handleChatMessage(chatMessageMap, chatMessage, false);
                        NotificationHelper.INSTANCE.show(context, notification, getNotificationTag(pushData));
                    }
                    realm.close();
                }
                else if (chatMessage.getReceiverId().equals(currentUserId) || chatMessage.getSenderId().equals(currentUserId)) {
                    // For other chat types the current user must be the sender or the receiver, or
                    // nothing is handled or shown.
                    realtimeManager.handleChatMessage(chatMessageMap, chatMessage, false);
                    NotificationHelper.INSTANCE.show(context, notification, getNotificationTag(pushData));
                }
            }
            catch (Exception e) {
                // do nothing
            }
        }
        else {
            NotificationHelper.INSTANCE.show(context, notification, getNotificationTag(pushData));
        }
    }

    /**
     * Builds the tag that groups notifications: a prefix chosen by the channel plus, where
     * available, the id of the sender, post, circle or request behind it.
     */
    public final String getNotificationTag(JSONObject pushData) {

        String notificationType = pushData.optString("type");
        JSONObject content = pushData.optJSONObject("content");

        // The integer channel code is mapped to a channel name string, which the outer switch
        // compares; a missing "type" reads as an empty string and takes the default of any inner
        // switch.
        String channelCode = AppUtils.getChannelCode(pushData.optInt("channelCode"));

        switch (channelCode) {
            case "velvilio_channel_one_to_one_chat":
                // One-to-one chats group by sender, so one person's messages share a tag; post
                // chats below group by receiver id, with "pcm-" marking mentions.
                return "ic-" + (content != null ? content.optString("senderId") : "");

            case "velvilio_channel_post_chat_regular":
                return "pc-" + (content != null ? content.optString("receiverId") : "");

            case "velvilio_channel_post_chat_mentioned":
                return "pcm-" + (content != null ? content.optString("receiverId") : "");


            case "velvilio_channel_accepted_request": {
                switch (notificationType) {
                    case "acceptedFriendRequest":
                        return "afr";
                    case "acceptedJoinCircleRequest":
                        return "ajcr";
                    case "acceptedSignUpInvite":
                        return "asiv";
                    default:
                        return "ar*";
                }
            }
            case "velvilio_channel_pending_request": {
                switch (notificationType) {

                    // each case falls through to the next when its data is missing
                    case "chatInvite": {
                        JSONObject chatInvite = pushData.optJSONObject("chatInvitation");
                        if (chatInvite != null) {
                            return AppUtils.buildNciKey(chatInvite.optString("postId"));
                        }
                    }
                    case "newFriendRequest": {
                        JSONObject friendRequest = pushData.optJSONObject("friendRequest");
                        if (friendRequest != null) {
                            return "nfr-" + friendRequest.optString("senderId");
                        }
                    }
                    case "newJoinCircleRequest":
                        // Because of the fall-through, a "chatInvite" push with neither
                        // "chatInvitation" nor "friendRequest" ends here as "njcr-" plus
                        // "circleId", or just "njcr-" when that key is missing.
                        return "njcr-" + pushData.optString("circleId");

                    default:
                        return "nr*";
                }
            }
            case "velvilio_channel_post_from_starred":
                return "pfs*";

            case "velvilio_channel_hot_post":
                return "hp*";

            case "velvilio_channel_other": {
                switch (notificationType) {

                    case "addIntoCircle":
                        return "aic";

                    case "newPost":
                        return "npbf";

                    case "unreadTopic":
                        return "ut";

                    default:
                        return "o*";
                }
            }
            // Unknown channels share the "o*" tag with unknown types on the other channel.
            default:
                return "o*";
        }
    }
}

package app.push.handlers;

import android.os.Build;
import android.os.VibrationEffect;
import android.text.TextUtils;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNLogVerbosity;
import com.pubnub.api.enums.PNReconnectionPolicy;

import io.realm.Realm;

import app.helpers.AppUtils;
import app.helpers.SoundPlayer;
import app.chat.message.ContentCache;
import app.chat.message.EmojiAttachment;
import app.chat.message.PostChatState;
import app.model2.Circle;
import app.model2.Post;
import app.model2.User;
import app.data.realm.CircleInvitation;
import app.data.realm.CircleRequestList;
import app.data.realm.CachedUser;
import app.data.realm.Notification2;
import app.data.realm.ChatMessage;
import app.data.realm.Chat;
import app.data.realm.LocalPost;
import app.chat.invite.News;
import app.chat.invite.AppUser;
import app.chat.invite.ChatInvitation;
import app.parse.cache.SuggestedCirclesCache;
import app.parse.cache.ConversationCache;
import app.parse.cache.UnreadCountCache;
import app.parse.cache.FriendRequestCache;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;

/**
 * Shared PubNub subscription state for the current user: authorization, subscription, connection
 * tracking and dispatch of realtime events.
 */
public class RealtimeManager {
    public static RealtimeManager instance;
    public boolean started = false;
    public PubNub pubnub;
    public List<String> channelGroups;
    public List<String> channels;
    public boolean authorizing;
    public boolean subscribed;
    public boolean connected;
    /** The chat id of the chat room on screen, or null. */
    public String activeChatId;

    public Date lastDisconnectedAt;
    public String wallPostsChannelGroup;
    public String randomSuffix;

    public SubscribeCallback listener;
    public final Set<String> seenMessageIds = new HashSet<>();

    /**
     * Created on first use and then shared.
     */
    public static RealtimeManager getInstance() {
        if (RealtimeManager.instance == null) {
            RealtimeManager.instance = new RealtimeManager();
        }
        return RealtimeManager.instance;
    }

    /**
     * The list is cached after the first call, even when it is empty because there is no current
     * user id. It stays that way until onAuthorized replaces it.
     */
    public final List<String> buildChannels() {
        if (channels == null) {
            channels = new ArrayList<>();

            if(!AppUser.getCurrentUserId().isEmpty()) {
                channels.add("user_" + AppUser.getCurrentUserId());
            }
        }
        return channels;
    }

    /**
     * With a user id this yields four groups, the last being the wall-posts group. Without one the
     * cached list stays empty.
     */
    public final List<String> buildChannelGroups() {
        if (channelGroups == null) {
            channelGroups = new ArrayList<>();

            if(!AppUser.getCurrentUserId().isEmpty()) {
                channelGroups.add("user_channelgroup_" + AppUser.getCurrentUserId());
                channelGroups.add("ujccg_" + AppUser.getCurrentUserId());
                channelGroups.add("ufcg_" + AppUser.getCurrentUserId());

                channelGroups.add(buildChannelGroupName());
            }
        }

        return channelGroups;
    }

    /**
     * Build channel group name for user own wall posts.
     */
    public String buildChannelGroupName() {
        // The name is built once and cached. For example, user "u1" on installation "i9" gives
        // "uwpcg_u1_i9_" plus the 10 suffix characters. The suffix is shared with
        // authorizeChannels so both refer to the same group.
        if (wallPostsChannelGroup == null) {
            wallPostsChannelGroup = "uwpcg_" + AppUser.getCurrentUserId() + "_" + ParseInstallation.getCurrentInstallation().getInstallationId() + "_";

            if (randomSuffix == null) {
                randomSuffix = AppUtils.randomAlphanumeric(10);
            }

            wallPostsChannelGroup += randomSuffix;
        }

        return wallPostsChannelGroup;
    }

    /**
     * Skips while a subscription is active or an authorization is in flight. The name check blocks
     * only if the server returned an empty group name.
     */
    public void subscribeIfReady() {
        if (!subscribed && !authorizing) {
            if (!TextUtils.isEmpty(buildChannelGroupName())) {
                authorizeChannels();
            }
        }
    }

    /**
     * Each call creates a new client, but the listener object is reused. Marking the connection
     * down with the current time makes the later setConnected(true) measure the outage from here.
     */
    public void connect() {
        PNConfiguration pnConfiguration = new PNConfiguration();
        pnConfiguration.setOrigin(VelvilioApp.instance.getString(R.string.pubnub_origin));
        pnConfiguration.setSubscribeKey(VelvilioApp.instance.getString(R.string.pubnub_subscribe_key));
        pnConfiguration.setUuid(AppUser.getCurrentUserId());
        pnConfiguration.setAuthKey(AppUser.getCurrentUser().getSessionToken());
        pnConfiguration.setReconnectionPolicy(PNReconnectionPolicy.LINEAR);
        pnConfiguration.setSecure(VelvilioApp.instance.getResources().getBoolean(R.bool.pubnub_secure));
        pnConfiguration.setLogVerbosity(PNLogVerbosity.NONE);

        pubnub = new PubNub(pnConfiguration);

        if (listener == null) {
            listener = new PubNubListener(this);
        }

        pubnub.addListener(listener);

        connected = false;
        lastDisconnectedAt = new Date();

        authorizeChannels();
    }

    /**
     * authorizing is set before the cloud call so subscribeIfReady cannot start a second
     * authorization while this one is pending. Sending randomSuffix lets the server grant the same
     * group name that buildChannelGroupName produces.
     */
    public final void authorizeChannels() {
        authorizing = true;

        HashMap<String, String> params = new HashMap<>();

        if (randomSuffix == null) {
            randomSuffix = AppUtils.randomAlphanumeric(10);
        }

        params.put("randomSuffix", randomSuffix);

        ParseCloud.callFunctionInBackground("authorizeUserAccessToChannelsAndChannelGroups", params, new HashMapResultCallback(this));
    }

    /**
     * The result replaces the cached names, so buildChannels and buildChannelGroups return the
     * server's lists as they are. They rebuild locally only when a list is missing from the
     * result. authorizing is cleared first because on error setConnected(false) calls
     * subscribeIfReady, which starts authorization again at once with no delay.
     */
    public void onAuthorized(HashMap result, ParseException err) {
        authorizing = false;

        if(err == null) {
            wallPostsChannelGroup = (String) result.get("wallPostsChannelGroup");
            channels = (List<String>) result.get("channels");
            channelGroups = (List<String>) result.get("channelGroups");

            pubnub.subscribe()
                .channels(buildChannels())
                .channelGroups(buildChannelGroups())
                .execute();
            // subscribed is set before setConnected(true), so a resync runs there only after a
            // break of 180 seconds or more.
            subscribed = true;
            setConnected(true);
        } else {
            setConnected(false);
        }

        ParseCloud.broadcastLocalBoolean(R.string.KCPubNubConnectionDidUpdateNotification, "reachable", this.subscribed);
    }

    /**
     * Returns false when the payload has no installationId.
     */
    public final boolean isOwnInstallation(Map<String, Object> data) {
        String installationId = (String) data.get("installationId");
        return installationId != null && installationId.equals(AppUser.getOrCreateInstanceId());
    }

    public final void onUserUpdated(Map<String, Object> data) {
        String id = (String)data.get("id");

        // Events sent from the current device have been handled locally
        if(isOwnInstallation(data)) {
            return;
        }

        if(!TextUtils.isEmpty(id)) {
            if(FriendRequestCache.getInstance().get(id) != null) {
                if("update".equals(data.get("event"))) {
                    News.fetchNewsById(id);
                }
            }
        }
    }

    public void handleChatMessage(HashMap<String, Object> data, ChatMessage message, boolean sentByCurrentDevice) {
        String currentUserId = AppUser.getCurrentUserId();
        Realm realm = ParseCloud.getRealm(currentUserId);

        boolean messageExists = ParseCloud.isManagedValid(ChatMessage.findByObjectId(realm, message.getObjectId()));
        // A new message that is recalled or carries mentions is not written, but the post chat
        // state and notifications below still receive it.
        if(!messageExists && (message.isRecalled() || !CollectionUtils.isEmpty(message.getMentionedUserList()))) {
            // Ignore recalled message or private mention for any new chat
        } else {
            realm.executeTransaction(updateRealm -> {
                message.applyTitleTag();
                String partnerId = message.getPartnerId();
                Chat chat = Chat.findByChatId(updateRealm, partnerId);
                // A missing chat is created with the message's type and time. Its content or
                // partner is filled only when that data is already loaded.
                if (!ParseCloud.isManagedValid(chat)) {
                    int chatType = message.getType();
                    chat = updateRealm.createObject(Chat.class, partnerId);
                    chat.setType(chatType);
                    chat.setLastActivityAt(message.getCreatedAt());

                    if (message.getType() == 1) {
                        Post post = AppUtils.findPostById(partnerId, updateRealm);
                        if (post.isDataAvailable()) {
                            if (post instanceof app.core.main.data.parse.Post) {
                                chat.setContent(LocalPost.createOrUpdate(updateRealm, (app.core.main.data.parse.Post) post));
                            } else if (post instanceof LocalPost) {
                                chat.setContent((LocalPost) post);
                            }

                            chat.setMuted(post.getAttachments().contains(currentUserId));
                        }
                    } else if (message.getType() == 0) {
                        User user = AppUtils.findUserById(partnerId, updateRealm);
                        if (user.isDataAvailable()) {
                            if (user instanceof AppUser) {
                                chat.setPartner(CachedUser.fromAccount(updateRealm, (AppUser) user, false));
                            } else if (user instanceof CachedUser) {
                                chat.setPartner((CachedUser) user);
                            }
                        }
                    }
                }

                // The preview changes only when the message is not older than the chat's last
                // activity. This check uses updatedAt, while the activity time itself is moved by
                // createdAt.
                if (chat.getLastActivityAt() == null
                        || !chat.getLastActivityAt().after(message.getUpdatedAt())) {
                    // Update the preview for plain messages or for the message already shown
                    if (!message.isRecalled() && CollectionUtils.isEmpty(message.getMentionedUserList())
                            || message.getObjectId().equals(chat.getLastMessageId())) {
                        chat.setLastSenderId(message.getSenderId());
                        chat.setLastSenderDisplayName(message.getSenderDisplayName());
                        // lastMessageId holds the object id of the previewed message, which is what lets
                        // the check above refresh the preview when that same message is later
                        // recalled or edited.
                        chat.setLastMessageId(message.getObjectId());
                        chat.setLastMessageText(message.previewText(AppUtils.isPostLoaded(chat.getContent()) ? chat.getContent().getShareUrl() : null, updateRealm, currentUserId));
                    }
                    if (chat.getLastActivityAt() == null || chat.getLastActivityAt().before(message.getCreatedAt())) {
                        chat.setLastActivityAt(message.getCreatedAt());
                    }
                }

                if(!messageExists) {
                    boolean isEmojiSentByClient = message.isMediaMessage() && !TextUtils.isEmpty(message.getMessage()) && EmojiAttachment.isEmojiMarkup(message.getMessage());

                    if(!isEmojiSentByClient && !(chat.getType() == 1 && chat.isStarred())) {
                        // Sound and vibration are for incoming messages only, and never for emoji
                        // media or starred post chats.
                        if (!message.getSenderId().equals(currentUserId)) {
                            //拉取完历史记录会获取到以前的消息,判断时间不响
                            if (Math.abs(message.getCreatedAt().getTime() - new Date().getTime()) < 3 * 1000) {
                                CachedUser me = CachedUser.findByObjectId(updateRealm, currentUserId);
                                if (!me.getChatIdText().contains(message.getSenderId())) {
                                    SoundPlayer player = SoundPlayer.getInstance();
                                    player.playSound("message_received");
                                    if (player.vibrationEnabled) {
                                        // VibrationEffect needs API 26. An amplitude of -1 is the
                                        // platform default amplitude.
                                        if (Build.VERSION.SDK_INT >= 26) {
                                            player.vibrator.vibrate(VibrationEffect.createOneShot(250L, -1));
                                        } else {
                                            player.vibrator.vibrate(250L);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Unread handling applies only to messages not already stored.
                    if(!chat.getChatId().equals(activeChatId)) {
                        if (message.getSenderId().equals(AppUser.getCurrentUserId())) {
                            // Set unread count to 0 when message is from current user
                            chat.setUnreadCount(0);
                        } else {
                            CachedUser partner = CachedUser.findByObjectId(updateRealm, currentUserId);
                            boolean colleaguesPosition = partner.getChatIdText().contains(message.getSenderId());
                            // The unread count grows if the chat already has unread messages, or
                            // for a tagged emoji on the current user's own post, or for a
                            // non-emoji message from a sender not listed in the current user's
                            // chat id text.
                            if (chat.getUnreadMessageCount() > 0
                                    || (isEmojiSentByClient
                                            && AppUtils.isPostLoaded(chat.getContent())
                                            && EmojiAttachment.isTaggedEmoji(message.getMessage())
                                            && chat.getContent().getAuthor().getObjectId().equals(currentUserId))
                                    || (!isEmojiSentByClient && !colleaguesPosition)) {
                                chat.setUnreadCount(chat.getUnreadMessageCount() + 1);
                            }

                            // This assignment also clears the pin when the message does not
                            // mention the current user.
                            if (!chat.isHidden() && !colleaguesPosition
                                    && !partner.getMemberIdText().contains(message.getSenderId())) {
                                // Pin the chat when the message mentions the current user
                                chat.setPinned(!TextUtils.isEmpty(message.getMentionedUserIds())
                                                && message.getMentionedUserIds().contains(AppUser.getCurrentUserId()));
                            }
                        }
                    }
                }

                // The message is saved in the same transaction as the chat changes above.
                updateRealm.copyToRealmOrUpdate(message);

                if (data.get("placeholderId") instanceof String) { // Mark placeholder message deprecated
                    ChatMessage placeholder = ChatMessage.findByObjectId(updateRealm, (String) data.get("placeholderId"));
                    if (placeholder != null)
                        placeholder.setDeprecated(true);
                }
            });

            // The realm is closed right after the transaction, and the unread badge is refreshed
            // only when something was written.
            realm.close();

            VelvilioApp.instance.refreshChatUnread();
        }

        if (message.getType() == 1) {
            PostChatState chatState = ContentCache.getInstance().get(message.getPostId());
            if (chatState != null)
                chatState.addMessage(message);
        }

        if (sentByCurrentDevice) {
            ParseCloud.broadcastLocalMap(R.string.KCDidReceiveNewChatMessageSentByCurrentDeviceNotification, "localChatMessage.map", data);
        } else {
            ParseCloud.broadcastLocalMap(R.string.KCDidReceiveNewChatMessageNotification, "localChatMessage.map", data);
        }
    }

    /**
     * Does the same tail work as handleChatMessage, without any realm writes.
     */
    public final void notifyNewChatMessage(HashMap<String, Object> data, ChatMessage message, boolean sentByCurrentDevice) {
        if (message.getType() == 1) {
            PostChatState chatState = ContentCache.getInstance().get(message.getPostId());
            if (chatState != null)
                chatState.addMessage(message);
        }

        if (sentByCurrentDevice) {
            ParseCloud.broadcastLocalMap(R.string.KCDidReceiveNewChatMessageSentByCurrentDeviceNotification, "localChatMessage.map", data);
        } else {
            ParseCloud.broadcastLocalMap(R.string.KCDidReceiveNewChatMessageNotification, "localChatMessage.map", data);
        }
    }

    public static Void onCurrentUserChanged(String userId, Task task) throws Exception {
        if(!task.isFaulted() && AppUser.isCurrentUser(userId)) {
            ParseCloud.broadcastLocalById(R.string.KCCurrentUserDidUpdateNotification);
        }
        return null;
    }

    public static Void onJoinCircleRequest(String userId, Map data, Task task) throws Exception {
        if (AppUser.isCurrentUser(userId)) {
            if (!task.isFaulted()) {
                CircleInvitation invitation = CircleInvitation.findByObjectId(VelvilioApp.instance.getRealm(), (String) data.get("id"));

                if (ParseCloud.isManagedValid(invitation)) {
                    ParseCloud.broadcastLocalById(R.string.KCDidReceiveAndFetchJoinCircleRequestNotification);
                    CircleInvitation.updateUnreadCount(invitation.getCircleId(), VelvilioApp.instance.getRealm());
                    VelvilioApp.instance.refreshUnreadCounts();
                }
            } else {
                ParseCloud.broadcastLocalById(R.string.KCDidReceiveJoinCircleRequestNotification);
            }
        }
        return null;
    }

    public static Void onCircleChanged(String userId, Map data, Task task) throws Exception {
        if (!task.isFaulted() && task.getResult() != null && AppUser.isCurrentUser(userId)) {
            app.chat.invite.Circle circle = (app.chat.invite.Circle) task.getResult();

            // Remove verified circle from suggested circles cache
            List<Circle> suggestedCircles = (List) SuggestedCirclesCache.getInstance().get(AppUser.getCurrentUserId());
            if(!CollectionUtils.isEmpty(suggestedCircles)) {
                List anotherSuggestedCircles = new ArrayList<>(suggestedCircles);
                for(Circle sc: suggestedCircles) {
                    if(sc.isVerified()) {
                        anotherSuggestedCircles.remove(sc);
                    }
                }

                SuggestedCirclesCache.getInstance().put(AppUser.getCurrentUserId(), anotherSuggestedCircles);
                ParseCloud.broadcastLocalById(R.string.KCSuggestedCirclesDidUpdateNotification);
            }

            // Any event other than "create" is announced as an update.
            int noticeKey = "create".equals(data.get("event")) ? R.string.KCNewCircleDidCreateNotification : R.string.KCOneCircleDidUpdateNotification;
            ParseCloud.broadcastLocalString(noticeKey, "circleId", circle.getObjectId());

            if(circle.isPrivate() && !(circle.getPostCount() == 0 || circle.getPostCount() == 1 && circle.getViewCount() == 2 || circle.getPostCount() == 2 && circle.getViewCount() == 3)) {
                CircleInvitation.updateUnreadCount(circle.getObjectId(), VelvilioApp.instance.getRealm());
            } else {
                UnreadCountCache.getInstance().remove(circle.getObjectId());
            }

            VelvilioApp.instance.refreshUnreadCounts();

            if(circle.isFeatured()) {
                boolean removed = false;

                // The realm is opened only to read the sent requests and is closed before
                // removeSentRequests runs.
                Realm realm = ParseCloud.getRealm(userId);
                CircleRequestList circleRequests = CircleRequestList.findByUserId(realm, userId);
                if (ParseCloud.isManagedValid(circleRequests) && circleRequests.getCircleIdsListWithSentJoinCircleRequests().contains(circle.getObjectId())) {
                    removed = true;
                }
                realm.close();

                if (removed) {
                    // Clear join circle request from current user immediately
                    List<String> circleIds = new ArrayList<>();
                    circleIds.add(circle.getObjectId());

                    CircleRequestList.removeSentRequests(circleIds, userId);
                }
            }
        }

        return null;
    }

    /**
     * Drops the cached conversation of the given circle for the current user.
     */
    public static Void onCircleLeft(String userId, String circleId, Task task) throws Exception {
        if (AppUser.isCurrentUser(userId)) {
            ConversationCache.getInstance().remove(circleId);
        }
        return null;
    }

    public static void onChatInvite(String userId, ChatInvitation invitation, ParseException error) {
        if (AppUser.isCurrentUser(userId)) {
            if (error == null) {
                TaskCompletionSource tcs = new TaskCompletionSource<>();
                Realm realm = ParseCloud.getRealm(userId);

                // The realm is closed in both the success and the error callback, and the outcome
                // is passed on through tcs.
                realm.executeTransactionAsync(r -> Notification2.fromParseObject(r, invitation),
                        () -> Notification2.closeAndResolve(realm, tcs),
                        error1 -> Notification2.closeAndReject(realm, tcs, error1));
                tcs.getTask().continueWith(DefaultCallback.INSTANCE);
            } else {
                ParseCloud.broadcastLocalById(R.string.KCDidReceiveChatInviteNotification);
            }
        }
    }

    public static Void onChatInviteFetched(Task task) throws Exception {
        ParseCloud.broadcastLocalById(R.string.KCDidReceiveAndFetchChatInviteNotification);
        return null;
    }

    public static Void onFriendRequest(String userId, Task task) throws Exception {
        if (AppUser.isCurrentUser(userId)) {
            if (task.isFaulted()) {
                ParseCloud.broadcastLocalById(R.string.KCDidReceiveFriendRequestNotification);
            } else {
                ParseCloud.broadcastLocalById(R.string.KCDidReceiveAndFetchFriendRequestNotification);
            }
        }
        return null;
    }

    /**
     * Keeps the earliest disconnect time: repeated false calls do not move lastDisconnectedAt. On
     * reconnect the gap is measured from it. For example, 200 s unsubscribed-free downtime
     * triggers a resync, while 120 s with an active subscription does not. Every call ends in
     * subscribeIfReady.
     */
    public final void setConnected(boolean connected) {
        this.connected = connected;

        if (this.connected) {
            if (lastDisconnectedAt != null) {
                long seconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastDisconnectedAt.getTime());
                if(!subscribed || seconds >= 180L) {
                    // Resync when not subscribed or the break lasted 3 minutes or more
                    VelvilioApp.instance.onPubNubBreak();
                }
                lastDisconnectedAt = null;
            }
        } else if (lastDisconnectedAt == null) {
            lastDisconnectedAt = new Date();
        }

        subscribeIfReady();
    }

}

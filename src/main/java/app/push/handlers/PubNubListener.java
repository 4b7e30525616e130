/*
 * Receives PubNub subscription callbacks for a RealtimeManager. Connection status changes update
 * the owner's connected flag and broadcast reachability. Each incoming message is parsed from JSON
 * into a map and dispatched on its "type" and "event" fields. Chat content goes back to the owner,
 * either as a notification or as a quiet update. Circle, user, post, poll, invitation and request
 * events start Parse fetches or change local Realm data, and the small continuation and callback
 * classes forward the fetch results to RealtimeManager. Most branches skip events that the owner
 * recognizes as coming from its own installation, and each Realm opened here is closed on every
 * normal path.
 */
package app.push.handlers;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.pubnub.api.models.consumer.pubsub.PNSignalResult;
import com.pubnub.api.models.consumer.pubsub.message_actions.PNMessageActionResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNMembershipResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNSpaceResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNUserResult;

import io.realm.Realm;

import app.helpers.AppUtils;
import app.model2.Post;
import app.model2.User;
import app.data.realm.CachedUser;
import app.data.realm.ChatMessage;
import app.data.realm.LocalPost;
import app.chat.invite.AppUser;
import app.chat.invite.ChatInvitation;
import app.chat.invite.Circle;
import app.chat.invite.FriendRequest;
import app.chat.invite.JoinCircleRequest;
import app.parse.cache.ConversationCache;

import bolts.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.pubnub.PushDataDeserializer;

public class PubNubListener extends SubscribeCallback {
    /**
     * Shared manager that supplies the started and connected state, the channel group name, the
     * set of seen post ids and the handlers that the branches below delegate to.
     */
    public final RealtimeManager owner;

    public PubNubListener(RealtimeManager owner) {
        this.owner = owner;
    }

    @Override
    public void status(PubNub pubnub, PNStatus status) {
        // Only the connect, reconnect and two disconnect categories change state; any other
        // category leaves the connected flag and listeners untouched.
        PNStatusCategory category = status.getCategory();
        if (category == PNStatusCategory.PNConnectedCategory || category == PNStatusCategory.PNReconnectedCategory) {
            owner.setConnected(true);
            // Listeners read the new reachability under the "reachable" key: true here and false
            // on the disconnect path below.
            ParseCloud.broadcastLocalBoolean(R.string.KCPubNubConnectionDidUpdateNotification, "reachable", true);
        } else if (category == PNStatusCategory.PNDisconnectedCategory
                || category == PNStatusCategory.PNUnexpectedDisconnectCategory) {
            owner.setConnected(false);
            ParseCloud.broadcastLocalBoolean(R.string.KCPubNubConnectionDidUpdateNotification, "reachable", false);
        }
    }

    @Override
    public void message(PubNub pubnub, PNMessageResult message) {
        // While the owner's started flag is set, the message is dropped outright and this listener
        // keeps nothing of it.
        if (owner.started)
            return;
        //noinspection ConstantConditions
        final PNMessageResult messageR = message;
        // A Gson is built for each message with PushDataDeserializer registered for Map, so the
        // payload is decoded through that deserializer into a string-keyed map.
        GsonBuilder gson = new GsonBuilder();
        gson.registerTypeAdapter(Map.class, new PushDataDeserializer());
        Map<String, Object> data = gson.create().fromJson(messageR.getMessage(), Map.class);

        // type picks the branch, event the action within it and id the target object; a missing
        // key yields null, which these casts let through.
        String eventType = (String) data.get("type");
        String event = (String) data.get("event");
        String targetId = (String) data.get("id");

        // Chat messages need only a content object. Unlike the other types, they are handled
        // without event or id, and even when they come from this installation, which is passed on
        // as a flag instead.
        if ("chat".equals(eventType)) {
            //noinspection unchecked
            HashMap<String, Object> chatObject = (HashMap<String, Object>) data.get("content");
            if (chatObject != null) {
                ChatMessage chatMessage = new ChatMessage(chatObject);
                Realm realm = ParseCloud.getRealm(AppUser.getCurrentUserId());
                Post post = chatMessage.getType() == 1 ? AppUtils.findPostById(chatMessage.getPostId(), realm) : null;
                // A notification is shown only for a type 1 message that arrived on this user's
                // channel group, was sent by someone else, and refers to a locally found post that
                // is not loaded or not hidden. For example, another user's message about a loaded,
                // hidden post goes to handleChatMessage instead.
                boolean shouldDisplayNotification = chatMessage.getType() == 1 && owner.buildChannelGroupName().equals(messageR.getSubscription()) && !AppUser.getCurrentUserId().equals(chatMessage.getSenderId()) && post != null && (!post.isDataAvailable() || !post.isHidden());
                // Closed only after the post's flags are read, because the post was looked up
                // through this Realm.
                realm.close();
                if (shouldDisplayNotification) {
                    owner.notifyNewChatMessage(chatObject, chatMessage, owner.isOwnInstallation(data));
                } else {
                    owner.handleChatMessage(chatObject, chatMessage, owner.isOwnInstallation(data));
                }
            }
        } else if (!TextUtils.isEmpty(event) && !TextUtils.isEmpty(targetId)) {
            if ("circle".equals(eventType)) {
                if (!owner.isOwnInstallation(data)) {
                    final String identifier = AppUser.getCurrentUserId();
                    if ("create".equals(data.get("event")) || "update".equals(data.get("event"))) {
                        // A circle create or update fetches that circle and hands the result,
                        // along with the raw payload, to onCircleChanged on the UI thread.
                        Circle.fetchCirclesWithIds((String) data.get("id")).continueWith(new CircleUpdateFetchCallback(identifier, data), Task.UI_THREAD_EXECUTOR, null);
                    } else if ("leftCircle".equals(data.get("event"))) {
                        // Leaving a circle clears the conversation cache first. If the cached user
                        // is loaded, the circle id is then removed from a copy of the joined ids
                        // and both are passed to leaveCircles. For example, joined [a, b, c] with
                        // id b gives leaveCircles(b, [a, c]).
                        ConversationCache.getInstance().clear();
                        Realm realm = ParseCloud.getRealm(identifier);
                        CachedUser user = CachedUser.findByObjectId(realm, identifier);
                        boolean userHasRequiredData = AppUtils.isUserLoadedAndAvailable((User) user);
                        if (userHasRequiredData) {
                            String circleId = (String) data.get("id");
                            if (!TextUtils.isEmpty(circleId)) {
                                // The copy keeps the cached user's own list unchanged. The Realm
                                // is closed before leaveCircles and the early return, and at the
                                // end of the branch on every other path.
                                List<String> circleIds = new ArrayList<>(user.getCachedJoinedCircleIds());
                                circleIds.remove(circleId);
                                realm.close();
                                app.data.realm.Circle.leaveCircles(circleId, circleIds, identifier);
                                return;
                            }
                        }
                        realm.close();
                    }
                }
            } else if ("user".equals(eventType)) {
                if (!owner.isOwnInstallation(data)) {
                    String identifier = AppUser.getCurrentUserId();
                    // An event about the current user refetches that user and friends, and only on
                    // update. An event about anyone else fetches that one profile whatever the
                    // event. Both results are handled on a background thread.
                    if (identifier.equals(data.get("id"))) {
                        if ("update".equals(data.get("event")))
                            AppUser.fetchCurrentUserAndFriends().continueWith(new CurrentUserRefreshCallback(identifier), Task.BACKGROUND_EXECUTOR, null);
                    } else {
                        String userId = (String) data.get("id");
                        AppUser.fetchUserProfiles(Collections.singletonList(userId)).continueWith(new UserFetchCallback(identifier, userId), Task.BACKGROUND_EXECUTOR, null);
                    }
                }
            } else if ("post".equals(eventType)) {
                if (!owner.isOwnInstallation(data)) {
                    if ("create".equals(data.get("event")) || "update".equals(data.get("event"))) {
                        String postId = (String) data.get("id");
                        if ("create".equals(data.get("event"))) {
                            // Post creation is deduplicated through the owner's seen id set. The
                            // id is recorded before the block and language checks, so a repeat of
                            // a filtered post is also dropped here.
                            if (owner.seenMessageIds.contains(postId))
                                return;
                            owner.seenMessageIds.add(postId);
                            String posterId = (String) data.get("posterId");
                            String languageFilterCode = (String) data.get("languageFilterCode");
                            AppUser currentUser = AppUser.getCurrentUser();
                            // A missing posterId never counts as blocked, and a missing
                            // languageFilterCode never trips the filter. For example, with the
                            // filter on, codes [en] and a post marked fr, the post is skipped.
                            boolean isAuthorBlockedOrBlocking = posterId != null && (currentUser.getBlockedUserIds().contains(posterId) || currentUser.getBlockedByUserIds().contains(posterId));
                            // Skip posts from blocked authors and posts whose language the user's filter excludes
                            if (isAuthorBlockedOrBlocking || (languageFilterCode != null && currentUser.isUseLanguageFilter() && !currentUser.getLanguageFilterCodes().contains(languageFilterCode)))
                                return;
                            // New posts are announced by id only, leaving any fetch to the
                            // listeners; updates instead refetch the wall post directly.
                            ParseCloud.broadcastLocalString(R.string.KCOnePostDidCreateWithoutFetchNotification, "postId", postId);
                        } else {
                            app.core.main.data.parse.Post.fetchWallPostById(postId);
                        }
                    } else if ("delete".equals(data.get("event"))) {
                        String postId = (String) data.get("id");
                        // Ownership is worked out before the local delete, while the post can
                        // still be read. The chat invite refresh is broadcast only when the
                        // current user did not author the post.
                        if (postId != null) {
                            Realm realm = ParseCloud.getRealm(AppUser.getCurrentUserId());
                            Post post = AppUtils.findPostById(postId, realm);
                            boolean isPostOfMyUser = post.isDataAvailable() && AppUtils.isUserAvailable(post.getAuthor()) && post.getAuthor().getObjectId().equals(AppUser.getCurrentUserId());
                            realm.close();
                            LocalPost.deletePost(postId, AppUser.getCurrentUserId());
                            if (!isPostOfMyUser)
                                ParseCloud.broadcastLocalById(R.string.KCShouldRefreshChatInvitesAfterPostDeletionNotification);
                        }
                    }
                }
            } else if ("poll".equals(eventType)) {
                if (!owner.isOwnInstallation(data)) {
                    if ("create".equals(data.get("event")) || "update".equals(data.get("event"))) {
                        // A poll change refetches the poll only when the locally stored post
                        // passes isPollValid, and it uses that stored post's own post id.
                        Realm realm = ParseCloud.getRealm(AppUser.getCurrentUserId());
                        app.data.realm.Post postRealm = app.data.realm.Post.findByObjectId(realm, (String) data.get("id"));
                        if (AppUtils.isPollValid(postRealm)) {
                            app.core.main.data.parse.Post.fetchPostPoll(postRealm.getPostId());
                        }
                        realm.close();
                    }
                }
            } else if ("chatInvitation".equals(eventType)) {
                if (!owner.isOwnInstallation(data)) {
                    if ("create".equals(data.get("event")) || "update".equals(data.get("event"))) {
                        String identifier = AppUser.getCurrentUserId();
                        // The invitation is fetched from an id-only ChatInvitation object, and the
                        // callback forwards the result with the current user id to onChatInvite.
                        ParseObject.createWithoutData(ChatInvitation.class, (String) data.get("id")).fetchInBackground(new ChatInvitationFetchCallback(identifier));
                    }
                }
            } else if ("friendRequest".equals(eventType)) {
                if (!owner.isOwnInstallation(data)) {
                    String identifier = AppUser.getCurrentUserId();
                    if ("create".equals(data.get("event")) || "update".equals(data.get("event"))) {
                        // Friend requests are fetched by id and the result is handled on the UI
                        // thread with the current user id.
                        FriendRequest.fetchRequestWithoutData((String) data.get("id")).continueWith(new FriendRequestFetchCallback(identifier), Task.UI_THREAD_EXECUTOR, null);
                    }
                }
            } else if ("circleRequest".equals(eventType)) {
                if (!owner.isOwnInstallation(data)) {
                    String identifier = AppUser.getCurrentUserId();
                    if ("create".equals(data.get("event")) || "update".equals(data.get("event"))) {
                        // Circle requests are also handled on the UI thread, and they forward the
                        // original payload together with the fetched request.
                        JoinCircleRequest.fetchRequest((String) data.get("id")).continueWith(new CircleRequestFetchCallback(identifier, data), Task.UI_THREAD_EXECUTOR, null);
                    }
                }
            } else if ("news".equals(eventType)) {
                // News events are forwarded with the whole payload and, unlike the types above,
                // are not filtered by installation.
                owner.onUserUpdated(data);
            }
        }
    }

    /**
     * These presence, signal, object and message-action overrides are required by
     * SubscribeCallback and are left empty, so those events have no effect here.
     */
    @Override
    public void presence(PubNub pubnub, PNPresenceEventResult presence) {

    }

    @Override
    public void signal(PubNub pubnub, PNSignalResult pnSignalResult) {

    }

    @Override
    public void user(PubNub pubnub, PNUserResult pnUserResult) {

    }

    @Override
    public void space(PubNub pubnub, PNSpaceResult pnSpaceResult) {

    }

    @Override
    public void membership(PubNub pubnub, PNMembershipResult pnMembershipResult) {

    }

    @Override
    public void messageAction(PubNub pubnub, PNMessageActionResult pnMessageActionResult) {

    }
}

/*
 * Keeps per-post chat view state in ContentCache, keyed by the post's object id. forPost either
 * refreshes a cached entry or builds and caches a new one, and invalidatePost refreshes or drops
 * one. forPost and invalidatePost run the same five derivation steps (first messages, participant
 * ids, likes, saved, hidden) in the same order. onMessagesFetched fills latestMessages and sets
 * loadStatus. After a successful load, addMessage merges live messages into that list, and changes
 * are announced through a local broadcast keyed by postId.
 */
package app.chat.message;

import android.text.TextUtils;

import app.chat.invite.AppUser;
import app.model2.User;
import app.data.realm.CachedUser;
import app.data.realm.Chat;
import app.data.realm.Circle;
import app.data.realm.LocalPost;
import app.helpers.AppUtils;

import bolts.Task;

import com.parse.ParseCloud;

import io.realm.Realm;

import org.apache.commons.collections4.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;

public class PostChatState {

    public static enum LinkType {
        DIRECT_LINK,
        YOUTUBE
    }

    public static enum LoadStatus {
        NOT_STARTED,
        IN_PROGRESS,
        SUCCEEDED,
        FAILED
    }

    public LocalPost post;
    public LinkType linkType;
    public String youtubeId;
    public String postKey;
    public List<String> participantIds;
    public List<ChatMessage> latestMessages;
    public Chat cache;
    /**
     * 0 means not yet computed; getState fills it lazily and keeps any non-zero result.
     */
    public int state = 0;

    public LoadStatus loadStatus;
    public boolean loaded;
    public Circle firstMessage;
    public Circle secondMessage;
    public int mutualCount;
    public int otherLikeCount;

    public int pendingCount;
    public boolean liked;
    public boolean saved;
    public boolean hidden;

    /** The post's hashtags that the shown search matched; they are highlighted. */
    public List<String> matchedHashtags = new ArrayList<>();

    /** A row that shows only a preview of the chat asks for its two newest messages. */
    public boolean previewOnly;

    /** Whether the current user holds an invite to this post's chat. */
    public boolean hasInvite() {
        return post.getInviter() != null;
    }

    /**
     * Only loadStatus is reset; latestMessages and loaded keep their values, and addMessage
     * ignores new messages until the next successful fetch.
     */
    public static void resetLoadStatuses() {
        Collection<PostChatState> all = ContentCache.getInstance().values();
        for (PostChatState state : all) {
            state.loadStatus = LoadStatus.NOT_STARTED;
        }
    }

    public int getState() {
        if (state == 0) {
            // computed once, from the owners of the valid unverified links
            if (post.getLikeCount() > 0) {
                // Among valid unverified links whose owner data is available, a login count of 1
                // gives 2 and stops, a count of 2 gives 3, and any other count gives 1 only while
                // state is still 0. Owners with counts 3, 2, 1 give 1, then 3, then 2. If no such
                // link is found, state stays 0 and is computed again on the next call.
                for (Circle match : post.getLinks2()) {
                    if (!AppUtils.isCircleValid(match)) {
                        continue;
                    }
                    if (!match.isVerified()) {
                        //check match user
                        User user = AppUtils.findUserById(match.getOwnerId(), null);
                        if (!user.isDataAvailable()) {
                            continue;
                        } else if (user.getLoginCount() == 1) {
                            state = 2;
                            break;
                        } else if (user.getLoginCount() == 2) {
                            state = 3;
                            continue;
                        } else if (state == 0) {
                            state = 1;
                        }
                    }
                }
            } else {
                state = 1;
            }
        }
        return state;
    }

    public Chat getCache() {
        // The Chat is looked up again by the post's object id whenever ParseCloud.isManagedValid
        // rejects the held one.
        if (!ParseCloud.isManagedValid(cache)) {
            cache = Chat.findByChatId(VelvilioApp.instance.getRealm(), post.getObjectId());
        }
        return cache;
    }

    public int getMutualCount() {
        return mutualCount;
    }

    public String getYoutubeId() {
        return youtubeId;
    }

    public boolean isSaved() {
        return saved;
    }

    public boolean isLiked() {
        return liked;
    }

    public final void pickFirstMessages() {
        // pendingCount is reset here but counted only in the likeCount > 1 branch, so a post with
        // a single like leaves it at 0.
        pendingCount = 0;

        //find out the first, second messages
        int likeCount = post.getLikeCount();
        // likeCount is used as the number of entries in getLinks2(); when it is above one, the
        // list must hold at least two entries.
        if (likeCount == 1) {
            firstMessage = post.getLinks2().get(0);
            secondMessage = null;

        } else if (likeCount > 1) {
            List<Circle> matches = new ArrayList<>(); //verified
            List<Circle> sentMsgs = new ArrayList<>(); //not verified

            for (Circle match : post.getLinks2()) {
                if (match.isVerified()) {
                    matches.add(match);
                } else {
                    pendingCount++;
                    sentMsgs.add(match);
                }
            }

            // Example: links V1 (verified), U1 and U2 (unverified) give pendingCount 2, the
            // earlier of U1 and U2 by compareByPosition as firstMessage, and V1 as secondMessage.
            // When every link is verified, the first two are taken in list order without sorting.
            int msgCount = sentMsgs.size();
            if (msgCount == 0) {
                firstMessage = matches.get(0);
                secondMessage = matches.get(1);

            } else {
                //1st
                if (msgCount > 1) {
                    Collections.sort(sentMsgs, AppUtils::compareByPosition);
                }
                firstMessage = sentMsgs.get(0);

                //2nd
                msgCount = matches.size();
                // msgCount now counts verified links; with none, the second unverified link after
                // sorting becomes secondMessage.
                if (msgCount == 0) {
                    secondMessage = sentMsgs.get(1);
                } else {
                    if (msgCount > 1) {
                        Collections.sort(matches, AppUtils::compareByPosition);
                    }
                    secondMessage = matches.get(0);
                }
            }
        } else {
            firstMessage = null;
            secondMessage = null;
        }
    }

    public final void updateSaved() {
        // saved is true when the current user's id is listed in post.getImages().
        saved = post.getImages().contains(AppUser.getCurrentUserId());
    }

    public final void updateLikes() {
        mutualCount = 0;

        String userId = AppUser.getCurrentUserId();
        List<String> contactIds = CachedUser.getCurrentUser().getContactIds();

        liked = post.getReactions().contains(userId);

        for (String fromId : post.getReactions()) {
            if (contactIds.contains(fromId)) {
                mutualCount++;
            }
        }

        // Example: 5 reactions, 2 from contacts and one from the current user give 5 - 2 - 1 = 2.
        // The floor at 0 stops the count going negative, as when the current user's own id is
        // among the contact ids.
        int extCount = post.getReactions().size();
        otherLikeCount = Math.max(0, liked ? extCount - mutualCount - 1 : extCount - mutualCount);
    }

    public final void updateHidden() {
        // hidden is true when the current user's id is listed in post.getAttachments().
        hidden = post.getAttachments().contains(AppUser.getCurrentUserId());
    }

    public final void collectParticipantIds() {
        // A HashSet merges ids from the valid links' rules and from the feed settings' groups, so
        // duplicates collapse and the resulting order is not fixed.
        Set<String> items = new HashSet<>();
        if (post.getLikeCount() > 0) {
            for (Circle match : post.getLinks2()) {
                if (!AppUtils.isCircleValid(match)) {
                    continue;
                }
                if (!CollectionUtils.isEmpty(match.getRules())) {
                    items.addAll(match.getRules());
                }
            }
        }

        if (AppUtils.isUserLoadedAndAvailable((User) post.getFeedSettings()) && !CollectionUtils.isEmpty(post.getFeedSettings().getGroups())) {
            items.addAll(post.getFeedSettings().getGroups());
        }

        participantIds = new ArrayList<>(items);
    }

    public static List<LocalPost> extractPosts(List<PostChatState> states) {
        List<LocalPost> posts = new ArrayList<>();
        for (PostChatState state : states) {
            posts.add(state.post);
        }
        return posts;
    }

    public static PostChatState forPost(LocalPost post) {
        PostChatState cached = ContentCache.getInstance().get(post.getObjectId());
        // A reused entry keeps its own post object, and only the share URL comes from the
        // argument. linkType, youtubeId, latestMessages and loadStatus stay as they were.
        if (cached != null && AppUtils.isPostValid(cached.post)) {
            cached.postKey = post.getShareUrl();

            cached.pickFirstMessages();
            cached.collectParticipantIds();
            cached.updateLikes();
            cached.updateSaved();
            cached.updateHidden();

            return cached;
        }

        PostChatState state = new PostChatState();
        state.post = post;
        // A post with an empty summary2 leaves linkType null.
        if (!TextUtils.isEmpty(post.getSummary2())) {
            if (AppUtils.isYoutubeUrl(post.getSummary2())) {
                state.linkType = LinkType.YOUTUBE;
                state.youtubeId = AppUtils.extractYoutubeId(post.getSummary2());
            } else {
                state.linkType = LinkType.DIRECT_LINK;
            }
        }
        // Must be non-null before addMessage runs, which calls isEmpty on it.
        state.latestMessages = new ArrayList<>();
        state.loadStatus = LoadStatus.NOT_STARTED;
        state.loaded = false;
        state.postKey = state.post.getShareUrl();

        state.pickFirstMessages();
        state.collectParticipantIds();
        state.updateLikes();
        state.updateSaved();
        state.updateHidden();

        // The new entry replaces any cached one whose post was no longer valid.
        ContentCache.getInstance().put(state.post.getObjectId(), state);

        return state;
    }

    public static List<PostChatState> forPosts(List<LocalPost> posts) {
        List<PostChatState> states = new ArrayList<>();
        for (LocalPost post : posts) {
            states.add(forPost(post));
        }
        return states;
    }

    public static void invalidatePost(String postId) {
        // An id missing from the cache is ignored; an entry whose post is no longer valid is
        // dropped, so the next forPost builds a fresh one.
        PostChatState cached = ContentCache.getInstance().get(postId);
        if (cached != null) {
            if (AppUtils.isPostValid(cached.post)) {
                cached.postKey = cached.post.getShareUrl();

                cached.pickFirstMessages();
                cached.collectParticipantIds();
                cached.updateLikes();
                cached.updateSaved();
                cached.updateHidden();

            } else {
                ContentCache.getInstance().remove(postId);
            }
        }
    }

    /**
     * Shaped as a task continuation for a message fetch run for userId. On success the state is
     * marked loaded even when no messages came back, and an empty result keeps the previous
     * latestMessages. On failure only FAILED is set.
     */
    public Void onMessagesFetched(final String userId, final Task<List<app.chat.invite.ChatMessage>> r) throws Exception {
        if (!r.isFaulted()) {
            loadStatus = LoadStatus.SUCCEEDED;
            loaded = true;
            if (!r.getResult().isEmpty()) {
                List<ChatMessage> result = new ArrayList<>();

                // Sender names are updated only for senders that isUserLoadedAndAvailable accepts;
                // the Realm opened for userId is closed after the loop.
                Realm realm = ParseCloud.getRealm(userId);
                for (app.chat.invite.ChatMessage m : r.getResult()) {
                    ChatMessage msg = new ChatMessage(m, postKey, userId);

                    //update name
                    User sender = AppUtils.findUserById(m.getSenderId(), realm);
                    if (AppUtils.isUserLoadedAndAvailable(sender)) {
                        msg.senderName = AppUtils.getDisplayName(sender, msg.senderName, R.string._Someone);
                    }
                    result.add(msg);
                }
                realm.close();

                latestMessages = result;
            }

            // addMessage broadcasts without this shouldNotify check.
            if (post.shouldNotify()) {
                ParseCloud.broadcastLocalString(R.string.KCPostLatestChatMessagesDidUpdateNotification, "postId", post.getObjectId());
            }

        } else {
            loadStatus = LoadStatus.FAILED;
        }
        return null;
    }

    public void addMessage(final app.data.realm.ChatMessage m) {
        // Messages arriving before a successful fetch are dropped, not queued.
        if (loadStatus != LoadStatus.SUCCEEDED) {
            return; //not loaded yet
        }

        final String userId = AppUser.getCurrentUserId();
        ChatMessage msg = new ChatMessage(m, postKey, userId);

        //update name
        if (!TextUtils.isEmpty(m.getSenderId())) {
            Realm realm = ParseCloud.getRealm(userId);
            User sender = AppUtils.findUserById(m.getSenderId(), realm);
            if (AppUtils.isUserLoadedAndAvailable(sender)) {
                msg.senderName = AppUtils.getDisplayName(sender, msg.senderName, R.string._Someone);
            }
            realm.close();
        }

        if (!latestMessages.isEmpty()) {
            // A recalled or awarded message replaces every entry with the same id in place and is
            // never inserted. If no entry matches, the list is unchanged but the broadcast still
            // fires.
            if (m.isRecalled() || !CollectionUtils.isEmpty(m.getAwards())) {
                for (int i = 0; i < latestMessages.size(); i++) {
                    ChatMessage c = latestMessages.get(i);
                    if (c.id.equals(msg.id)) {
                        latestMessages.set(i, msg);
                    }
                }
            } else {
                //check duplicates
                for (ChatMessage c : latestMessages) {
                    // A duplicate id returns before the broadcast.
                    if (msg.id.equals(c.id)) {
                        return;
                    }
                }

                // Newest first: 25 entries plus one make 26, and subList(25, 26).clear() trims
                // back to 25; preview rows keep 2.
                latestMessages.add(0, msg);

                //trim if too many
                int maxCount = previewOnly ? 2 : 25;
                if (latestMessages.size() > maxCount) {
                    latestMessages.subList(maxCount, latestMessages.size()).clear();
                }
            }
        } else {
            // An empty list takes the message as it is, even a recall or award update.
            latestMessages.add(msg);
        }

        // Uses the message's own post id, not post.getObjectId().
        ParseCloud.broadcastLocalString(R.string.KCPostLatestChatMessagesDidUpdateNotification, "postId", m.getPostId());
    }
}

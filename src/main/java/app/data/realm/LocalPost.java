/*
 * Keeps a local Realm copy of a feed post and provides the static helpers that fill, query and
 * prune those copies. Remote posts come in through createOrUpdate, which maps each remote getter
 * onto a column (many stored under @RealmField column names) and turns id lists into ':'- or
 * tab-joined strings that the list getters split back into lists. syncPost and syncPosts run that
 * mapping in an async transaction on a per-user realm, relink the matching Chat and CircleMember
 * rows, and then broadcast. The feed queries read the app realm and filter on poster id,
 * createdAt, hiddenFromWall and substrings of those joined strings. The bulk delete helpers build
 * on queryByCircleIds and remove each match through cleanUpRelated after dropping it from
 * ContentCache.
 */
package app.data.realm;

import android.os.AsyncTask;
import android.text.TextUtils;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.parse.ParseCloud;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import app.helpers.AppUtils;
import j.b.a.h.cache.FetchTimeCache;
import app.chat.message.ContentCache;
import app.model2.CircleBundle;
import app.model2.Post;
import app.model2.Titled;
import app.model2.User;
import app.chat.invite.AppUser;
import app.chat.invite.Link;
import app.chat.invite.Poll;
import app.parse.cache.ChatInviteCache;
import app.parse.cache.ExtraPostIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;

@RealmClass(name = "LocalPost")
public class LocalPost extends RealmObject implements Post {
    /**
     * Written from the remote "newsSourceName" string. hasNews is true only when both this field
     * and newsId are non-empty.
     */
    public String newsSourceName;
    /**
     * Filled from the remote getPublishedAt. Read back through getLastActivityAt, getCuratedBy and
     * getPublishedAt.
     */
    @RealmField(name = "curatedAt")
    public Date lastActivityAt;
    /**
     * The sort key for the feed queries and the date bound for them and for the dated deletes.
     */
    public Date createdAt;
    /**
     * Copied from the remote updatedAt on every createOrUpdate. Nothing in this class reads it
     * except realmGet$updatedAt.
     */
    public Date updatedAt;
    // Set only when the post's hashtags are edited (the app's one edit of a post); null otherwise.
    public Date lastEditedAt;
    /**
     * createOrUpdate never writes this field, so a resync keeps the last value that
     * setReplyCountById stored. A new row starts at 0.
     */
    public int replyCount;
    /**
     * createOrUpdate sets this to true on every call. isDataAvailable reports it.
     */
    @RealmField(name = "dataAvailable")
    public boolean loaded;
    /**
     * Primary key. It has to be passed to realm.createObject, and every lookup in this class
     * matches on it.
     */
    @PrimaryKey
    public String objectId;
    /**
     * Linked local user. Queries reach it through the "poster.objectId" path.
     */
    public CachedUser poster;
    /**
     * Holds the same circles, in the same order, as circleIdsList. Set to null when the remote
     * post reports no circles.
     */
    public RealmList<Circle> circles;
    /**
     * Circle ids joined by ':'. Queries use isNull on this field to pick posts without circles and
     * isNotNull to pick circle posts, and they match one circle with a case-sensitive substring
     * test on the joined text.
     */
    public String circleIdsList;
    /**
     * Filled from the remote getSummary, the same source as summary.
     */
    public String text;
    /**
     * Set to null when the remote isPinnedPost is true, otherwise taken from getDeviceName.
     */
    @RealmField(name = "deviceName")
    public String authorName;
    /**
     * Filled from the remote getTopic.
     */
    @RealmField(name = "searchId")
    public String title;
    /**
     * Filled from the remote getSummary. getSummary and getWords both return it.
     */
    @RealmField(name = "words")
    public String summary;
    /**
     * Tab-joined values from the remote getMentions. getMentionIds and getHashtags split it on
     * tabs.
     */
    @RealmField(name = "hashtagsList")
    public String mentionIds;
    /**
     * One Story row for each remote Link that has its data fetched. These rows are deleted
     * together with the post.
     */
    @RealmField(name = "links")
    public RealmList<Story> attachments;
    /**
     * The non-empty Story titles joined by newlines. Cleared along with attachments when the
     * remote post is flagged isPinnedPost.
     */
    @RealmField(name = "cachedLinkTitlesList")
    public String subtitle;
    /**
     * Local row keyed by the remote poll's id. cleanUpRelated deletes its k2() list and then the
     * row itself.
     */
    public app.data.realm.Post poll;
    /**
     * Tab-joined values from the remote getFiles, split back by getAttachmentIds.
     */
    @RealmField(name = "imageURLStringsList")
    public String attachmentIds;
    /**
     * ':'-joined values from the remote getReactions. isJoinedBy, the findByNewsId ordering and
     * queryByCircleIds all read it.
     */
    public String joinedUserIdsList;
    /**
     * ':'-joined values from the remote getPostTags, returned by getHiddenIds.
     */
    @RealmField(name = "leftUserIdsList")
    public String hiddenIds;
    /**
     * ':'-joined values from the remote getVideos, returned by getReactionIds.
     */
    @RealmField(name = "includedUserIdsList")
    public String reactionIds;
    /**
     * ':'-joined values from the remote getAttachments. shouldNotify checks this list.
     */
    @RealmField(name = "notificationMutedUserIdsList")
    public String mutedUserIds;
    /**
     * ':'-joined values from the remote getImages, returned by getLikedUserIds.
     */
    @RealmField(name = "invitedUserIdsList")
    public String likedUserIds;
    /**
     * Filled from the remote getAuthorId. getVideoUrl, getAuthorId and getSummary2 all return it.
     */
    @RealmField(name = "videoURLString")
    public String shareUrl;
    /**
     * Filled from the remote isArchived. isPinned, isLocked, isHidden2, isShareDisabled and
     * isArchived all read it.
     */
    @RealmField(name = "isLocked")
    public boolean pinned;
    /**
     * Filled from the remote isPublished. isPrivate, isShareRestricted and isPublished return it,
     * and isPublic returns its negation.
     */
    @RealmField(name = "isPrivate")
    public boolean featured;
    /**
     * Filled from the remote isHidden.
     */
    public boolean hidden;
    /**
     * Filled from the remote isPinnedPost. When it is true, createOrUpdate also removes the author
     * name, links and poll. Queries on the current user's own posts require it to be false.
     */
    public boolean isDeleted;
    /**
     * Filled from the remote getBody. getGroupId, getVideoThumbnailUrl, getVideoUploadId and
     * getBody return it.
     */
    @RealmField(name = "videoThumbnailURLString")
    public String groupId;
    /**
     * Filled from the remote getLink. findByNewsId matches on it.
     */
    public String newsId;
    /**
     * Filled from the remote isEdited. Feed queries drop other users' posts when it is true.
     */
    public boolean hiddenFromWall;
    /**
     * Filled from the remote getThumbnail. findRecentPosts filters contacts' posts on it when the
     * current user's isBlockedFlag is set.
     */
    public String languageFilterCode;

    /**
     * Realm needs a public no-argument constructor. createOrUpdate also calls it to build an
     * unmanaged copy when no realm is given.
     */
    public LocalPost() {
    }

    /**
     * Runs a synchronous write transaction on the app realm. Nothing is written when no row has
     * the id or when AppUtils.isPostLoaded rejects the row.
     */
    public static void setReplyCountById(String postId, int replyCount) {
        VelvilioApp.instance.getRealm().executeTransaction(realm -> {
            LocalPost post = findById(realm, postId);
            if (AppUtils.isPostLoaded(post)) {
                post.realmSet$replyCount(replyCount);
            }
        });
    }

    /**
     * Uses the app's shared realm. See the two-argument overload for the filtering.
     */
    public static List<LocalPost> toPosts(List<app.core.main.data.parse.Post> posts) {
        return toPosts(posts, VelvilioApp.instance.getRealm());
    }

    /**
     * Deletes, asynchronously, this user's local posts that have no circles and pass
     * queryByCircleIds. The success callback is empty, so the caller gets no signal when the
     * deletion is done.
     */
    public static void deleteByPosterId(String userId) {
        List<String> postIds = AppUtils.getPostObjectIds((List<LocalPost>) null);
        VelvilioApp.instance.getRealm().executeTransactionAsync(realm -> {
            RealmQuery<LocalPost> query = queryByCircleIds(realm, postIds);
            query.equalTo("poster.objectId", userId);
            // A null circleIdsList limits the match to posts that were not shared to circles.
            query.isNull("circleIdsList");
            for (LocalPost post : query.findAll()) {
                // The cache entry is removed first because a row can no longer be read once
                // cleanUpRelated has deleted it.
                ContentCache.getInstance().remove(post.realmGet$objectId());
                cleanUpRelated(post);
            }
        }, () -> {
        });
    }

    /**
     * Returns live posts about one news item: not flagged isDeleted, with a poster, newest first,
     * then reordered by how many users have joined.
     */
    public static List<LocalPost> findByNewsId(String newsId) {
        Realm realm = VelvilioApp.instance.getRealm();
        RealmQuery<LocalPost> query = realm.where(LocalPost.class);
        query.equalTo("newsId", newsId);
        query.equalTo("isDeleted", Boolean.valueOf(false));
        query.isNotNull("poster");
        query.sort("createdAt", Sort.DESCENDING);
        RealmResults<LocalPost> results = query.findAll();
        // The results are copied into an ArrayList because RealmResults can't be reordered in
        // place.
        List<LocalPost> posts = new ArrayList<>(results);
        // Collections.sort is stable, so posts with equal join counts keep their newest-first
        // order. For example, A (2 joined, newer), B (5) and C (2, older) end up as B, A, C.
        if (posts.size() > 1) {
            // Posts with the most joined users come first.
            Collections.sort(posts, new Comparator<LocalPost>() {
                @Override
                public int compare(LocalPost localPost1, LocalPost localPost2) {
                    // Each comparison splits joinedUserIdsList again. A null or empty list counts
                    // as 0.
                    int count1 = localPost1.getJoinedUserIds().size();
                    int count2 = localPost2.getJoinedUserIds().size();
                    if (count1 > count2) {
                        return -1;
                    }
                    if (count1 < count2) {
                        return 1;
                    }
                    return 0;
                }
            });
        }
        return posts;
    }

    /**
     * Every list getter follows this pattern: a null or empty column gives a new empty list, and
     * otherwise the joined text is split into a fresh mutable ArrayList. For example, "u1:u2"
     * gives [u1, u2]. Editing the returned list never changes the stored string.
     */
    public List<String> getMutedUserIds() {
        return !TextUtils.isEmpty(realmGet$mutedUserIds()) ? new ArrayList<>(Arrays.asList(realmGet$mutedUserIds().split(":"))) : new ArrayList<>();
    }

    /**
     * Reads the searchId column.
     */
    public String getTitle() {
        return realmGet$title();
    }

    public boolean isPinned() {
        return realmGet$pinned();
    }

    /**
     * Size of the stored circles list. getLikeCount returns the same number.
     */
    public int getCircleCount() {
        return realmGet$circles().size();
    }

    @Override
    public String getSummary() {
        return realmGet$summary();
    }

    /**
     * Splits joinedUserIdsList on ':'. Membership and join counts are based on this list.
     */
    public List<String> getJoinedUserIds() {
        return !TextUtils.isEmpty(realmGet$joinedUserIdsList()) ? new ArrayList<>(Arrays.asList(realmGet$joinedUserIdsList().split(":"))) : new ArrayList<>();
    }

    @Override
    public List getCircles() {
        return realmGet$circles();
    }

    public String getAuthorName() {
        return realmGet$authorName();
    }

    public String getNewsId() {
        return realmGet$newsId();
    }

    /**
     * Splits on a tab rather than ':' because createOrUpdate joins the file values with a tab. The
     * two separators must stay paired.
     */
    public List<String> getAttachmentIds() {
        return !TextUtils.isEmpty(realmGet$attachmentIds()) ? new ArrayList<>(Arrays.asList(realmGet$attachmentIds().split("\t"))) : new ArrayList<>();
    }

    public boolean isDeleted() {
        return realmGet$isDeleted();
    }

    /**
     * Delegates to isJoinedBy with the current user's id.
     */
    public boolean isJoinedByCurrentUser() {
        return isJoinedBy(AppUser.getCurrentUserId());
    }

    /**
     * Both newsId and newsSourceName must be non-empty. isChatPost, isChatFollowMode and
     * isReported all return this result.
     */
    public boolean hasNews() {
        return !TextUtils.isEmpty(realmGet$newsId()) && !TextUtils.isEmpty(realmGet$newsSourceName());
    }

    @Override
    public boolean isHidden() {
        return realmGet$hidden();
    }

    /**
     * Number of stored Story rows. getLinkCount and getCommentCount return the same number.
     */
    public int getAttachmentCount() {
        return realmGet$attachments().size();
    }

    /**
     * Splits the includedUserIdsList column.
     */
    public List<String> getReactionIds() {
        return !TextUtils.isEmpty(realmGet$reactionIds()) ? new ArrayList<>(Arrays.asList(realmGet$reactionIds().split(":"))) : new ArrayList<>();
    }

    @Override
    public Date getCreatedAt() {
        return realmGet$createdAt();
    }

    @Override
    public String getObjectId() {
        return realmGet$objectId();
    }

    public String getGroupId() {
        return realmGet$groupId();
    }

    public String getText() {
        return realmGet$text();
    }

    /**
     * Reads the dataAvailable column, which createOrUpdate always sets to true.
     */
    @Override
    public boolean isDataAvailable() {
        return realmGet$loaded();
    }

    /** The post's language code (languageFilterCode); the video URL is getVideoUrl. */
    public String getShareUrl() {
        return realmGet$languageFilterCode();
    }

    /**
     * Splits the leftUserIdsList column.
     */
    public List<String> getHiddenIds() {
        return !TextUtils.isEmpty(realmGet$hiddenIds()) ? new ArrayList<>(Arrays.asList(realmGet$hiddenIds().split(":"))) : new ArrayList<>();
    }

    /**
     * Splits the invitedUserIdsList column.
     */
    public List<String> getLikedUserIds() {
        return !TextUtils.isEmpty(realmGet$likedUserIds()) ? new ArrayList<>(Arrays.asList(realmGet$likedUserIds().split(":"))) : new ArrayList<>();
    }

    /**
     * Copies the Story rows into a new list typed as Titled. Returns an empty list when
     * attachments is null, for example after a post flagged isPinnedPost has been stripped.
     */
    public List<Titled> getAttachmentItems() {
        List<Titled> items = new ArrayList<>();
        if (realmGet$attachments() != null) {
            items.addAll(realmGet$attachments());
        }
        return items;
    }

    public Date getLastActivityAt() {
        return realmGet$lastActivityAt();
    }

    /**
     * The order of the ids matches the order of the circles list, because createOrUpdate fills
     * both in one loop.
     */
    public List<String> getCircleIds() {
        return !TextUtils.isEmpty(realmGet$circleIdsList()) ? new ArrayList<>(Arrays.asList(realmGet$circleIdsList().split(":"))) : new ArrayList<>();
    }

    /** The ids of the circles the post was shared to, joined by ":" (empty for a friends-only post). */
    public String getLinkIdsText() {
        return realmGet$circleIdsList();
    }

    /**
     * Same object that getFeedSettings and getAuthor return.
     */
    public User getPoster() {
        return realmGet$poster();
    }

    /** The poster's local copy. */
    public CachedUser getFeedSettings() {
        // Same row as getPoster, typed as CachedUser.
        return realmGet$poster();
    }

    /** The post's video URL, stored as videoURLString. */
    public String getSummary2() {
        // Reads the field directly, while getVideoUrl reads the same field through
        // realmGet$shareUrl.
        return shareUrl;
    }

    /**
     * Splits on a tab, to match the tab join in createOrUpdate.
     */
    public List<String> getMentionIds() {
        return !TextUtils.isEmpty(realmGet$mentionIds()) ? new ArrayList<>(Arrays.asList(realmGet$mentionIds().split("\t"))) : new ArrayList<>();
    }

    public boolean isFeatured() {
        return realmGet$featured();
    }

    /**
     * The local poll row, typed as CircleBundle. It is null when createOrUpdate stored none or
     * removed it.
     */
    public CircleBundle getPoll() {
        return realmGet$poll();
    }

    /**
     * Copies a remote post into a local row and returns it. With a realm, it updates the existing
     * row with that id or creates one, and so must run inside a write transaction. With a null
     * realm, it returns an unmanaged copy. Fields whose remote source is absent (circles, links,
     * poll) are handled case by case below.
     */
    public static LocalPost createOrUpdate(Realm realm, app.core.main.data.parse.Post feedPost) {
        LocalPost post;
        // The find-or-create step keeps one row per remote id, so syncing the same post again
        // updates that row instead of duplicating it.
        if (realm != null) {
            post = findById(realm, feedPost.getObjectId());
            if (!ParseCloud.isManagedValid(post)) {
                post = realm.createObject(LocalPost.class, feedPost.getObjectId());
            }
        } else {
            post = new LocalPost();
            post.realmSet$objectId(feedPost.getObjectId());
        }
        // The poster is resolved through CachedUser.fromAccount with the same realm, which may be
        // null.
        post.realmSet$poster(CachedUser.fromAccount(realm, feedPost.getAuthor(), true));
        // circles and circleIdsList are filled in the same loop, so the id string lists the stored
        // circles in the same order. Entries that are not app.chat.invite.Circle are skipped in both. With no
        // circles both are set to null, and getCircleIds then returns an empty list.
        if (feedPost.getLikeCount() > 0) {
            RealmList<Circle> circles = new RealmList<>();
            List<String> list = new ArrayList<>();
            for (Object next : feedPost.getCircles()) {
                if (next instanceof app.chat.invite.Circle) {
                    app.chat.invite.Circle circle = (app.chat.invite.Circle) next;
                    circles.add(Circle.fromRemote(realm, circle));
                    list.add(circle.getObjectId());
                }
            }
            post.realmSet$circles(circles);
            post.realmSet$circleIdsList(TextUtils.join(":", list));
        } else {
            post.realmSet$circles(null);
            post.realmSet$circleIdsList(null);
        }
        // text and summary both take the remote getSummary.
        post.realmSet$text(feedPost.getSummary());
        // Posts flagged isPinnedPost keep no device name.
        post.realmSet$authorName(feedPost.isPinnedPost() ? null : feedPost.getDeviceName());
        post.realmSet$title(feedPost.getTopic());
        post.realmSet$summary(feedPost.getSummary());
        post.realmSet$mentionIds(TextUtils.join("\t", feedPost.getMentions()));
        // An empty remote link list leaves the stored attachments and subtitle exactly as they
        // were.
        if (!feedPost.getLinkList().isEmpty()) {
            RealmList<Story> localMetaList = new RealmList<>();
            List<String> tokens = new ArrayList<>();
            Iterator<?> iterator = feedPost.getLinkList().iterator();
            while (iterator.hasNext()) {
                Object object = iterator.next();
                // Non-Link entries and Links without fetched data are skipped, so attachments can
                // hold fewer rows than the remote list.
                if (object instanceof Link) {
                    Link parseObject = (Link) object;
                    if (parseObject.isDataAvailable()) {
                        String postId = feedPost.getObjectId();
                        Story meta;
                        // The Story row is found or created by the link's id, so syncing again
                        // reuses the same row.
                        if (realm != null) {
                            String metaId = parseObject.getObjectId();
                            RealmQuery<Story> query = realm.where(Story.class);
                            query.equalTo("objectId", metaId);
                            meta = query.findFirst();
                            if (!ParseCloud.isManagedValid(meta)) {
                                meta = realm.createObject(Story.class, parseObject.getObjectId());
                            }
                        } else {
                            meta = new Story();
                            meta.setObjectId(parseObject.getObjectId());
                        }
                        // The Story is tagged with the owning post's id before applyLink fills it
                        // in.
                        meta.setPostId(postId);
                        meta.applyLink(parseObject);
                        localMetaList.add(meta);
                        // Only non-empty titles go into subtitle. For example, titles "A", "" and
                        // "B" give "A\nB".
                        if (!TextUtils.isEmpty(meta.getTitle())) {
                            tokens.add(meta.getTitle());
                        }
                    }
                }
            }
            post.realmSet$attachments(localMetaList);
            post.realmSet$subtitle(TextUtils.join("\n", tokens));
        }
        // When AppUtils.isPollValid rejects the remote poll, the stored poll reference is left
        // unchanged.
        Poll poll = (Poll) feedPost.getParseObject("poll");
        if (AppUtils.isPollValid(poll)) {
            String postId = feedPost.getObjectId();
            app.data.realm.Post localPoll;
            if (realm != null) {
                localPoll = app.data.realm.Post.findByObjectId(realm, poll.getObjectId());
                if (!ParseCloud.isManagedValid(localPoll)) {
                    localPoll = realm.createObject(app.data.realm.Post.class, poll.getObjectId());
                }
            } else {
                localPoll = new app.data.realm.Post();
                localPoll.setObjectId(poll.getObjectId());
            }
            // The local poll row is given the post's id through setAuthorId.
            localPoll.setAuthorId(postId);
            // The poll's contents are refreshed only when the remote poll has its data. Otherwise
            // only its id and owner are set.
            if (poll.isDataAvailable()) {
                localPoll.updateFromServer(realm, poll);
            }
            post.realmSet$poll(localPoll);
        }
        // An empty remote list joins to "", which the list getters read as an empty list.
        post.realmSet$attachmentIds(TextUtils.join("\t", feedPost.getFiles()));
        post.realmSet$joinedUserIdsList(TextUtils.join(":", feedPost.getReactions()));
        post.realmSet$hiddenIds(TextUtils.join(":", feedPost.getPostTags()));
        post.realmSet$reactionIds(TextUtils.join(":", feedPost.getVideos()));
        post.realmSet$mutedUserIds(TextUtils.join(":", feedPost.getAttachments()));
        post.realmSet$likedUserIds(TextUtils.join(":", feedPost.getImages()));
        post.realmSet$shareUrl(feedPost.getAuthorId());
        post.realmSet$pinned(feedPost.isArchived());
        post.realmSet$featured(feedPost.isPublished());
        post.realmSet$hidden(feedPost.isHidden());
        post.realmSet$hiddenFromWall(feedPost.isEdited());
        post.realmSet$languageFilterCode(feedPost.getThumbnail());
        post.realmSet$isDeleted(feedPost.isPinnedPost());
        post.realmSet$groupId(feedPost.getBody());
        post.realmSet$newsId(feedPost.getLink());
        post.realmSet$newsSourceName(feedPost.getString("newsSourceName"));
        post.realmSet$lastActivityAt(feedPost.getPublishedAt());
        post.realmSet$createdAt(feedPost.getCreatedAt());
        post.realmSet$updatedAt(feedPost.getUpdatedAt());
        // Taken from the remote "lastEditedAt" date. It is null when the remote post has none.
        post.lastEditedAt = feedPost.getDate("lastEditedAt");
        post.realmSet$loaded(true);
        // For a post flagged isPinnedPost, the managed Story and poll rows are deleted before the
        // references are cleared, so they aren't left in the realm with nothing pointing to them.
        // The poll's k2() list goes first because a deleted Realm object can no longer be read.
        if (feedPost.isPinnedPost()) {
            if (realm != null) {
                if (!CollectionUtils.isEmpty(post.realmGet$attachments())) {
                    post.realmGet$attachments().deleteAllFromRealm();
                }
                if (post.realmGet$poll() != null) {
                    post.realmGet$poll().k2().deleteAllFromRealm();
                    post.realmGet$poll().deleteFromRealm();
                }
            }
            // For unmanaged copies, with a null realm, only the references are cleared.
            post.realmSet$attachments(null);
            post.realmSet$subtitle(null);
            post.realmSet$poll(null);
        }
        return post;
    }

    /**
     * Keeps the input order and skips any remote post with no local row, or whose row
     * AppUtils.isPostValid rejects.
     */
    public static List<LocalPost> toPosts(List<app.core.main.data.parse.Post> posts, Realm realm) {
        List<LocalPost> localPosts = new ArrayList<>();
        for (app.core.main.data.parse.Post parsePost : posts) {
            LocalPost post = findById(realm, parsePost.getObjectId());
            if (AppUtils.isPostValid(post)) {
                localPosts.add(post);
            }
        }
        return localPosts;
    }

    /**
     * Asynchronously deletes the local posts of one circle that aren't among the given posts. The
     * given posts and the others kept by queryByCircleIds survive.
     */
    public static void deleteByCircleId(String circleId, List<LocalPost> posts) {
        List<String> postIds = AppUtils.getPostObjectIds(posts);
        VelvilioApp.instance.getRealm().executeTransactionAsync(realm -> {
            RealmQuery<LocalPost> query = queryByCircleIds(realm, postIds);
            // isNotNull runs before the case-sensitive substring test on the ':'-joined circle
            // ids.
            query.isNotNull("circleIdsList");
            query.contains("circleIdsList", circleId, Case.SENSITIVE);
            for (LocalPost post : query.findAll()) {
                ContentCache.getInstance().remove(post.realmGet$objectId());
                cleanUpRelated(post);
            }
        }, () -> {
        });
    }

    /**
     * Runs deletePost on AsyncTask's thread pool. The returned task completes with null once
     * deletePost returns.
     */
    public static Task<Void> deletePostAsync(String postId, String userId) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        AsyncTask.execute(() -> {
            deletePost(postId, userId);
            source.setResult(null);
        });
        return source.getTask();
    }

    /**
     * A null or empty id gives false. Otherwise this checks for an exact element in the split
     * list, unlike the substring tests the queries use.
     */
    public boolean isJoinedBy(String userId) {
        return !TextUtils.isEmpty(userId) && getJoinedUserIds().contains(userId);
    }

    /**
     * Realm's findFirst gives null when no row has this id.
     */
    public static LocalPost findById(Realm realm, String id) {
        return (LocalPost) realm.where(LocalPost.class).equalTo("objectId", id).findFirst();
    }

    /**
     * Builds one page of the home feed, newest first: up to total posts created before date. Posts
     * from chat-id and friend-list posters are excluded. The rest must match one of three
     * branches: the current user's own live posts without circles, contacts' visible posts without
     * circles, or posts in one of the current user's joined circles.
     */
    public static List<LocalPost> findRecentPosts(Date date, int total) {
        // A null date starts the page at the current time.
        Date before = date == null ? new Date() : date;
        List<LocalPost> posts = new ArrayList<>();
        CachedUser currentUser = CachedUser.getCurrentUser();
        Realm realm = VelvilioApp.instance.getRealm();
        RealmQuery<LocalPost> query = realm.where(LocalPost.class);
        query.lessThan("createdAt", before);
        boolean empty = TextUtils.isEmpty(currentUser.getChatIdText());
        int count = 0;
        if (!empty) {
            // not() negates only the next condition, so this excludes posts whose poster is in the
            // chat-id list.
            query.not();
            query.in("poster.objectId", (String[]) currentUser.getChatIdList().toArray(new String[0]));
        }
        if (!TextUtils.isEmpty(currentUser.getMemberIdText())) {
            // Excludes friend-list posters. The text checked is getMemberIdText, while the
            // excluded ids come from getFriendIdList.
            query.not();
            query.in("poster.objectId", (String[]) currentUser.getFriendIdList().toArray(new String[0]));
        }
        // The two exclusions above are ANDed with this outer group, which ORs up to three
        // branches.
        query.beginGroup();
        // First branch: the current user's own posts that are not flagged isDeleted and have no
        // circles.
        query.beginGroup();
        query.equalTo("poster.objectId", currentUser.realmGet$objectId());
        query.equalTo("isDeleted", Boolean.valueOf(false));
        query.isNull("circleIdsList");
        query.endGroup();
        List<String> contactIds = currentUser.getContactIds();
        // The contacts branch is added only when there are contacts, so an empty in() is never
        // built.
        if (!contactIds.isEmpty()) {
            query.or();
            query.beginGroup();
            query.in("poster.objectId", (String[]) contactIds.toArray(new String[0]));
            query.isNull("circleIdsList");
            query.equalTo("hiddenFromWall", Boolean.valueOf(false));
            // With isBlockedFlag set, contacts' posts must also carry one of the user's language
            // codes or the literal "a".
            if (currentUser.isBlockedFlag()) {
                List<String> languageCodes = new ArrayList<>(currentUser.getLanguageCodes());
                languageCodes.add("a");
                query.in("languageFilterCode", (String[]) languageCodes.toArray(new String[0]));
                query.endGroup();
            } else {
                query.endGroup();
            }
        }
        // The circle branch is added only when the user has joined circles.
        List<String> circleIds = new ArrayList<>(currentUser.getCachedJoinedCircleIds());
        if (!circleIds.isEmpty()) {
            query.or();
            query.beginGroup();
            query.isNotNull("circleIdsList");
            // Within this branch, a post qualifies if it is the current user's own live post or is
            // not hiddenFromWall.
            query.beginGroup();
            query.beginGroup();
            query.equalTo("poster.objectId", AppUser.getCurrentUserId());
            query.equalTo("isDeleted", Boolean.valueOf(false));
            query.endGroup();
            query.or();
            query.equalTo("hiddenFromWall", Boolean.valueOf(false));
            query.endGroup();
            query.beginGroup();
            boolean first = true;
            // ORs one substring test per joined circle id. The first flag keeps or() from opening
            // the group. For example, ids c1 and c2 give contains(c1) or contains(c2).
            for (String circleId : circleIds) {
                if (!first) {
                    query.or();
                }
                query.contains("circleIdsList", circleId, Case.SENSITIVE);
                if (first) {
                    first = false;
                }
            }
            query.endGroup();
            query.endGroup();
        }
        query.endGroup();
        query.sort("createdAt", Sort.DESCENDING);
        // Stops after total posts. For example, total 20 with 35 matches returns the 20 newest,
        // and total 0 returns an empty list.
        for (LocalPost post : query.findAll()) {
            if (count == total) {
                break;
            }
            posts.add(post);
            count++;
        }
        return posts;
    }

    /**
     * Lists one author's posts before date, newest first, capped at total.
     */
    public static List<LocalPost> findPostsByAuthor(User author, Date date, int total) {
        List<LocalPost> posts = new ArrayList<>();
        CachedUser currentUser = CachedUser.getCurrentUser();
        // The check is a substring test on the current user's chat-id and member-id texts. An
        // author whose id appears in either gets an empty list.
        if (!currentUser.getChatIdText().contains(author.getObjectId()) && !currentUser.getMemberIdText().contains(author.getObjectId())) {
            Date before = date == null ? new Date() : date;
            Realm realm = VelvilioApp.instance.getRealm();
            RealmQuery<LocalPost> query = realm.where(LocalPost.class);
            query.equalTo("poster.objectId", author.getObjectId());
            query.lessThan("createdAt", before);
            // On the current user's own profile, posts with hiddenFromWall set are still listed.
            boolean isOwnPost = author.getObjectId().equals(currentUser.realmGet$objectId());
            int count = 0;
            if (!isOwnPost) {
                query.equalTo("hiddenFromWall", Boolean.valueOf(false));
            }
            // For an author who is not a contact, only posts shared to circles are listed.
            if (!CachedUser.isContact(author.getObjectId())) {
                query.isNotNull("circleIdsList");
            }
            query.sort("createdAt", Sort.DESCENDING);
            for (LocalPost post : query.findAll()) {
                if (count == total) {
                    break;
                }
                posts.add(post);
                count++;
            }
        }
        return posts;
    }

    /**
     * Deletes a managed row and the rows it owns: its Story attachments, and its poll's k2() list
     * followed by the poll. The children go first because they can't be reached once the post is
     * deleted. It must run inside a write transaction.
     */
    public static void cleanUpRelated(LocalPost post) {
        if (ParseCloud.isManagedValid(post)) {
            if (!CollectionUtils.isEmpty(post.realmGet$attachments())) {
                post.realmGet$attachments().deleteAllFromRealm();
            }
            if (ParseCloud.isManagedValid(post.realmGet$poll())) {
                post.realmGet$poll().k2().deleteAllFromRealm();
                post.realmGet$poll().deleteFromRealm();
            }
            post.deleteFromRealm();
        }
    }

    /**
     * Starts a delete query that leaves out the ids in postIds. Despite the name, it filters on
     * joinedUserIdsList: a row matches when that text equals the current user's id exactly or
     * doesn't contain it.
     */
    public static RealmQuery<LocalPost> queryByCircleIds(Realm realm, List<String> postIds) {
        RealmQuery<LocalPost> query = realm.where(LocalPost.class);
        query.beginGroup();
        // For current user u1: "u1" matches, "u2" matches, and "u1:u2" does not, so that post is
        // kept.
        query.equalTo("joinedUserIdsList", AppUser.getCurrentUserId());
        query.or();
        query.not();
        query.contains("joinedUserIdsList", AppUser.getCurrentUserId(), Case.SENSITIVE);
        query.endGroup();
        // With no ids given, nothing is excluded by id.
        if (!postIds.isEmpty()) {
            query.not();
            query.in("objectId", (String[]) postIds.toArray(new String[0]));
        }
        return query;
    }

    /**
     * Asynchronously deletes every local post that queryByCircleIds doesn't keep. The ids from the
     * given posts and from ExtraPostIds are both kept.
     */
    public static void deleteAll(List<LocalPost> posts) {
        List<String> postIds = AppUtils.getPostObjectIds(posts);
        postIds.addAll(ExtraPostIds.getIds());
        VelvilioApp.instance.getRealm().executeTransactionAsync(realm -> {
            for (LocalPost post : queryByCircleIds(realm, postIds).findAll()) {
                ContentCache.getInstance().remove(post.realmGet$objectId());
                cleanUpRelated(post);
            }
        }, () -> {
        });
    }

    /**
     * Both ends of the date range are inclusive. For example, start 1 May and end 7 May delete
     * matching posts created at exactly either instant.
     */
    public static void deleteInDateRange(List<LocalPost> posts, Date start, Date end) {
        List<String> postIds = AppUtils.getPostObjectIds(posts);
        postIds.addAll(ExtraPostIds.getIds());
        VelvilioApp.instance.getRealm().executeTransactionAsync(realm -> {
            RealmQuery<LocalPost> query = queryByCircleIds(realm, postIds);
            query.lessThanOrEqualTo("createdAt", end);
            query.greaterThanOrEqualTo("createdAt", start);
            for (LocalPost post : query.findAll()) {
                ContentCache.getInstance().remove(post.realmGet$objectId());
                cleanUpRelated(post);
            }
        }, () -> {
        });
    }

    /**
     * Asynchronously deletes this poster's posts that have no circles, except those that
     * queryByCircleIds keeps.
     */
    public static void deleteByPoster(String posterId, List<LocalPost> posts) {
        List<String> postIds = AppUtils.getPostObjectIds(posts);
        VelvilioApp.instance.getRealm().executeTransactionAsync(realm -> {
            RealmQuery<LocalPost> query = queryByCircleIds(realm, postIds);
            query.equalTo("poster.objectId", posterId);
            query.isNull("circleIdsList");
            for (LocalPost post : query.findAll()) {
                ContentCache.getInstance().remove(post.realmGet$objectId());
                cleanUpRelated(post);
            }
        }, () -> {
        });
    }

    /**
     * Runs in the caller's realm and transaction, since deleteFromRealm needs a write transaction.
     * Here date is the upper bound and date2 the lower bound, both inclusive, which is the reverse
     * of deleteByCircleAndDates.
     */
    public static void deleteByPosterAndDates(List<String> postIds, String posterId, Date date, Date date2, Realm realm) {
        RealmQuery<LocalPost> query = queryByCircleIds(realm, postIds);
        query.equalTo("poster.objectId", posterId);
        query.lessThanOrEqualTo("createdAt", date);
        query.greaterThanOrEqualTo("createdAt", date2);
        query.isNull("circleIdsList");
        for (LocalPost post : query.findAll()) {
            ContentCache.getInstance().remove(post.realmGet$objectId());
            cleanUpRelated(post);
        }
    }

    /**
     * Asynchronously deletes one circle's posts created between date (lower bound) and date2
     * (upper bound), both inclusive.
     */
    public static void deleteByCircleAndDates(String circleId, List<LocalPost> posts, Date date, Date date2) {
        List<String> postIds = AppUtils.getPostObjectIds(posts);
        VelvilioApp.instance.getRealm().executeTransactionAsync(realm -> {
            RealmQuery<LocalPost> query = queryByCircleIds(realm, postIds);
            query.isNotNull("circleIdsList");
            query.contains("circleIdsList", circleId, Case.SENSITIVE);
            query.lessThanOrEqualTo("createdAt", date2);
            query.greaterThanOrEqualTo("createdAt", date);
            for (LocalPost post : query.findAll()) {
                ContentCache.getInstance().remove(post.realmGet$objectId());
                cleanUpRelated(post);
            }
        }, () -> {
        });
    }

    /**
     * Stores one remote post in userId's realm and brings the related chat and footprint rows in
     * line. After the transaction commits, it broadcasts what changed and completes the task. On
     * failure, the task carries the error.
     */
    public static Task<Void> syncPost(app.core.main.data.parse.Post post, String userId) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // Single-element arrays let the transaction lambda set flags that the success callback
        // reads later.
        boolean[] dataChanged = {false};
        boolean[] footprintChanged = {false};
        boolean[] containsUnread = {false};
        // A per-user realm, closed in both the success and the error callbacks.
        Realm realm = ParseCloud.getRealm(userId);
        realm.executeTransactionAsync(transactionRealm -> {
            LocalPost thread = createOrUpdate(transactionRealm, post);
            Chat stream = Chat.findByChatId(transactionRealm, post.getObjectId());
            if (ParseCloud.isManagedValid(stream)) {
                dataChanged[0] = true;
                // The user is still in the post, so the chat is pointed at the fresh row and muted
                // when the user's id is in the remote getAttachments list.
                if (post.hasLikedBy(userId)) {
                    boolean oldNotifying = stream.isNotifying();
                    stream.setContent(thread);
                    stream.setMuted(post.getAttachments().contains(userId));
                    // The badge is updated only when the notify state flipped while unread
                    // mentions were pending.
                    if (stream.isNotifying() != oldNotifying && stream.getUnreadMentions() > 0) {
                        containsUnread[0] = true;
                    }
                } else {
                    // The user has left, so the chat records are deleted. If they held unread
                    // mentions, the badge needs updating.
                    if (stream.getUnreadMentions() > 0) {
                        containsUnread[0] = true;
                    }
                    Chat.deleteChatRecords(transactionRealm, stream, userId);
                }
            }
            // CircleMember rows that carry this post's id but no link yet are linked to the fresh
            // row.
            RealmQuery<CircleMember> footprints = transactionRealm.where(CircleMember.class);
            footprints.equalTo("postId", thread.realmGet$objectId());
            footprints.isNull("post");
            RealmResults<CircleMember> resultsSet = footprints.findAll();
            if (!resultsSet.isEmpty()) {
                footprintChanged[0] = true;
                for (CircleMember footprint : resultsSet) {
                    footprint.setChat(thread);
                }
            }
        }, () -> {
            // The realm is closed before broadcasting and before completing the task.
            realm.close();
            if (dataChanged[0]) {
                ParseCloud.broadcastLocalById(R.string.KCLocalChatRecordsDidCreateOrUpdateNotification);
            }
            if (footprintChanged[0]) {
                ParseCloud.broadcastLocalById(R.string.KCLocalFootprintsDidUpdateNotification);
            }
            if (containsUnread[0]) {
                VelvilioApp.instance.updateBadgeCount();
            }
            source.setResult(null);
        }, error -> {
            realm.close();
            source.setError(new Exception(error));
        });
        return source.getTask();
    }

    /**
     * Same as syncPost, but for a whole list in one transaction. An exception on any post rolls
     * back every post and goes to the error callback. Here the realm is closed after the
     * broadcasts.
     */
    public static Task<Void> syncPosts(List<app.core.main.data.parse.Post> list, String userId) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        boolean[] dataChanged = {false};
        boolean[] footprintChanged = {false};
        boolean[] containsUnread = {false};
        Realm realm = ParseCloud.getRealm(userId);
        realm.executeTransactionAsync(transactionRealm -> {
            for (app.core.main.data.parse.Post feedPost : list) {
                LocalPost thread = createOrUpdate(transactionRealm, feedPost);
                Chat stream = Chat.findByChatId(transactionRealm, feedPost.getObjectId());
                if (ParseCloud.isManagedValid(stream)) {
                    dataChanged[0] = true;
                    if (feedPost.hasLikedBy(userId)) {
                        boolean oldNotifying = stream.isNotifying();
                        stream.setContent(thread);
                        stream.setMuted(feedPost.getAttachments().contains(userId));
                        if (stream.isNotifying() != oldNotifying && stream.getUnreadMentions() > 0) {
                            containsUnread[0] = true;
                        }
                    } else {
                        if (stream.getUnreadMentions() > 0) {
                            containsUnread[0] = true;
                        }
                        Chat.deleteChatRecords(transactionRealm, stream, userId);
                    }
                }
                RealmQuery<CircleMember> footprints = transactionRealm.where(CircleMember.class);
                footprints.equalTo("postId", thread.realmGet$objectId());
                footprints.isNull("post");
                RealmResults<CircleMember> resultsSet = footprints.findAll();
                if (!resultsSet.isEmpty()) {
                    footprintChanged[0] = true;
                    for (CircleMember footprint : resultsSet) {
                        footprint.setChat(thread);
                    }
                }
            }
        }, () -> {
            if (dataChanged[0]) {
                ParseCloud.broadcastLocalById(R.string.KCLocalChatRecordsDidCreateOrUpdateNotification);
            }
            if (footprintChanged[0]) {
                ParseCloud.broadcastLocalById(R.string.KCLocalFootprintsDidUpdateNotification);
            }
            if (containsUnread[0]) {
                VelvilioApp.instance.updateBadgeCount();
            }
            realm.close();
            source.setResult(null);
        }, error -> {
            realm.close();
            source.setError(new Exception(error));
        });
        return source.getTask();
    }

    /**
     * Synchronously removes a post for userId. It first clears the post's entries in the three
     * caches, then deletes the user's chat and the post's local rows in one transaction, then
     * broadcasts and updates the badge.
     */
    public static void deletePost(String postId, String userId) {
        ContentCache.getInstance().remove(postId);
        ChatInviteCache.getInstance().remove(postId);
        FetchTimeCache.getPendingUserIds().remove(postId);
        Realm realm = ParseCloud.getRealm(userId);
        realm.executeTransaction(transactionRealm -> {
            Chat.deleteChatForUser(transactionRealm, postId, userId);
            // findById may return null. cleanUpRelated does nothing unless
            // ParseCloud.isManagedValid accepts the row.
            cleanUpRelated(findById(transactionRealm, postId));
        });
        // The realm is closed before the broadcasts. The second broadcast carries the id under the
        // key "postId".
        realm.close();
        ParseCloud.broadcastLocalById(R.string.KCLocalPostChatDataDidRemoveNotification);
        ParseCloud.broadcastLocalString(R.string.KCLocalPostDidDeleteNotification, "postId", postId);
        VelvilioApp.instance.updateBadgeCount();
    }

    /**
     * The realmGet$ and realmSet$ pairs below read and write the fields directly. Most public
     * getters above go through them.
     */
    public String realmGet$mutedUserIds() {
        return mutedUserIds;
    }

    public String realmGet$authorName() {
        return authorName;
    }

    public RealmList<Circle> realmGet$circles() {
        return circles;
    }

    public boolean realmGet$isDeleted() {
        return isDeleted;
    }

    public String realmGet$reactionIds() {
        return reactionIds;
    }

    public String realmGet$likedUserIds() {
        return likedUserIds;
    }

    public String realmGet$subtitle() {
        return subtitle;
    }

    public int realmGet$replyCount() {
        return replyCount;
    }

    public String realmGet$newsSourceName() {
        return newsSourceName;
    }

    public String realmGet$attachmentIds() {
        return attachmentIds;
    }

    public String realmGet$newsId() {
        return newsId;
    }

    public app.data.realm.Post realmGet$poll() {
        return poll;
    }

    public Date realmGet$lastActivityAt() {
        return lastActivityAt;
    }

    public boolean realmGet$hidden() {
        return hidden;
    }

    public boolean realmGet$featured() {
        return featured;
    }

    /**
     * Within this class, only setReplyCountById calls this setter.
     */
    public void realmSet$replyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void realmSet$circles(RealmList<Circle> circles) {
        this.circles = circles;
    }

    public void realmSet$poster(CachedUser poster) {
        this.poster = poster;
    }

    public void realmSet$poll(app.data.realm.Post poll) {
        this.poll = poll;
    }

    public void realmSet$createdAt(Date date) {
        createdAt = date;
    }

    public void realmSet$loaded(boolean loaded) {
        this.loaded = loaded;
    }

    public Date realmGet$createdAt() {
        return createdAt;
    }

    public void realmSet$attachments(RealmList<Story> attachments) {
        this.attachments = attachments;
    }

    public void realmSet$lastActivityAt(Date date) {
        lastActivityAt = date;
    }

    public void realmSet$pinned(boolean pinned) {
        this.pinned = pinned;
    }

    public String realmGet$text() {
        return text;
    }

    public String realmGet$objectId() {
        return objectId;
    }

    public void realmSet$updatedAt(Date date) {
        updatedAt = date;
    }

    public void realmSet$isDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public Date realmGet$updatedAt() {
        return updatedAt;
    }

    public void realmSet$subtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void realmSet$hidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String realmGet$circleIdsList() {
        return circleIdsList;
    }

    /**
     * Must keep the ':' separator that getCircleIds and the substring queries rely on.
     */
    public void realmSet$circleIdsList(String circleIdsList) {
        this.circleIdsList = circleIdsList;
    }

    public void realmSet$featured(boolean featured) {
        this.featured = featured;
    }

    public boolean realmGet$pinned() {
        return pinned;
    }

    public void realmSet$text(String text) {
        this.text = text;
    }

    public boolean realmGet$loaded() {
        return loaded;
    }

    public void realmSet$attachmentIds(String attachmentIds) {
        this.attachmentIds = attachmentIds;
    }

    public String realmGet$summary() {
        return summary;
    }

    public void realmSet$mentionIds(String mentionIds) {
        this.mentionIds = mentionIds;
    }

    public void realmSet$hiddenIds(String hiddenIds) {
        this.hiddenIds = hiddenIds;
    }

    public String realmGet$mentionIds() {
        return mentionIds;
    }

    public void realmSet$reactionIds(String reactionIds) {
        this.reactionIds = reactionIds;
    }

    public CachedUser realmGet$poster() {
        return poster;
    }

    public void realmSet$joinedUserIdsList(String joinedUserIdsList) {
        this.joinedUserIdsList = joinedUserIdsList;
    }

    public void realmSet$shareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void realmSet$likedUserIds(String likedUserIds) {
        this.likedUserIds = likedUserIds;
    }

    public void realmSet$newsId(String newsId) {
        this.newsId = newsId;
    }

    public String realmGet$title() {
        return title;
    }

    public String realmGet$shareUrl() {
        return shareUrl;
    }

    public void realmSet$newsSourceName(String newsSourceName) {
        this.newsSourceName = newsSourceName;
    }

    public void realmSet$mutedUserIds(String mutedUserIds) {
        this.mutedUserIds = mutedUserIds;
    }

    /**
     * Only unmanaged copies get their id this way. Managed rows receive their primary key in
     * realm.createObject.
     */
    public void realmSet$objectId(String objectId) {
        this.objectId = objectId;
    }

    public String realmGet$groupId() {
        return groupId;
    }

    public void realmSet$groupId(String groupId) {
        this.groupId = groupId;
    }

    public void realmSet$title(String title) {
        this.title = title;
    }

    public void realmSet$summary(String summary) {
        this.summary = summary;
    }

    public String realmGet$joinedUserIdsList() {
        return joinedUserIdsList;
    }

    public void realmSet$authorName(String authorName) {
        this.authorName = authorName;
    }

    public RealmList<Story> realmGet$attachments() {
        return attachments;
    }

    public String realmGet$hiddenIds() {
        return hiddenIds;
    }

    /** A deleted post shows no author ("isDeleted"). */
    public boolean isAnonymous() {
        return realmGet$isDeleted();
    }

    /** When the post was curated ("curatedAt"); null for a post never curated. */
    public Date getCuratedBy() {
        return realmGet$lastActivityAt();
    }

    /** A post about a news item, whose chat is about that news. */
    public boolean isChatPost() {
        return hasNews();
    }

    /**
     * Same fresh list as getJoinedUserIds.
     */
    public List<String> getChattingUserIds() {
        return getJoinedUserIds();
    }

    public String getWords() {
        return realmGet$summary();
    }

    /**
     * Same value as getAuthorId and getSummary2.
     */
    public String getVideoUrl() {
        return realmGet$shareUrl();
    }

    /**
     * Same value as getVideoUploadId, getGroupId and getBody.
     */
    public String getVideoThumbnailUrl() {
        return realmGet$groupId();
    }

    /** The uploaded video's thumbnail ("videoThumbnailURLString"), which identifies the upload. */
    public String getVideoUploadId() {
        return realmGet$groupId();
    }

    /**
     * getPictureUrls and getImageUrls both return the tab-split attachmentIds.
     */
    public List<String> getPictureUrls() {
        return getAttachmentIds();
    }

    public List<String> getImageUrls() {
        return getAttachmentIds();
    }

    /**
     * Raw tab-joined text, null or empty when there are none.
     */
    public String getImageUrlsText() {
        return realmGet$attachmentIds();
    }

    /**
     * The tab-split hashtagsList column, as getMentionIds returns it.
     */
    public List<String> getHashtags() {
        return getMentionIds();
    }

    public String getHashtagsText() {
        return realmGet$mentionIds();
    }

    public Date getLastEditedAt() {
        return lastEditedAt;
    }

    /**
     * Holds whatever setReplyCountById last stored, or 0 for a new row.
     */
    public int getReplyCount() {
        return realmGet$replyCount();
    }

    /**
     * Same isLocked column as isPinned and isArchived.
     */
    public boolean isLocked() {
        return realmGet$pinned();
    }

    /** Whether the post is locked ("isLocked"). */
    public boolean isHidden2() {
        return realmGet$pinned();
    }

    /**
     * isPublic returns the negation of this.
     */
    public boolean isPrivate() {
        return realmGet$featured();
    }

    /** Whether the current user posted it. */
    public boolean isMine() {
        // A post with no poster never counts as the current user's.
        return realmGet$poster() != null && AppUser.isCurrentUser(realmGet$poster().getObjectId());
    }

    public String getPostId() {
        return realmGet$objectId();
    }

    /** Notifies unless the current user muted the post's notifications (notificationMutedUserIdsList). */
    public boolean shouldNotify() {
        // An exact element check on the split list. For example, with muted "u1:u2" the user u2
        // gets false and u3 gets true.
        return !getMutedUserIds().contains(AppUser.getCurrentUserId());
    }

    /**
     * The ids of the users who left the chat, joined (as getHiddenIds reads them): a user who left
     * gets no join row, an invited one does.
     */
    public String getLikedUserIdsText() {
        // The raw ':'-joined text, null or empty when there are none.
        return realmGet$hiddenIds();
    }

    /** A post about a news item is followed through its chat. */
    public boolean isChatFollowMode() {
        return hasNews();
    }

    /** A private post may not be shared two-way ("isPrivate"). */
    public boolean isShareRestricted() {
        return realmGet$featured();
    }

    /** A locked post may not be shared two-way ("isLocked"). */
    public boolean isShareDisabled() {
        return realmGet$pinned();
    }

    /** A deleted post blocks a two-way share ("isDeleted"), as isPinnedPost reads it. */
    public boolean isTwoWayShareBlocked() {
        return realmGet$isDeleted();
    }

    /** Whether the post's chat record holds unread messages. */
    public boolean hasNewActivity() {
        // Reads the app realm, not the per-user realm that syncPost writes to.
        Chat chat = Chat.findByChatId(VelvilioApp.instance.getRealm(), realmGet$objectId());
        return ParseCloud.isManagedValid(chat) && chat.getUnreadCount() > 0;
    }

    /** The circles the post was shared to. */
    public RealmList<Circle> getLinks2() {
        return realmGet$circles();
    }

    /** The id of the news item the post is about ("newsId"). */
    public String getLocation() {
        return realmGet$newsId();
    }

    public String getLanguageCode() {
        // Same value as getShareUrl and getThumbnail.
        return realmGet$languageFilterCode();
    }

    public int getLinkCount() {
        return getAttachmentCount();
    }

    public List<String> getIncludedUserIds() {
        // Same list as getReactionIds and getVideos.
        return getReactionIds();
    }

    public List<String> getInvitedUserIds() {
        // Same list as getLikedUserIds and getImages.
        return getLikedUserIds();
    }

    /** The wall of the circle is complete: local posts of the circle not in posts go. */
    public static void cacheCompleteWall(String circleId, List<LocalPost> posts) {
        // The deletion runs asynchronously and reports no completion.
        deleteByCircleId(circleId, posts);
    }

    /** A page of the circle's wall: local posts of the circle in the page's dates not in posts go. */
    public static void cacheWallPage(String circleId, List<LocalPost> posts, Date start, Date end) {
        // start is the lower bound and end the upper bound, both inclusive.
        deleteByCircleAndDates(circleId, posts, start, end);
    }

    /** As deleteByPoster, for the poster's posts shared to circles. */
    public static void deleteByPosterInCircles(String posterId, List<LocalPost> posts) {
        // The same as deleteByPoster except for isNotNull on circleIdsList, so the two together
        // cover all of one poster's posts.
        List<String> postIds = AppUtils.getPostObjectIds(posts);
        VelvilioApp.instance.getRealm().executeTransactionAsync(realm -> {
            RealmQuery<LocalPost> query = queryByCircleIds(realm, postIds);
            query.equalTo("poster.objectId", posterId);
            query.isNotNull("circleIdsList");
            for (LocalPost post : query.findAll()) {
                ContentCache.getInstance().remove(post.realmGet$objectId());
                cleanUpRelated(post);
            }
        }, () -> {
        });
    }

    // The shared Post members, read from the columns the remote Post reads for them.

    @Override
    public boolean hasLikedBy(String userId) {
        // Local membership in joinedUserIdsList. syncPost asks the same question of the remote
        // post.
        return isJoinedBy(userId);
    }

    @Override
    public boolean isReported() {
        return hasNews();
    }

    @Override
    public boolean isArchived() {
        // The isLocked column, which createOrUpdate fills from the remote isArchived.
        return realmGet$pinned();
    }

    @Override
    public boolean isEdited() {
        // The hiddenFromWall field, which createOrUpdate fills from the remote isEdited.
        return realmGet$hiddenFromWall();
    }

    /**
     * A post always reports itself as active, as the remote Post does.
     */
    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean isPublished() {
        // The isPrivate column, which createOrUpdate fills from the remote isPublished.
        return realmGet$featured();
    }

    /** Not private: the stored "isPrivate" flag is off. */
    public boolean isPublic() {
        return !realmGet$featured();
    }

    @Override
    public boolean isPinnedPost() {
        // The isDeleted field, which createOrUpdate fills from the remote isPinnedPost.
        return realmGet$isDeleted();
    }

    @Override
    public User getAuthor() {
        return getPoster();
    }

    @Override
    public List<String> getFiles() {
        // Each list getter from here reads the column that createOrUpdate fills from the remote
        // getter of the same name, for example getFiles from imageURLStringsList.
        return getAttachmentIds();
    }

    @Override
    public List<String> getVideos() {
        return getReactionIds();
    }

    @Override
    public List<String> getImages() {
        return getLikedUserIds();
    }

    @Override
    public List<String> getReactions() {
        return getJoinedUserIds();
    }

    @Override
    public List<String> getAttachments() {
        return getMutedUserIds();
    }

    @Override
    public List<String> getPostTags() {
        return getHiddenIds();
    }

    @Override
    public List<String> getMentions() {
        return getMentionIds();
    }

    @Override
    public List<String> getLinks() {
        // Returns circle ids from circleIdsList, not the Story links.
        return getCircleIds();
    }

    @Override
    public Date getPublishedAt() {
        // The curatedAt column, which createOrUpdate fills from the remote getPublishedAt.
        return realmGet$lastActivityAt();
    }

    @Override
    public String getBody() {
        return realmGet$groupId();
    }

    @Override
    public String getAuthorId() {
        return realmGet$shareUrl();
    }

    @Override
    public List<Titled> getSections() {
        return getAttachmentItems();
    }

    @Override
    public String getThumbnail() {
        return realmGet$languageFilterCode();
    }

    @Override
    public String getTopic() {
        return realmGet$title();
    }

    @Override
    public String getLink() {
        return realmGet$newsId();
    }

    @Override
    public int getLikeCount() {
        // createOrUpdate stores circles only when the remote getLikeCount is above zero, and this
        // returns the stored circle count.
        return getCircleCount();
    }

    @Override
    public int getCommentCount() {
        // Number of stored Story rows.
        return getAttachmentCount();
    }

    @Override
    public CircleBundle getBundle() {
        // The local poll row, or null.
        return getPoll();
    }

    public boolean realmGet$hiddenFromWall() {
        // Read by isEdited. The feed queries filter on this field.
        return hiddenFromWall;
    }

    public void realmSet$hiddenFromWall(boolean hiddenFromWall) {
        this.hiddenFromWall = hiddenFromWall;
    }

    public String realmGet$languageFilterCode() {
        // Read by getShareUrl, getLanguageCode and getThumbnail. findRecentPosts matches it
        // against the user's language codes.
        return languageFilterCode;
    }

    public void realmSet$languageFilterCode(String languageFilterCode) {
        this.languageFilterCode = languageFilterCode;
    }
}

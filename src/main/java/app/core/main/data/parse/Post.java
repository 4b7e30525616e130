package app.core.main.data.parse;

import bolts.Task;
import bolts.TaskCompletionSource;
import io.realm.RealmObject;
import io.realm.Sort;
import org.apache.commons.collections4.CollectionUtils;
import android.content.Intent;
import android.text.TextUtils;

import com.parse.ParseClassName;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import app.chat.message.PostChatState;
import app.core.main.data.chat.PostChatStateStore;
import app.model2.CircleBundle;
import app.model2.Titled;
import app.model2.User;
import app.core.main.data.parse.cache.FetchedPostIds;
import app.core.main.data.parse.cache.NewsSourceCache;
import app.data.realm.CachedUser;
import app.core.main.data.realm.ChatInvite;
import app.core.main.data.realm.CloseRealmOnError;
import app.core.main.data.realm.LocalChatRecord;
import app.core.main.data.realm.LocalChatRecordTransaction;
import app.core.main.data.realm.PostInviteRecord;
import app.core.main.data.realm.PostRecord;
import app.core.main.data.realm.RealmLink;
import app.core.main.data.realm.RealmPoll;
import app.core.main.data.realm.RealmPost;
import app.data.realm.UserCircles;
import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import j.b.a.h.cache.FetchTimeCache;
import j.b.a.h.cache.ServerModelUpdateJob;
import app.push.handlers.RealtimeManager;
import io.realm.Realm;
import io.realm.RealmQuery;
import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import app.outline.ToStringHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Parse subclass stored under the class name "KCPost". Each accessor reads one stored key. List
 * getters never return null: when the key is absent they return a new empty list, so adding to
 * that list does not change the object.
 */
@ParseClassName("KCPost")
public class Post extends ParseObject implements app.core.main.data.model.Post {
    public Post() {
        super("_Automatic");
    }

    @Override
    public boolean hasLikedBy(String userId) {
        // A null or empty userId returns false without reading the list.
        return !TextUtils.isEmpty(userId) && getReactions().contains(userId);
    }

    @Override
    public boolean isReported() {
        return !TextUtils.isEmpty(getLink()) && !TextUtils.isEmpty(getString("newsSourceName"));
    }

    @Override
    public boolean isArchived() {
        return getBoolean("isLocked");
    }

    @Override
    public boolean isEdited() {
        return getBoolean("hiddenFromWall");
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isPublished() {
        return getBoolean("isPrivate");
    }

    @Override
    public boolean isPinnedPost() {
        return getBoolean("isDeleted");
    }

    @Override
    public boolean isHidden() {
        // The result depends on whoever is signed in when this is called.
        return hasLikedBy(AppUser.getCurrentUserId());
    }


    @Override
    public AppUser getAuthor() {
        // Returns null when "poster" is missing or does not hold a ParseUser.
        Object author = get("poster");
        return author instanceof ParseUser ? (AppUser) author : null;
    }


    public static void fetchPostPoll(String id) {
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = ToStringHelper.mapOf("postId", id);
        ParseCloud.callFunctionInBackground("getPostPollByPostId", params, new PostPollCallback(userId));
    }


    /**
     * A missing key yields a new empty list. Callers that add to it change nothing that is stored.
     */
    @Override
    public List<String> getFiles() {
        List list = getList("imageURLStrings");
        return list == null ? new ArrayList<>() : list;
    }

    @Override
    public List<String> getVideos() {
        List list = getList("includedUserIds");
        return list == null ? new ArrayList<>() : list;
    }

    @Override
    public List<String> getImages() {
        List list = getList("invitedUserIds");
        return list == null ? new ArrayList<>() : list;
    }

    @Override
    public List<String> getReactions() {
        List list = getList("joinedUserIds");
        return list == null ? new ArrayList<>() : list;
    }

    @Override
    public List<String> getAttachments() {
        List list = getList("notificationMutedUserIds");
        return list == null ? new ArrayList<>() : list;
    }


    @Override
    public List<String> getPostTags() {
        List list = getList("leftUserIds");
        return list == null ? new ArrayList<>() : list;
    }


    @Override
    public List<String> getMentions() {
        List list = getList("hashtags");
        return list == null ? new ArrayList<>() : list;
    }

    @Override
    public List<String> getLinks() {
        return AppUtils.getCircleObjectIds(getCircles());
    }

    @Override
    public Date getPublishedAt() {
        return getDate("curatedAt");
    }

    @Override
    public String getSummary() {
        return getString("words");
    }

    @Override
    public String getBody() {
        return getString("videoThumbnailURLString");
    }

    @Override
    public String getVideoUrl() {
        return getString("videoURLString");
    }

    /**
     * Changes only the local object. Nothing reaches the server until the object is saved.
     */
    public void setPrivate(boolean privatePost) {
        checkKeyIsMutable("isPrivate");
        performPut("isPrivate", privatePost);
    }

    public String getDeviceName() {
        return getString("deviceName");
    }


    /**
     * Copies the links into a new list, so changes to the returned list do not reach the stored
     * "links" value.
     */
    @Override
    public List<Titled> getSections() {
        List<Titled> titles = new ArrayList<>();
        titles.addAll(getLinkList());
        return titles;
    }

    @Override
    public String getThumbnail() {
        return getString("languageFilterCode");
    }

    public void setLanguageFilterCode(String languageFilterCode) {
        checkKeyIsMutable("languageFilterCode");
        performPut("languageFilterCode", languageFilterCode);
    }

    @Override
    public String getTopic() {
        return getString("searchId");
    }

    @Override
    public String getLink() {
        return getString("newsId");
    }

    public void setNewsId(String newsId) {
        checkKeyIsMutable("newsId");
        performPut("newsId", newsId);
    }

    /**
     * The value is derived from the "circles" list size, so an absent key gives 0.
     */
    @Override
    public int getLikeCount() {
        return getCircles().size();
    }

    public List<Link> getLinkList() {
        List list = getList("links");
        return list == null ? new ArrayList<>() : list;
    }

    @Override
    public int getCommentCount() {
        // The value is derived from the "links" list size, so an absent key gives 0.
        return getLinkList().size();
    }

    @Override
    public List<? extends app.core.main.data.model.Circle> getCircles() {
        List list = getList("circles");
        return list == null ? new ArrayList<>() : list;
    }

    public void setLinks(List<Link> sections) {
        checkKeyIsMutable("links");
        performPut("links", sections);
    }

    public void setCircles(List<Circle> circles) {
        checkKeyIsMutable("circles");
        performPut("circles", circles);
    }

    public void setPoster(AppUser poster) {
        checkKeyIsMutable("poster");
        performPut("poster", poster);
    }

    @Override
    public CircleBundle getBundle() {
        return (Poll) getParseObject("poll");
    }

    /**
     * The request window ends now. It starts at UserCircles' latest post createdAt when one is
     * stored, otherwise at the newest local RealmPost. finishWallPosts then stores the newest
     * fetched post so the next call continues from there.
     */
    public static Task<Integer> fetchWallPosts() {
        final TaskCompletionSource<Integer> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Realm realm = ParseCloud.a(userId);
        final Date endDate = new Date();
        Date startDate;
        UserCircles userCircles = UserCircles.findByUserId(realm, userId);
        if (ParseCloud.a(userCircles)
                && userCircles.getLatestPostCreatedAt() != null) {
            startDate = userCircles.getLatestPostCreatedAt();
        } else {
            RealmQuery<RealmPost> query = ToStringHelper.newQuery(realm, realm, RealmPost.class);
            query.a("createdAt", Sort.DESCENDING);
            RealmPost latestPost = (RealmPost) query.e().c();
            if (AppUtils.isPostLoaded(latestPost)) {
                startDate = latestPost.getCreatedAtField();
            } else {
                startDate = new Date(endDate.getTime() - 14 * 86400L);
            }
        }
        // Closed before the request is sent, because nothing after this point reads from it.
        realm.close();
        Map<String, Object> params = new HashMap<>();
        params.put("before", endDate);
        params.put("after", startDate);
        // A single request covers the whole window, capped at 1000 posts.
        params.put("limit", 1000);
        params.put("wallChannelGroupName", RealtimeManager.getInstance().buildChannelGroupName());
        ParseCloud.callFunctionInBackground("getWallPosts_v3", params, new DateRangeCallback(userId, startDate, endDate, source));

        return source.a;
    }

    public static Task<Void> markChatInvitesAsRead(String postId) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = ToStringHelper.mapOf("postId", postId);
        ParseCloud.callFunctionInBackground("markChatInvitesOfPostAsRead", params, new ChatInvitesReadCallback(userId, postId, source));

        return source.a;
    }

    public static Task<Void> setPostMuted(String postId, boolean muted) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = ToStringHelper.mapOf("postId", postId);
        params.put("muted", muted);
        final ServerModelUpdateJob job = ServerModelUpdateJob.forKey(postId, "notificationMutedUserIds");
        ParseCloud.callFunctionInBackground("setKCPostMuted", params, new ConversationObjectCallback(userId, job, source));

        return source.a;
    }

    public static Task<Void> deletePost(String postId) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = ToStringHelper.mapOf("postId", postId);
        final ServerModelUpdateJob job = ServerModelUpdateJob.forFunction(postId, "deletePost");
        ParseCloud.callFunctionInBackground("deletePost", params, new PostResultCallback(job, postId, userId, source));

        return source.a;
    }


    public static Task<Void> deletePostContent(String postId) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = ToStringHelper.mapOf("postId", postId);
        final ServerModelUpdateJob job = ServerModelUpdateJob.forFunction(postId, "deletePost");
        ParseCloud.callFunctionInBackground("deletePostContent", params, new ItemCallback(job, userId, source));

        return source.a;
    }

    public static Task<List<RealmPost>> fetchExplorePosts(Date beforeDate, int limit) {
        final TaskCompletionSource<List<RealmPost>> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = new HashMap<>();
        params.put("limit", limit);
        params.put("wallChannelGroupName", RealtimeManager.getInstance().buildChannelGroupName());
        // A null beforeDate sends no "before" key at all. The same holds in the other paged
        // fetches.
        if (beforeDate != null) {
            params.put("before", beforeDate);
        }
        ParseCloud.callFunctionInBackground("getExplorePosts", params, new PollMapCallback(userId, source));

        return source.a;
    }

    public static Task<List<RealmPost>> fetchWallPostsPage(Date beforeDate, int limit) {
        final TaskCompletionSource<List<RealmPost>> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = new HashMap<>();
        params.put("limit", limit);
        params.put("wallChannelGroupName", RealtimeManager.getInstance().buildChannelGroupName());
        if (beforeDate != null) {
            params.put("before", beforeDate);
        }
        ParseCloud.callFunctionInBackground("getWallPosts_v3", params, new WallPageCallback(userId, source));

        return source.a;
    }

    public static Task<String> fetchWallPostById(String id) {
        final TaskCompletionSource<String> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = new HashMap<>();
        params.put("postIds", Collections.singletonList(id));
        params.put("wallChannelGroupName", RealtimeManager.getInstance().buildChannelGroupName());
        ParseCloud.callFunctionInBackground("getWallPostsWithIds_v3", params, new MapStringCallback(userId, source, id));

        return source.a;
    }

    public static Task<Void> quitPostChat(String postId) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = ToStringHelper.mapOf("postId", postId);
        params.put("wallChannelGroupName", RealtimeManager.getInstance().buildChannelGroupName());
        params.put("installationId", AppUser.getOrCreateInstanceId());
        final ServerModelUpdateJob job = ServerModelUpdateJob.forFunction(postId, "quitPostChat");
        ParseCloud.callFunctionInBackground("quitPostChat", params, new PollObjectCallback(userId, job, source));

        return source.a;
    }

    public static Task<Void> setPollAllowMultipleSelection(String postId, boolean allowMultipleSelection) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = ToStringHelper.mapOf("postId", postId);
        params.put("allowMultipleSelection", allowMultipleSelection);
        params.put("installationId", AppUser.getOrCreateInstanceId());
        ParseCloud.callFunctionInBackground("setPostPollAllowMultipleSelection", params, new UserObjectCallback(userId, source));

        return source.a;
    }

    public static Task<Void> addIncludedUserIds(String postId, List<String> friendIds) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = new HashMap<>();
        params.put("postId", postId);
        params.put("userIds", friendIds);
        ParseCloud.callFunctionInBackground("addIncludedUserIdsToPost", params, new UserResultCallback(userId, source));

        return source.a;
    }

    public static Task<Void> editHashtags(String postId, List<String> hashtags, boolean isEdit) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        // isEdit chooses the cloud function. Both functions share one job on the "hashtags" key.
        final String function = isEdit ? "editHashtagsForPost" : "addHashtagsToPost";
        Map<String, Object> params = new HashMap<>();
        params.put("postId", postId);
        params.put("hashtags", hashtags);
        final ServerModelUpdateJob job = ServerModelUpdateJob.forKey(postId, "hashtags");
        ParseCloud.callFunctionInBackground(function, params, new HashtagsCallback(userId, job, source));

        return source.a;
    }

    public static Task<Void> updateHiddenStatus(String postId, boolean hidden) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = ToStringHelper.mapOf("postId", postId);
        params.put("isHidden", hidden);
        final ServerModelUpdateJob job = ServerModelUpdateJob.forKey(postId, "hiddenFromWall");
        ParseCloud.callFunctionInBackground("updatePostLockAndHiddenStatus", params, new HiddenStatusCallback(userId, job, source));

        return source.a;
    }

    /**
     * One job per changed key, hiddenFromWall and isLocked. Both are completed on success and on
     * error.
     */
    public static Task<Void> updateLockAndHidden(String postId, boolean hidden, boolean isLocked) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = ToStringHelper.mapOf("postId", postId);
        params.put("isHidden", hidden);
        params.put("isLocked", isLocked);
        final ServerModelUpdateJob jobHiddenFromWall = ServerModelUpdateJob.forKey(postId, "hiddenFromWall");
        final ServerModelUpdateJob jobIsLocked = ServerModelUpdateJob.forKey(postId, "isLocked");
        ParseCloud.callFunctionInBackground("updatePostLockAndHiddenStatus", params, new UpdateLockCallback(userId, jobHiddenFromWall, jobIsLocked, source));

        return source.a;
    }

    public static Task<Void> updateLockStatus(String postId, boolean isLocked) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = ToStringHelper.mapOf("postId", postId);
        params.put("isLocked", isLocked);
        final ServerModelUpdateJob jobIsLocked = ServerModelUpdateJob.forKey(postId, "isLocked");
        ParseCloud.callFunctionInBackground("updatePostLockAndHiddenStatus", params, new UserUpdateCallback(userId, jobIsLocked, source));

        return source.a;
    }

    public static void updateLinkThumbnail(String linkId, String thumbnailURLString) {
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = new HashMap<>();
        params.put("postId", linkId);
        params.put("thumbnailURLString", thumbnailURLString);
        ParseCloud.callFunctionInBackground("updateLinkInPost", params, new KeyMapCallback(userId, linkId));
    }

    /**
     * userId is captured when the request is sent. If the signed-in user has changed by the time
     * results arrive, nothing is synced and the caller gets an empty result. The other finish
     * methods below follow the same rule unless noted.
     */
    public static Void saveFetchedPosts(final String userId,
                                        final List parseObjects,
                                        final TaskCompletionSource source,
                                        Task task) throws Exception {
        if (AppUser.isCurrentUser(userId)) {
            List<RealmPost> postsB = RealmPost.fromParsePosts(parseObjects);
            syncRelatedData(postsB, userId);
            source.a(postsB);
        } else {
            ToStringHelper.completeEmpty(source);
        }
        return null;
    }

    public static Void finishExplorePosts(String userId, List posts, TaskCompletionSource source, Task task) throws Exception {
        if (AppUser.isCurrentUser(userId)) {
            List<RealmPost> savedPosts = RealmPost.fromParsePosts(posts);
            syncRelatedData(savedPosts, userId);
            source.a(savedPosts);
        } else {
            ToStringHelper.completeEmpty(source);
        }
        return null;
    }

    public static Void finishHashtagPosts(String userId, List posts, TaskCompletionSource source, Task task) throws Exception {
        if (AppUser.isCurrentUser(userId)) {
            List<RealmPost> savedPosts = RealmPost.fromParsePosts(posts);
            syncRelatedData(savedPosts, userId);
            source.a(savedPosts);
        } else {
            ToStringHelper.completeEmpty(source);
        }
        return null;
    }

    public static Void finishCuratedPosts(String userId, List posts, TaskCompletionSource source, Task task) throws Exception {
        if (AppUser.isCurrentUser(userId)) {
            List<RealmPost> savedPosts = RealmPost.fromParsePosts(posts);
            syncRelatedData(savedPosts, userId);
            source.a(savedPosts);
        } else {
            ToStringHelper.completeEmpty(source);
        }
        return null;
    }

    /**
     * Unlike the other finish methods, this one resolves with the raw Post list rather than
     * RealmPost objects, and it does so even when the signed-in user has changed.
     */
    public static Void finishPostsWithIds(String userId, List posts, TaskCompletionSource source, Task task) throws Exception {
        if (AppUser.isCurrentUser(userId)) {
            for (Post post : (List<Post>) posts) {
                FetchTimeCache.getPendingFlags().put(post.getObjectId(), true);
                PostChatState.invalidatePost(post.getObjectId());
            }
            syncRelatedData(RealmPost.fromParsePosts(posts), userId);
        }
        source.a(posts);
        return null;
    }

    public static Void finishUserPosts(String userId, List posts, TaskCompletionSource source, Task task) throws Exception {
        if (AppUser.isCurrentUser(userId)) {
            for (Post post : (List<Post>) posts) {
                FetchTimeCache.getPendingFlags().put(post.getObjectId(), true);
            }
            List<RealmPost> savedPosts = RealmPost.fromParsePosts(posts);
            syncRelatedData(savedPosts, userId);
            source.a(savedPosts);
        } else {
            ToStringHelper.completeEmpty(source);
        }
        return null;
    }

    public static Void finishWallPosts(String userId, List posts, TaskCompletionSource source, Task task) throws Exception {
        Realm realm = ParseCloud.a(userId);
        // remember the newest fetched post as the start of the next wall fetch
        Realm.Transaction transaction = transactionRealm -> UserCircles.getOrCreate(transactionRealm, userId)
                .setLatestPostCreatedAt(((Post) posts.get(0)).getCreatedAt());
        // The realm is closed on both success and error of the transaction.
        realm.a(transaction, () -> realm.close(), error -> realm.close());
        if (AppUser.isCurrentUser(userId)) {
            for (Post post : (List<Post>) posts) {
                FetchTimeCache.getPendingFlags().put(post.getObjectId(), true);
            }
            List<RealmPost> savedPosts = RealmPost.fromParsePosts(posts);
            syncRelatedData(savedPosts, userId);
            source.a(savedPosts);
        } else {
            ToStringHelper.completeEmpty(source);
        }
        return null;
    }

    /**
     * The sets remove duplicate ids across all posts, so each fetch is issued at most once per
     * call and is skipped when there is nothing to fetch. Circles are examined only for posts with
     * getLikeCount() above zero. A circle without data queues its own id, while a loaded circle
     * queues its owner only when that user is online.
     */
    public static void syncRelatedData(List<RealmPost> posts, final String userId) {
        Set<String> userIds = new HashSet<>();
        Set<String> idStringsSet = new HashSet<>();

        for (RealmPost post : posts) {
            if (post.getFeedSettings().isOnline()) {
                userIds.add(post.getFeedSettings().getUserId());
            }
            if (post.getLikeCount() > 0) {
                for (RealmCircle circle : post.getCircleList()) {
                    if (!circle.isDataAvailable()) {
                        idStringsSet.add(circle.readObjectId());
                    } else if (AppUtils.findUserById(circle.getOwnerId(), null).isOnline()) {
                        userIds.add(circle.getOwnerId());
                    }
                }
            }
        }

        if (!userIds.isEmpty()) {
            AppUser.fetchUserProfiles(new ArrayList<>(userIds)).a(new RelatedUsersContinuation(userId));
        }
        if (!idStringsSet.isEmpty()) {
            Circle.fetchCirclesByIds(new ArrayList<>(idStringsSet)).a(new RelatedCirclesContinuation(userId, posts));
        }
    }

    public static Void onRelatedUsersFetched(String userId, Task task) throws Exception {
        if (!task.f() && !((List) task.c()).isEmpty() && AppUser.isCurrentUser(userId)) {
            ParseCloud.b(R.string.KCPostRelatedUsersDidFetchNotification);
        }
        return null;
    }

    /**
     * posts is the same list that syncRelatedData was called with. The chat state of each valid
     * post is invalidated before the circles notification is sent.
     */
    public static Void onRelatedCirclesFetched(String userId, List posts, Task task) throws Exception {
        if (!task.f() && !CollectionUtils.isEmpty((Collection) task.c()) && AppUser.isCurrentUser(userId)) {
            for (RealmPost post : (List<RealmPost>) posts) {
                if (AppUtils.isPostValid(post)) {
                    PostChatState.invalidatePost(post.getObjectIdField());
                }
            }
            ParseCloud.b(R.string.KCCirclesDidFetchNotification);
        }
        return null;
    }

    /**
     * No result callback is attached. The returned value is whatever callFunctionInBackground
     * returns.
     */
    public static Task<Void> reportPost(String postId, String message) {
        Map<String, Object> params = new HashMap<>();
        params.put("reportedPostId", postId);
        params.put("reason", message);
        return ParseCloud.callFunctionInBackground("reportPost", params);
    }

    public static void onNewWallPostsResult(String userId, Date startDate, Date endDate, TaskCompletionSource source, Map result, ParseException e) {
        if (e == null) {
            List posts = (List) result.get("posts");
            if (!CollectionUtils.isEmpty(posts)) {
                RealmPost.savePostsAsync(posts, userId).a(new DateRangeContinuation(userId, posts, startDate, endDate, source), Task.UI_THREAD_EXECUTOR);
            } else {
                if (AppUser.isCurrentUser(userId)) {
                    // The range is marked with the same 10 ms offset even when nothing came back,
                    // and the caller receives a count of 0.
                    RealmPost.markWallRange(null, new Date(startDate.getTime() + 10L), endDate);
                }
                source.a(Integer.valueOf(0));
            }
        } else {
            source.a(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    public static Void finishNewWallPosts(String userId, List posts, Date startDate, Date endDate, TaskCompletionSource source, Task task) throws Exception {
        if (AppUser.isCurrentUser(userId)) {
            List<RealmPost> savedPosts = RealmPost.findByParsePosts(posts, VelvilioApp.instance.getUiRealm());
            // The marked range starts 10 ms after startDate. For example, a start of 12:00:00.000
            // is marked from 12:00:00.010.
            RealmPost.markWallRange(savedPosts, new Date(startDate.getTime() + 10L), endDate);
            syncRelatedData(savedPosts, userId);
            ArrayList<String> postIds = new ArrayList<>();
            for (Post post : (List<Post>) posts) postIds.add(post.getObjectId());
            ParseCloud.a(R.string.KCNewPostsDidFetchNotification, "postIds", postIds);
        }
        // Resolves with the number of posts the server returned, even when the signed-in user has
        // changed and nothing was marked.
        source.a(Integer.valueOf(posts.size()));
        return null;
    }

    /**
     * An empty id list resolves with an empty result and sends no request.
     */
    public static Task<List<Post>> fetchPostsByIds(List<String> postIds, boolean justInChat) {
        final TaskCompletionSource<List<Post>> source = new TaskCompletionSource<>();

        if (postIds.isEmpty()) {
            ToStringHelper.completeEmpty(source);
            return source.a;
        }

        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = new HashMap<>();
        params.put("postIds", postIds);
        // justInChat is sent as allJoined.
        params.put("allJoined", justInChat);
        params.put("wallChannelGroupName", RealtimeManager.getInstance().buildChannelGroupName());
        ParseCloud.callFunctionInBackground("getWallPostsWithIds_v3", params, new PostsWithIdsCallback(userId, source));

        return source.a;
    }

    public static Task<List<RealmPost>> fetchCuratedPosts(Date date, int limit) {
        final TaskCompletionSource<List<RealmPost>> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = new HashMap<>();
        params.put("limit", limit);
        params.put("wallChannelGroupName", RealtimeManager.getInstance().buildChannelGroupName());
        if (date != null) {
            params.put("before", date);
        }
        ParseCloud.callFunctionInBackground("getCuratedPosts_v2", params, new MapTaskCallback(userId, source));

        return source.a;
    }

    /**
     * Users whose object id appears in the cached current user's getChatIdText() or
     * getMemberIdText() get an empty result without any request.
     */
    public static Task<List<RealmPost>> fetchUserWallPosts(final User user, final Date endDate, final int limit, final WallFilter filter) {
        final TaskCompletionSource<List<RealmPost>> source = new TaskCompletionSource<>();

        if (CachedUser.getCurrentUser().getChatIdText().contains(user.getObjectId()) ||
                CachedUser.getCurrentUser().getMemberIdText().contains(user.getObjectId())) {
            ToStringHelper.completeEmpty(source);
            return source.a;
        }

        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = new HashMap<>();
        params.put("userId", user.getObjectId());
        params.put("limit", limit);
        params.put("wallChannelGroupName", RealtimeManager.getInstance().buildChannelGroupName());
        if (endDate != null) {
            params.put("before", endDate);
        }
        // A NONE or null filter sends neither filter flag.
        if (filter == WallFilter.POLL) {
            params.put("pollFilter", true);
        } else if (filter == WallFilter.CURATED_AT) {
            params.put("curatedAtFilter", true);
        }
        ParseCloud.callFunctionInBackground("getWallPostsOfUser_v3", params, new UserWallCallback(userId, user, source));

        return source.a;
    }

    public static void onUserPostsResult(String userId, User user, TaskCompletionSource source, Map result, ParseException e) {
        if (e == null) {
            List posts = (List) result.get("posts");
            if (!CollectionUtils.isEmpty(posts)) {

                if (AppUser.isCurrentUser(userId)) {
                    boolean fetchedOnceByMe = user.getObjectId().equals(userId) || CachedUser.isContact(user.getObjectId());
                    for (Post post : (List<Post>) posts) {
                        FetchTimeCache.getPendingFlags().put(post.getObjectId(), true);
                        boolean hasLoved = post.getLikeCount() > 0;
                        // && binds tighter than ||. A post is recorded when it has no likes and
                        // the wall's user is neither the caller nor a contact. It is also recorded
                        // when it has likes and AppUtils.hasUnreadMessage reports nothing unread.
                        if (!hasLoved && !fetchedOnceByMe
                                || hasLoved && !AppUtils.hasUnreadMessage(post)) {
                            FetchedPostIds.getIds().add(post.getObjectId());
                        }
                    }
                }

                RealmPost.savePostsAsync(posts, userId).a(new ListTaskForwarder(userId, posts, source), Task.UI_THREAD_EXECUTOR);

            } else {
                ToStringHelper.completeEmpty(source);
            }

        } else {
            source.a(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    public static Task<List<RealmPost>> fetchCircleWallPosts(final app.core.main.data.model.Circle circle, final Date endDate, final int limit, final WallFilter filter) {
        final TaskCompletionSource<List<RealmPost>> source = new TaskCompletionSource<>();

        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = new HashMap<>();
        params.put("circleId", circle.getObjectId());
        params.put("isAdmin", circle.isPrivate());
        params.put("limit", limit);
        params.put("wallChannelGroupName", RealtimeManager.getInstance().buildChannelGroupName());
        if (endDate != null) {
            params.put("before", endDate);
        }
        if (filter == WallFilter.POLL) {
            params.put("pollFilter", true);
        } else if (filter == WallFilter.CURATED_AT) {
            params.put("curatedAtFilter", true);
        }
        ParseCloud.callFunctionInBackground("getWallPostsOfCircle_v3", params, new RequestMapCallback(userId, circle, source));

        return source.a;
    }

    public static void onCirclePostsResult(String userId, app.core.main.data.model.Circle circle, TaskCompletionSource source, Map result, ParseException e) {
        if (e == null) {
            List posts = (List) result.get("posts");
            if (!CollectionUtils.isEmpty(posts)) {
                if (AppUser.isCurrentUser(userId)) {
                    // Post ids are added to FetchedPostIds only for a circle the caller has not
                    // joined. Every post still gets its pending flag.
                    boolean notJoined = !circle.isJoined();
                    for (Post post : (List<Post>) posts) {
                        FetchTimeCache.getPendingFlags().put(post.getObjectId(), true);
                        if (notJoined) {
                            FetchedPostIds.getIds().add(post.getObjectId());
                        }
                    }
                }
                RealmPost.savePostsAsync(posts, userId).a(new CirclePostsContinuation(userId, posts, source), Task.UI_THREAD_EXECUTOR);
            } else {
                ToStringHelper.completeEmpty(source);
            }
        } else {
            source.a(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    public static void onWallPostsResult(String userId, TaskCompletionSource source, Map result, ParseException e) {
        if (e == null) {
            List posts = (List) result.get("posts");
            if (!CollectionUtils.isEmpty(posts)) {
                // Every post from the general wall or explore is added to FetchedPostIds. Curated
                // and hashtag results below skip both caches.
                if (AppUser.isCurrentUser(userId)) {
                    for (Post post : (List<Post>) posts) {
                        FetchTimeCache.getPendingFlags().put(post.getObjectId(), true);
                        FetchedPostIds.getIds().add(post.getObjectId());
                    }
                }
                RealmPost.savePostsAsync(posts, userId).a(new WallPostsContinuation(userId, posts, source), Task.UI_THREAD_EXECUTOR);
            } else {
                ToStringHelper.completeEmpty(source);
            }
        } else {
            source.a(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    public static void onExplorePostsResult(String userId, TaskCompletionSource source, Map result, ParseException e) {
        if (e == null) {
            List posts = (List) result.get("posts");
            if (!CollectionUtils.isEmpty(posts)) {
                if (AppUser.isCurrentUser(userId)) {
                    for (Post post : (List<Post>) posts) {
                        FetchTimeCache.getPendingFlags().put(post.getObjectId(), true);
                        FetchedPostIds.getIds().add(post.getObjectId());
                    }
                }
                RealmPost.savePostsAsync(posts, userId).a(new ExplorePostsContinuation(userId, posts, source), Task.UI_THREAD_EXECUTOR);
            } else {
                ToStringHelper.completeEmpty(source);
            }
        } else {
            source.a(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    public static void onCuratedPostsResult(String userId, TaskCompletionSource source, Map result, ParseException e) {
        if (e == null) {
            List posts = (List) result.get("posts");
            if (!CollectionUtils.isEmpty(posts)) {
                RealmPost.savePostsAsync(posts, userId).a(new CuratedPostsContinuation(userId, posts, source), Task.UI_THREAD_EXECUTOR);
            } else {
                ToStringHelper.completeEmpty(source);
            }
        } else {
            source.a(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    public static void onHashtagPostsResult(String userId, TaskCompletionSource source, Map result, ParseException e) {
        if (e == null) {
            List posts = (List) result.get("posts");
            if (!CollectionUtils.isEmpty(posts)) {
                RealmPost.savePostsAsync(posts, userId).a(new HashtagPostsContinuation(userId, posts, source), Task.UI_THREAD_EXECUTOR);
            } else {
                ToStringHelper.completeEmpty(source);
            }
        } else {
            source.a(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    /**
     * Only null is treated as "no posts" here. An empty list still goes through savePostsAsync and
     * resolves with an empty list.
     */
    public static void onPostsWithIdsResult(String userId, TaskCompletionSource source, Map result, ParseException e) {
        if (e == null) {
            List posts = (List) result.get("posts");
            if (posts != null) {
                RealmPost.savePostsAsync(posts, userId).a(new PostsWithIdsContinuation(userId, posts, source), Task.UI_THREAD_EXECUTOR);
            } else {
                ToStringHelper.completeEmpty(source);
            }
        } else {
            source.a(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    /**
     * Only the first returned post is synced. An empty result deletes the local copy of postId and
     * resolves with null instead of the id.
     */
    public static void onPostByIdResult(String userId, TaskCompletionSource source, String postId, Map result, ParseException e) {
        if (e == null) {
            List posts = (List) result.get("posts");
            if (!CollectionUtils.isEmpty(posts)) {
                syncPostWithNotifications((Post) posts.get(0), userId).a(new PostIdContinuation(source, postId), Task.UI_THREAD_EXECUTOR);
            } else {
                RealmPost.deletePost(postId, userId);
                source.a((Object) null);
            }
        } else {
            source.a(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    public static Void resolveWithPostId(TaskCompletionSource source, String postId, Task task) throws Exception {
        source.a(postId);
        return null;
    }

    public static void fetchJoinedPostsBeforeDate(Date beforeDate, String userId, int postsFetched, int recordsCreated) {
        Map<String, Object> params = new HashMap<>();
        params.put("beforeDate", beforeDate);
        // Page size. onJoinedPostsResult compares the page length against the same 200 to decide
        // whether to request another page.
        params.put("limit", 200);
        ParseCloud.callFunctionInBackground("fetchJoinedPostsBeforeDate", params, new JoinedPostsCallback(userId, postsFetched, recordsCreated));
    }

    /**
     * Pages through the caller's joined posts 200 at a time and creates a LocalChatRecord only for
     * posts that have none locally, so a repeated run never duplicates records. postsFetched and
     * recordsCreated carry the totals from earlier pages. On success the finish notification
     * reports the grand totals; on failure it reports the totals so far with succeeded set to
     * false.
     */
    public static void onJoinedPostsResult(String userId, int postsFetched, int recordsCreated, HashMap result, ParseException e) {
        if (e == null && result != null && result.containsKey("posts")) {
            List posts = (List) result.get("posts");
            // A one-element array, because the transaction lambda cannot assign to a local
            // variable. It counts only the records created in this page, and earlier pages arrive
            // through recordsCreated.
            int[] created = {0};
            Realm realm = ParseCloud.a(userId);
            realm.a(transactionRealm -> {
                for (Post post : (List<Post>) posts) {
                    if (!ParseCloud.a(LocalChatRecord.findById(transactionRealm, post.getObjectId()))) {
                        LocalChatRecord record = transactionRealm.a(LocalChatRecord.class, post.getObjectId());
                        record.setStatus(1);
                        record.setCreatedAt(post.getCreatedAt());
                        record.setJoined(true);
                        record.setPost(RealmPost.createOrUpdate(transactionRealm, post));
                        // The record is muted when the caller's id is in the post's
                        // getAttachments() list.
                        record.setMuted(post.getAttachments().contains(userId));
                        created[0]++;
                    }
                }
            }, () -> {
                realm.close();
                if (AppUser.isCurrentUser(userId)) {
                    // Example: pages of 200, 200 and 37 posts give postsFetched 400 when the last
                    // page arrives, so totalFetched is 437.
                    int totalFetched = posts.size() + postsFetched;
                    // a full page means older joined posts may remain
                    if (posts.size() == 200) {
                        // The next request starts before the createdAt of a post taken from the
                        // end of this page. The 200 checked above must equal the limit sent by
                        // fetchJoinedPostsBeforeDate, or a full page is never recognised and
                        // paging stops after the first page.
                        Date createdAt = ((Post) ToStringHelper.getFromEnd(posts, 1)).getCreatedAt();
                        posts.clear();
                        fetchJoinedPostsBeforeDate(createdAt, userId, totalFetched, recordsCreated + created[0]);
                    } else {
                        FetchTimeCache fetchTimeCache = FetchTimeCache.getInstance();
                        fetchTimeCache.lastStatusTime = new Date();
                        fetchTimeCache.statusRequired = false;
                        Intent intent = ParseCloud.a(R.string.KCLocalChatRecordsDidFinishFetchNotification);
                        intent.putExtra("postsFetched", totalFetched);
                        intent.putExtra("localChatRecordsCreated", created[0] + recordsCreated);
                        intent.putExtra("succeeded", true);
                        AnalyticsTracker.logJoinedPostsFetched(recordsCreated + created[0], totalFetched);
                        ParseCloud.a(intent);
                    }
                }
            }, error -> realm.close());
        } else if (AppUser.isCurrentUser(userId)) {
            // Failure clears lastStatusTime. Success instead sets it to now and clears
            // statusRequired.
            FetchTimeCache.getInstance().setLastStatusTime(null);
            Intent intent = ParseCloud.a(R.string.KCLocalChatRecordsDidFinishFetchNotification);
            intent.putExtra("postsFetched", postsFetched);
            intent.putExtra("localChatRecordsCreated", recordsCreated);
            intent.putExtra("succeeded", false);
            ParseCloud.a(intent);
        }
    }

    public static Task<Void> followPost(String receiverId, String message, int voterCount) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = new HashMap<>();
        params.put("receiverId", receiverId);
        params.put("message", message);
        params.put("installationId", "");

        // The poll voter count is sent only when it reaches the resource threshold
        // KCCuratedPostMinimumAnonymousPollVotersCount. Below that the key is left out entirely.
        if (voterCount >= VelvilioApp.instance.getResources().getInteger(R.integer.KCCuratedPostMinimumAnonymousPollVotersCount)) {
            params.put("numberOfPollVoters", voterCount);
        }

        final ServerModelUpdateJob job = ServerModelUpdateJob.forFunction(receiverId, "followPost");
        ParseCloud.callFunctionInBackground("followPost", params, new SyncObjectCallback(userId, job, source));

        return source.a;
    }

    public static Task<Void> modifyPost(String postId, String key, Object value) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = new HashMap<>();
        params.put("postId", postId);
        params.put("key", key);
        params.put("value", value);
        // The job is keyed by the caller-supplied key, so it tracks exactly the field being
        // modified.
        final ServerModelUpdateJob job = ServerModelUpdateJob.forKey(postId, key);
        ParseCloud.callFunctionInBackground("modifyPost", params, new CacheUserCallback(userId, job, source));

        return source.a;
    }

    /**
     * userId here is the wall to search, not the caller; the caller's id is userId2. When both
     * userId and circleId are given, only userId is sent. When both are empty, neither is sent.
     */
    public static Task<List<RealmPost>> searchPostsWithHashtags(List<String> hashtags, String userId, String circleId, Date endDate, int limit) {
        final TaskCompletionSource<List<RealmPost>> source = new TaskCompletionSource<>();
        final String userId2 = AppUser.getCurrentUserId();
        Map<String, Object> params = new HashMap<>();
        params.put("hashtags", hashtags);
        params.put("limit", limit);
        params.put("wallChannelGroupName", RealtimeManager.getInstance().buildChannelGroupName());
        if (!TextUtils.isEmpty(userId)) {
            params.put("userId", userId);
        } else if (!TextUtils.isEmpty(circleId)) {
            params.put("circleId", circleId);
        }
        if (endDate != null) {
            params.put("before", endDate);
        }

        ParseCloud.callFunctionInBackground("searchPostsWithHashtags_v3", params, new HashtagSearchCallback(userId2, source));

        return source.a;
    }

    /**
     * An empty postId resolves with an empty map and sends no request. A null postId throws
     * NullPointerException at isEmpty(). isId selects whether the value is sent as searchId or as
     * postId.
     */
    public static Task<Map<String, Object>> fetchAccessiblePost(String postId, boolean isId) {
        final TaskCompletionSource<Map<String, Object>> source = new TaskCompletionSource<>();
        if (postId.isEmpty()) {
            source.a(new HashMap<>());
            return source.a;
        }

        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = new HashMap<>();
        if (isId) {
            params.put("searchId", postId);
        } else {
            params.put("postId", postId);
        }
        params.put("wallChannelGroupName", RealtimeManager.getInstance().buildChannelGroupName());
        ParseCloud.callFunctionInBackground("getAccessiblePost", params, new UserMapCallback(userId, source));

        return source.a;
    }

    public static void onAccessiblePostResult(String userId, TaskCompletionSource source, Map result, ParseException e) {
        if (e == null) {
            Post post = (Post) result.get("post");
            // When the server returns no loaded post, the result map goes back to the caller as it
            // is, without any local save.
            if (AppUtils.isPostLoaded(post)) {
                RealmPost.savePostAsync(post, userId).a(new AccessiblePostContinuation(userId, post, result, source), Task.UI_THREAD_EXECUTOR);
            } else {
                source.a(result);
            }
        } else {
            source.a(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    /**
     * Adds "localPost" to the server's own result map, and only for the current user. For anyone
     * else the map is passed through unchanged.
     */
    public static Void finishAccessiblePost(String userId, Post post, Map result, TaskCompletionSource source, Task task) throws Exception {
        if (AppUser.isCurrentUser(userId)) {
            FetchTimeCache.getPendingFlags().put(post.getObjectId(), true);
            PostChatState.invalidatePost(post.getObjectId());
            List postIds = Collections.singletonList(post.getObjectId());
            Realm realm = ParseCloud.a(userId);
            realm.a(transactionRealm -> PostRecord.updateForPosts(userId, postIds, transactionRealm),
                    () -> PostRecord.closeRealm(realm), new CloseRealmOnError(realm));
            RealmPost localPost = RealmPost.findById(VelvilioApp.instance.getUiRealm(), post.getObjectId());
            syncRelatedData(Collections.singletonList(localPost), userId);
            result.put("localPost", localPost);
        }
        source.a(result);
        return null;
    }

    /**
     * A null post, or one whose data is not available, resolves with null and saves nothing.
     * Otherwise the post save and, when the condition below holds, a LocalChatRecord transaction
     * are both handed to PostSyncContinuation.
     */
    public static Task<Void> syncPostWithNotifications(Post post, String userId) {
        TaskCompletionSource source = new TaskCompletionSource<>();
        if (post != null && post.isDataAvailable()) {
            List tasks = new ArrayList<>();
            tasks.add(RealmPost.savePostAsync(post, userId));
            // The extra record transaction runs only when isEdited() is true and userId is not in
            // getReactions().
            if (post.isEdited() && !post.hasLikedBy(userId)) {
                String objectId = post.getObjectId();
                TaskCompletionSource recordSource = new TaskCompletionSource<>();
                Realm realm = ParseCloud.a(userId);
                realm.a(new LocalChatRecordTransaction(objectId, userId),
                        () -> LocalChatRecord.closeAndResolve(realm, recordSource),
                        error -> LocalChatRecord.closeAndFail(realm, recordSource, error));
                tasks.add(recordSource.a);
            }
            Task.a(tasks).a(new PostSyncContinuation(userId, post, source), Task.UI_THREAD_EXECUTOR);
        } else {
            source.a((Object) null);
        }
        return source.a;
    }

    public static Void finishPostSync(String userId, Post post, TaskCompletionSource source, Task task) throws Exception {
        if (AppUser.isCurrentUser(userId)) {
            FetchTimeCache.getPendingFlags().put(post.getObjectId(), true);
            PostChatState.invalidatePost(post.getObjectId());
            List postIds = Collections.singletonList(post.getObjectId());
            Realm realm = ParseCloud.a(userId);
            realm.a(transactionRealm -> PostRecord.updateForPosts(userId, postIds, transactionRealm),
                    () -> PostRecord.closeRealm(realm), new CloseRealmOnError(realm));
            RealmPost localPost = RealmPost.findById(VelvilioApp.instance.getUiRealm(), post.getObjectId());
            // The update notification is sent only when the post is already loaded in the UI
            // realm. Related data is synced under the same condition.
            if (AppUtils.isPostLoaded(localPost)) {
                syncRelatedData(Collections.singletonList(localPost), userId);
                ParseCloud.a(R.string.KCOnePostDidUpdateAndFetchNotification, "postId", post.getObjectId());
            }
        }
        source.a((Object) null);
        return null;
    }

    /**
     * The job is completed on both paths: here on error, and in finishQuitPostChat after a
     * successful sync. Note that on success it is completed only for the current user.
     */
    public static void onQuitPostChatResult(String userId, ServerModelUpdateJob job, TaskCompletionSource source, Post post, ParseException e) {
        if (e == null) {
            syncPostWithNotifications(post, userId).a(new QuitChatContinuation(userId, job, post, source), Task.UI_THREAD_EXECUTOR);
        } else {
            job.completeFunctionCall();
            source.a(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    public static Void finishQuitPostChat(String userId, ServerModelUpdateJob job, Post post, TaskCompletionSource source, Task task) throws Exception {
        if (AppUser.isCurrentUser(userId)) {
            job.completeFunctionCall();
            PostChatState chatState = PostChatStateStore.getStates().get(post.getObjectId());
            // The chat state is reset only when exactly two members are recorded. Other chats keep
            // their current state.
            if (chatState != null && chatState.members.size() == 2) {
                chatState.state = PostChatState.SyncState.NOT_STARTED;
            }
        }
        source.a((Object) null);
        return null;
    }

    /**
     * The linked news source is marked followed only when it is cached and not already followed.
     * The job is completed after the post sync, in finishFollowJob.
     */
    public static void onFollowPostResult(String userId, ServerModelUpdateJob job, TaskCompletionSource source, Post post, ParseException e) {
        if (e == null) {
            String newsId = post.getLink();
            if (!TextUtils.isEmpty(newsId) && NewsSourceCache.getSources().get(newsId) != null
                    && !NewsSourceCache.getSources().get(newsId).isFollowed()) {
                NewsSource.setFollowed(newsId, true);
                AnalyticsTracker.logNewsSourceEvent("follow", NewsSourceCache.getSources().get(newsId).getName());
            }
            syncPostWithNotifications(post, userId).a(new FollowJobContinuation(job, source), Task.UI_THREAD_EXECUTOR);
        } else {
            job.completeFunctionCall();
            source.a(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    /**
     * Key-update jobs end through completeKeyUpdate on error here, and in the matching finish
     * method on success.
     */
    public static void onMuteStatusResult(String userId, ServerModelUpdateJob job, TaskCompletionSource source, Post post, ParseException e) {
        if (e == null) {
            syncPostWithNotifications(post, userId).a(new MuteJobContinuation(job, source), Task.UI_THREAD_EXECUTOR);
        } else {
            job.completeKeyUpdate();
            source.a(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    public static void onHiddenStatusResult(String userId, ServerModelUpdateJob job, TaskCompletionSource source, Post post, ParseException e) {
        if (e == null) {
            syncPostWithNotifications(post, userId).a(new HiddenJobContinuation(job, source), Task.UI_THREAD_EXECUTOR);
        } else {
            job.completeKeyUpdate();
            source.a(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    public static void onPostModifiedResult(String userId, ServerModelUpdateJob job, TaskCompletionSource source, Post post, ParseException e) {
        if (e == null) {
            syncPostWithNotifications(post, userId).a(new ModifyJobContinuation(job, source), Task.UI_THREAD_EXECUTOR);
        } else {
            source.a(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    public static void onLockStatusResult(String userId, ServerModelUpdateJob job, TaskCompletionSource source, Post post, ParseException e) {
        if (e == null) {
            syncPostWithNotifications(post, userId).a(new LockJobContinuation(job, source), Task.UI_THREAD_EXECUTOR);
        } else {
            job.completeKeyUpdate();
            source.a(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    public static void onHashtagsResult(String userId, ServerModelUpdateJob job, TaskCompletionSource source, Post post, ParseException e) {
        if (e == null) {
            syncPostWithNotifications(post, userId).a(new HashtagsJobContinuation(job, source), Task.UI_THREAD_EXECUTOR);
        } else {
            job.completeKeyUpdate();
            source.a(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    /**
     * Both key jobs are completed on error here, and on success in finishLockAndHiddenJobs.
     */
    public static void onLockAndHiddenResult(String userId, ServerModelUpdateJob jobHiddenFromWall, ServerModelUpdateJob jobIsLocked, TaskCompletionSource source, Post post, ParseException e) {
        if (e == null) {
            syncPostWithNotifications(post, userId).a(new LockAndHiddenContinuation(jobHiddenFromWall, jobIsLocked, source), Task.UI_THREAD_EXECUTOR);
        } else {
            jobHiddenFromWall.completeKeyUpdate();
            jobIsLocked.completeKeyUpdate();
            source.a(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    /**
     * Both jobs are completed before the caller is resolved.
     */
    public static Void finishLockAndHiddenJobs(ServerModelUpdateJob jobHiddenFromWall, ServerModelUpdateJob jobIsLocked, TaskCompletionSource source, Task task) throws Exception {
        jobHiddenFromWall.completeKeyUpdate();
        jobIsLocked.completeKeyUpdate();
        source.a((Object) null);
        return null;
    }

    public static Void finishFollowJob(ServerModelUpdateJob job, TaskCompletionSource source, Task task) throws Exception {
        job.completeFunctionCall();
        source.a((Object) null);
        return null;
    }

    public static Void finishMuteJob(ServerModelUpdateJob job, TaskCompletionSource source, Task task) throws Exception {
        job.completeKeyUpdate();
        source.a((Object) null);
        return null;
    }

    public static Void finishHiddenJob(ServerModelUpdateJob job, TaskCompletionSource source, Task task) throws Exception {
        job.completeKeyUpdate();
        source.a((Object) null);
        return null;
    }

    public static Void finishModifyJob(ServerModelUpdateJob job, TaskCompletionSource source, Task task) throws Exception {
        job.completeKeyUpdate();
        source.a((Object) null);
        return null;
    }

    public static Void finishLockJob(ServerModelUpdateJob job, TaskCompletionSource source, Task task) throws Exception {
        job.completeKeyUpdate();
        source.a((Object) null);
        return null;
    }

    public static Void finishHashtagsJob(ServerModelUpdateJob job, TaskCompletionSource source, Task task) throws Exception {
        job.completeKeyUpdate();
        source.a((Object) null);
        return null;
    }

    /**
     * The job is completed before the error is checked, so it ends whichever way the call went.
     */
    public static void onPostDeleted(ServerModelUpdateJob job, String postId, String userId, TaskCompletionSource source, Object result, ParseException e) {
        job.completeFunctionCall();
        if (e == null) {
            RealmPost.deletePost(postId, userId).a(new DeleteContinuation(source), Task.UI_THREAD_EXECUTOR);
        } else {
            source.a(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    /**
     * As in onPostDeleted, the job is completed first, whatever the outcome.
     */
    public static void onPostContentDeleted(ServerModelUpdateJob job, String userId, TaskCompletionSource source, Post post, ParseException e) {
        job.completeFunctionCall();
        if (e == null) {
            syncPostWithNotifications(post, userId).a(new ContentDeleteContinuation(source), Task.UI_THREAD_EXECUTOR);
        } else {
            source.a(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    public static void onPostUpdateResult(String userId, TaskCompletionSource source, Post post, ParseException e) {
        if (e == null) {
            syncPostWithNotifications(post, userId).a(new PostUpdateContinuation(source), Task.UI_THREAD_EXECUTOR);
        } else {
            source.a(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    public static void onPollUpdateResult(String userId, TaskCompletionSource source, Poll poll, ParseException e) {
        if (e == null) {
            RealmPoll.savePollAsync(poll, userId).a(new PollUpdateContinuation(source), Task.UI_THREAD_EXECUTOR);
        } else {
            source.a(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    public static Void finishPostUpdate(TaskCompletionSource source, Task task) throws Exception {
        source.a((Object) null);
        return null;
    }

    public static Void finishPollUpdate(TaskCompletionSource source, Task task) throws Exception {
        source.a((Object) null);
        return null;
    }

    public static Void finishContentDelete(TaskCompletionSource source, Task task) throws Exception {
        source.a((Object) null);
        return null;
    }

    public static Void finishDelete(TaskCompletionSource source, Task task) throws Exception {
        source.a((Object) null);
        return null;
    }

    /**
     * The caller is resolved with null whether the local transaction succeeds or fails, so a local
     * failure never reaches it. The invite count is reduced by the number of invites returned, and
     * only for the current user.
     */
    public static void onChatInvitesMarkedRead(String userId, String postId, TaskCompletionSource source, List invites, ParseException e) {
        if (e == null) {
            if (!invites.isEmpty()) {
                ChatInvite.saveAll(invites, userId);
                if (AppUser.isCurrentUser(userId)) {
                    VelvilioApp.instance.decrementChatInviteCount(invites.size());
                }
            }
            Realm realm = ParseCloud.a(userId);
            realm.a(transactionRealm -> {
                transactionRealm.k();
                RealmQuery query = new RealmQuery<>(transactionRealm, PostInviteRecord.class);
                query.a("postId", postId);
                RealmObject record = (PostInviteRecord) query.f();
                if (ParseCloud.a(record)) {
                    record.h4();
                }
            }, () -> {
                realm.close();
                source.a((Object) null);
            }, error -> {
                realm.close();
                source.a((Object) null);
            });
        } else {
            source.a(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    public static void onPostPollResult(String userId, Map result, ParseException e) {
        if (e == null) {
            Poll poll = (Poll) result.get("poll");
            RealmPoll.savePollAsync(poll, userId).a(new PollSavedContinuation(userId, poll), Task.UI_THREAD_EXECUTOR);
        } else if (AppUser.isCurrentUser(userId)) {
            new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId));
        }
    }

    public static Void onPollSaved(String userId, Poll poll, Task task) throws Exception {
        if (AppUser.isCurrentUser(userId)) {
            ParseCloud.a(R.string.KCOnePollDidUpdateAndFetchNotification, "pollId", poll.getObjectId());
        }
        return null;
    }

    /**
     * LinkSavedContinuation runs even when no link came back, so the post-update notification is
     * still sent in that case.
     */
    public static void onLinkUpdateResult(String userId, String postId, Map result, ParseException e) {
        if (e == null) {
            Link link = (Link) result.get("link");
            TaskCompletionSource linkSource = new TaskCompletionSource<>();
            if (link != null && link.isDataAvailable()) {
                Realm realm = ParseCloud.a(userId);
                realm.a(transactionRealm -> RealmLink.saveLink(link, transactionRealm),
                        () -> RealmLink.closeAndResolve(realm, linkSource),
                        error -> RealmLink.closeAndFail(realm, linkSource, error));
            } else {
                linkSource.a((Object) null);
            }
            // Attached after both branches above, so it fires for a saved link and for a missing
            // one alike.
            linkSource.a.a(new LinkSavedContinuation(userId, postId), Task.UI_THREAD_EXECUTOR);
        } else if (AppUser.isCurrentUser(userId)) {
            new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId));
        }
    }

    public static Void onLinkSaved(String userId, String postId, Task task) throws Exception {
        if (AppUser.isCurrentUser(userId)) {
            ParseCloud.a(R.string.KCOnePostDidUpdateAndFetchNotification, "postId", postId);
        }
        return null;
    }

    /**
     * NONE means no filter flag is sent. POLL sends pollFilter, and CURATED_AT sends
     * curatedAtFilter.
     */
    public enum WallFilter {
        NONE,
        POLL,
        CURATED_AT
    }
}

/*
 * Maps the server's KCPost object onto the app.model2.Post interface and wraps the cloud functions
 * that fetch and change posts. Each static request captures the current user id, calls a cloud
 * function in the background and returns a Bolts task fed by a TaskCompletionSource. The matching
 * on...Result callback either turns a ParseException into a ParseError or passes the posts to
 * LocalPost.syncPosts or syncPostWithNotifications, and a finish... continuation on the UI thread
 * then resolves the task. Most continuations first compare the captured id with
 * AppUser.isCurrentUser, so results that arrive after the account changed touch no caches or
 * broadcasts and usually resolve empty. Requests that change a post open a ServerModelUpdateJob
 * before the call and finish it in the callbacks, and saved posts go through syncRelatedData,
 * which fetches missing users and circles and broadcasts when they arrive.
 */
package app.core.main.data.parse;

import bolts.Task;
import bolts.TaskCompletionSource;
import io.realm.RealmObject;
import io.realm.Sort;
import org.apache.commons.collections4.CollectionUtils;
import android.content.Intent;
import android.text.TextUtils;

import com.parse.FunctionCallback;
import com.parse.ParseClassName;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import app.chat.invite.AppUser;
import app.chat.invite.Circle;
import app.chat.invite.Link;
import app.chat.invite.Poll;
import app.chat.message.PostChatState;
import app.chat.message.ContentCache;
import app.model2.CircleBundle;
import app.model2.Titled;
import app.model2.User;
import app.parse.cache.StringIdSet;
import app.core.main.data.parse.cache.NewsSourceCache;
import app.data.realm.CachedUser;
import app.data.realm.Chat;
import app.data.realm.PendingTransaction;
import app.core.main.data.realm.PostInviteRecord;
import app.data.realm.UserIdList;
import app.data.realm.CloseRealmOnError2;
import app.data.realm.LocalPost;
import app.data.realm.Notification2;
import app.data.realm.Story;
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
 * Each getter reads the ParseObject key written inside it, and that key often differs from the
 * interface method name, so the key decides what a method returns; for example getVideos reads
 * "includedUserIds" and getAuthorId reads "videoURLString".
 */
@ParseClassName("KCPost")
public class Post extends ParseObject implements app.model2.Post {
    public Post() {
        // Parse's "_Automatic" class-name marker makes ParseObject take the class name from the
        // @ParseClassName annotation, so instances are stored as "KCPost".
        super("_Automatic");
    }

    /**
     * Returns false for a null or empty id without reading the post; otherwise it checks
     * membership in the "joinedUserIds" list that getReactions returns.
     */
    @Override
    public boolean hasLikedBy(String userId) {
        return !TextUtils.isEmpty(userId) && getReactions().contains(userId);
    }

    /**
     * Both "newsId" (returned by getLink) and "newsSourceName" must be non-empty; a post that has
     * only one of them returns false.
     */
    @Override
    public boolean isReported() {
        return !TextUtils.isEmpty(getLink()) && !TextUtils.isEmpty(getString("newsSourceName"));
    }

    @Override
    public boolean isArchived() {
        return getBoolean("isLocked");
    }

    /**
     * Reads the "hiddenFromWall" flag. syncPostWithNotifications checks this flag to decide
     * whether it also runs the PendingTransaction for the post.
     */
    @Override
    public boolean isEdited() {
        return getBoolean("hiddenFromWall");
    }

    /**
     * Constant result; no field is consulted.
     */
    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * Reads the same "isPrivate" key that setPrivate writes.
     */
    @Override
    public boolean isPublished() {
        return getBoolean("isPrivate");
    }

    /**
     * Reads the "isDeleted" flag; a missing key gives false through getBoolean.
     */
    @Override
    public boolean isPinnedPost() {
        return getBoolean("isDeleted");
    }

    /**
     * Same test as hasLikedBy, applied to the signed-in user's id, so it returns false when no
     * user id is available.
     */
    @Override
    public boolean isHidden() {
        return hasLikedBy(AppUser.getCurrentUserId());
    }


    /**
     * Returns null when "poster" is unset or holds something other than a ParseUser.
     */
    @Override
    public AppUser getAuthor() {
        Object author = get("poster");
        return author instanceof ParseUser ? (AppUser) author : null;
    }


    /**
     * Fire-and-forget: no task is returned. The reply goes to onPostPollResult, which saves the
     * poll locally and broadcasts its id to the current user.
     */
    public static void fetchPostPoll(String id) {
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = ToStringHelper.mapOf("postId", id);
        ParseCloud.callFunctionInBackground("getPostPollByPostId", params, (FunctionCallback<Map>) (result, e) -> onPostPollResult(userId, result, e));
    }


    /**
     * Every list getter follows this pattern: a missing key yields a new empty ArrayList that is
     * not stored back, so adding to that default list never changes the post.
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

    /**
     * Backs hasLikedBy and isHidden, and syncPostWithNotifications uses it to skip the
     * PendingTransaction for a user already in the list.
     */
    @Override
    public List<String> getReactions() {
        List list = getList("joinedUserIds");
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Reads "notificationMutedUserIds"; onJoinedPostsResult marks a created Chat record muted when
     * the user id is in this list, and setPostMuted tracks its job under the same key.
     */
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


    /**
     * Reads "hashtags", the same property editHashtags tracks with its ServerModelUpdateJob.
     */
    @Override
    public List<String> getMentions() {
        List list = getList("hashtags");
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Derived from the circles list through AppUtils, so it stays empty whenever getCircles is
     * empty.
     */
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
    public String getAuthorId() {
        return getString("videoURLString");
    }

    public void setPrivate(boolean privatePost) {
        put("isPrivate", privatePost);
    }

    public String getDeviceName() {
        return getString("deviceName");
    }


    /**
     * Copies the links into a fresh list typed as Titled; changing the returned list does not
     * change "links".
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
        put("languageFilterCode", languageFilterCode);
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
        put("newsId", newsId);
    }

    /**
     * Counts the "circles" list; onUserPostsResult treats a count above zero as the post being
     * loved.
     */
    @Override
    public int getLikeCount() {
        return getCircles().size();
    }

    public List<Link> getLinkList() {
        List list = getList("links");
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Counts the "links" list, so a post without links reports zero.
     */
    @Override
    public int getCommentCount() {
        return getLinkList().size();
    }

    @Override
    public List<? extends app.model2.Circle> getCircles() {
        List list = getList("circles");
        return list == null ? new ArrayList<>() : list;
    }

    public void setLinks(List<Link> sections) {
        put("links", sections);
    }

    public void setCircles(List<Circle> circles) {
        put("circles", circles);
    }

    public void setPoster(AppUser poster) {
        put("poster", poster);
    }

    /**
     * getParseObject returns null for an unset "poll", and the cast keeps that null.
     */
    @Override
    public CircleBundle getBundle() {
        return (Poll) getParseObject("poll");
    }

    /**
     * The request window ends now. It starts at UserCircles' latest post createdAt when one is
     * stored, otherwise at the newest local LocalPost. finishWallPosts then stores the newest
     * fetched post so the next call continues from there.
     */
    public static Task<Integer> fetchWallPosts() {
        // The task resolves with the number of posts the server returned for the window, or 0 when
        // the window is empty.
        final TaskCompletionSource<Integer> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        // The Realm is opened only to choose the start date and is closed before the cloud call,
        // so none stays open while waiting for the network.
        Realm realm = ParseCloud.getRealm(userId);
        final Date endDate = new Date();
        Date startDate;
        UserCircles userCircles = UserCircles.findByUserId(realm, userId);
        // A stored UserCircles row wins only when it is still managed and valid and actually has a
        // date; otherwise the newest LocalPost by createdAt is used.
        if (ParseCloud.isManagedValid(userCircles)
                && userCircles.getLatestPostCreatedAt() != null) {
            startDate = userCircles.getLatestPostCreatedAt();
        } else {
            RealmQuery<LocalPost> query = ToStringHelper.newQuery(realm, realm, LocalPost.class);
            query.sort("createdAt", Sort.DESCENDING);
            LocalPost latestPost = (LocalPost) query.findFirst();
            if (AppUtils.isPostLoaded(latestPost)) {
                startDate = latestPost.getCreatedAt();
            } else {
                // Fallback when nothing local is usable: 14 * 86400 * 1000 = 1,209,600,000 ms, so
                // the window covers the last 14 days up to endDate.
                startDate = new Date(endDate.getTime() - 14 * 86400L * 1000L);
            }
        }
        realm.close();
        Map<String, Object> params = new HashMap<>();
        params.put("before", endDate);
        params.put("after", startDate);
        // A fixed cap of 1000 posts per window; no follow-up page is requested for this window.
        params.put("limit", 1000);
        params.put("wallChannelGroupName", RealtimeManager.getInstance().buildChannelGroupName());
        // startDate and endDate travel to the callback so that it can clear local posts inside the
        // same window.
        ParseCloud.callFunctionInBackground("getWallPosts_v3", params, (FunctionCallback<Map>) (result, e) -> onNewWallPostsResult(userId, startDate, endDate, source, result, e));

        return source.getTask();
    }

    /**
     * The callback syncs the returned invites, lowers the invite badge by their count and deletes
     * the local PostInviteRecord for postId.
     */
    public static Task<Void> markChatInvitesAsRead(String postId) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = ToStringHelper.mapOf("postId", postId);
        ParseCloud.callFunctionInBackground("markChatInvitesOfPostAsRead", params, (FunctionCallback<List>) (result, e) -> onChatInvitesMarkedRead(userId, postId, source, result, e));

        return source.getTask();
    }

    /**
     * The job is keyed on "notificationMutedUserIds", the property this call changes, and stays
     * open until the post is synced back or the call fails.
     */
    public static Task<Void> setPostMuted(String postId, boolean muted) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = ToStringHelper.mapOf("postId", postId);
        params.put("muted", muted);
        final ServerModelUpdateJob job = ServerModelUpdateJob.startPropertyUpdate(postId, "notificationMutedUserIds");
        ParseCloud.callFunctionInBackground("setKCPostMuted", params, (FunctionCallback<Post>) (result, e) -> onMuteStatusResult(userId, job, source, result, e));

        return source.getTask();
    }

    /**
     * onPostDeleted finishes the job before looking at the error, then removes the local copy only
     * on success.
     */
    public static Task<Void> deletePost(String postId) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = ToStringHelper.mapOf("postId", postId);
        final ServerModelUpdateJob job = ServerModelUpdateJob.startTaskUpdate(postId, "deletePost");
        ParseCloud.callFunctionInBackground("deletePost", params, (FunctionCallback<Object>) (result, e) -> onPostDeleted(job, postId, userId, source, result, e));

        return source.getTask();
    }


    /**
     * Shares the "deletePost" task key with deletePost, but the server returns the post, which is
     * synced locally instead of deleted.
     */
    public static Task<Void> deletePostContent(String postId) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = ToStringHelper.mapOf("postId", postId);
        final ServerModelUpdateJob job = ServerModelUpdateJob.startTaskUpdate(postId, "deletePost");
        ParseCloud.callFunctionInBackground("deletePostContent", params, (FunctionCallback<Post>) (result, e) -> onPostContentDeleted(job, userId, source, result, e));

        return source.getTask();
    }

    /**
     * A null beforeDate sends no "before" key; the callback marks every returned post in
     * FetchTimeCache and StringIdSet before syncing.
     */
    public static Task<List<LocalPost>> fetchExplorePosts(Date beforeDate, int limit) {
        final TaskCompletionSource<List<LocalPost>> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = new HashMap<>();
        params.put("limit", limit);
        params.put("wallChannelGroupName", RealtimeManager.getInstance().buildChannelGroupName());
        if (beforeDate != null) {
            params.put("before", beforeDate);
        }
        ParseCloud.callFunctionInBackground("getExplorePosts", params, (FunctionCallback<Map>) (result, e) -> onExplorePostsResult(userId, source, result, e));

        return source.getTask();
    }

    /**
     * Same cloud function as fetchWallPosts, but paged by limit and beforeDate; results go through
     * onWallPostsResult and finishWallPosts, which also record the newest post in UserCircles.
     */
    public static Task<List<LocalPost>> fetchWallPostsPage(Date beforeDate, int limit) {
        final TaskCompletionSource<List<LocalPost>> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = new HashMap<>();
        params.put("limit", limit);
        params.put("wallChannelGroupName", RealtimeManager.getInstance().buildChannelGroupName());
        if (beforeDate != null) {
            params.put("before", beforeDate);
        }
        ParseCloud.callFunctionInBackground("getWallPosts_v3", params, (FunctionCallback<Map>) (result, e) -> onWallPostsResult(userId, source, result, e));

        return source.getTask();
    }

    /**
     * The task resolves with the requested id once synced, or with null after the local copy is
     * deleted because the server returned nothing.
     */
    public static Task<String> fetchWallPostById(String id) {
        final TaskCompletionSource<String> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = new HashMap<>();
        params.put("postIds", Collections.singletonList(id));
        params.put("wallChannelGroupName", RealtimeManager.getInstance().buildChannelGroupName());
        ParseCloud.callFunctionInBackground("getWallPostsWithIds_v3", params, (FunctionCallback<Map>) (result, e) -> onPostByIdResult(userId, source, id, result, e));

        return source.getTask();
    }

    /**
     * Sends the installation id and channel group name with the request; the job stays open until
     * finishQuitPostChat runs.
     */
    public static Task<Void> quitPostChat(String postId) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = ToStringHelper.mapOf("postId", postId);
        params.put("wallChannelGroupName", RealtimeManager.getInstance().buildChannelGroupName());
        params.put("installationId", AppUser.getOrCreateInstanceId());
        final ServerModelUpdateJob job = ServerModelUpdateJob.startTaskUpdate(postId, "quitPostChat");
        ParseCloud.callFunctionInBackground("quitPostChat", params, (FunctionCallback<Post>) (result, e) -> onQuitPostChatResult(userId, job, source, result, e));

        return source.getTask();
    }

    /**
     * The reply is a Poll, saved through app.data.realm.Post.saveAsync rather than the post sync
     * path.
     */
    public static Task<Void> setPollAllowMultipleSelection(String postId, boolean allowMultipleSelection) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = ToStringHelper.mapOf("postId", postId);
        params.put("allowMultipleSelection", allowMultipleSelection);
        params.put("installationId", AppUser.getOrCreateInstanceId());
        ParseCloud.callFunctionInBackground("setPostPollAllowMultipleSelection", params, (FunctionCallback<Poll>) (result, e) -> onPollUpdateResult(userId, source, result, e));

        return source.getTask();
    }

    /**
     * No ServerModelUpdateJob is opened here, unlike the other post updates.
     */
    public static Task<Void> addIncludedUserIds(String postId, List<String> friendIds) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = new HashMap<>();
        params.put("postId", postId);
        params.put("userIds", friendIds);
        ParseCloud.callFunctionInBackground("addIncludedUserIdsToPost", params, (FunctionCallback<Post>) (result, e) -> onPostUpdateResult(userId, source, result, e));

        return source.getTask();
    }

    /**
     * isEdit picks the cloud function: true calls "editHashtagsForPost", false calls
     * "addHashtagsToPost"; both share the same params and callback.
     */
    public static Task<Void> editHashtags(String postId, List<String> hashtags, boolean isEdit) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        final String function = isEdit ? "editHashtagsForPost" : "addHashtagsToPost";
        Map<String, Object> params = new HashMap<>();
        params.put("postId", postId);
        params.put("hashtags", hashtags);
        final ServerModelUpdateJob job = ServerModelUpdateJob.startPropertyUpdate(postId, "hashtags");
        ParseCloud.callFunctionInBackground(function, params, (FunctionCallback<Post>) (result, e) -> onHashtagsResult(userId, job, source, result, e));

        return source.getTask();
    }

    /**
     * The three lock and hidden methods call the same cloud function and send only the flags they
     * change, opening one property job per flag sent.
     */
    public static Task<Void> updateHiddenStatus(String postId, boolean hidden) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = ToStringHelper.mapOf("postId", postId);
        params.put("isHidden", hidden);
        final ServerModelUpdateJob job = ServerModelUpdateJob.startPropertyUpdate(postId, "hiddenFromWall");
        ParseCloud.callFunctionInBackground("updatePostLockAndHiddenStatus", params, (FunctionCallback<Post>) (result, e) -> onHiddenStatusResult(userId, job, source, result, e));

        return source.getTask();
    }

    /**
     * Two jobs are opened, one for "hiddenFromWall" and one for "isLocked"; onLockAndHiddenResult
     * finishes both on either outcome.
     */
    public static Task<Void> updateLockAndHidden(String postId, boolean hidden, boolean isLocked) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = ToStringHelper.mapOf("postId", postId);
        params.put("isHidden", hidden);
        params.put("isLocked", isLocked);
        final ServerModelUpdateJob jobHiddenFromWall = ServerModelUpdateJob.startPropertyUpdate(postId, "hiddenFromWall");
        final ServerModelUpdateJob jobIsLocked = ServerModelUpdateJob.startPropertyUpdate(postId, "isLocked");
        ParseCloud.callFunctionInBackground("updatePostLockAndHiddenStatus", params, (FunctionCallback<Post>) (result, e) -> onLockAndHiddenResult(userId, jobHiddenFromWall, jobIsLocked, source, result, e));

        return source.getTask();
    }

    public static Task<Void> updateLockStatus(String postId, boolean isLocked) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = ToStringHelper.mapOf("postId", postId);
        params.put("isLocked", isLocked);
        final ServerModelUpdateJob jobIsLocked = ServerModelUpdateJob.startPropertyUpdate(postId, "isLocked");
        ParseCloud.callFunctionInBackground("updatePostLockAndHiddenStatus", params, (FunctionCallback<Post>) (result, e) -> onLockStatusResult(userId, jobIsLocked, source, result, e));

        return source.getTask();
    }

    /**
     * linkId is sent under the "postId" key, and onLinkUpdateResult later broadcasts the update
     * under that same id.
     */
    public static void updateLinkThumbnail(String linkId, String thumbnailURLString) {
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = new HashMap<>();
        params.put("postId", linkId);
        params.put("thumbnailURLString", thumbnailURLString);
        ParseCloud.callFunctionInBackground("updateLinkInPost", params, (FunctionCallback<Map>) (result, e) -> onLinkUpdateResult(userId, linkId, result, e));
    }

    /**
     * Resolves with the LocalPost list built from the fetched objects when the user is unchanged;
     * otherwise the source is completed empty and nothing is synced.
     */
    public static Void saveFetchedPosts(final String userId,
                                        final List parseObjects,
                                        final TaskCompletionSource source,
                                        Task task) throws Exception {
        if (AppUser.isCurrentUser(userId)) {
            List<LocalPost> postsB = LocalPost.toPosts(parseObjects);
            syncRelatedData(postsB, userId);
            source.setResult(postsB);
        } else {
            ToStringHelper.completeEmpty(source);
        }
        return null;
    }

    /**
     * Explore, hashtag and curated finishes share the same body: convert, sync related users and
     * circles, resolve with the LocalPost list, or complete empty for a changed user.
     */
    public static Void finishExplorePosts(String userId, List posts, TaskCompletionSource source, Task task) throws Exception {
        if (AppUser.isCurrentUser(userId)) {
            List<LocalPost> savedPosts = LocalPost.toPosts(posts);
            syncRelatedData(savedPosts, userId);
            source.setResult(savedPosts);
        } else {
            ToStringHelper.completeEmpty(source);
        }
        return null;
    }

    public static Void finishHashtagPosts(String userId, List posts, TaskCompletionSource source, Task task) throws Exception {
        if (AppUser.isCurrentUser(userId)) {
            List<LocalPost> savedPosts = LocalPost.toPosts(posts);
            syncRelatedData(savedPosts, userId);
            source.setResult(savedPosts);
        } else {
            ToStringHelper.completeEmpty(source);
        }
        return null;
    }

    public static Void finishCuratedPosts(String userId, List posts, TaskCompletionSource source, Task task) throws Exception {
        if (AppUser.isCurrentUser(userId)) {
            List<LocalPost> savedPosts = LocalPost.toPosts(posts);
            syncRelatedData(savedPosts, userId);
            source.setResult(savedPosts);
        } else {
            ToStringHelper.completeEmpty(source);
        }
        return null;
    }

    /**
     * Unlike the other finish methods, this one resolves with the raw Post list rather than
     * LocalPost objects, and it does so even when the signed-in user has changed.
     */
    public static Void finishPostsWithIds(String userId, List posts, TaskCompletionSource source, Task task) throws Exception {
        // Pending flags and chat-state invalidation are applied only for the unchanged user; the
        // raw list is resolved either way.
        if (AppUser.isCurrentUser(userId)) {
            for (Post post : (List<Post>) posts) {
                FetchTimeCache.getPendingFlags().put(post.getObjectId(), true);
                PostChatState.invalidatePost(post.getObjectId());
            }
            syncRelatedData(LocalPost.toPosts(posts), userId);
        }
        source.setResult(posts);
        return null;
    }

    /**
     * Every post is flagged pending in FetchTimeCache before conversion, the same marking
     * onUserPostsResult already applied.
     */
    public static Void finishUserPosts(String userId, List posts, TaskCompletionSource source, Task task) throws Exception {
        if (AppUser.isCurrentUser(userId)) {
            for (Post post : (List<Post>) posts) {
                FetchTimeCache.getPendingFlags().put(post.getObjectId(), true);
            }
            List<LocalPost> savedPosts = LocalPost.toPosts(posts);
            syncRelatedData(savedPosts, userId);
            source.setResult(savedPosts);
        } else {
            ToStringHelper.completeEmpty(source);
        }
        return null;
    }

    public static Void finishWallPosts(String userId, List posts, TaskCompletionSource source, Task task) throws Exception {
        // Precondition: posts is non-empty, which onWallPostsResult guarantees; posts.get(0) would
        // fail on an empty list. The UserCircles write runs under the captured userId even when
        // the account has changed.
        Realm realm = ParseCloud.getRealm(userId);
        // remember the newest fetched post as the start of the next wall fetch
        Realm.Transaction transaction = transactionRealm -> UserCircles.findOrCreate(transactionRealm, userId)
                .setLatestPostCreatedAt(((Post) posts.get(0)).getCreatedAt());
        // The transaction runs asynchronously and both its success and error callbacks close the
        // Realm, so the method returns before the date is stored.
        realm.executeTransactionAsync(transaction, () -> realm.close(), error -> realm.close());
        if (AppUser.isCurrentUser(userId)) {
            for (Post post : (List<Post>) posts) {
                FetchTimeCache.getPendingFlags().put(post.getObjectId(), true);
            }
            List<LocalPost> savedPosts = LocalPost.toPosts(posts);
            syncRelatedData(savedPosts, userId);
            source.setResult(savedPosts);
        } else {
            ToStringHelper.completeEmpty(source);
        }
        return null;
    }

    /**
     * The sets remove duplicate ids across all posts, so each fetch is issued at most once per
     * call and is skipped when there is nothing to fetch. Circles are examined only for posts with
     * getCircleCount() above zero. A circle without data queues its own id, while a loaded circle
     * queues its owner only when that user is online.
     */
    public static void syncRelatedData(List<LocalPost> posts, final String userId) {
        // userIds collects profiles to fetch and idStringsSet collects circle ids whose data is
        // missing.
        Set<String> userIds = new HashSet<>();
        Set<String> idStringsSet = new HashSet<>();

        for (LocalPost post : posts) {
            // Only posters flagged online are queued; an offline poster is not fetched here.
            if (post.getPoster().isOnline()) {
                userIds.add(post.getPoster().getObjectId());
            }
            if (post.getCircleCount() > 0) {
                for (app.data.realm.Circle circle : (List<app.data.realm.Circle>) post.getCircles()) {
                    if (!circle.isDataAvailable()) {
                        idStringsSet.add(circle.readObjectId());
                    } else if (AppUtils.findUserById(circle.getOwnerId(), null).isOnline()) {
                        userIds.add(circle.getOwnerId());
                    }
                }
            }
        }

        if (!userIds.isEmpty()) {
            // The continuation receives the captured userId so that a reply arriving after a
            // sign-out broadcasts nothing.
            AppUser.fetchUserProfiles(new ArrayList<>(userIds)).continueWith(task -> onRelatedUsersFetched(userId, task));
        }
        if (!idStringsSet.isEmpty()) {
            // The posts list is passed along so that each valid post's chat state can be
            // invalidated once circles arrive.
            Circle.fetchCirclesByIds(new ArrayList<>(idStringsSet)).continueWith(task -> onRelatedCirclesFetched(userId, posts, task));
        }
    }

    /**
     * Broadcasts only when the fetch succeeded, returned at least one user and the account is
     * unchanged; otherwise it does nothing.
     */
    public static Void onRelatedUsersFetched(String userId, Task task) throws Exception {
        if (!task.isFaulted() && !((List) task.getResult()).isEmpty() && AppUser.isCurrentUser(userId)) {
            ParseCloud.broadcastLocalById(R.string.KCPostRelatedUsersDidFetchNotification);
        }
        return null;
    }

    /**
     * After a successful, non-empty circle fetch, every still-valid post has its cached chat state
     * invalidated before the circles broadcast.
     */
    public static Void onRelatedCirclesFetched(String userId, List posts, Task task) throws Exception {
        if (!task.isFaulted() && !CollectionUtils.isEmpty((Collection) task.getResult()) && AppUser.isCurrentUser(userId)) {
            for (LocalPost post : (List<LocalPost>) posts) {
                if (AppUtils.isPostValid(post)) {
                    PostChatState.invalidatePost(post.getObjectId());
                }
            }
            ParseCloud.broadcastLocalById(R.string.KCCirclesDidFetchNotification);
        }
        return null;
    }

    /**
     * Returns the cloud call's own task directly, so errors reach the caller as the raw exception
     * rather than a ParseError, and no user check is made.
     */
    public static Task<Void> reportPost(String postId, String message) {
        Map<String, Object> params = new HashMap<>();
        params.put("reportedPostId", postId);
        params.put("reason", message);
        return ParseCloud.callFunctionInBackground("reportPost", params);
    }

    /**
     * An empty or missing "posts" list means the window holds nothing on the server, so local
     * posts in it are removed for the unchanged user and the task resolves with 0.
     */
    public static void onNewWallPostsResult(String userId, Date startDate, Date endDate, TaskCompletionSource source, Map result, ParseException e) {
        if (e == null) {
            List posts = (List) result.get("posts");
            if (!CollectionUtils.isEmpty(posts)) {
                LocalPost.syncPosts(posts, userId).continueWith(task -> finishNewWallPosts(userId, posts, startDate, endDate, source, task), Task.UI_THREAD_EXECUTOR);
            } else {
                if (AppUser.isCurrentUser(userId)) {
                    // The lower bound moves 10 ms past startDate; with startDate at 12:00:00.000
                    // the range begins at 12:00:00.010, so a post stamped exactly at startDate
                    // lies before it.
                    LocalPost.deleteInDateRange(null, new Date(startDate.getTime() + 10L), endDate);
                }
                source.setResult(Integer.valueOf(0));
            }
        } else {
            source.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    public static Void finishNewWallPosts(String userId, List posts, Date startDate, Date endDate, TaskCompletionSource source, Task task) throws Exception {
        if (AppUser.isCurrentUser(userId)) {
            // Converts through the UI Realm, because this continuation runs on the UI thread.
            List<LocalPost> savedPosts = LocalPost.toPosts(posts, VelvilioApp.instance.getUiRealm());
            // Local posts in the window that are not among the fetched posts go through
            // deleteInDateRange, using the same 10 ms offset as the empty case.
            LocalPost.deleteInDateRange(savedPosts, new Date(startDate.getTime() + 10L), endDate);
            syncRelatedData(savedPosts, userId);
            ArrayList<String> postIds = new ArrayList<>();
            // Collects the server ids so that listeners receive exactly the posts of this window.
            for (Post post : (List<Post>) posts) postIds.add(post.getObjectId());
            ParseCloud.broadcastLocalStringList(R.string.KCNewPostsDidFetchNotification, "postIds", postIds);
        }
        // Resolves with the server count even when the account has changed and nothing was saved
        // or broadcast.
        source.setResult(Integer.valueOf(posts.size()));
        return null;
    }

    public static Task<List<Post>> fetchPostsByIds(List<String> postIds, boolean justInChat) {
        final TaskCompletionSource<List<Post>> source = new TaskCompletionSource<>();

        // An empty id list completes at once without a network call.
        if (postIds.isEmpty()) {
            ToStringHelper.completeEmpty(source);
            return source.getTask();
        }

        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = new HashMap<>();
        params.put("postIds", postIds);
        // justInChat is forwarded unchanged as the "allJoined" flag.
        params.put("allJoined", justInChat);
        params.put("wallChannelGroupName", RealtimeManager.getInstance().buildChannelGroupName());
        ParseCloud.callFunctionInBackground("getWallPostsWithIds_v3", params, (FunctionCallback<Map>) (result, e) -> onPostsWithIdsResult(userId, source, result, e));

        return source.getTask();
    }

    /**
     * A null date sends no "before" key; onCuratedPostsResult syncs the posts without marking
     * FetchTimeCache or StringIdSet.
     */
    public static Task<List<LocalPost>> fetchCuratedPosts(Date date, int limit) {
        final TaskCompletionSource<List<LocalPost>> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = new HashMap<>();
        params.put("limit", limit);
        params.put("wallChannelGroupName", RealtimeManager.getInstance().buildChannelGroupName());
        if (date != null) {
            params.put("before", date);
        }
        ParseCloud.callFunctionInBackground("getCuratedPosts_v2", params, (FunctionCallback<Map>) (result, e) -> onCuratedPostsResult(userId, source, result, e));

        return source.getTask();
    }

    public static Task<List<LocalPost>> fetchUserWallPosts(final User user, final Date endDate, final int limit, final WallFilter filter) {
        final TaskCompletionSource<List<LocalPost>> source = new TaskCompletionSource<>();

        // When the user's id appears in either the current user's chat id text or member id text,
        // the task completes empty and no request is sent.
        if (CachedUser.getCurrentUser().getChatIdText().contains(user.getObjectId()) ||
                CachedUser.getCurrentUser().getMemberIdText().contains(user.getObjectId())) {
            ToStringHelper.completeEmpty(source);
            return source.getTask();
        }

        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = new HashMap<>();
        params.put("userId", user.getObjectId());
        params.put("limit", limit);
        params.put("wallChannelGroupName", RealtimeManager.getInstance().buildChannelGroupName());
        if (endDate != null) {
            params.put("before", endDate);
        }
        // NONE adds neither flag; POLL and CURATED_AT each add their own flag set to true.
        if (filter == WallFilter.POLL) {
            params.put("pollFilter", true);
        } else if (filter == WallFilter.CURATED_AT) {
            params.put("curatedAtFilter", true);
        }
        ParseCloud.callFunctionInBackground("getWallPostsOfUser_v3", params, (FunctionCallback<Map>) (result, e) -> onUserPostsResult(userId, user, source, result, e));

        return source.getTask();
    }

    /**
     * Flags every post pending, adds some to StringIdSet by the rule below, then syncs and
     * resolves through finishUserPosts.
     */
    public static void onUserPostsResult(String userId, User user, TaskCompletionSource source, Map result, ParseException e) {
        if (e == null) {
            List posts = (List) result.get("posts");
            if (!CollectionUtils.isEmpty(posts)) {

                if (AppUser.isCurrentUser(userId)) {
                    // True for the user's own wall or for a wall of someone CachedUser lists as a
                    // contact.
                    boolean fetchedOnceByMe = user.getObjectId().equals(userId) || CachedUser.isContact(user.getObjectId());
                    for (Post post : (List<Post>) posts) {
                        FetchTimeCache.getPendingFlags().put(post.getObjectId(), true);
                        boolean hasLoved = post.getLikeCount() > 0;
                        // && binds tighter than ||. A zero-circle post on a non-contact's wall is
                        // added; a zero-circle post on a contact's wall is not; a post with two
                        // circles is added only when AppUtils finds no unread message for it.
                        if (!hasLoved && !fetchedOnceByMe
                                || hasLoved && !AppUtils.hasUnreadMessage(post)) {
                            StringIdSet.getInstance().add(post.getObjectId());
                        }
                    }
                }

                // The sync runs whether or not the user changed; finishUserPosts decides what to
                // resolve.
                LocalPost.syncPosts(posts, userId).continueWith(task -> finishUserPosts(userId, posts, source, task), Task.UI_THREAD_EXECUTOR);

            } else {
                ToStringHelper.completeEmpty(source);
            }

        } else {
            source.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    public static Task<List<LocalPost>> fetchCircleWallPosts(final app.model2.Circle circle, final Date endDate, final int limit, final WallFilter filter) {
        final TaskCompletionSource<List<LocalPost>> source = new TaskCompletionSource<>();

        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = new HashMap<>();
        params.put("circleId", circle.getObjectId());
        // The circle's isPrivate() value is sent under the "isAdmin" key.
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
        ParseCloud.callFunctionInBackground("getWallPostsOfCircle_v3", params, (FunctionCallback<Map>) (result, e) -> onCirclePostsResult(userId, circle, source, result, e));

        return source.getTask();
    }

    public static void onCirclePostsResult(String userId, app.model2.Circle circle, TaskCompletionSource source, Map result, ParseException e) {
        if (e == null) {
            List posts = (List) result.get("posts");
            if (!CollectionUtils.isEmpty(posts)) {
                if (AppUser.isCurrentUser(userId)) {
                    // Post ids are added to StringIdSet only for a circle the caller has not
                    // joined. Every post still gets its pending flag.
                    boolean notJoined = !circle.isJoined();
                    for (Post post : (List<Post>) posts) {
                        FetchTimeCache.getPendingFlags().put(post.getObjectId(), true);
                        if (notJoined) {
                            StringIdSet.getInstance().add(post.getObjectId());
                        }
                    }
                }
                // Circle results resolve through saveFetchedPosts, which, unlike finishUserPosts,
                // sets no pending flags itself because they were set above.
                LocalPost.syncPosts(posts, userId).continueWith(task -> saveFetchedPosts(userId, posts, source, task), Task.UI_THREAD_EXECUTOR);
            } else {
                ToStringHelper.completeEmpty(source);
            }
        } else {
            source.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    /**
     * Results of fetchWallPostsPage; finishWallPosts relies on the non-empty check here before
     * reading the first post.
     */
    public static void onWallPostsResult(String userId, TaskCompletionSource source, Map result, ParseException e) {
        if (e == null) {
            List posts = (List) result.get("posts");
            if (!CollectionUtils.isEmpty(posts)) {
                // Every post from the general wall or explore is added to StringIdSet. Curated
                // and hashtag results below skip both caches.
                if (AppUser.isCurrentUser(userId)) {
                    for (Post post : (List<Post>) posts) {
                        FetchTimeCache.getPendingFlags().put(post.getObjectId(), true);
                        StringIdSet.getInstance().add(post.getObjectId());
                    }
                }
                LocalPost.syncPosts(posts, userId).continueWith(task -> finishWallPosts(userId, posts, source, task), Task.UI_THREAD_EXECUTOR);
            } else {
                ToStringHelper.completeEmpty(source);
            }
        } else {
            source.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    /**
     * Same marking and sync steps as onWallPostsResult, but finishExplorePosts does not write
     * UserCircles.
     */
    public static void onExplorePostsResult(String userId, TaskCompletionSource source, Map result, ParseException e) {
        if (e == null) {
            List posts = (List) result.get("posts");
            if (!CollectionUtils.isEmpty(posts)) {
                if (AppUser.isCurrentUser(userId)) {
                    for (Post post : (List<Post>) posts) {
                        FetchTimeCache.getPendingFlags().put(post.getObjectId(), true);
                        StringIdSet.getInstance().add(post.getObjectId());
                    }
                }
                LocalPost.syncPosts(posts, userId).continueWith(task -> finishExplorePosts(userId, posts, source, task), Task.UI_THREAD_EXECUTOR);
            } else {
                ToStringHelper.completeEmpty(source);
            }
        } else {
            source.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    /**
     * No pending flags or StringIdSet entries are written for curated posts; only sync and
     * resolve.
     */
    public static void onCuratedPostsResult(String userId, TaskCompletionSource source, Map result, ParseException e) {
        if (e == null) {
            List posts = (List) result.get("posts");
            if (!CollectionUtils.isEmpty(posts)) {
                LocalPost.syncPosts(posts, userId).continueWith(task -> finishCuratedPosts(userId, posts, source, task), Task.UI_THREAD_EXECUTOR);
            } else {
                ToStringHelper.completeEmpty(source);
            }
        } else {
            source.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    /**
     * Same shape as onCuratedPostsResult, resolved by finishHashtagPosts.
     */
    public static void onHashtagPostsResult(String userId, TaskCompletionSource source, Map result, ParseException e) {
        if (e == null) {
            List posts = (List) result.get("posts");
            if (!CollectionUtils.isEmpty(posts)) {
                LocalPost.syncPosts(posts, userId).continueWith(task -> finishHashtagPosts(userId, posts, source, task), Task.UI_THREAD_EXECUTOR);
            } else {
                ToStringHelper.completeEmpty(source);
            }
        } else {
            source.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    public static void onPostsWithIdsResult(String userId, TaskCompletionSource source, Map result, ParseException e) {
        if (e == null) {
            List posts = (List) result.get("posts");
            // Only a missing list completes empty; an empty list still goes through syncPosts and
            // finishPostsWithIds resolves with it.
            if (posts != null) {
                LocalPost.syncPosts(posts, userId).continueWith(task -> finishPostsWithIds(userId, posts, source, task), Task.UI_THREAD_EXECUTOR);
            } else {
                ToStringHelper.completeEmpty(source);
            }
        } else {
            source.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    /**
     * Only the first returned post is synced, through syncPostWithNotifications, and the task
     * resolves with the requested id.
     */
    public static void onPostByIdResult(String userId, TaskCompletionSource source, String postId, Map result, ParseException e) {
        if (e == null) {
            List posts = (List) result.get("posts");
            if (!CollectionUtils.isEmpty(posts)) {
                syncPostWithNotifications((Post) posts.get(0), userId).continueWith(task -> resolveWithPostId(source, postId, task), Task.UI_THREAD_EXECUTOR);
            } else {
                // The server returning no post makes the local copy be removed, and the task
                // resolves with null.
                LocalPost.deletePost(postId, userId);
                source.setResult((Object) null);
            }
        } else {
            source.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    /**
     * Ignores the sync task's outcome; the requested id is returned either way.
     */
    public static Void resolveWithPostId(TaskCompletionSource source, String postId, Task task) throws Exception {
        source.setResult(postId);
        return null;
    }

    /**
     * Starts or continues a paged walk over joined posts, 200 per page; postsFetched and
     * recordsCreated carry the totals from earlier pages.
     */
    public static void fetchJoinedPostsBeforeDate(Date beforeDate, String userId, int postsFetched, int recordsCreated) {
        Map<String, Object> params = new HashMap<>();
        params.put("beforeDate", beforeDate);
        params.put("limit", 200);
        ParseCloud.callFunctionInBackground("fetchJoinedPostsBeforeDate", params, (FunctionCallback<HashMap>) (result, e) -> onJoinedPostsResult(userId, postsFetched, recordsCreated, result, e));
    }

    public static void onJoinedPostsResult(String userId, int postsFetched, int recordsCreated, HashMap result, ParseException e) {
        // A failed call, a null result or a missing "posts" key all take the failure branch below.
        if (e == null && result != null && result.containsKey("posts")) {
            List posts = (List) result.get("posts");
            // A one-element array, because the transaction lambda cannot assign a captured local;
            // the success callback reads the count it left.
            int[] created = {0};
            Realm realm = ParseCloud.getRealm(userId);
            realm.executeTransactionAsync(transactionRealm -> {
                for (Post post : (List<Post>) posts) {
                    // Posts that already have a valid Chat record are skipped, so repeated runs
                    // create no duplicate records.
                    if (!ParseCloud.isManagedValid(Chat.findByChatId(transactionRealm, post.getObjectId()))) {
                        Chat record = transactionRealm.createObject(Chat.class, post.getObjectId());
                        record.setStatus(1);
                        record.setCreatedAt(post.getCreatedAt());
                        record.setJoined(true);
                        record.setNeedsUpdate(true);
                        record.setContent(LocalPost.createOrUpdate(transactionRealm, post));
                        // Muted when the user's id is in the post's "notificationMutedUserIds"
                        // list.
                        record.setMuted(post.getAttachments().contains(userId));
                        created[0]++;
                    }
                }
            }, () -> {
                realm.close();
                if (AppUser.isCurrentUser(userId)) {
                    // Running total across pages: a first page of 200 and a second of 37 give 237.
                    int totalFetched = posts.size() + postsFetched;
                    // a full page means older joined posts may remain
                    if (posts.size() == 200) {
                        // The next page starts before the createdAt of the post picked by
                        // getFromEnd, and the page list is cleared once that date is read.
                        Date createdAt = ((Post) ToStringHelper.getFromEnd(posts, 1)).getCreatedAt();
                        posts.clear();
                        fetchJoinedPostsBeforeDate(createdAt, userId, totalFetched, recordsCreated + created[0]);
                    } else {
                        // Last page: the status time is set to now and statusRequired cleared
                        // before the success broadcast with the accumulated counts.
                        FetchTimeCache fetchTimeCache = FetchTimeCache.getInstance();
                        fetchTimeCache.lastStatusTime = new Date();
                        fetchTimeCache.statusRequired = false;
                        Intent intent = ParseCloud.createIntentById(R.string.KCLocalChatRecordsDidFinishFetchNotification);
                        intent.putExtra("postsFetched", totalFetched);
                        intent.putExtra("localChatRecordsCreated", created[0] + recordsCreated);
                        intent.putExtra("succeeded", true);
                        AnalyticsTracker.trackFinishDownloadJoinedPosts(recordsCreated + created[0], totalFetched);
                        ParseCloud.broadcastLocal(intent);
                    }
                }
            }, error -> realm.close());
        } else if (AppUser.isCurrentUser(userId)) {
            FetchTimeCache.getInstance().setLastStatusTime(null);
            Intent intent = ParseCloud.createIntentById(R.string.KCLocalChatRecordsDidFinishFetchNotification);
            intent.putExtra("postsFetched", postsFetched);
            intent.putExtra("localChatRecordsCreated", recordsCreated);
            intent.putExtra("succeeded", false);
            ParseCloud.broadcastLocal(intent);
        }
    }

    public static Task<Void> followPost(String receiverId, String message, int voterCount) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = new HashMap<>();
        params.put("receiverId", receiverId);
        params.put("message", message);
        // The installation id is sent as an empty string here, as in followPostWithTags.
        params.put("installationId", "");

        // The voter count is sent only when it reaches the
        // KCCuratedPostMinimumAnonymousPollVotersCount resource value; a count equal to it is
        // included, one below it is left out.
        if (voterCount >= VelvilioApp.instance.getResources().getInteger(R.integer.KCCuratedPostMinimumAnonymousPollVotersCount)) {
            params.put("numberOfPollVoters", voterCount);
        }

        // The task job is keyed on receiverId, which is also the id sent as "receiverId".
        final ServerModelUpdateJob job = ServerModelUpdateJob.startTaskUpdate(receiverId, "followPost");
        ParseCloud.callFunctionInBackground("followPost", params, (FunctionCallback<Post>) (result, e) -> onFollowPostResult(userId, job, source, result, e));

        return source.getTask();
    }

    /**
     * Joins the post's chat through the cloud function "followPost" with the emoji as the first
     * message, sending the post's tag ids the follow was made through under "hashtags".
     */
    public static Task<Void> followPostWithTags(String receiverId, String message, List<String> tagIds) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = new HashMap<>();
        params.put("receiverId", receiverId);
        params.put("message", message);
        params.put("installationId", "");
        params.put("hashtags", tagIds);
        final ServerModelUpdateJob job = ServerModelUpdateJob.startTaskUpdate(receiverId, "followPost");
        ParseCloud.callFunctionInBackground("followPost", params, (FunctionCallback<Post>) (result, e) -> onFollowPostResult(userId, job, source, result, e));

        return source.getTask();
    }

    /**
     * Generic single-field update: the property job uses the same key sent to the server, so it
     * tracks exactly that field.
     */
    public static Task<Void> modifyPost(String postId, String key, Object value) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = new HashMap<>();
        params.put("postId", postId);
        params.put("key", key);
        params.put("value", value);
        final ServerModelUpdateJob job = ServerModelUpdateJob.startPropertyUpdate(postId, key);
        ParseCloud.callFunctionInBackground("modifyPost", params, (FunctionCallback<Post>) (result, e) -> onPostModifiedResult(userId, job, source, result, e));

        return source.getTask();
    }

    public static Task<List<LocalPost>> searchPostsWithHashtags(List<String> hashtags, String userId, String circleId, Date endDate, int limit) {
        final TaskCompletionSource<List<LocalPost>> source = new TaskCompletionSource<>();
        // userId2 is the signed-in user captured for the stale-result check, separate from the
        // userId filter passed in.
        final String userId2 = AppUser.getCurrentUserId();
        Map<String, Object> params = new HashMap<>();
        params.put("hashtags", hashtags);
        params.put("limit", limit);
        params.put("wallChannelGroupName", RealtimeManager.getInstance().buildChannelGroupName());
        // At most one scope is sent: a non-empty userId wins, circleId is used only when userId is
        // empty, and with neither the search is unscoped.
        if (!TextUtils.isEmpty(userId)) {
            params.put("userId", userId);
        } else if (!TextUtils.isEmpty(circleId)) {
            params.put("circleId", circleId);
        }
        if (endDate != null) {
            params.put("before", endDate);
        }

        ParseCloud.callFunctionInBackground("searchPostsWithHashtags_v3", params, (FunctionCallback<Map>) (result, e) -> onHashtagPostsResult(userId2, source, result, e));

        return source.getTask();
    }

    public static Task<Map<String, Object>> fetchAccessiblePost(String postId, boolean isId) {
        final TaskCompletionSource<Map<String, Object>> source = new TaskCompletionSource<>();
        // An empty id resolves with an empty map and no request; a null postId would throw here.
        if (postId.isEmpty()) {
            source.setResult(new HashMap<>());
            return source.getTask();
        }

        final String userId = AppUser.getCurrentUserId();
        Map<String, Object> params = new HashMap<>();
        // isId chooses the key: true sends the value as "searchId", false as "postId".
        if (isId) {
            params.put("searchId", postId);
        } else {
            params.put("postId", postId);
        }
        params.put("wallChannelGroupName", RealtimeManager.getInstance().buildChannelGroupName());
        ParseCloud.callFunctionInBackground("getAccessiblePost", params, (FunctionCallback<Map>) (result, e) -> onAccessiblePostResult(userId, source, result, e));

        return source.getTask();
    }

    public static void onAccessiblePostResult(String userId, TaskCompletionSource source, Map result, ParseException e) {
        if (e == null) {
            Post post = (Post) result.get("post");
            // Without a loaded post the server map is returned as is; with one, the post is synced
            // first and the map gains a "localPost" entry.
            if (AppUtils.isPostLoaded(post)) {
                LocalPost.syncPost(post, userId).continueWith(task -> finishAccessiblePost(userId, post, result, source, task), Task.UI_THREAD_EXECUTOR);
            } else {
                source.setResult(result);
            }
        } else {
            source.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    public static Void finishAccessiblePost(String userId, Post post, Map result, TaskCompletionSource source, Task task) throws Exception {
        if (AppUser.isCurrentUser(userId)) {
            FetchTimeCache.getPendingFlags().put(post.getObjectId(), true);
            PostChatState.invalidatePost(post.getObjectId());
            List postIds = Collections.singletonList(post.getObjectId());
            Realm realm = ParseCloud.getRealm(userId);
            // Removes this post's id through UserIdList in an async transaction; the success
            // callback closes the Realm and notifies alerts, and CloseRealmOnError2 closes it on
            // failure.
            realm.executeTransactionAsync(transactionRealm -> UserIdList.removeUserIds(userId, postIds, transactionRealm),
                    () -> UserIdList.closeAndNotifyAlerts(realm), new CloseRealmOnError2(realm));
            // Read from the UI Realm, which this UI-thread continuation can use directly.
            LocalPost localPost = LocalPost.findById(VelvilioApp.instance.getUiRealm(), post.getObjectId());
            syncRelatedData(Collections.singletonList(localPost), userId);
            // The server's result map is changed in place, so the caller receives it with the
            // added "localPost" entry.
            result.put("localPost", localPost);
        }
        source.setResult(result);
        return null;
    }

    public static Task<Void> syncPostWithNotifications(Post post, String userId) {
        TaskCompletionSource source = new TaskCompletionSource<>();
        // A null post or one whose data is not fetched resolves with null without syncing
        // anything.
        if (post != null && post.isDataAvailable()) {
            List tasks = new ArrayList<>();
            tasks.add(LocalPost.syncPost(post, userId));
            // The PendingTransaction runs only when isEdited is true and the user is not in
            // "joinedUserIds"; its completion source is resolved or failed by the Chat helpers
            // once the Realm closes.
            if (post.isEdited() && !post.hasLikedBy(userId)) {
                String objectId = post.getObjectId();
                TaskCompletionSource recordSource = new TaskCompletionSource<>();
                Realm realm = ParseCloud.getRealm(userId);
                realm.executeTransactionAsync(new PendingTransaction(objectId, userId),
                        () -> Chat.closeAndNotifyRemoved(realm, recordSource),
                        error -> Chat.closeAndFail(realm, recordSource, error));
                tasks.add(recordSource.getTask());
            }
            // continueWith runs even when a task faulted, and finishPostSync never reads the task,
            // so the returned task resolves with null in every case.
            Task.whenAll(tasks).continueWith(task -> finishPostSync(userId, post, source, task), Task.UI_THREAD_EXECUTOR);
        } else {
            source.setResult((Object) null);
        }
        return source.getTask();
    }

    /**
     * Same cleanup as finishAccessiblePost, but it goes through the Copy and Again variants of the
     * UserIdList calls and broadcasts only when the local post exists.
     */
    public static Void finishPostSync(String userId, Post post, TaskCompletionSource source, Task task) throws Exception {
        if (AppUser.isCurrentUser(userId)) {
            FetchTimeCache.getPendingFlags().put(post.getObjectId(), true);
            PostChatState.invalidatePost(post.getObjectId());
            List postIds = Collections.singletonList(post.getObjectId());
            Realm realm = ParseCloud.getRealm(userId);
            realm.executeTransactionAsync(transactionRealm -> UserIdList.removeUserIdsCopy(userId, postIds, transactionRealm),
                    () -> UserIdList.closeAndNotifyAlertsAgain(realm), new CloseRealmOnError2(realm));
            LocalPost localPost = LocalPost.findById(VelvilioApp.instance.getUiRealm(), post.getObjectId());
            // The related-data sync and the single-post update broadcast both wait for a loaded
            // LocalPost; a missing one skips both.
            if (AppUtils.isPostLoaded(localPost)) {
                syncRelatedData(Collections.singletonList(localPost), userId);
                ParseCloud.broadcastLocalString(R.string.KCOnePostDidUpdateAndFetchNotification, "postId", post.getObjectId());
            }
        }
        source.setResult((Object) null);
        return null;
    }

    public static void onQuitPostChatResult(String userId, ServerModelUpdateJob job, TaskCompletionSource source, Post post, ParseException e) {
        if (e == null) {
            syncPostWithNotifications(post, userId).continueWith(task -> finishQuitPostChat(userId, job, post, source, task), Task.UI_THREAD_EXECUTOR);
        } else {
            job.finishTaskUpdate();
            source.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    public static Void finishQuitPostChat(String userId, ServerModelUpdateJob job, Post post, TaskCompletionSource source, Task task) throws Exception {
        if (AppUser.isCurrentUser(userId)) {
            job.finishTaskUpdate();
            PostChatState chatState = ContentCache.getInstance().get(post.getObjectId());
            // Only a cached chat with exactly two participants has its load status reset to
            // NOT_STARTED; other sizes and missing entries are left as they are.
            if (chatState != null && chatState.participantIds.size() == 2) {
                chatState.loadStatus = PostChatState.LoadStatus.NOT_STARTED;
            }
        }
        source.setResult((Object) null);
        return null;
    }

    public static void onFollowPostResult(String userId, ServerModelUpdateJob job, TaskCompletionSource source, Post post, ParseException e) {
        if (e == null) {
            String newsId = post.getLink();
            // Marks the news source followed and logs the event only when the post has a news id,
            // the cache has that source and it is not yet followed.
            if (!TextUtils.isEmpty(newsId) && NewsSourceCache.getSources().get(newsId) != null
                    && !NewsSourceCache.getSources().get(newsId).isFollowed()) {
                NewsSource.setFollowed(newsId, true);
                AnalyticsTracker.logNewsSourceEvent("follow", NewsSourceCache.getSources().get(newsId).getName());
            }
            syncPostWithNotifications(post, userId).continueWith(task -> finishFollowJob(job, source, task), Task.UI_THREAD_EXECUTOR);
        } else {
            job.finishTaskUpdate();
            source.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    /**
     * Mute, hidden, modify, lock and hashtag results share one pattern: on success the post is
     * synced and the job finished afterwards; on failure the job is finished at once and the error
     * wrapped.
     */
    public static void onMuteStatusResult(String userId, ServerModelUpdateJob job, TaskCompletionSource source, Post post, ParseException e) {
        if (e == null) {
            syncPostWithNotifications(post, userId).continueWith(task -> finishMuteJob(job, source, task), Task.UI_THREAD_EXECUTOR);
        } else {
            job.finishPropertyUpdate();
            source.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    public static void onHiddenStatusResult(String userId, ServerModelUpdateJob job, TaskCompletionSource source, Post post, ParseException e) {
        if (e == null) {
            syncPostWithNotifications(post, userId).continueWith(task -> finishHiddenJob(job, source, task), Task.UI_THREAD_EXECUTOR);
        } else {
            job.finishPropertyUpdate();
            source.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    public static void onPostModifiedResult(String userId, ServerModelUpdateJob job, TaskCompletionSource source, Post post, ParseException e) {
        if (e == null) {
            syncPostWithNotifications(post, userId).continueWith(task -> finishModifyJob(job, source, task), Task.UI_THREAD_EXECUTOR);
        } else {
            job.finishPropertyUpdate();
            source.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    public static void onLockStatusResult(String userId, ServerModelUpdateJob job, TaskCompletionSource source, Post post, ParseException e) {
        if (e == null) {
            syncPostWithNotifications(post, userId).continueWith(task -> finishLockJob(job, source, task), Task.UI_THREAD_EXECUTOR);
        } else {
            job.finishPropertyUpdate();
            source.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    public static void onHashtagsResult(String userId, ServerModelUpdateJob job, TaskCompletionSource source, Post post, ParseException e) {
        if (e == null) {
            syncPostWithNotifications(post, userId).continueWith(task -> finishHashtagsJob(job, source, task), Task.UI_THREAD_EXECUTOR);
        } else {
            job.finishPropertyUpdate();
            source.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    /**
     * Both property jobs are finished on each outcome, so neither field stays marked as updating.
     */
    public static void onLockAndHiddenResult(String userId, ServerModelUpdateJob jobHiddenFromWall, ServerModelUpdateJob jobIsLocked, TaskCompletionSource source, Post post, ParseException e) {
        if (e == null) {
            syncPostWithNotifications(post, userId).continueWith(task -> finishLockAndHiddenJobs(jobHiddenFromWall, jobIsLocked, source, task), Task.UI_THREAD_EXECUTOR);
        } else {
            jobHiddenFromWall.finishPropertyUpdate();
            jobIsLocked.finishPropertyUpdate();
            source.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    public static Void finishLockAndHiddenJobs(ServerModelUpdateJob jobHiddenFromWall, ServerModelUpdateJob jobIsLocked, TaskCompletionSource source, Task task) throws Exception {
        jobHiddenFromWall.finishPropertyUpdate();
        jobIsLocked.finishPropertyUpdate();
        source.setResult((Object) null);
        return null;
    }

    /**
     * Finishes the job whatever the sync produced, then resolves with null; the other finish...Job
     * methods below follow the same order.
     */
    public static Void finishFollowJob(ServerModelUpdateJob job, TaskCompletionSource source, Task task) throws Exception {
        job.finishTaskUpdate();
        source.setResult((Object) null);
        return null;
    }

    public static Void finishMuteJob(ServerModelUpdateJob job, TaskCompletionSource source, Task task) throws Exception {
        job.finishPropertyUpdate();
        source.setResult((Object) null);
        return null;
    }

    public static Void finishHiddenJob(ServerModelUpdateJob job, TaskCompletionSource source, Task task) throws Exception {
        job.finishPropertyUpdate();
        source.setResult((Object) null);
        return null;
    }

    public static Void finishModifyJob(ServerModelUpdateJob job, TaskCompletionSource source, Task task) throws Exception {
        job.finishPropertyUpdate();
        source.setResult((Object) null);
        return null;
    }

    public static Void finishLockJob(ServerModelUpdateJob job, TaskCompletionSource source, Task task) throws Exception {
        job.finishPropertyUpdate();
        source.setResult((Object) null);
        return null;
    }

    public static Void finishHashtagsJob(ServerModelUpdateJob job, TaskCompletionSource source, Task task) throws Exception {
        job.finishPropertyUpdate();
        source.setResult((Object) null);
        return null;
    }

    public static void onPostDeleted(ServerModelUpdateJob job, String postId, String userId, TaskCompletionSource source, Object result, ParseException e) {
        // The job finishes before the outcome is checked, so a failed delete also ends its
        // tracking.
        job.finishTaskUpdate();
        if (e == null) {
            LocalPost.deletePostAsync(postId, userId).continueWith(task -> finishDelete(source, task), Task.UI_THREAD_EXECUTOR);
        } else {
            source.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    /**
     * Same early job finish as onPostDeleted, but the returned post is synced rather than deleted
     * locally.
     */
    public static void onPostContentDeleted(ServerModelUpdateJob job, String userId, TaskCompletionSource source, Post post, ParseException e) {
        job.finishTaskUpdate();
        if (e == null) {
            syncPostWithNotifications(post, userId).continueWith(task -> finishContentDelete(source, task), Task.UI_THREAD_EXECUTOR);
        } else {
            source.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    public static void onPostUpdateResult(String userId, TaskCompletionSource source, Post post, ParseException e) {
        if (e == null) {
            syncPostWithNotifications(post, userId).continueWith(task -> finishPostUpdate(source, task), Task.UI_THREAD_EXECUTOR);
        } else {
            source.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    /**
     * A poll reply is saved through app.data.realm.Post.saveAsync instead of
     * syncPostWithNotifications.
     */
    public static void onPollUpdateResult(String userId, TaskCompletionSource source, Poll poll, ParseException e) {
        if (e == null) {
            app.data.realm.Post.saveAsync(poll, userId).continueWith(task -> finishPollUpdate(source, task), Task.UI_THREAD_EXECUTOR);
        } else {
            source.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    /**
     * These four finishers ignore the task's outcome and always resolve with null.
     */
    public static Void finishPostUpdate(TaskCompletionSource source, Task task) throws Exception {
        source.setResult((Object) null);
        return null;
    }

    public static Void finishPollUpdate(TaskCompletionSource source, Task task) throws Exception {
        source.setResult((Object) null);
        return null;
    }

    public static Void finishContentDelete(TaskCompletionSource source, Task task) throws Exception {
        source.setResult((Object) null);
        return null;
    }

    public static Void finishDelete(TaskCompletionSource source, Task task) throws Exception {
        source.setResult((Object) null);
        return null;
    }

    public static void onChatInvitesMarkedRead(String userId, String postId, TaskCompletionSource source, List invites, ParseException e) {
        if (e == null) {
            // Invites are synced and the badge count lowered by their number only when the server
            // returned any; the badge changes only for the unchanged user.
            if (!invites.isEmpty()) {
                Notification2.syncParseObjects(invites, userId);
                if (AppUser.isCurrentUser(userId)) {
                    VelvilioApp.instance.decrementChatInviteCount(invites.size());
                }
            }
            Realm realm = ParseCloud.getRealm(userId);
            // The PostInviteRecord for the post is removed whether or not any invites came back; a
            // missing record is skipped.
            realm.executeTransactionAsync(transactionRealm -> {
                RealmQuery query = transactionRealm.where(PostInviteRecord.class);
                query.equalTo("postId", postId);
                RealmObject record = (PostInviteRecord) query.findFirst();
                if (ParseCloud.isManagedValid(record)) {
                    record.deleteFromRealm();
                }
            }, () -> {
                realm.close();
                source.setResult((Object) null);
            }, error -> {
                realm.close();
                source.setResult((Object) null);
            });
        } else {
            source.setError(new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId)));
        }
    }

    public static void onPostPollResult(String userId, Map result, ParseException e) {
        if (e == null) {
            Poll poll = (Poll) result.get("poll");
            // Saves the poll, then onPollSaved broadcasts its id to the unchanged user.
            app.data.realm.Post.saveAsync(poll, userId).continueWith(task -> onPollSaved(userId, poll, task), Task.UI_THREAD_EXECUTOR);
        } else if (AppUser.isCurrentUser(userId)) {
            new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId));
        }
    }

    public static Void onPollSaved(String userId, Poll poll, Task task) throws Exception {
        if (AppUser.isCurrentUser(userId)) {
            ParseCloud.broadcastLocalString(R.string.KCOnePollDidUpdateAndFetchNotification, "pollId", poll.getObjectId());
        }
        return null;
    }

    public static void onLinkUpdateResult(String userId, String postId, Map result, ParseException e) {
        if (e == null) {
            Link link = (Link) result.get("link");
            TaskCompletionSource linkSource = new TaskCompletionSource<>();
            // A link whose data is available is written into Story in a transaction; otherwise
            // linkSource resolves at once, so the broadcast below happens in both cases.
            if (link != null && link.isDataAvailable()) {
                Realm realm = ParseCloud.getRealm(userId);
                realm.executeTransactionAsync(transactionRealm -> Story.syncFromLink(link, transactionRealm),
                        () -> Story.closeAndSucceed(realm, linkSource),
                        error -> Story.closeAndFail(realm, linkSource, error));
            } else {
                linkSource.setResult((Object) null);
            }
            // onLinkSaved runs after either outcome of the Story write, since continueWith does
            // not check for a fault.
            linkSource.getTask().continueWith(task -> onLinkSaved(userId, postId, task), Task.UI_THREAD_EXECUTOR);
        } else if (AppUser.isCurrentUser(userId)) {
            new ParseError(VelvilioApp.instance.getApplicationContext(), e, AppUser.isCurrentUser(userId));
        }
    }

    public static Void onLinkSaved(String userId, String postId, Task task) throws Exception {
        if (AppUser.isCurrentUser(userId)) {
            ParseCloud.broadcastLocalString(R.string.KCOnePostDidUpdateAndFetchNotification, "postId", postId);
        }
        return null;
    }

    /**
     * Selects the optional server filter for user and circle walls: NONE sends no flag, POLL sends
     * "pollFilter" and CURATED_AT sends "curatedAtFilter".
     */
    public enum WallFilter {
        NONE,
        POLL,
        CURATED_AT
    }
}

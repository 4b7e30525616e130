/*
 * Parse model for News items, plus static calls that run news cloud functions and keep the local
 * feed caches in step. Most requests capture the current user id, send their parameters through
 * ParseCloud and return the task of a TaskCompletionSource for a result handler to complete.
 * Handlers turn errors into ParseError and write FriendRequestCache, the NewsFeedCache lists keyed
 * "my", "latest" and "friends", or StringKeySet only while the captured id still matches the
 * current user, so a response arriving after a user switch is not cached. cacheNews is the shared
 * rule for moving one item between those three lists.
 */
package app.chat.invite;

import android.text.TextUtils;

import com.parse.FunctionCallback;
import com.parse.ParseClassName;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bolts.Task;
import bolts.TaskCompletionSource;
import org.apache.commons.collections4.CollectionUtils;
import app.outline.ToStringHelper;
import app.parse.cache.FriendRequestCache;
import app.parse.cache.NewsFeedCache;
import app.parse.cache.StringKeySet;
import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;

@ParseClassName("News")
public class News extends ParseObject {
    /**
     * Parse SDK subclasses pass "_Automatic" so the class name is taken from the ParseClassName
     * annotation.
     */
    public News() {
        super("_Automatic");
    }

    /**
     * A missing URL comes back as an empty string rather than null.
     */
    public String getURLString() {
        String URLString = getString("URLString");
        return URLString == null ? "" : URLString;
    }

    public String getThumbnailURLString() {
        return getString("thumbnailURLString");
    }

    public boolean isCurrentUserNotInterested() {
        return getBoolean("currentUserNotInterested");
    }

    public boolean isCurrentUserWantToChat() {
        return getBoolean("currentUserWantToChat");
    }

    /** Already marked as want-to-chat by the current user. */
    public boolean isProcessed() {
        return isCurrentUserWantToChat();
    }

    public String getId() {
        return getObjectId();
    }

    public String getSourceName() {
        String sourceName = getString("sourceName");
        // A null or empty source name reads as "News", so such items match when
        // handleSourceMutedResult compares against a muted "News" source.
        return TextUtils.isEmpty(sourceName) ? "News" : sourceName;
    }

    public List<String> getWantToChatFriendIds() {
        List<String> wantToChatFriendIds = getList("wantToChatFriendIds");
        // Never returns null; cacheNews relies on this when it tests for an empty list.
        return wantToChatFriendIds == null ? new ArrayList<String>() : wantToChatFriendIds;
    }

    public boolean isReadByCurrentUser() {
        return getBoolean("readByCurrentUser");
    }

    public boolean isReadByCurrentUserViaPost() {
        return getBoolean("readByCurrentUserViaPost");
    }

    public String getTitle() {
        String title = getString("title");
        return title == null ? "" : title;
    }

    /**
     * Asks the getNews cloud function for a page of news; the completion is handed to a
     * KeyedMapCallback together with the current user id.
     */
    public static Task<List<News>> fetchNews(Date before, int limit, int numberShownOnHome) {
        final TaskCompletionSource<List<News>> completion = new TaskCompletionSource<>();

        final String myId = AppUser.getCurrentUserId();

        Map<String, Object> params = new HashMap<>();

        // A null date leaves the before key out of the request entirely.
        if (before != null) {
            params.put("before", before);
        }

        // A limit of zero sends no limit key, while numberShownOnHome below is always sent, even
        // when zero.
        if (limit != 0) {
            params.put("limit", limit);
        }

        params.put("numberShownOnHome", numberShownOnHome);

        ParseCloud.callFunctionInBackground("getNews", params, new KeyedMapCallback(myId, completion));

        return completion.getTask();
    }

    /**
     * Completes a feed request from the map's "news" list; the captured id is compared with the
     * current user both to build the ParseError and to decide whether to cache.
     */
    public static void handleMyNewsResult(String myId, TaskCompletionSource<List<News>> completion, Map map, ParseException error) {
        if (error != null) {
            ParseError error2 = new ParseError(VelvilioApp.instance.getApplicationContext(), error, AppUser.isCurrentUser(myId));
            completion.setError(error2);
            return;
        }

        // An absent key gives null, which CollectionUtils.isEmpty treats the same as an empty
        // list.
        List<News> myNews = (List<News>)map.get("news");

        if (CollectionUtils.isEmpty(myNews)) {
            ToStringHelper.completeEmpty(completion);
            return;
        }

        // Each item is stored by object id in FriendRequestCache, and the whole list then replaces
        // the "my" feed.
        if (AppUser.isCurrentUser(myId)) {
            for (News news : myNews) {
                FriendRequestCache.getInstance().put(news.getObjectId(), news);
            }
            NewsFeedCache.getInstance().put("my", myNews);
        }

        completion.setResult(myNews);
    }

    public static Task<Void> markNewsAsNotInterested(String newsId) {
        TaskCompletionSource<Void> completion = new TaskCompletionSource<>();
        String myId = AppUser.getCurrentUserId();
        Map<String, Object> params = ToStringHelper.mapOf("newsId", newsId);
        ParseCloud.callFunctionInBackground("markNewsAsNotInterested", params, new MessageCallback(myId, completion));
        return completion.getTask();
    }

    /**
     * Same flow as handleMyNewsResult, but the list is stored under "latest"; the three feed
     * handlers differ only in that cache key.
     */
    public static void handleLatestNewsResult(String myId, TaskCompletionSource<List<News>> completion, Map map, ParseException error) {
        if (error != null) {
            ParseError error2 = new ParseError(VelvilioApp.instance.getApplicationContext(), error, AppUser.isCurrentUser(myId));
            completion.setError(error2);
            return;
        }

        List<News> latestNews = (List<News>)map.get("news");

        if (CollectionUtils.isEmpty(latestNews)) {
            ToStringHelper.completeEmpty(completion);
            return;
        }

        if (AppUser.isCurrentUser(myId)) {
            for (News news : latestNews) {
                FriendRequestCache.getInstance().put(news.getObjectId(), news);
            }
            NewsFeedCache.getInstance().put("latest", latestNews);
        }

        completion.setResult(latestNews);
    }

    /**
     * Refetches one news item; its handler is wired inline, and the task completes with null
     * rather than the item.
     */
    public static Task<Void> fetchNewsById(String newsId) {
        TaskCompletionSource<Void> completion = new TaskCompletionSource<>();
        String myId = AppUser.getCurrentUserId();
        Map<String, Object> params = ToStringHelper.mapOf("newsId", newsId);
        ParseCloud.callFunctionInBackground("getNewsById", params, (FunctionCallback<Map>) (result, e) -> handleNewsFetchedForUpdate(myId, newsId, completion, result, e));
        return completion.getTask();
    }

    /**
     * Friends variant of the same flow, caching the list under "friends".
     */
    public static void handleFriendsNewsResult(String myId, TaskCompletionSource<List<News>> completion, Map map, ParseException error) {
        if (error != null) {
            ParseError error2 = new ParseError(VelvilioApp.instance.getApplicationContext(), error, AppUser.isCurrentUser(myId));
            completion.setError(error2);
            return;
        }

        List<News> friendsNews = (List<News>)map.get("news");

        if (CollectionUtils.isEmpty(friendsNews)) {
            ToStringHelper.completeEmpty(completion);
            return;
        }

        if (AppUser.isCurrentUser(myId)) {
            for (News news : friendsNews) {
                FriendRequestCache.getInstance().put(news.getObjectId(), news);
            }
            NewsFeedCache.getInstance().put("friends", friendsNews);
        }

        completion.setResult(friendsNews);
    }

    /**
     * Completes with null once the returned item has been run through cacheNews; a null item is
     * tolerated because cacheNews ignores it.
     */
    public static void handleNewsSavedResult(String myId, TaskCompletionSource<Void> completion, News news, ParseException error) {
        boolean isCurrentUser = AppUser.isCurrentUser(myId);

        if (error != null) {
            ParseError error2 = new ParseError(VelvilioApp.instance.getApplicationContext(), error, isCurrentUser);
            completion.setError(error2);
            return;
        }

        if (isCurrentUser) {
            cacheNews(news);
        }

        completion.setResult(null);
    }

    public static Task<Void> muteNewsSource(String newsId, String sourceName) {
        TaskCompletionSource<Void> completion = new TaskCompletionSource<>();
        String myId = AppUser.getCurrentUserId();
        Map<String, Object> params = ToStringHelper.mapOf("newsId", newsId);
        ParseCloud.callFunctionInBackground("muteNewsSource", params, new StringPairCallback(myId, sourceName, completion));
        return completion.getTask();
    }

    /**
     * A missing item still completes successfully; only the cache writes and the broadcast are
     * skipped.
     */
    public static void handleNewsFetchedForUpdate(String myId, String newsId, TaskCompletionSource<Void> completion, Map map, ParseException error) {
        boolean isCurrentUser = AppUser.isCurrentUser(myId);

        if (error != null) {
            ParseError error2 = new ParseError(VelvilioApp.instance.getApplicationContext(), error, isCurrentUser);
            completion.setError(error2);
            return;
        }

        News news = (News)map.get("news");

        // Besides feed placement, the item is stored under the requested id, and
        // KCOneNewsDidUpdateNotification is then broadcast with that id.
        if (news != null && isCurrentUser) {
            cacheNews(news);
            FriendRequestCache.getInstance().put(newsId, news);
            ParseCloud.broadcastLocalString(R.string.KCOneNewsDidUpdateNotification, "newsId", newsId);
        }

        completion.setResult(null);
    }

    /**
     * Errors are dropped silently and there is no completion to settle. On success it caches and
     * broadcasts like handleNewsFetchedForUpdate, but without the FriendRequestCache write.
     */
    public static void handleNewsUpdatedNotify(String myId, String newsId, News news, ParseException error) {
        if (error != null) {
            return;
        }

        if (AppUser.isCurrentUser(myId)) {
            cacheNews(news);
            ParseCloud.broadcastLocalString(R.string.KCOneNewsDidUpdateNotification, "newsId", newsId);
        }
    }

    /**
     * The flag only selects which cloud function runs, mark or unmark; both send the same newsId
     * parameter through the same callback type.
     */
    public static Task<Void> markNewsWantToChat(String newsId, boolean wantToChat) {
        TaskCompletionSource<Void> completion = new TaskCompletionSource<>();
        String myId = AppUser.getCurrentUserId();
        String functionName = wantToChat ? "markNewsAsWantToChat" : "unmarkNewsAsWantToChat";
        Map<String, Object> params = ToStringHelper.mapOf("newsId", newsId);
        ParseCloud.callFunctionInBackground(functionName, params, new LinkCallback(myId, completion));
        return completion.getTask();
    }

    /**
     * Same error and caching pattern as handleNewsSavedResult; cacheNews moves the returned item
     * into or out of "my" and "friends" by its flags.
     */
    public static void handleWantToChatResult(String myId, TaskCompletionSource<Void> completion, News news, ParseException error) {
        boolean isCurrentUser = AppUser.isCurrentUser(myId);

        if (error != null) {
            ParseError error2 = new ParseError(VelvilioApp.instance.getApplicationContext(), error, isCurrentUser);
            completion.setError(error2);
            return;
        }

        if (isCurrentUser) {
            cacheNews(news);
        }

        completion.setResult(null);
    }

    /**
     * After a successful mute, filters the cached "latest" list by source name; the cloud result
     * object is not read.
     */
    public static void handleSourceMutedResult(String myId, String sourceName, TaskCompletionSource<Void> completion, Object object, ParseException error) {
        boolean isCurrentUser = AppUser.isCurrentUser(myId);

        if (error != null) {
            ParseError error2 = new ParseError(VelvilioApp.instance.getApplicationContext(), error, isCurrentUser);
            completion.setError(error2);
            return;
        }

        if (isCurrentUser) {
            // Drop the cached latest news that come from the muted source
            List<News> oldLatestNews = (List<News>) NewsFeedCache.getInstance().get("latest");
            // Removal works on a copy while the loop walks the original, which avoids a
            // ConcurrentModificationException. Each matching occurrence is visited, so repeated
            // entries are all removed one by one.
            List<News> latestNews = new ArrayList<>(oldLatestNews);

            boolean hasChanged = false;

            for(News news : oldLatestNews) {
                if(news.getSourceName().equals(sourceName)) {
                    latestNews.remove(news);
                    hasChanged = true;
                }
            }

            // The cache is rewritten and KCAllNewsDidUpdateNotification is broadcast only when at
            // least one item matched, so muting a source that is absent from the feed triggers
            // nothing.
            if(hasChanged) {
                NewsFeedCache.getInstance().put("latest", latestNews);
                ParseCloud.broadcastLocalById(R.string.KCAllNewsDidUpdateNotification);
            }
        }

        completion.setResult(null);
    }

    /**
     * As in handleNewsUpdatedNotify, errors are ignored, and a result for a replaced user is
     * neither cached nor broadcast.
     */
    public static void handleSourceMutedNotify(String myId, String newsId, News news, ParseException error) {
        if (error != null) {
            return;
        }

        if (AppUser.isCurrentUser(myId)) {
            cacheNews(news);
            ParseCloud.broadcastLocalString(R.string.KCOneNewsDidUpdateNotification, "newsId", newsId);
        }
    }

    /**
     * Fire-and-forget read marker with no returned task; urlToMatch is added only for a non-empty
     * srcUrl, so null or "" sends just newsId.
     */
    public static void markNewsAsRead(String newsId, String srcUrl) {
        String myId = AppUser.getCurrentUserId();
        Map<String, Object> params = ToStringHelper.mapOf("newsId", newsId);
        if(!TextUtils.isEmpty(srcUrl)) {
            params.put("urlToMatch", srcUrl);
        }
        ParseCloud.callFunctionInBackground("markNewsAsReadViaPost", params, new LinkSaveCallback(myId, newsId));
    }

    /**
     * Reports a batch of ids as served; an empty batch returns before any user lookup or cloud
     * call.
     */
    public static void markNewsAsServed(List<String> newsIds) {
        if (newsIds.isEmpty()) {
            return;
        }
        String myId = AppUser.getCurrentUserId();
        Map<String, List<String>> params = new HashMap<>();
        params.put("newsIds", newsIds);
        ParseCloud.callFunctionInBackground("markNewsAsServed", params, new ObjectResultCallback(myId, newsIds));
    }

    /**
     * On success for the same user, records every served id in StringKeySet; failures are ignored.
     */
    public static void handleServedResult(String myId, List newsIds, Object object, ParseException error) {
        if (error != null) {
            return;
        }

        if (AppUser.isCurrentUser(myId)) {
            StringKeySet.getInstance().addAll(newsIds);
        }
    }

    /**
     * Places one item in the three feed lists from its own flags. For example, an item with friend
     * ids [a], wantToChat false and notInterested true is added to "friends" and removed from "my"
     * and "latest". Had wantToChat been true, it would go into "my" and "latest" would be left
     * untouched.
     */
    public static void cacheNews(News news) {
        if (news == null) {
            return;
        }

        if (news.getWantToChatFriendIds().isEmpty()) {
            NewsFeedCache.removeItem("friends", news);
        } else {
            NewsFeedCache.addItem("friends", news);
        }

        if (news.isCurrentUserWantToChat()) {
            NewsFeedCache.addItem("my", news);
        } else {
            NewsFeedCache.removeItem("my", news);

            if (news.isCurrentUserNotInterested()) {
                NewsFeedCache.removeItem("latest", news);
            }
        }
    }
}

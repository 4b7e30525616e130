/*
 * Drives the home feed tab: wall posts are read first from the local store and then from the
 * server in pages of 50, with date bounds and a has-more flag kept so later pages can be
 * requested. Posts are merged with a news header, a pending circle item, a suggested circle item
 * and a leading row into the list the adapter shows. Server results are handled on the UI thread,
 * where buildDisplayItems rebuilds the rows and updateEmptyState switches between the list and the
 * empty message. The pendingLoad flag and the refetch and sync fields of FetchTimeCache record
 * which fetches are under way. A local broadcast receiver, registered and unregistered together
 * with the base class's, turns app notifications into added, hidden or refreshed posts and news
 * updates.
 */
package app.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.parse.ParseCloud;

import io.realm.Realm;

import app.analytics.AnalyticsTracker;
import app.chat.invite.AppUser;
import app.chat.invite.MapCallback;
import app.chat.invite.MapCallback5;
import app.chat.invite.News;
import app.core.main.data.parse.Post;
import app.chat.invite.ProfileMapCallback;
import app.chat.message.ContentCache;
import app.chat.message.PostChatState;
import app.data.realm.AlertsUpdatedNotifier;
import app.data.realm.CachedUser;
import app.data.realm.CloseRealmOnError2;
import app.data.realm.CloseRealmOnErrorAlt2;
import app.data.realm.CloseRealmOnFailure;
import app.data.realm.LocalPost;
import app.data.realm.UserIdList;
import app.helpers.AppUtils;
import j.b.a.h.cache.FetchTimeCache;
import app.language.TypedValue2;
import app.model2.Circle;
import app.ui.base.popups.ActionSheet;
import app.news.list.NewsActionListener;
import app.parse.cache.CircleListCache;
import app.parse.cache.NewsFeedCache;
import app.parse.cache.SuggestedCirclesCache;

import org.apache.commons.collections4.CollectionUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.posts.single.SinglePostActivity;

/**
 * Home feed fragment. Shows wall posts together with the news header,
 * the pending item and the suggested circle item.
 */
public class HomeNewsFragment extends BasePostsTabFragment {

    //region Variable

    public BroadcastReceiver newsReceiver;

    //endregion

    //region Post Fetch

    @Override
    public void loadLatestPosts() {
        // Up to 50 recent posts are read from the local store so the list has content while the
        // network request is still running.
        List<LocalPost> savedPosts = LocalPost.findRecentPosts(null, 50);
        if (!CollectionUtils.isEmpty(savedPosts)) {
            updateDateBounds(savedPosts);
            savedPosts.get(savedPosts.size() - 1).getCreatedAt();
            // hasFetched is only set by the server callback, so cached posts never replace a list
            // that a completed server fetch has already filled.
            if (!hasFetched) {
                replacePosts(savedPosts);
                hideNoDataView();
            }
        }

        // pendingLoad stays true until the callback below clears it, which makes loadOlderPosts
        // and refreshFeed return early in the meantime.
        hasLoaded = true;
        pendingLoad = true;
        // The user id is read once here, so the alert subscription in the callback uses the user
        // who started the load.
        final String currentUserId = AppUser.getCurrentUserId();

        // The first page is requested with no start date. The continuation runs on the UI thread
        // executor, so it may touch the adapter and views directly.
        Post.fetchWallPostsPage(null,
                50).continueWith(task -> {
            // These flags are set whether the request failed or not, so a failed first load does
            // not leave paging or refresh blocked.
            hasFetched = true;
            hasLoaded = true;
            pendingLoad = false;

            if (!task.isFaulted()) {
                hadNetworkError = false;

                // A successful fetch stores its time and clears needsRefetch in the shared cache,
                // which refreshFeed and triggerLoadNewerPosts later consult through isRefetchDue.
                FetchTimeCache fetchTimeCache = FetchTimeCache.getInstance();
                fetchTimeCache.lastRefetchTime = new Date();
                fetchTimeCache.needsRefetch = false;

                UserIdList.subscribeAlerts(currentUserId);

                List<LocalPost> posts = task.getResult();

                // firstLoadDate becomes the creation date of the last post of this page;
                // loadOlderPosts passes it as the starting point of the next page request. An
                // empty page leaves both the bounds and the cursor unchanged.
                if (!posts.isEmpty()) {
                    updateDateBounds(posts);
                    firstLoadDate = posts.get(posts.size() - 1).getCreatedAt();
                }

                replacePosts(posts);
                updateEmptyState();

                // A short page ends paging: with 37 posts, hasMorePosts becomes false and
                // LocalPost.deleteAll gets the page; with a full page of 50, more may exist, and
                // deleteInDateRange gets the page with the oldestDate and newestDate bounds just
                // updated.
                if (posts.size() < 50) {
                    setHasMorePosts(false);
                    LocalPost.deleteAll(posts);
                }
                else {
                    setHasMorePosts(true);
                    LocalPost.deleteInDateRange(posts, this.oldestDate, this.newestDate);
                }
            }
            else {
                // On failure the rows are rebuilt from whatever is already held, so the
                // network-problem message appears only when nothing at all, not even cached posts
                // or news rows, can be shown.
                hadNetworkError = true;
                displayItems = buildDisplayItems();

                if (hasLoaded && displayItems.isEmpty()) {
                    showNoDataMessageRes(R.string._Walls_NetworkProblemAndLocalDataUnavailable, 0, false);
                }
                setHasMorePosts(false);
            }

            // Pull-to-refresh is enabled only once this first load has finished, whatever its
            // outcome; onRefresh does nothing while the layout is disabled.
            mSwipeRefreshLayout.setEnabled(true);
            return null;
        }, Task.UI_THREAD_EXECUTOR);

        // News is fetched alongside the wall page and does not wait for it; each news result
        // rebuilds the rows on its own.
        fetchHomeNews();

        // Fetch the suggested friends when none are cached for the current user
        if (CollectionUtils.isEmpty(CircleListCache.getInstance().get(AppUser.getCurrentUserId()))) {
            // Suggested friends are requested only while the circle list cache for this user is
            // empty. MapCallback receives the user id and this completion source, and the
            // continuation rebuilds the rows once the source completes.
            TaskCompletionSource suggestedTask = new TaskCompletionSource<>();
            final String suggestedUserId = AppUser.getCurrentUserId();
            ParseCloud.callFunctionInBackground("getSuggestedFriends", new HashMap(), new MapCallback(suggestedUserId, suggestedTask));

            suggestedTask.getTask().continueWith(task -> {
                // Without an adapter there is nothing to update, so the result is left for the
                // next rebuild.
                if (!task.isFaulted() && adapter != null) {
                    displayItems = buildDisplayItems();
                    adapter.setItems(displayItems);
                    updateEmptyState();
                }
                return null;
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    @Override
    public void loadOlderPosts() {
        // Another fetch of the wall is still running, so a second page request would race it for
        // firstLoadDate and the bounds.
        if (pendingLoad) {
            // It's already waiting response
            return;
        }

        pendingLoad = true;

        // The page starts from firstLoadDate, the creation date of the last post of the previous
        // page.
        Post.fetchWallPostsPage(this.firstLoadDate,
                50).continueWith(task -> {
            pendingLoad = false;

            if (!task.isFaulted()) {
                final List<LocalPost> posts = task.getResult();
                if (!posts.isEmpty()) {
                    updateDateBounds(posts);
                    firstLoadDate = posts.get(posts.size() - 1).getCreatedAt();

                    // Older posts are appended to the list rather than replacing it.
                    addPosts(posts);
                }

                if (posts.size() < 50) {
                    setHasMorePosts(false);
                    // Unlike the first load, the local cleanup here covers every post currently
                    // held in wrappers, not just the new page.
                    LocalPost.deleteAll(PostChatState.extractPosts(this.wrappers));
                }
                else {
                    setHasMorePosts(true);
                    LocalPost.deleteInDateRange(PostChatState.extractPosts(this.wrappers), this.oldestDate, this.newestDate);
                }
            }
            else {
                // A failed page stops further paging; a pull-to-refresh or refreshFeed can turn it
                // back on.
                setHasMorePosts(false);
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    public final void fetchHomeNews() {
        // syncRequired marks a news sync as under way; both branches of the fetchNews callback
        // clear it again.
        FetchTimeCache.getInstance().syncRequired = true;

        // The integer resource caps how many news items the home list shows, and the same value
        // goes to fetchNews and to the friends cloud function.
        final int numberToShowOnHome = getResources().getInteger(R.integer.KCNumberOfNewsToShowOnHome);
        final Integer maxLimit = 50;

        // Up to three independent requests follow: fetchNews, the friends cloud function, and the
        // my-news cloud function. Each one rebuilds the rows on success, so the header can appear
        // as soon as any category has news.
        News.fetchNews(null, 50, numberToShowOnHome).continueWith(task -> {
            if (!task.isFaulted() && adapter != null) {
                FetchTimeCache fetchTimeCache = FetchTimeCache.getInstance();
                fetchTimeCache.lastSyncTime = new Date();
                fetchTimeCache.syncRequired = false;

                displayItems = buildDisplayItems();
                adapter.setItems(displayItems);
                updateEmptyState();
            }
            else {
                // The flag is cleared after a failure too, so a failed sync does not stay marked
                // as running.
                FetchTimeCache.getInstance().syncRequired = false;
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR, null);

        // ProfileMapCallback receives the user id and this typed completion source for the friends
        // news result; only the continuation below touches the list.
        TaskCompletionSource<Map<String, List<News>>> newsTask = new TaskCompletionSource<>();
        final String currentUserId = AppUser.getCurrentUserId();
        HashMap<String, Object> params = new HashMap<>();
        params.put("limit", maxLimit);
        params.put("numberShownOnHome", numberToShowOnHome);

        ParseCloud.callFunctionInBackground("getFriendsWantToChatNews", params, new ProfileMapCallback(currentUserId, newsTask));

        newsTask.getTask().continueWith(task -> {
                    if (!task.isFaulted() && adapter != null) {
                        displayItems = buildDisplayItems();
                        adapter.setItems(displayItems);
                        updateEmptyState();
                    }
                    return null;
                },
                Task.UI_THREAD_EXECUTOR,
                null);

        // My own news is requested only when the "my" category of the news cache is empty.
        if (CollectionUtils.isEmpty(NewsFeedCache.getInstance().get("my"))) {
            TaskCompletionSource<Map<String, List<News>>> myNewsTask = new TaskCompletionSource<>();
            final String myUserId = AppUser.getCurrentUserId();
            HashMap<String, Object> myNewsParams = new HashMap<>();
            myNewsParams.put("limit", maxLimit);
            ParseCloud.callFunctionInBackground("getMyWantToChatNews",
                    myNewsParams,
                    new MapCallback5(myUserId, myNewsTask));

            myNewsTask.getTask().continueWith(task -> {
                        if (!task.isFaulted() && adapter != null) {
                            displayItems = buildDisplayItems();
                            adapter.setItems(displayItems);
                            updateEmptyState();
                        }
                        return null;
                    },
                    Task.UI_THREAD_EXECUTOR, null);
        }
    }

    public final void refreshFeed() {
        // A refresh runs only with an adapter, no pending load, and either a due refetch or an
        // empty post list; in every other case the spinner is just stopped below.
        if (adapter != null && !pendingLoad && (FetchTimeCache.getInstance().isRefetchDue() || wrappers.isEmpty())) {
            pendingLoad = true;
            FetchTimeCache.getInstance().needsRefetch = true;
            final String currentUserId = AppUser.getCurrentUserId();
            // Paging is switched off while the first page is replaced, so no older page is
            // requested against the old cursor.
            setHasMorePosts(false);

            Post.fetchWallPostsPage(null, 50).continueWith(task -> {
                pendingLoad = false;

                if (!task.isFaulted()) {
                    hadNetworkError = false;

                    FetchTimeCache fetchTimeCache = FetchTimeCache.getInstance();
                    fetchTimeCache.lastRefetchTime = new Date();
                    fetchTimeCache.needsRefetch = false;

                    UserIdList.subscribeAlerts(currentUserId);

                    List<LocalPost> posts = task.getResult();

                    if (!posts.isEmpty()) {
                        // Clearing oldestDate before updateDateBounds starts the bounds afresh for
                        // the replaced list, whereas loadLatestPosts keeps the previous value.
                        oldestDate = null;
                        updateDateBounds(posts);
                        firstLoadDate = posts.get(posts.size() - 1).getCreatedAt();
                    }

                    replacePosts(posts);
                    updateEmptyState();

                    if (posts.size() < 50) {
                        setHasMorePosts(false);
                        LocalPost.deleteAll(posts);
                    }
                    else {
                        setHasMorePosts(true);
                        LocalPost.deleteInDateRange(posts, this.oldestDate, this.newestDate);
                    }
                }
                else {
                    // needsRefetch is cleared on failure as well, so the refresh is not left
                    // marked as running.
                    FetchTimeCache.getInstance().needsRefetch = false;
                    hadNetworkError = true;
                    setHasMorePosts(false);
                    displayItems = buildDisplayItems();

                    // The error message only appears when rebuilding from held data yields no rows
                    // at all.
                    if (displayItems.isEmpty()) {
                        showNoDataMessageRes(R.string._Walls_NetworkProblemAndLocalDataUnavailable, 0, false);
                    }
                }

                // The spinner is stopped in both outcomes once the request completes.
                this.mSwipeRefreshLayout.setRefreshing(false);
                return null;
            }, Task.UI_THREAD_EXECUTOR);
            return;
        }

        // Reached when no refresh was started; the layout is checked because it may not exist yet.
        SwipeRefreshLayout swipeRefreshLayout = this.mSwipeRefreshLayout;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Fetches the newest page only to update caches and stored ids; the shown list is never
     * replaced here, and pendingLoad is neither checked nor set.
     */
    public final void triggerLoadNewerPosts() {
        if (!FetchTimeCache.getInstance().isRefetchDue()) {
            return;
        }

        FetchTimeCache.getInstance().needsRefetch = true;
        final String currentUserId = AppUser.getCurrentUserId();

        Post.fetchWallPostsPage(null, 50).continueWith(task -> {
            if (!task.isFaulted()) {
                FetchTimeCache fetchTimeCache = FetchTimeCache.getInstance();
                fetchTimeCache.lastRefetchTime = new Date();
                fetchTimeCache.needsRefetch = false;

                List<LocalPost> posts = task.getResult();

                if (!posts.isEmpty()) {
                    oldestDate = null;
                    updateDateBounds(posts);
                    // firstLoadDate is set only when no page has set it yet, so an existing cursor
                    // for older pages is not moved.
                    if (firstLoadDate == null) {
                        firstLoadDate = posts.get(posts.size() - 1).getCreatedAt();
                    }

                    // Collect the posts that have no cached content yet
                    List<String> uncachedPostIds = new ArrayList<>();
                    // Collects the ids of posts that have no ContentCache entry.
                    for (LocalPost post : posts) {
                        if (ContentCache.getInstance().get(post.getObjectId()) == null) {
                            uncachedPostIds.add(post.getObjectId());
                        }
                    }

                    // A Realm for the current user is opened and refreshed in an async
                    // transaction; the success callback closes it and notifies, and
                    // CloseRealmOnFailure receives the same Realm for the failure case.
                    if (!uncachedPostIds.isEmpty()) {
                        Realm realm = ParseCloud.getRealm(currentUserId);
                        realm.executeTransactionAsync(r -> UserIdList.refreshUserIds(currentUserId, r),
                                () -> UserIdList.closeAndNotify(realm),
                                new CloseRealmOnFailure(realm));
                    }
                }
                else {
                    // With an empty page there is nothing to check against the content cache, so
                    // only the alert subscription is renewed.
                    UserIdList.subscribeAlerts(currentUserId);
                }

                // Local cleanup follows the same 50-post rule as the other loaders, though
                // hasMorePosts is left untouched.
                if (posts.size() < 50) {
                    LocalPost.deleteAll(posts);
                }
                else {
                    LocalPost.deleteInDateRange(posts, this.oldestDate, this.newestDate);
                }
            }
            else {
                FetchTimeCache.getInstance().needsRefetch = false;
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Works as a continuation for a fetch returning a string: on success with a non-null result it
     * adds that string for the user in an async Realm transaction whose callbacks receive the
     * Realm; otherwise it clears the last refetch time in the cache.
     */
    public static Void onSinglePostFetched(String currentUserId, Task task) throws Exception {
        if (!task.isFaulted() && task.getResult() != null) {
            String result = (String) task.getResult();
            Realm realm = ParseCloud.getRealm(currentUserId);
            realm.executeTransactionAsync(r -> UserIdList.addUserIdForUser(currentUserId, result, r),
                    () -> UserIdList.closeRealm(realm),
                    new CloseRealmOnErrorAlt2(realm));
        }
        else {
            FetchTimeCache.getInstance().setLastRefetchTime(null);
        }
        return null;
    }

    //endregion

    //region Data Display

    @Override
    public List<TypedValue2> buildDisplayItems() {
        // Starts from the base class's post rows and inserts the news header, the circle items and
        // a leading row around them.
        List<TypedValue2> newDisplayItems = super.buildDisplayItems();
        // Insert the "News" header if required
        String newsTitle = getNewsTitleToPrepend();

        // The header item is reused and only retitled when it exists, so the same object stays in
        // the list and onNewsAction can retitle it later.
        boolean shouldShowPillarNews = !newsTitle.isEmpty();
        if (shouldShowPillarNews) {
            if (this.headerItem == null) {
                this.headerItem = new TypedValue2(newsTitle, 3);
            }
            else {
                this.headerItem.item = newsTitle;
            }

            newDisplayItems.add(0, this.headerItem);
        }
        else {
            this.headerItem = null;
        }

        // The pending item is built once from the cached circle list and kept as is while that
        // list is non-empty; it is dropped as soon as the cache is empty.
        if (!CollectionUtils.isEmpty(CircleListCache.getInstance().get(AppUser.getCurrentUserId()))) {
            if (pendingItem == null) {
                pendingItem = new TypedValue2(CircleListCache.getInstance().get(AppUser.getCurrentUserId()), 4);
            }
        }
        else {
            pendingItem = null;
        }

        // The suggested circle is chosen once, at the index AppUtils.randomInt(count) returns for
        // the cached circles, and nothing is shown when none are cached.
        if (this.suggestedItem == null) {
            List<? extends Circle> circles = SuggestedCirclesCache.getInstance().get(AppUser.getCurrentUserId());

            int count = 0;
            if (!CollectionUtils.isEmpty(circles)) {
                count = circles.size();
            }

            if (count > 0) {
                int i = AppUtils.randomInt(count);
                this.suggestedItem = new TypedValue2(circles.get(i), 5);
            }
        }
        else {
            // An existing suggestion is handed to pickSuggestedCircle when it has become verified
            // or is missing from a non-null suggested circle cache.
            Circle suggestedCircle = (Circle) this.suggestedItem.item;
            if (suggestedCircle.isVerified() || (SuggestedCirclesCache.getInstance().get(AppUser.getCurrentUserId()) != null && !SuggestedCirclesCache.getInstance().get(AppUser.getCurrentUserId()).contains(suggestedCircle))) {
                this.pickSuggestedCircle(suggestedCircle);
            }
        }

        TypedValue2 highPriorityAd;
        TypedValue2 secondaryPriorityAd;
        // With few contacts the pending item goes first, otherwise the suggested one
        if (CachedUser.getCurrentUser().getContactIds().size() > 26) {
            // With 27 contacts or more, the suggested item goes first if present and the pending
            // item second; if only one of the two exists it goes first and no secondary is
            // inserted.
            highPriorityAd = this.suggestedItem != null ? this.suggestedItem : this.pendingItem;
            secondaryPriorityAd = this.suggestedItem != null ? this.pendingItem : null;
        }
        else  {
            highPriorityAd = this.pendingItem != null ? this.pendingItem : this.suggestedItem;
            secondaryPriorityAd = this.pendingItem != null ? this.suggestedItem : null;
        }

        int adCountOffset = 0;
        // Insert the first item, one row further down when the news header is shown
        if (highPriorityAd != null) {
            // The first item lands at index 3 with the header and 2 without; Math.min places it at
            // the end of a shorter list, e.g. index 2 when the header is shown but only two rows
            // exist.
            int index = shouldShowPillarNews ? 3 : 2;
            newDisplayItems.add(Math.min(newDisplayItems.size(), index), highPriorityAd);
            adCountOffset++;
        }

        // Insert the secondary item further down the list
        if (secondaryPriorityAd != null) {
            // adCountOffset accounts for the row just inserted: with the header the secondary item
            // goes to index 6, without it to 5, again clamped to the list size.
            int index = (shouldShowPillarNews ? 5 : 4) + adCountOffset;
            newDisplayItems.add(Math.min(newDisplayItems.size(), index), secondaryPriorityAd);
        }

        if (!newDisplayItems.isEmpty()) {
            // The leading row is added last, shifting every row by one, and only to a non-empty
            // list, so an empty feed stays empty and updateEmptyState can show its message.
            newDisplayItems.add(0, new TypedValue2(null, 2));
        }

        return newDisplayItems;
    }

    /**
     * Returns the first non-empty category in the order latest, friends, my, or "" when all are
     * empty. The string is also the cache key that refreshAdapterIfNeeded uses to look up the
     * header's news.
     */
    private String getNewsTitleToPrepend() {
        List<News> myPopularNews = NewsFeedCache.getInstance().get("latest");
        List<News> friendsNews = NewsFeedCache.getInstance().get("friends");
        List<News> myNews = NewsFeedCache.getInstance().get("my");

        if (!CollectionUtils.isEmpty(myPopularNews)) {
            return "latest";
        }

        if (!CollectionUtils.isEmpty(friendsNews)) {
            return "friends";
        }

        if (!CollectionUtils.isEmpty(myNews)) {
            return "my";
        }

        return "";
    }

    /**
     * The no-post message is shown with its action button; hideNoDataView is called whenever any
     * row exists.
     */
    public final void updateEmptyState() {
        if (!displayItems.isEmpty()) {
            hideNoDataView();
        }
        else {
            showNoDataMessageRes(R.string._Walls_NoPost, R.string._Walls_NoPostActionButtonText, true);
        }
    }

    @Override
    public void scrollTopForPage(int index) {
        // Only page index 0 is handled; other indexes do nothing.
        if (index == 0) {
            this.mRecyclerView.smoothScrollToPosition(0);
        }
    }

    //endregion

    //region Override

    @Override
    public void onRefresh() {
        // While a fetch is running, no new request starts and the spinner is only stopped after
        // 500 ms.
        if (pendingLoad) {
            new Handler().postDelayed(() -> mSwipeRefreshLayout.setRefreshing(false), 500L);
        }
        else {
            if (mSwipeRefreshLayout.isEnabled()) {
                // Reload from the local store while the stored list is short, otherwise fetch from the server
                UserIdList userIdList = UserIdList.currentUserRecord(VelvilioApp.instance.getRealm());
                // When the stored user-id record is valid and its id string is shorter than 10
                // characters, a null string counting as empty, the list is rebuilt from the local
                // store; otherwise refreshFeed asks the server.
                if (ParseCloud.isManagedValid(userIdList) && (userIdList.getUserIdsString() != null ? userIdList.getUserIdsString() : "").length() < 10) {
                    if (pendingLoad) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    else {
                        setHasMorePosts(false);
                        List<LocalPost> savedPosts = LocalPost.findRecentPosts(null, 50);
                        if (!CollectionUtils.isEmpty(savedPosts)) {
                            oldestDate = null;
                            updateDateBounds(savedPosts);
                            firstLoadDate = savedPosts.get(savedPosts.size() - 1).getCreatedAt();
                        }
                        replacePosts(savedPosts);
                        updateEmptyState();
                        // More pages are offered only when the store returned a full 50 posts.
                        setHasMorePosts(savedPosts.size() >= 50);
                        this.hadNetworkError = false;
                        UserIdList.subscribeAlerts(AppUser.getCurrentUserId());
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
                else {
                    refreshFeed();
                }
            }

            // News is synced only if nothing is pending at this point; when refreshFeed has just
            // started a fetch, pendingLoad is set and the news sync is skipped for this refresh.
            if (mSwipeRefreshLayout.isEnabled() && adapter != null && !pendingLoad && FetchTimeCache.getInstance().isSyncDue()) {
                fetchHomeNews();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, viewGroup, savedInstanceState);

        // The pager is looked up in the host activity; when present, adapter tips are enabled only
        // while page 0 is selected, and the adapter is read when the page event arrives.
        ViewPager pager = getActivity().findViewById(R.id.postsViewPager);
        if (pager != null) {
            this.pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    HomeNewsFragment.this.adapter.setTipsEnabled(i == 0);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            };

            pager.addOnPageChangeListener(this.pageChangeListener);
        }

        // The adapter is created here, after the base view exists; methods that run from callbacks
        // check it for null before using it.
        this.adapter = new AlertsHeaderAdapter(0, this);
        this.mRecyclerView.setAdapter(this.adapter);

        return v;
    }

    //endregion

    @Override
    public void removePostsOfCircle(String circleId) {
        // refreshFeed runs only when filterPosts reports that it removed something, and it still
        // applies its own due-or-empty check.
        boolean hasRemovedItems = filterPosts(circleId, true);
        if (hasRemovedItems) {
            refreshFeed();
        }
    }

    //region News

    @Override
    public void onNewsAction(Object data, NewsActionListener.NewsAction action) {
        // Switches the header to the category passed in, but only when that category has cached
        // news; analytics are sent for the friends and my categories.
        if (action == NewsActionListener.NewsAction.VIEW_NEWS_ON_WALLS && data instanceof String) {
            String sourceCategory = (String)data;

            List<News> news = NewsFeedCache.getInstance().get(sourceCategory);

            if (!CollectionUtils.isEmpty(news)) {
                this.headerItem.item = sourceCategory;
                this.adapter.refreshData();

                if (sourceCategory.equals("friends")) {
                    AnalyticsTracker.trackViewFriendsWantToChatNews(2);
                }
                else if (sourceCategory.equals("my")) {
                    AnalyticsTracker.trackViewMyWantToChatNews(2);
                }
            }
        }
        else if (action == NewsActionListener.NewsAction.NEWS_LONG_CLICK && data instanceof News) {
            // shouldBreak is set when the current user is in the reactions of any local post for
            // this news; in that case only the view-post and cancel options are offered.
            boolean shouldBreak = false;

            News news = (News)data;
            ActionSheet actionSheet = new ActionSheet(getActivity(), null, getActivity().getWindow());

            List<LocalPost> posts = LocalPost.findByNewsId(news.getObjectId());
            if (!posts.isEmpty()) {
                for (int i = 0; i < posts.size(); i++) {
                    List<String> reactions = posts.get(i).getReactions();
                    if (reactions.contains(AppUser.getCurrentUserId())) {
                        shouldBreak = true;
                        break;
                    }
                }

                // The view option uses the first matching post and opens it only when loaded and
                // not anonymous; the sheet is dismissed either way.
                LocalPost post = posts.get(0);
                actionSheet.addItem(getString(R.string._News_SingleNewsNewsChat), view -> {
                    if (AppUtils.isPostLoaded(post) && !post.isAnonymous()) {
                        AppUtils.startActivityWithString(getContext(),
                                SinglePostActivity.class,
                                "postId",
                                post.getObjectId());

                        AnalyticsTracker.trackTapViewPostOfNews("home", news.getObjectId());
                    }
                    actionSheet.dismiss();
                });
            }

            if (!shouldBreak) {
                actionSheet.addItem(getString(news.isCurrentUserWantToChat() ? R.string._News_SingleNewsUnbookmark : R.string._News_SingleNewsBookmark), view -> {
                    // The new state is derived from the news at tap time, so the option toggles
                    // the current bookmark.
                    boolean bookmark = !news.isCurrentUserWantToChat();

                    News.markNewsWantToChat(news.getObjectId(), bookmark);

                    if (bookmark) {
                        AnalyticsTracker.trackMarkNewsWantToChat("home", news.isCurrentUserNotInterested());
                    }
                    else {
                        AnalyticsTracker.trackUnmarkNewsWantToChat("home");
                    }

                    actionSheet.dismiss();
                });
                actionSheet.addItem(getString(R.string._News_SingleNewsNotInterested), v -> {
                    // Not-interested opens a second sheet with show-less, mute-source and cancel;
                    // the first sheet is dismissed after the second is shown.
                    ActionSheet subActionSheet = new ActionSheet(getActivity(), getString(R.string._News_NotInterestedTitle), getActivity().getWindow());
                    subActionSheet.addItem(getString(R.string._News_NotInterestedShowLess), view -> {
                        News.markNewsAsNotInterested(news.getObjectId());
                        AnalyticsTracker.trackMarkNewsNotInterested("home", news.isCurrentUserWantToChat());
                        subActionSheet.dismiss();
                    });
                    subActionSheet.addItem(String.format(getString(R.string._News_NotInterestedMuteSource), news.getSourceName()), view -> {
                        News.muteNewsSource(news.getObjectId(), news.getSourceName());
                        AnalyticsTracker.trackMuteNewsSource("home", news.isCurrentUserWantToChat());
                        subActionSheet.dismiss();
                    });
                    subActionSheet.addItem(getString(R.string._Cancel), view -> {
                        subActionSheet.dismiss();
                    });

                    subActionSheet.showAtLocation(getView(), Gravity.CENTER, 0, 0);

                    // Track not-interested news on home
                    AnalyticsTracker.trackTapNotInterestedNews("home", news.getObjectId());

                    actionSheet.dismiss();
                });
            }

            actionSheet.addItem(getString(R.string._Cancel), view -> {
                actionSheet.dismiss();
            });

            actionSheet.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        }
        else {
            super.onNewsAction(data, action);
        }
    }

    //endregion

    //region Subscription

    @Override
    public void registerReceiver() {
        super.registerReceiver();

        // Listens for seven actions whose names come from string resources, so the receiver
        // compares against the same resources.
        IntentFilter filter = new IntentFilter();
        filter.addAction(this.getString(R.string.KCCurrentUserDidCreateNewPostNotification));
        filter.addAction(this.getString(R.string.KCCurrentUserFriendsDidUpdateNotification));
        filter.addAction(this.getString(R.string.KCOnePostDidCreateWithoutFetchNotification));
        filter.addAction(this.getString(R.string.KCNewPostsDidFetchNotification));
        filter.addAction(this.getString(R.string.KCShouldRefreshAfterPubNubBreakNotification));
        filter.addAction(this.getString(R.string.KCAllNewsDidUpdateNotification));
        filter.addAction(this.getString(R.string.KCOneNewsDidUpdateNotification));

        // The receiver is created once and reused, so unregisterReceiver always removes the
        // instance that was registered.
        if (this.newsReceiver == null) {
            this.newsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    if (action != null) {
                        if (action.equals(context.getString(R.string.KCCurrentUserDidCreateNewPostNotification))) {
                            String postId = intent.getStringExtra("postId");
                            // A newly created post is read from the local store and put at the top
                            // of the list.
                            addPost(postId);
                        }
                        else if (action.equals(context.getString(R.string.KCCurrentUserFriendsDidUpdateNotification))) {
                            refreshAll();
                        }
                        else if (action.equals(context.getString(R.string.KCOnePostDidCreateWithoutFetchNotification))) {
                            String postId = intent.getStringExtra("postId");
                            // A post created without a fetch is hidden or fetched depending on
                            // whether it is already shown and what the cache reports.
                            removeHomePostById(postId);
                        }
                        else if (action.equals(context.getString(R.string.KCNewPostsDidFetchNotification))) {
                            List<String> postIds = intent.getStringArrayListExtra("postIds");
                            removeHiddenPosts(postIds);
                        }
                        else if (action.equals(context.getString(R.string.KCShouldRefreshAfterPubNubBreakNotification))) {
                            // Loads the newest page in the background if a refetch is due, and
                            // syncs news if that is due too.
                            triggerLoadNewerPosts();

                            if (FetchTimeCache.getInstance().isSyncDue()) {
                                fetchHomeNews();
                            }
                        }
                        else if (action.equals(context.getString(R.string.KCAllNewsDidUpdateNotification)) ||
                                 action.equals(context.getString(R.string.KCOneNewsDidUpdateNotification))) {
                            // Both news notifications take the same path: rebuild if needed, then
                            // refresh the adapter.
                            refreshAdapterIfNeeded();
                        }
                    }
                }
            };
        }

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.newsReceiver, filter);
    }

    @Override
    public void unregisterReceiver() {
        super.unregisterReceiver();

        // Removes the same receiver instance that registerReceiver created.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.newsReceiver);
    }

    private void refreshAdapterIfNeeded() {
        // Works only while a header is shown; if the header's category has become empty, the rows
        // are rebuilt so getNewsTitleToPrepend can pick another category or drop the header.
        if (this.adapter != null && this.headerItem != null) {
            List<News> newsList = NewsFeedCache.getInstance().get(this.headerItem.item);

            if (CollectionUtils.isEmpty(newsList)) {
                this.displayItems = this.buildDisplayItems();
                this.adapter.setItems(this.displayItems);
            }

            this.adapter.refreshData();
        }
    }

    private void refreshAll() {
        // Unwanted posts are removed first, then refreshFeed decides whether a server fetch is
        // due.
        removeUnwantedPosts();

        this.refreshFeed();
    }

    /**
     * Add a new post to the top of the home fragment
     * @param postId postId lookup
     */
    public final void addPost(String postId) {
        // Refresh the realm before reading the new post
        VelvilioApp.instance.getRealm().refresh();

        // The post is looked up by id in the app Realm and placed at the top of the list.
        addPostToTop(LocalPost.findById(VelvilioApp.instance.getRealm(), postId));
    }

    private void removeHiddenPosts(List<String> postIds) {
        // postIds is changed in place: ids of posts already shown are removed, and only the rest
        // are removed from the stored user-id list in an async transaction whose callbacks receive
        // the Realm.
        for (PostChatState wrapper : this.wrappers) {
            if (AppUtils.isPostValid(wrapper.post)) {
                postIds.remove(wrapper.post.getObjectId());
            }
        }

        if (!postIds.isEmpty()) {
            final String currentUserId = AppUser.getCurrentUserId();

            Realm realm1 = ParseCloud.getRealm(currentUserId);

            realm1.executeTransactionAsync(r -> UserIdList.removeUserIdsCopy(currentUserId, postIds, r),
                    () -> UserIdList.closeAndNotifyAlertsOnce(realm1),
                    new CloseRealmOnError2(realm1));
        }
    }

    private void removeHomePostById(String postId) {
        // Skip posts that are already shown
        boolean shouldAddToHidden = true;
        // Any valid shown post with the same id clears the flag; the loop keeps running after a
        // match.
        if (!this.wrappers.isEmpty()) {
            for (PostChatState wrapper : this.wrappers) {
                if (AppUtils.isPostValid(wrapper.post) && wrapper.post.getObjectId().equals(postId)) {
                    shouldAddToHidden = false;
                }
            }
        }

        if (shouldAddToHidden) {
            FetchTimeCache cache = FetchTimeCache.getInstance();
            // When the cache reports the id as pending, it is removed asynchronously for the
            // current user; otherwise it is added to the stored list, AlertsUpdatedNotifier is
            // notified, and the post is fetched and handed to LoadPostsContinuation on the UI
            // thread.
            if (!cache.isNotPending(postId)) {
                UserIdList.removeUserIdAsync(postId, AppUser.getCurrentUserId());
            }
            else {
                VelvilioApp.instance.getRealm().executeTransactionAsync(r -> UserIdList.addUserId(postId, r),
                        AlertsUpdatedNotifier.instance);

                final String currentUserId = AppUser.getCurrentUserId();
                Post.fetchWallPostById(postId).continueWith(new LoadPostsContinuation(currentUserId), Task.UI_THREAD_EXECUTOR);
            }
        }
    }

    //endregion
}

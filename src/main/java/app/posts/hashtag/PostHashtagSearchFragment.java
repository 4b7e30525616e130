/*
 * Runs a paged post search by hashtags and leaves the handling of initial, submitted and
 * end-of-list events to subclasses. onResume sets up the activity's search box once and passes its
 * parsed input to onInitialHashtags or onHashtagsSubmitted. search fetches a first page of 20 and
 * loadNextPage fetches the pages after it, using the creation date of the last loaded post as the
 * cursor. Both methods share pendingLoad, so a next-page request is dropped while any load is
 * running. Both also discard a result when hasSearchChanged says the hashtags or user now differ
 * from the request.
 */
package app.posts.hashtag;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.appcompat.app.AlertDialog;

import bolts.Task;

import app.analytics.AnalyticsTracker;
import app.helpers.AppUtils;
import app.model2.Circle;
import app.data.realm.LocalPost;
import app.core.main.data.parse.Post;
import app.news.list.EndlessScrollListener;
import app.news.list.NewsItemDecoration;
import app.realm.migration.ViewUtils;

import org.apache.commons.collections4.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.posts.common.PostsAbstractFragment;

//posts that are categorized by the given hashtag
public abstract class PostHashtagSearchFragment extends PostsAbstractFragment {

    /**
     * Looked up in the hosting activity's layout in onResume, not inflated by this fragment.
     */
    public SearchView searchView;

    /**
     * Compared with each request's userId in hasSearchChanged. While it is null, only requests
     * with a null userId still match.
     */
    public Circle currentUser;
    /**
     * Hashtags of the current search. search replaces it with a copy of its argument, and
     * resetSearch or a cancelled retry clears it, which makes any pending result stale.
     */
    public List<String> hashtags = new ArrayList<>();

    /**
     * Switches paging on or off. The last item is redrawn only when adapter.loadingMore actually
     * flips. The scroll listener is built and registered once, on the first enable, and later
     * calls only toggle its flag, so listeners never stack.
     */
    public void setEndlessScrollEnabled(boolean endlessScrollEnabled) {
        if (endlessScrollEnabled != adapter.loadingMore) {
            if (endlessScrollEnabled) {
                if (listener == null) {
                    // Math.round(4) yields 4. itemDecoration holds the LinearLayoutManager created
                    // in onCreateView, so this cast needs onCreateView to have run first.
                    listener = new EndlessScrollListener((LinearLayoutManager) itemDecoration, Math.round(4)) {
                        @Override
                        public void onLoadMore() {
                            onEndOfList();
                        }
                    };
                    mRecyclerView.addOnScrollListener(listener);
                }
                adapter.loadingMore = true;
            } else {
                adapter.loadingMore = false;
            }
            adapter.notifyLastItemChanged();
        }
        // This is synced on every call because an existing listener can hold a stale flag even
        // when adapter.loadingMore did not change.
        if (listener != null && listener.loadingAtBottom != endlessScrollEnabled) {
            listener.loadingAtBottom = endlessScrollEnabled;
        }
    }

    public abstract void onInitialHashtags(List<String> hashtags);
    public abstract void onHashtagsSubmitted(List<String> hashtags);
    public abstract void onEndOfList();

    /**
     * Passes firstLoadDate, the creation date of the last post loaded so far, as the page cursor,
     * and asks for at most 20 posts.
     */
    public void loadNextPage(final List<String> hashtags, final String userId, final String language) {
        // Returns at once while search or an earlier page is still loading, so a burst of
        // end-of-list events sends a single request.
        if (pendingLoad) {
            return;
        }
        pendingLoad = true;
        Post.searchPostsWithHashtags(hashtags, language, userId, firstLoadDate, 20).continueWith((Task<List<LocalPost>> task) -> {

            // Cleared before the staleness check, so a dropped result still unblocks the next
            // load.
            pendingLoad = false;

            // Example: a request for [a, b] returns after the user has submitted [c]. The field
            // now holds [c], so these posts are thrown away.
            if (hasSearchChanged(hashtags, userId)) {
                return null;
            }

            if (!task.isFaulted()) {
                List<LocalPost> posts = task.getResult();
                int itemCount = posts.size();
                if (itemCount > 0) {
                    Date lastDate = posts.get(posts.size() - 1).getCreatedAt();
                    this.firstLoadDate = lastDate;
                    addPosts(posts);
                }
                // A full page of 20 keeps paging on, while a short page of, say, 7 posts turns it
                // off. A faulted task leaves the paging state as it was.
                setEndlessScrollEnabled(itemCount >= 20);
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // itemDecoration is used to hold the layout manager here, and setEndlessScrollEnabled
        // later casts it back.
        itemDecoration = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(itemDecoration);

        int VERTICAL_ITEM_SPACE = 10;
        mRecyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(VERTICAL_ITEM_SPACE, false, true));

        // The fragment itself acts as the adapter's action listener.
        adapter = new PostHashtagAdapter(this);
        mRecyclerView.setAdapter(adapter);

        AnalyticsTracker.trackScreen("Hashtag Search", null, null);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // displayItems is still null only when no rows have been set, so the search box is wired
        // and the first search started once. On later resumes the existing rows are just
        // refreshed.
        if (displayItems == null) {
            String hashtag = getActivity().getIntent().getStringExtra("hashtag");
            searchView = (SearchView) getActivity().findViewById(R.id.postHashtagsSearchView);
            SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
            // Without a SearchManager the box gets no listeners, but the intent's hashtag below is
            // still applied.
            if (searchManager != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                // Closing the search box finishes the whole screen.
                searchView.setOnCloseListener(() -> {
                    getActivity().finish();
                    return false;
                });
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Reads the text from the view rather than the query argument and
                        // normalizes it. It writes the result back without resubmitting, then
                        // splits it into at most KCMaxNumberOfPostHashtagsSearchable hashtags.
                        String searchHashtag = AppUtils.normalizeHashtag(searchView.getQuery().toString());
                        //Fix the query string that's displayed to the user
                        searchView.setQuery(searchHashtag, false);
                        List<String> searchHashtags = AppUtils.parseHashtags(searchHashtag, getResources().getInteger(R.integer.KCMaxNumberOfPostHashtagsSearchable));
                        onHashtagsSubmitted(searchHashtags);
                        // Returning false lets the SearchView go on with its default submit
                        // handling.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String query) {
                        return false;
                    }
                });
            }
            // A hashtag in the launching intent starts a search at once: the box shows the
            // normalized form, is expanded, and loses focus with the keyboard hidden. The list
            // passed to onInitialHashtags holds the hashtag as received, not the normalized form.
            if (!TextUtils.isEmpty(hashtag)) {
                searchView.setQuery(AppUtils.normalizeHashtag(hashtag), false);
                searchView.setIconified(false);
                ViewUtils.hideKeyboard(searchView);
                searchView.clearFocus();
                onInitialHashtags(Collections.singletonList(hashtag));
            } else {
                showNoDataMessage(String.format(getString(R.string._SearchPosts_TableViewPlaceholder), "" + getResources().getInteger(R.integer.KCMaxNumberOfPostHashtagsSearchable)), null, false);
            }
        } else {
            adapter.refreshData();
        }
    }

    /**
     * Rebuilds displayItems from wrappers when it still holds items. Otherwise it empties the list
     * and shows the placeholder. Clearing hashtags last makes any in-flight result fail
     * hasSearchChanged.
     */
    public void resetSearch() {
        if (!wrappers.isEmpty()) {
            displayItems = buildDisplayItems();
        } else {
            displayItems.clear();
            showNoDataMessage(String.format(getString(R.string._SearchPosts_TableViewPlaceholder), "" + getResources().getInteger(R.integer.KCMaxNumberOfPostHashtagsSearchable)), null, false);
        }
        adapter.setItems(displayItems);
        hashtags.clear();
    }

    public void shakeRecyclerView() {
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        mRecyclerView.startAnimation(shake);
    }

    /**
     * isEqualCollection ignores order but counts duplicates, so [a, b] matches [b, a] but not [a,
     * a, b]. A null userId with a null currentUser counts as a match. The last clause runs only
     * when currentUser is non-null, because both null-mismatch cases are caught first.
     */
    public boolean hasSearchChanged(List<String> _hashtags, String userId) {
        return (!CollectionUtils.isEqualCollection(_hashtags, hashtags) ||
                (userId != null && currentUser == null) ||
                (userId == null && currentUser != null) ||
                (userId != null && !userId.equals(currentUser.getObjectId()))
        );
    }

    /**
     * Starts a fresh first-page search. pendingLoad is set before anything else so that
     * loadNextPage stays blocked until this request finishes. Old rows and the date cursor are
     * reset only when rows are showing.
     */
    public void search(final List<String> hashtags, final String userId, final String language) {
        pendingLoad = true;

        if (!CollectionUtils.isEmpty(displayItems)) {
            firstLoadDate = null;
            wrappers.clear();
            displayItems.clear();
            adapter.setItems(displayItems);
        }

        showNoDataProgress();

        // Stored as a copy, so clearing the field never changes the list captured by the callback,
        // and the callback then sees the search as changed.
        this.hashtags = new ArrayList<>(hashtags);

        Post.searchPostsWithHashtags(hashtags, language, userId, null, 20).continueWith((Task<List<LocalPost>> task) -> {

            pendingLoad = false;

            if (hasSearchChanged(hashtags, userId)) {
                return null;
            }

            if (!task.isFaulted()) {

                List<LocalPost> posts = task.getResult();
                int itemCount = posts.size();

                if (itemCount > 0) {
                    Date lastDate = posts.get(posts.size() - 1).getCreatedAt();
                    this.firstLoadDate = lastDate;
                    hideNoDataView();
                    replacePosts(posts);

                    // A followState of 0 pages as usual. Any other value stops after the first
                    // page and shows a toast stating the limit when that page reaches
                    // KCMaxPostsAccessibleToNonFriends posts.
                    if (followState == 0) {
                        setEndlessScrollEnabled(itemCount >= 20);
                    } else {
                        setEndlessScrollEnabled(false);
                        if (itemCount >= getResources().getInteger(R.integer.KCMaxPostsAccessibleToNonFriends)) {
                            Toast.makeText(getActivity(), String.format(getString(R.string._UserWall_NonFriendRecentPostsLoadLimit), getResources().getInteger(R.integer.KCMaxPostsAccessibleToNonFriends)), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // An empty result turns paging off and shows the no-result message, formatted
                    // with the maximum hashtag count.
                    setEndlessScrollEnabled(false);
                    showNoDataMessage(String.format(getString(R.string._SearchPosts_NoResultMessage), "" + getResources().getInteger(R.integer.KCMaxNumberOfPostHashtagsSearchable)), null, false);
                }

            } else {
                // On failure the user can retry the same request, or cancel, which clears the
                // hashtags and brings back the placeholder.
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
                alertBuilder.setMessage(R.string._SearchPosts_RetrySearchTitle);
                alertBuilder.setPositiveButton(R.string._SearchPosts_RetrySearchMenuItem, (dialog, which) -> search(hashtags, userId, language));
                alertBuilder.setNegativeButton(R.string._Cancel, (dialog, which) -> {
                    this.hashtags.clear();
                    showNoDataMessage(String.format(getString(R.string._SearchPosts_TableViewPlaceholder), "" + getResources().getInteger(R.integer.KCMaxNumberOfPostHashtagsSearchable)), null, false);
                });
                AlertDialog alert = alertBuilder.create();
                alert.show();
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

}

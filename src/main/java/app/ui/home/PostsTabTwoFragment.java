/*
 * Home tab at pager page 2 that lists explore posts fifty at a time, following the same load,
 * paging and tips flow as the page-1 tab. It differs in its paging cursor: firstLoadDate is the
 * creation time of the last post in each returned page, taken in the order the server returned it,
 * with no visibility filter.
 */
package app.ui.home;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import bolts.Task;

import app.core.main.data.parse.Post;
import app.data.realm.LocalPost;
import app.ui.posts.holder.WallsPostsAdapter;

import java.util.List;

import me.velvilio.velvilio.R;

public class PostsTabTwoFragment extends BasePostsTabFragment {
    public static WallsPostsAdapter adapterOf(PostsTabTwoFragment fragment) {
        return fragment.adapter;
    }

    @Override
    public void scrollTopForPage(int pageIndex) {
        if (pageIndex == 2) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void loadLatestPosts() {
        // Marks a load in flight so that scroll-triggered loadOlderPosts calls return early until
        // the callback clears it.
        pendingLoad = true;

        // A null cursor requests the newest page; the continuation runs on the UI thread since it
        // touches views and adapter state.
        Post.fetchExplorePosts(null, 50).continueWith(task -> {
            // Set on success and failure alike, so onResume no longer shows the progress state.
            hasFetched = true;
            hasLoaded = true;
            pendingLoad = false;

            if (!task.isFaulted()) {
                hadNetworkError = false;

                List<LocalPost> posts = task.getResult();

                // Only a non-empty page moves the cursor and hides the empty view; an empty one
                // shows the no-posts message with its action button.
                if (!posts.isEmpty()) {
                    //Use the last post in the list as the paging cursor
                    firstLoadDate = posts.get(posts.size() - 1)
                            .getCreatedAt();
                    hideNoDataView();
                } else {
                    showNoDataMessageRes(R.string._Walls_NoPost, R.string._Walls_NoPostActionButtonText, true);
                }

                replacePosts(posts);

                // A short page of under 50 ends paging; a full page of 50 keeps the footer and
                // allows another older-page request.
                if (posts.size() < 50) {
                    //No new posts to load
                    setHasMorePosts(false);
                } else {
                    setHasMorePosts(true);
                }
            } else {
                hadNetworkError = true;

                // The network message is shown only when nothing is held, so posts that were
                // already loaded stay on screen after a failed fetch.
                if (hasLoaded && wrappers.isEmpty()) {
                    showNoDataMessageRes(R.string._Walls_NetworkProblemAndLocalDataUnavailable, 0, false);
                }

                setHasMorePosts(false);
            }

            // onResume re-enables swipe refresh on later resumes.
            mSwipeRefreshLayout.setEnabled(false);

            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void loadOlderPosts() {
        // Skips the request while a previous load is still pending.
        if (pendingLoad) return;

        pendingLoad = true;

        Post.fetchExplorePosts(firstLoadDate, 50).continueWith(task -> {
            pendingLoad = false;

            if (!task.isFaulted()) {
                List<LocalPost> posts = task.getResult();

                // An empty page leaves the cursor and the list unchanged and only ends paging
                // below.
                if (!posts.isEmpty()) {
                    //Use the last post in the list as the paging cursor
                    firstLoadDate = posts.get(posts.size() - 1).getCreatedAt();
                    addPosts(posts);
                }

                if (posts.size() < 50) {
                    //No new posts to load
                    setHasMorePosts(false);
                } else {
                    //Still have more posts on server to load
                    setHasMorePosts(true);
                }
            } else {
                //Unable to load
                setHasMorePosts(false);
            }

            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void removePostsOfCircle(String circleId) {
        filterPosts(circleId, false);
    }

    /**
     * Refresh only hides the indicator after 500 ms; no posts are reloaded.
     */
    @Override
    public void onRefresh() {
        /*Hide the refresh indicator after a short delay*/
        new Handler().postDelayed(() -> mSwipeRefreshLayout.setRefreshing(false), 500L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        ViewPager viewPager = getActivity().findViewById(R.id.postsViewPager);

        if (viewPager != null) {
            // Tips are enabled while page 2 is selected and disabled for any other page.
            this.pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    adapterOf(PostsTabTwoFragment.this).setTipsEnabled(position == 2);
                }

                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };

            viewPager.addOnPageChangeListener(this.pageChangeListener);
        }

        // Page index 2 is passed to the adapter; tips stay off until the listener sees page 2
        // selected.
        adapter = new AlertsHeaderAdapter(2, this);
        adapter.setTipsEnabled(false);
        mRecyclerView.setAdapter(adapter);

        return rootView;
    }
}

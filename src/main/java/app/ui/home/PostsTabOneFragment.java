/*
 * Home tab at pager page 1 that lists curated posts fifty at a time. loadLatestPosts fetches the
 * newest page and replaces the list. Scrolling then triggers loadOlderPosts, which fetches from
 * the firstLoadDate cursor and appends. Both update the footer through setHasMorePosts, and
 * loadOlderPosts is skipped while the shared pendingLoad flag shows a load is running.
 * onCreateView creates the header adapter for page 1 and turns its tips on only while page 1 is
 * selected.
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
import app.helpers.AppUtils;
import app.ui.posts.holder.WallsPostsAdapter;

import java.util.Date;
import java.util.List;

import me.velvilio.velvilio.R;

public class PostsTabOneFragment extends BasePostsTabFragment {

    public static WallsPostsAdapter adapterOf(PostsTabOneFragment fragment) {
        return fragment.adapter;
    }

    @Override
    public void scrollTopForPage(int pageIndex) {
        if (pageIndex == 1) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void loadLatestPosts() {
        // Set before the request so that a scroll-triggered loadOlderPosts is skipped until this
        // callback runs.
        pendingLoad = true;

        // A null cursor asks for the newest page; the continuation runs on the UI thread because
        // it updates views.
        Post.fetchCuratedPosts(null, 50).continueWith(task -> {
            // Both flags are set whether or not the fetch failed, so onResume stops showing the
            // progress state.
            hasFetched = true;
            hasLoaded = true;
            pendingLoad = false;

            if (!task.isFaulted()) {
                hadNetworkError = false;

                List<LocalPost> posts = task.getResult();

                // A non-empty page sets the cursor to earliestPostDate of the results and hides
                // the empty view; an empty page shows the no-posts message with its action button.
                if (!posts.isEmpty()) {
                    //Track earliest post date for the next page
                    firstLoadDate = earliestPostDate(posts);
                    hideNoDataView();
                } else {
                    showNoDataMessageRes(R.string._Walls_NoPost, R.string._Walls_NoPostActionButtonText, true);
                }

                replacePosts(posts);

                // Fewer than 50 results means the server has run out; exactly 50 assumes another
                // page exists, so results of 50 and then 0 show the footer once and then hide it.
                if (posts.size() < 50) {
                    //No new posts to load
                    setHasMorePosts(false);
                } else {
                    setHasMorePosts(true);
                }
            } else {
                hadNetworkError = true;

                // The network message replaces the list only when no posts are held; otherwise the
                // current posts stay visible.
                if (hasLoaded && wrappers.isEmpty()) {
                    showNoDataMessageRes(R.string._Walls_NetworkProblemAndLocalDataUnavailable, 0, false);
                }

                setHasMorePosts(false);
            }

            // Swipe refresh is turned off after the first load, and onResume turns it back on.
            mSwipeRefreshLayout.setEnabled(false);

            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void loadOlderPosts() {
        // Returns early while any load is pending, so the endless-scroll listener can fire
        // repeatedly without sending duplicate requests.
        if (pendingLoad) return;

        pendingLoad = true;

        Post.fetchCuratedPosts(firstLoadDate, 50).continueWith(task -> {
            pendingLoad = false;

            if (!task.isFaulted()) {
                List<LocalPost> posts = task.getResult();

                // The cursor moves only when posts came back; an empty page leaves it unchanged
                // and only hides the footer below.
                if (!posts.isEmpty()) {
                    //Track earliest post date for the next page
                    firstLoadDate = earliestPostDate(posts);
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
     * Returns the oldest lastActivityAt among visible posts, or null when the list is empty or no
     * post is visible; for example, visible posts at t=10 and t=9 plus a hidden one at t=8 give
     * t=9. A null result is then passed as the cursor, just as loadLatestPosts passes null.
     */
    public final Date earliestPostDate(List<LocalPost> latestPosts) {
        Date earliestDate = null;
        for (LocalPost post : latestPosts) {
            if (AppUtils.isPostVisible(post) && (earliestDate == null ||
                    earliestDate.after(post.getLastActivityAt()))) {
                earliestDate = post.getLastActivityAt();
            }
        }

        return earliestDate;
    }


    /**
     * Pull-to-refresh fetches nothing here: it only clears the refresh indicator 500 ms later,
     * through a Handler on the calling thread's looper.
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
            // Tips are shown only while this tab's page, index 1, is selected.
            this.pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    adapterOf(PostsTabOneFragment.this).setTipsEnabled(position == 1);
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

        // The same page index 1 that scrollTopForPage and the listener use is passed to the
        // adapter; tips start off until the page is selected.
        adapter = new AlertsHeaderAdapter(1, this);
        adapter.setTipsEnabled(false);
        mRecyclerView.setAdapter(adapter);

        return rootView;
    }
}

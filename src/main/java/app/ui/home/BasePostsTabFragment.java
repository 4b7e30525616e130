/*
 * Shared base for home tabs that show a paged list of posts in a RecyclerView. Subclasses supply
 * the fetches: loadLatestPosts for the first page, loadOlderPosts for later pages, and the page
 * index they answer to in scrollTopForPage. onCreateView wires an endless-scroll listener that
 * calls loadOlderPosts. onResume either starts the first load or restores the empty, progress or
 * message state from the hasFetched and hadNetworkError flags that the subclasses set.
 * setHasMorePosts keeps the adapter footer and the scroll listener in step, and a local broadcast
 * receiver rebinds the first row or scrolls to the top on request.
 */
package app.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.analytics.AnalyticsTracker;
import app.chat.message.PostChatState;
import app.data.realm.CachedUser;
import app.data.realm.LocalPost;
import app.helpers.AppUtils;
import app.model2.Post;
import app.news.list.EndlessScrollListener;
import app.news.list.NewsItemDecoration;
import app.ui.posts.holder.WallsPostsAdapter;
import app.ui.base.popups.ActionSheet;

import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.MainActivity;
import me.velvilio.velvilio.ui.general.BarcodeScannerActivity;
import me.velvilio.velvilio.ui.general.image_picker.ImagePickerActivity;
import me.velvilio.velvilio.ui.posts.common.PostsAbstractFragment;

public abstract class BasePostsTabFragment extends PostsAbstractFragment {
    /**
     * Set by subclasses in their onCreateView and removed from the activity's postsViewPager in
     * onDestroy.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Created once in registerReceiver and then reused, so unregisterReceiver removes the same
     * instance that was registered.
     */
    public BroadcastReceiver receiver2;
    /**
     * hasFetched and hadNetworkError drive the empty-state choice in onResume; hasMorePosts holds
     * the last value given to setHasMorePosts so that onResume can reapply it.
     */
    public boolean hasLoaded = false, hasFetched = false, hadNetworkError = false,
            hasMorePosts = false;

    /**
     * Static accessor; the receiver below uses it to null-check the adapter field before calling
     * into it.
     */
    public static WallsPostsAdapter adapterOf(BasePostsTabFragment fragment) {
        return fragment.adapter;
    }

    public static RecyclerView recyclerViewOf(BasePostsTabFragment fragment) {
        return fragment.mRecyclerView;
    }

    public abstract void scrollTopForPage(int pageIndex);

    public abstract void loadLatestPosts();

    public abstract void loadOlderPosts();

    /**
     * Removes posts from wrappers and rebuilds displayItems; returns true if any post was removed.
     * When sharing, a post is removed if it is hidden, or if its link ids text is non-empty and
     * either equals linkId or is shared to it. Otherwise a post is removed when it is in circle
     * linkId.
     */
    public boolean filterPosts(String linkId, boolean isSharing) {
        if (adapter == null || displayItems == null) return false;

        boolean hasRemoval = false;

        // Iterates over a copy so that removing from wrappers inside the loop does not break the
        // iteration.
        for (PostChatState wrapper : new ArrayList<>(wrappers)) {
            LocalPost post = wrapper.post;
            boolean shouldBeRemoved = isSharing ? !AppUtils.isPostVisible(post) ||
                    (!TextUtils.isEmpty(post.getLinkIdsText()) && (post.getLinkIdsText().equals(linkId) || AppUtils.isPostSharedTo(post, linkId)))
                    : AppUtils.isPostInCircle(post, linkId);

            if (shouldBeRemoved) {
                wrappers.remove(wrapper);

                hasRemoval = true;
            }
        }

        // displayItems is rebuilt and pushed to the adapter even when nothing was removed.
        displayItems = buildDisplayItems();
        adapter.setItems(displayItems);

        return hasRemoval;
    }

    @Override
    public void onNoDataClick() {
        // Offers two ways to read a QR code, the camera scanner or a picked image, plus Cancel;
        // each item dismisses the sheet after starting its activity, which is started for this
        // fragment.
        ActionSheet actionSheet = new ActionSheet(getActivity(), null, getActivity().getWindow());

        actionSheet.addItem(getString(R.string._QRCodes_ScanQRCodes), view -> {
            BarcodeScannerActivity.startForResult(this);

            actionSheet.dismiss();
        });

        actionSheet.addItem(getString(R.string._QRCodes_ReadQRCodeFromImage), view -> {
            ImagePickerActivity.startQRCodeScan(this);

            actionSheet.dismiss();
        });

        actionSheet.addItem(getString(R.string._Cancel), view -> {
            actionSheet.dismiss();
        });

        actionSheet.showAtLocation(getView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public void registerReceiver() {
        super.registerReceiver();

        // The filter is rebuilt on every call, while the receiver itself is created only when the
        // field is still null.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.KCNumberOfUnreadChatInvitesDidUpdateNotification));
        intentFilter.addAction(getString(R.string.KCNumberOfUnreadJoinCircleRequestsDidUpdateNotification));
        intentFilter.addAction(getString(R.string.KCShouldScrollPosts));

        if (receiver2 == null) {
            receiver2 = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    // Intents without an action are ignored, so the equals checks below never run
                    // on null.
                    if (action == null) {
                        return;
                    }

                    if (action.equals(context.getString(R.string.KCNumberOfUnreadChatInvitesDidUpdateNotification)) ||
                            action.equals(context.getString(R.string.KCNumberOfUnreadJoinCircleRequestsDidUpdateNotification))) {
                        // Both unread-count updates rebind only the first item of the list.
                        if (adapterOf(BasePostsTabFragment.this) != null) {
                            adapter.notifyFirstItemChanged();
                        }
                    } else if (action.equals(context.getString(R.string.KCShouldScrollPosts)) &&
                            recyclerViewOf(BasePostsTabFragment.this) != null &&
                            adapter != null && !CollectionUtils.isEmpty(displayItems)) {
                        // Every tab's receiver gets the same broadcast; the extra defaults to 0,
                        // and the subclasses scroll only when it equals their own page (1 or 2),
                        // so a missing extra scrolls neither.
                        int tabIndex = intent.getIntExtra("selectedTabPosition", 0);

                        scrollTopForPage(tabIndex);
                    }
                }
            };
        }

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver2, intentFilter);
    }

    @Override
    public void unregisterReceiver() {
        super.unregisterReceiver();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The LinearLayoutManager is kept in the itemDecoration field and cast back when the
        // scroll listener is built below.
        itemDecoration = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(itemDecoration);
        mRecyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(10f, true, true));

        // onLoadMore calls loadOlderPosts, which the subclasses guard with pendingLoad so repeated
        // triggers while a request runs are skipped; the second argument works out to 10.
        listener = new EndlessScrollListener((LinearLayoutManager) itemDecoration, Math.round(10.0f)) {
            @Override
            public void onLoadMore() {
                loadOlderPosts();
            }
        };

        mRecyclerView.addOnScrollListener(listener);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The subclass registered pageChangeListener on this pager in onCreateView; removing it
        // stops the pager from calling into a destroyed fragment.
        ViewPager viewPager = getActivity().findViewById(R.id.postsViewPager);

        if (viewPager != null && pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).getSearchView().setVisibility(View.GONE);

        // A null list marks the first resume: it is replaced by an empty list so later resumes
        // take the else branch, and the first page is requested.
        if (displayItems == null) {
            displayItems = new ArrayList<>();

            showNoDataProgress();
            loadLatestPosts();
        } else {
            // The state is chosen in this order: posts present, first fetch still running, last
            // fetch failed, fetched with no posts.
            if (!displayItems.isEmpty()) {
                hideNoDataView();
                // Reapplies the stored hasMorePosts to the adapter footer and the scroll listener.
                setHasMorePosts(hasMorePosts);
            } else if (!hasFetched) {
                showNoDataProgress();
            } else if (hadNetworkError) {
                showNoDataMessageRes(R.string._Walls_NetworkProblemAndLocalDataUnavailable, 0, false);
            } else {
                showNoDataMessageRes(R.string._Walls_NoPost, R.string._Walls_NoPostActionButtonText, true);
            }

            adapter.setItems(displayItems);
            // Re-enabled here because the subclasses' loadLatestPosts callback disables swipe
            // refresh.
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public void followPost(Post post, String context) {
        super.followPost(post, context);

        AnalyticsTracker.trackEvent("Join Post", AnalyticsTracker.buildProperties((String) null, (Object) "Follow on Home"));
    }

    @Override
    public void reloadData() {
        // Hidden posts are removed only when the current user has a non-empty chat id text or
        // member id text; otherwise nothing happens.
        if (!TextUtils.isEmpty(CachedUser.getCurrentUser().getChatIdText()) ||
                !TextUtils.isEmpty(CachedUser.getCurrentUser().getMemberIdText()))
            removeHiddenPosts();
    }

    public void setHasMorePosts(boolean hasMorePosts) {
        //Update the loading footer
        if (hasMorePosts != adapter.loadingMore) {
            if (hasMorePosts) {
                //Show loading progress at the end
                adapter.loadingMore = true;
            } else {
                //hide loading progress
                adapter.loadingMore = false;
            }

            adapter.notifyLastItemChanged();
        }

        // Keeps the scroll listener's loadingAtBottom equal to the same flag.
        if (listener != null && listener.loadingAtBottom != hasMorePosts) {
            listener.loadingAtBottom = hasMorePosts;
        }

        this.hasMorePosts = hasMorePosts;
    }
}

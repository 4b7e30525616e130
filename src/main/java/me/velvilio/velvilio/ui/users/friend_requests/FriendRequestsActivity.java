/*
 * Shows friend requests in a paged list with pull-to-refresh, accept and delete. onCreate first
 * shows up to 50 locally cached requests, then fetches the first server page, replaces the list
 * with it and saves it locally. Later pages are fetched from the created-at date of the last
 * loaded request whenever the scroll listener asks for more. isLoading is set around every fetch
 * and is checked before a refresh or a load-more starts one. setLoadMoreEnabled keeps the
 * adapter's hasMore flag and the scroll listener in step.
 */
package me.velvilio.velvilio.ui.users.friend_requests;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import bolts.Task;

import butterknife.ButterKnife;

import com.parse.ParseObject;

import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.notification.NotificationHelper;
import app.chat.invite.FriendRequest;
import app.data.realm.ContactRequest;
import app.ui.base.BaseActivity;
import app.news.list.EndlessScrollListener;
import app.news.list.NewsActionListener;
import app.news.list.NewsItemDecoration;
import app.friendrequests.ui.FriendRequestsAdapter;
import app.friendrequests.ui.FriendRequestsBroadcastReceiver;
import app.friendrequests.ui.FriendRequestsContinuation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;

public class FriendRequestsActivity extends BaseActivity.NavToolbarActivity implements NewsActionListener {

    /**
     * Page size for both the local and the server queries. A page that returns exactly this many
     * rows is taken to mean more may exist.
     */
    private static final int FRIEND_REQUESTS_LIMIT = 50;

    public FrameLayout mWrapperFrameLayout;

    public SwipeRefreshLayout mSwipeRefreshLayout;

    public RecyclerView mRecyclerView;

    public PlaceholderView mNoDataView;

    public BroadcastReceiver friendRequestsReceiver;

    public RecyclerView.LayoutManager layoutManager;

    public FriendRequestsAdapter friendRequestsAdapter;

    public EndlessScrollListener endlessScrollListener;

    public List<ContactRequest> friendRequests = new ArrayList<>();

    /**
     * Holds the created-at date of the last request in the list and serves as the cursor for the
     * next page fetch. It stays null until some request has been loaded.
     */
    public Date lastRequestDate; // Used for pagination

    /**
     * True from the start of a server fetch until its continuation runs on the UI thread.
     */
    public boolean isLoading = false;

    /**
     * A refresh goes through loadFirstPage and is therefore ignored while another fetch is
     * running.
     */
    public static void refresh(FriendRequestsActivity activity) {
        activity.loadFirstPage();
    }

    public static void reloadFromLocal(FriendRequestsActivity activity) {
        activity.reloadFriendRequests();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_requests);

        // Binding must follow setContentView, because the generated binding looks the views up
        // from the window's decor view.
        ButterKnife.bind(this);
        initToolbar();
        setTitleRes(R.string._FriendRequests);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1, false, true));

        friendRequestsAdapter = new FriendRequestsAdapter(this);
        mRecyclerView.setAdapter(friendRequestsAdapter);

        mSwipeRefreshLayout.setDistanceToTriggerSync(AppUtils.dpToPx(160));
        mSwipeRefreshLayout.setColorSchemeResources(R.color.DEEP_BLUE_COLOR_163654);
        mSwipeRefreshLayout.setOnRefreshListener(this::onRefreshRequested);
        // Pull-to-refresh stays disabled until the first server fetch finishes, whether it
        // succeeds or fails.
        mSwipeRefreshLayout.setEnabled(false);

        mNoDataView.setHidden(false);
        mNoDataView.showProgress();
        mNoDataView.setOnClickListener(null);

        // Cached requests are shown at once so the list has content while the server responds.
        // With no cached rows, the spinner placeholder stays visible.
        List<ContactRequest> localRequests = ContactRequest.findRecentRequests(null, FRIEND_REQUESTS_LIMIT);
        if (!localRequests.isEmpty()) {
            friendRequests.addAll(localRequests);
            showNoDataProgress();
            friendRequestsAdapter.setRequests(friendRequests);
        }

        isLoading = true;
        FriendRequest.fetchUserRequests((Date) null, FRIEND_REQUESTS_LIMIT).continueWith(task -> {
            isLoading = false;

            if (!task.isFaulted()) {
                // The server page replaces the whole list, including the cached rows added above.
                // For example, 50 results set lastRequestDate to the 50th request's date and
                // enable load-more, while 12 results disable it.
                friendRequests = task.getResult();

                int count = friendRequests.size();
                if (count > 0) {
                    lastRequestDate = friendRequests.get(count - 1).getCreatedAt();

                    if (count < FRIEND_REQUESTS_LIMIT) {
                        setLoadMoreEnabled(false);
                    } else {
                        setLoadMoreEnabled(true);
                    }

                    showNoDataProgress();
                } else {
                    setLoadMoreEnabled(false);
                    showNoDataMessage(R.string._FriendRequests_NoFriendRequest);
                }

                friendRequestsAdapter.setRequests(friendRequests);
                ContactRequest.saveAll(friendRequests);

                // Only non-local requests from blocked users are collected here, and their
                // notifications are cancelled.
                List<String> cancelIds = new ArrayList<>();
                for (ContactRequest request : friendRequests) {
                    if (!request.isLocal() && request.getUser().isBlocked()) {
                        cancelIds.add(request.getUser().getObjectId());
                    }
                }
                NotificationHelper.INSTANCE.cancelFriendRequests(this, cancelIds);

            } else {
                setLoadMoreEnabled(false);

                // If cached rows are already showing, a failure only shows a toast and keeps them.
                // With nothing cached, the placeholder shows the error text instead.
                if (!friendRequests.isEmpty()) {
                    AppUtils.showLongToastResId(R.string._FriendRequests_CannotFetchData);
                    showNoDataProgress();
                } else {
                    showNoDataMessage(R.string._FriendRequests_CannotFetchData);
                }
            }

            mSwipeRefreshLayout.setEnabled(true);
            return null;
        }, Task.UI_THREAD_EXECUTOR);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.KCDidReceiveFriendRequestNotification));
        intentFilter.addAction(getString(R.string.KCDidReceiveAndFetchFriendRequestNotification));
        intentFilter.addAction(getString(R.string.KCServerModelUpdateJobWillBeginNotification));
        intentFilter.addAction(getString(R.string.KCServerModelUpdateJobDidFinishNotification));

        if (friendRequestsReceiver == null) {
            friendRequestsReceiver = new FriendRequestsBroadcastReceiver(this);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(friendRequestsReceiver, intentFilter);

        mWrapperFrameLayout.post(this::updateNoDataViewLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(friendRequestsReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        friendRequestsAdapter.refreshData();
    }

    @Override
    public void onNewsAction(Object item, NewsAction action) {
        if (action == NewsAction.ACCEPT) {
            ContactRequest contactRequest = (ContactRequest) item;
            AnalyticsTracker.trackEvent("Accept Friend Request", AnalyticsTracker.buildProperties("Friend Request",
                    AppUtils.isUserValid(contactRequest.getUser()) ? contactRequest.getUser().getObjectId() : ""));
            // FriendRequestsContinuation handles the accept result on the UI thread; the row is
            // not removed here.
            FriendRequest.acceptFriendRequest(contactRequest.getRequestId(), contactRequest.isLocal()).continueWith(FriendRequestsContinuation.INSTANCE, Task.UI_THREAD_EXECUTOR);

        } else if (action == NewsAction.DELETE) {
            ContactRequest contactRequest = (ContactRequest) item;
            AnalyticsTracker.trackDeleteFriendRequest(contactRequest.isRead() || contactRequest.isSynced());

            final String requestId = contactRequest.getRequestId();

            /// 1- Remove ContactRequest from list and update UI
            int position = friendRequests.indexOf(contactRequest);
            friendRequests.remove(position);
            // The adapter's count must be updated before notifyItemRangeRemoved, because
            // RecyclerView checks the new count against the removal it is told about.
            friendRequestsAdapter.itemCount = friendRequestsAdapter.requests.size();
            friendRequestsAdapter.notifyItemRangeRemoved(position, 1);

            /// 2- If last ContactRequest was removed, show "No friend request" message
            if (friendRequests.isEmpty()) {
                showNoDataMessage(R.string._FriendRequests_NoFriendRequest);
            }

            /// 3- Update unread count
            if (!contactRequest.isLocal()) {
                // Only non-local requests decrement the app's unread counter.
                VelvilioApp.instance.decrementUnreadFriendRequests();
            }

            /// 4- Delete contactRequest from local storage
            ContactRequest.removeLocal(requestId);

            /// 5- Delete from Parse in the background
            FriendRequest friendRequest = (FriendRequest) ParseObject.createWithoutData(FriendRequest.class, requestId);
            // createWithoutData builds a reference that holds only the id, which is enough for the
            // background delete. The result of the delete is not checked here.
            friendRequest.deleteInBackground();
        }
    }

    /**
     * Sizes the placeholder to cover the list between the header and footer rows. For example, a
     * wrapper of height 1000, a header of 120 with a top margin of 8, and a footer of 60 with a
     * bottom margin of 0 give y 128 and height 812. A row that is not laid out yet counts as 0,
     * which is why onCreate posts this call.
     */
    public final void updateNoDataViewLayout() {
        mNoDataView.setProgressBarColor(R.color.SILVER_COLOR_EFEFF4);
        mNoDataView.setDisplayTextColor(R.color.SILVER_COLOR_EFEFF4);
        mNoDataView.setButtonTextColor(R.color.WHITE_COLOR_FFFFFF);
        mNoDataView.setButtonColor(R.color.PURE_GREEN_COLOR_389C42);

        int marginTop = 0;
        if (friendRequestsAdapter.hasHeader) {
            View viewAtPosition = layoutManager.findViewByPosition(0);
            if (viewAtPosition != null) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) viewAtPosition.getLayoutParams();
                marginTop += viewAtPosition.getHeight() + marginLayoutParams.topMargin;
            }
        }

        mNoDataView.setY(marginTop);

        int marginBottom = 0;
        if (friendRequestsAdapter.hasFooter) {
            View viewAtPosition = layoutManager.findViewByPosition(friendRequestsAdapter.getItemCount() - 1);
            if (viewAtPosition != null) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) viewAtPosition.getLayoutParams();
                marginBottom += viewAtPosition.getHeight() + marginLayoutParams.bottomMargin;
            }
        }

        mNoDataView.getLayoutParams().height = mWrapperFrameLayout.getHeight() - marginTop - marginBottom;
        mNoDataView.getLayoutParams().width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Hides the placeholder so the list rows show through; it does not show a spinner.
     */
    public final void showNoDataProgress() {
        mNoDataView.setHidden(true);
    }

    public final void onRefreshRequested() {
        if (isLoading) {
            // While a fetch is running, the refresh gesture starts nothing, and the spinner is
            // cleared after 500 ms.
            new Handler().postDelayed(() -> mSwipeRefreshLayout.setRefreshing(false), 500);

        } else {
            loadFirstPage();
        }
    }

    /**
     * Rebuilds the list in place from the local cache. An empty cache leaves the list, the cursor
     * and the load-more state unchanged. This method can disable load-more but never enables it.
     */
    public final void reloadFriendRequests() {
        List<ContactRequest> localRequests = ContactRequest.findRecentRequests(null, FRIEND_REQUESTS_LIMIT);

        if (!localRequests.isEmpty()) {
            friendRequests.clear();
            friendRequests.addAll(localRequests);

            showNoDataProgress();
            lastRequestDate = localRequests.get(localRequests.size() - 1).getCreatedAt();
            friendRequestsAdapter.refreshData();

            if (localRequests.size() < FRIEND_REQUESTS_LIMIT) {
                setLoadMoreEnabled(false);
            }
        }
    }

    public final void loadFirstPage() {
        if (isLoading) {
            return;
        }

        isLoading = true;
        // Load-more is switched off during the refresh so that a scroll cannot start a page fetch
        // from the old cursor.
        setLoadMoreEnabled(false);

        FriendRequest.fetchUserRequests((Date) null, FRIEND_REQUESTS_LIMIT).continueWith(task -> {
            isLoading = false;

            if (!task.isFaulted()) {
                friendRequests = task.getResult();

                if (!friendRequests.isEmpty()) {
                    lastRequestDate = friendRequests.get(friendRequests.size() - 1).getCreatedAt();

                    if (friendRequests.size() < FRIEND_REQUESTS_LIMIT) {
                        setLoadMoreEnabled(false);
                    } else {
                        setLoadMoreEnabled(true);
                    }

                    showNoDataProgress();

                } else {
                    setLoadMoreEnabled(false);
                    showNoDataMessage(R.string._FriendRequests_NoFriendRequest);
                }

                friendRequestsAdapter.setRequests(friendRequests);
                ContactRequest.saveAll(friendRequests);

            } else {
                setLoadMoreEnabled(false);
                AppUtils.showLongToastResId(R.string._FriendRequests_CannotFetchData);
            }

            // This runs on both outcomes, so the pull-to-refresh spinner always stops.
            mSwipeRefreshLayout.setRefreshing(false);
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * A non-empty page is appended and moves the cursor to its last item's date, while an empty
     * page changes neither. For example, 50 new rows keep load-more on, and 20 or 0 rows turn it
     * off.
     */
    public Void onLoadMoreCompleted(Task<List<ContactRequest>> task) throws Exception {
        isLoading = false;

        if (!task.isFaulted()) {
            /// Append the next page of requests
            if (!task.getResult().isEmpty()) {
                friendRequests.addAll(task.getResult());
                lastRequestDate = friendRequests.get(friendRequests.size() - 1).getCreatedAt();
            }

            friendRequestsAdapter.setRequests(friendRequests);

            if (task.getResult().size() < FRIEND_REQUESTS_LIMIT) {
                setLoadMoreEnabled(false);
            } else {
                setLoadMoreEnabled(true);
            }

        } else {
            setLoadMoreEnabled(false);
            AppUtils.showLongToastResId(R.string._FriendRequests_CannotFetchData);
        }

        return null;
    }

    public final void setLoadMoreEnabled(boolean enabled) {
        // The adapter is updated and its last row redrawn only when hasMore actually changes.
        if (enabled != friendRequestsAdapter.hasMore) {
            if (enabled) {
                // The scroll listener is created once, on the first enable, and stays attached.
                // Disabling only clears hasMore and loadingAtBottom.
                if (endlessScrollListener == null) {
                    endlessScrollListener = new EndlessScrollListener((LinearLayoutManager) layoutManager, Math.round(10.0F)) {
                        @Override
                        public void onLoadMore() {
                            // This check also blocks a page fetch while a refresh is running.
                            // onLoadMoreCompleted clears the flag on the UI thread.
                            if (!isLoading) {
                                isLoading = true;
                                FriendRequest.fetchUserRequests(lastRequestDate, FRIEND_REQUESTS_LIMIT).continueWith(task -> onLoadMoreCompleted(task), Task.UI_THREAD_EXECUTOR);
                            }
                        }
                    };

                    mRecyclerView.addOnScrollListener(endlessScrollListener);
                }

                friendRequestsAdapter.hasMore = true;

            } else {
                friendRequestsAdapter.hasMore = false;
            }
            friendRequestsAdapter.notifyLastItemChanged();
        }

        // loadingAtBottom is synced even when hasMore did not change, so the listener always
        // matches the requested state.
        if (endlessScrollListener != null && endlessScrollListener.loadingAtBottom != enabled) {
            endlessScrollListener.loadingAtBottom = enabled;
        }
    }

    public final void showNoDataMessage(int messageResId) {
        final String message = getString(messageResId);

        mNoDataView.setHidden(false);
        mNoDataView.showContent();

        // An empty message string is passed on as null, and the button text is always cleared so
        // the placeholder shows only text.
        if (!TextUtils.isEmpty(message)) {
            mNoDataView.setDisplayText(message);
        } else {
            mNoDataView.setDisplayText(null);
        }

        mNoDataView.setButtonText(null);
    }

    /**
     * Continuation for an accept call that reports a failure with a toast and otherwise does
     * nothing.
     */
    public static Void onAcceptCompleted(Task<Void> task) throws Exception {
        if (task.isFaulted()) {
            AppUtils.showLongToastResId(R.string._FriendRequests_AcceptError);
        }

        return null;
    }
}

/*
 * Lists pending requests to join one private circle, passed in as the circleId extra. Locally
 * stored invitations show at once, then the first server page replaces them, and further pages
 * load by creation date as the user scrolls. Pull-to-refresh and broadcasts reload the first page.
 * The shared loading flag keeps refresh, broadcast reloads and load-more from overlapping.
 * nextPageDate holds the creation date of the last loaded request as the cursor for the next page.
 * Accept and delete actions come back from the adapter through onNewsAction.
 */
package me.velvilio.velvilio.ui.circles.join_circle_requests;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import j.b.a.h.cache.FetchTimeCache;
import app.notification.NotificationHelper;
import app.model2.Circle;
import app.data.realm.CircleInvitation;
import app.chat.invite.JoinCircleRequest;
import app.news.list.EndlessScrollListener;
import app.news.list.NewsActionListener;
import app.news.list.NewsItemDecoration;
import app.circles.joinrequests.PendingJoinRequestsAdapter;

import butterknife.ButterKnife;

import bolts.Task;

import com.parse.ParseObject;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;

public class JoinCircleRequestsActivity extends AbstractJoinCircleRequestsActivity implements NewsActionListener {
    /**
     * Wrapper whose measured height bounds the placeholder view.
     */
    public FrameLayout mWrapperFrameLayout;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public PlaceholderView mNoDataView;

    public EndlessScrollListener scrollListener;
    public RecyclerView.LayoutManager layoutManager;
    public PendingJoinRequestsAdapter adapter;
    /**
     * Page size for both local and server fetches; a page with fewer items than this is treated as
     * the last one.
     */
    private final static int PAGE_SIZE = 50;

    /**
     * Read from the launching intent in onCreate.
     */
    public String circleId;
    public Circle circle;

    /* Requests */
    public List<CircleInvitation> requests = new ArrayList<>();
    /**
     * Set while a server fetch is in flight; refresh, the broadcast handlers and load-more skip
     * their work while it is true.
     */
    public boolean loading = false;
    public Date nextPageDate;  // Next page's startDate

    @Override
    public void onCircleUpdated(final String circleId) {
        // Uses the circle loaded in onCreate and closes the screen once the user is no longer
        // active in it, it stops being private, or its post count is zero.
        if (this.circleId.equals(circleId))
            if (!AppUtils.isUserActive(circle) || !circle.isPrivate() || circle.getPostCount() == 0)
                finish();
    }

    /* Broadcast receiver */
    public BroadcastReceiver receiver;

    /**
     * Because the base onCreate calls this override, both receivers are registered there and both
     * are removed by the base onDestroy.
     */
    @Override
    public void registerReceiver() {
        super.registerReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.KCDidReceiveJoinCircleRequestNotification));
        intentFilter.addAction(getString(R.string.KCDidReceiveAndFetchJoinCircleRequestNotification));

        intentFilter.addAction(getString(R.string.KCServerModelUpdateJobWillBeginNotification));
        intentFilter.addAction(getString(R.string.KCServerModelUpdateJobDidFinishNotification));

        // Register receiver to get latest data
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null) {
                        // A plain join-request notification triggers a full server refresh unless
                        // a fetch is running; while loading it is dropped, since the later
                        // branches test other actions.
                        if (action.equals(getString(R.string.KCDidReceiveJoinCircleRequestNotification))) {
                            if (!loading) {
                                refreshRequests();
                                return;
                            }
                        }
                        // A notification that requests were already fetched reloads the first page
                        // from local storage instead of the server; an empty local result leaves
                        // the list untouched.
                        if (action.equals(getString(R.string.KCDidReceiveAndFetchJoinCircleRequestNotification)) && !loading) {
                            final List<CircleInvitation> fetchedItems = CircleInvitation.findRecentInvitations(circleId, null, PAGE_SIZE);
                            if (!fetchedItems.isEmpty()) {
                                requests.clear();
                                requests.addAll(fetchedItems);
                                showLoading();
                                // The last item's creation date becomes the cursor for the next
                                // page fetch.
                                nextPageDate = fetchedItems.get(fetchedItems.size() - 1).getCreatedAt();
                                adapter.refreshData();

                                // Check if there is more data
                                if (fetchedItems.size() < PAGE_SIZE) {
                                    setPaginationEnabled(false);
                                }
                            }

                            return;
                        }
                        // Server model update jobs carry the changed property name; only
                        // unreadAdminIds and accepted affect this list.
                        if (action.equals(getString(R.string.KCServerModelUpdateJobWillBeginNotification))) {
                            if (adapter != null) {
                                final String propertyName = intent.getStringExtra("serverModelUpdateJobPropertyName");
                                if (!TextUtils.isEmpty(propertyName)) {
                                    if (propertyName.equals("unreadAdminIds")) {
                                        adapter.refreshData();
                                    } else if (propertyName.equals("accepted")) {
                                        final String serverModelUpdateJobId = intent.getStringExtra("serverModelUpdateJobId");
                                        int idx = 0;
                                        for (CircleInvitation request : requests) {
                                            if (request.getObjectId().equals(serverModelUpdateJobId)) {
                                                adapter.notifyItemChanged(idx);
                                                break;
                                            }
                                            ++idx;
                                        }
                                    }
                                }
                            }
                        } else if (action.equals(getString(R.string.KCServerModelUpdateJobDidFinishNotification))) {
                            // When the job finishes, either property triggers a full adapter
                            // refresh.
                            if (adapter != null) {
                                final String propertyName = intent.getStringExtra("serverModelUpdateJobPropertyName");
                                if (!TextUtils.isEmpty(propertyName) && ((propertyName.equals("unreadAdminIds")) || (propertyName.equals("accepted"))))
                                    adapter.refreshData();
                            }
                        }
                    }
                }
            };
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void unregisterReceiver() {
        super.unregisterReceiver();
        // Both receivers are removed, matching the two registrations.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /* Updates the placeholder view layout so it fits between header and footer */
    public final void updatePlaceholderLayout() {
        mNoDataView.setProgressBarColor(R.color.SILVER_COLOR_EFEFF4);
        mNoDataView.setDisplayTextColor(R.color.SILVER_COLOR_EFEFF4);
        mNoDataView.setButtonTextColor(R.color.WHITE_COLOR_FFFFFF);
        mNoDataView.setButtonColor(R.color.PURE_GREEN_COLOR_389C42);

        // Header and footer heights count only when those rows are laid out; findViewByPosition
        // returns null otherwise, which leaves the offset at zero.
        int headerHeight = 0;
        if (adapter.hasHeader) {
            View headerView = layoutManager.findViewByPosition(0);
            if (headerView != null) {
                ViewGroup.MarginLayoutParams hdrLayout = (ViewGroup.MarginLayoutParams)headerView.getLayoutParams();
                headerHeight += headerView.getHeight() + hdrLayout.topMargin;
            }
        }
        // The placeholder starts just below the header, including its top margin.
        mNoDataView.setY((float)headerHeight);

        int footerHeight = 0;
        if (adapter.hasFooter) {
            // The footer is taken to be the adapter's last position.
            View footerView = layoutManager.findViewByPosition(adapter.getItemCount() - 1);
            if (footerView != null) {
                ViewGroup.MarginLayoutParams ftrLayout = (ViewGroup.MarginLayoutParams)footerView.getLayoutParams();
                footerHeight += footerView.getHeight() + ftrLayout.bottomMargin;
            }
        }

        // Example: a 120 px header with an 8 px top margin gives y = 128; with a 60 px footer and
        // a 1000 px wrapper, the height becomes 1000 - 128 - 60 = 812.
        mNoDataView.getLayoutParams().height = mWrapperFrameLayout.getHeight() - headerHeight - footerHeight;
        mNoDataView.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
    }

    /**
     * Hides the placeholder; called whenever there are requests to show.
     */
    public final void showLoading() {
        mNoDataView.setHidden(true);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The circle is looked up only for a non-empty id. The screen closes before any layout is
        // set if the id is missing or the circle is not active for the user or not private.
        circleId = getIntent().getStringExtra("circleId");
        if (!TextUtils.isEmpty(circleId))
            circle = AppUtils.findCircle(circleId, (Realm) null);
        if (TextUtils.isEmpty(circleId) || !AppUtils.isUserActive(circle) || !circle.isPrivate()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_user_requests);
        // Fills the view fields through the generated bindings; every view used below depends on
        // this call.
        ButterKnife.bind(this);

        // Init toolbar
        initToolbar();

        // Set activity title
        setTitleRes(R.string._Loading);

        // Init recycler view layout
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1f, false, true));

        // Init adapter
        adapter = new PendingJoinRequestsAdapter(this);
        mRecyclerView.setAdapter(adapter);

        // Init swipe refresh layout
        mSwipeRefreshLayout.setDistanceToTriggerSync(AppUtils.dpToPx(160f));
        mSwipeRefreshLayout.setColorSchemeResources(R.color.DEEP_BLUE_COLOR_163654);
        mSwipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        // Pull-to-refresh stays off until the first server fetch finishes, whether it succeeds or
        // fails.
        mSwipeRefreshLayout.setEnabled(false);

        // Placeholder view
        mNoDataView.setHidden(false);
        mNoDataView.showProgress();
        mNoDataView.setOnClickListener(null);

        /* Fetch data */
        // 1. Read local data first
        final List<CircleInvitation> fetchedRequestItems = CircleInvitation.findRecentInvitations(circleId, null, PAGE_SIZE);
        if (!fetchedRequestItems.isEmpty()) {
            requests.addAll(fetchedRequestItems);
            showLoading();
            adapter.setRequests(requests);
        }

        // 2 Fetch the latest items from the server
        loading = true;
        JoinCircleRequest.getJoinRequests(circleId, null, PAGE_SIZE)
            .continueWith(task -> {
                // The title switches from the loading text once the fetch completes, whatever the
                // outcome.
                setTitleRes(R.string._CircleSettings_JoinCircleRequests);
                loading = false;
                if (!task.isFaulted()) {
                    /* Fetch was successful */
                    FetchTimeCache.getFriendFetchTimes().put(circleId, new Date());

                    // Fetched request items
                    requests = task.getResult();

                    // Has requests?
                    final int requestCount = requests.size();
                    if (requestCount > 0) {
                        nextPageDate = requests.get(requestCount - 1).getCreatedAt();
                        // Paging stays on only for a full page: 50 results enable it, 49 do not.
                        setPaginationEnabled(requestCount >= PAGE_SIZE);
                        showLoading();
                    } else {
                        setPaginationEnabled(false);
                        showPlaceholderText(R.string._JoinCircleRequests_NoRequest);
                    }

                    // Set views' data source
                    adapter.setRequests(requests);

                    // Store the fetched requests locally
                    CircleInvitation.deleteForCircle(circleId, requests);
                    // Notifications for this circle are cleared once its requests have loaded.
                    NotificationHelper.INSTANCE.cancelJoinedChats(this, Collections.singletonList(circleId));
                } else {
                    setPaginationEnabled(false);
                    // On failure, any locally loaded requests stay visible and the error appears
                    // as a toast; with none, it appears in the placeholder instead.
                    if (!requests.isEmpty()) {
                        AppUtils.showLongToastResId(R.string._JoinCircleRequests_CannotFetchData);
                        showLoading();
                    } else
                        showPlaceholderText(R.string._JoinCircleRequests_CannotFetchData);
                }
                mSwipeRefreshLayout.setEnabled(true);
                return null;
            }, Task.UI_THREAD_EXECUTOR);

        /* Lay out the placeholder once the wrapper has been measured */
        mWrapperFrameLayout.post(this::updatePlaceholderLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows on each return to the screen so they reflect changes made while it was
        // hidden.
        adapter.refreshData();
    }

    public final void onRefresh() {
        // A refresh runs only if no fetch is in flight and the cache says a fetch for this circle
        // is due; otherwise the spinner is simply stopped.
        if (!loading && FetchTimeCache.getInstance().isFriendFetchDue(circleId))
            refreshRequests();
        else
            mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Reloads the first server page and replaces the current list; unlike the initial load, a
     * failure keeps the list and only shows a toast.
     */
    public final void refreshRequests() {
        loading = true;
        // Paging is off during the reload and is turned back on below only when a full page
        // returns.
        setPaginationEnabled(false);
        JoinCircleRequest.getJoinRequests(circleId, null, PAGE_SIZE)
            .continueWith(task -> {
                loading = false;
                if (!task.isFaulted()) {
                    /* Fetch was successful */
                    FetchTimeCache.getFriendFetchTimes().put(circleId, new Date());
                    requests = task.getResult();
                    if (!requests.isEmpty()) {
                        nextPageDate = requests.get(requests.size() - 1).getCreatedAt();
                        setPaginationEnabled(requests.size() >= PAGE_SIZE);
                        showLoading();
                    } else {
                        setPaginationEnabled(false);
                        showPlaceholderText(R.string._JoinCircleRequests_NoRequest);
                    }

                    // Set views' data source
                    adapter.setRequests(requests);

                    // Store the fetched requests locally
                    CircleInvitation.deleteForCircle(circleId, requests);
                } else {
                    setPaginationEnabled(false);
                    AppUtils.showLongToastResId(R.string._JoinCircleRequests_CannotRefreshData);
                }
                // Stops the pull-to-refresh spinner in both outcomes, including refreshes started
                // by a broadcast.
                mSwipeRefreshLayout.setRefreshing(false);
                return null;
            }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Acts only when the requested state differs from adapter.hasMore; it flips the flag and
     * redraws the adapter's last item to match.
     */
    public final void setPaginationEnabled(final boolean enabled) {
        if (enabled != adapter.hasMore) {
            if (enabled) {
                // The scroll listener is created once and stays attached; turning paging off
                // leaves it in place and only clears loadingAtBottom.
                if (scrollListener == null) {
                    // Math.round(10f) is 10, the threshold handed to the listener.
                    scrollListener = new EndlessScrollListener((LinearLayoutManager) layoutManager, Math.round(10f)) {
                        @Override
                        public void onLoadMore() {
                            if (!loading) {
                                loading = true;
                                // Each page starts from nextPageDate, the creation date of the
                                // last loaded request.
                                JoinCircleRequest.getJoinRequests(circleId, nextPageDate, PAGE_SIZE)
                                        .continueWith(task -> {
                                            onRequestsFetched(task);
                                            return null;
                                        }, Task.UI_THREAD_EXECUTOR);
                            }
                        }
                    };
                    mRecyclerView.addOnScrollListener(scrollListener);
                }
                adapter.hasMore = true;
            } else {
                adapter.hasMore = false;
            }
            adapter.notifyLastItemChanged();
        }
        if ((scrollListener != null) && (scrollListener.loadingAtBottom != enabled))
            scrollListener.loadingAtBottom = enabled;
    }

    /**
     * Appends a load-more page, moves the cursor to its last item and keeps paging on only for a
     * full page: 50 items keep it on, 12 turn it off. A failed fetch only clears loading.
     */
    public Void onRequestsFetched(final Task<List<CircleInvitation>> task) throws Exception {
        // Done fetching
        loading = false;
        if (!task.isFaulted()) {
            if (!task.getResult().isEmpty()) {
                requests.addAll(task.getResult());
                nextPageDate = requests.get(requests.size() - 1).getCreatedAt();
            }
            adapter.setRequests(requests);
            setPaginationEnabled(task.getResult().size() >= PAGE_SIZE);
        }
        return null;
    }

    public final void showPlaceholderText(int resId) {
        final String displayText = getString(resId);
        mNoDataView.setHidden(false);
        mNoDataView.showContent();
        // An empty string is passed on as null, and the button text is always cleared, so the
        // placeholder shows text only.
        if (!TextUtils.isEmpty(displayText))
            mNoDataView.setDisplayText(displayText);
        else
            mNoDataView.setDisplayText(null);
        mNoDataView.setButtonText(null);
    }

    /* Listeners */
    @Override
    public void onNewsAction(final Object object, final NewsAction action) {
        // Accept goes through the base class, which tracks the event and shows a toast on failure.
        if (action == NewsAction.ACCEPT) {
            acceptJoinRequest((CircleInvitation)object);
        } else if (action == NewsAction.DELETE) {
            final CircleInvitation request = (CircleInvitation) object;
            // The analytics flag records whether the deleted request was already accepted or
            // expired.
            AnalyticsTracker.trackDeleteJoinCircleRequest(request.isAccepted() || request.isExpired());

            final String requestId = request.getObjectId();

            // The row leaves the list and the adapter right away, before the deletes run; the
            // adapter's count is recomputed from its own list before notifying.
            final int removeIndex = requests.indexOf(request);
            requests.remove(removeIndex);
            adapter.itemCount = adapter.requests.size();
            adapter.notifyItemRangeRemoved(removeIndex, 1);
            // Removing the last request switches the screen to the no-requests placeholder.
            if (requests.isEmpty())
                showPlaceholderText(R.string._JoinCircleRequests_NoRequest);

            // If this request hasn't been read, update the pending badge
            if (!request.isRead())
                JoinCircleRequest.decrementPendingBadge(circleId);

            // Delete locally and on the server
            CircleInvitation.deleteRequest(requestId);
            // The server delete runs in the background and its result is not checked here.
            ParseObject.createWithoutData(JoinCircleRequest.class, requestId).deleteInBackground();
        }
    }
}

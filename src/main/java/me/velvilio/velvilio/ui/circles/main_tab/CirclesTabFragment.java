/*
 * Shows the user's joined circles as a grid, with the starred circles in a full-width first row
 * when there are any, and handles search, pull-to-refresh, QR scanning and long-press actions on
 * each circle. The joined list lives in circles. onResume first fills it from the local cache and
 * then calls fetchCircles, whose callback refills it, sorts it and passes it to the adapter
 * through updateSearchResults and refreshStarredCircles. A non-empty searchQuery makes the adapter
 * show searchResults, which filterCircles builds, instead of the full list. setupGridLayout must
 * run after the adapter exists, and again whenever starred circles appear or all go away, because
 * the header flag and the span sizes are fixed for each layout manager. Results from the scanner,
 * the image picker and the chat picker come back through onActivityResult, told apart by request
 * code.
 */
package me.velvilio.velvilio.ui.circles.main_tab;

import androidx.core.content.res.ResourcesCompat;
import bolts.Task;
import org.apache.commons.collections4.CollectionUtils;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.parse.ParseException;
import com.segment.analytics.Properties;

import app.helpers.AppUtils;
import app.helpers.ScreenType;
import app.helpers.UserTipsManager;
import app.analytics.AnalyticsTracker;
import j.b.a.h.cache.FetchTimeCache;
import app.wechat.share.WeChatManager;
import app.chat.message.ChatMessage;
import app.chat.message.GroupAttachment;
import app.model2.Circle;
import app.deeplink.ScanSource;
import app.data.realm.CachedUser;
import app.data.realm.CircleInvitation;
import app.model2.Post;
import app.data.realm.LocalPost;
import app.chat.invite.AppUser;
import app.chat.invite.JoinCircleRequest;
import app.circles.tab.CirclesBroadcastReceiver;
import app.circles.tab.CirclesGridAdapter;
import app.circles.tab.CirclesSearchQueryListener;
import app.ui.base.ActionListener;
import app.news.list.NewsActionListener;
import app.news.list.NewsItemDecoration;
import app.ui.base.popups.ActionSheet;
import app.ui.base.popups.PromptPopup;
import app.outline.ToStringHelper;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.MainActivity;
import me.velvilio.velvilio.ui.chats.picker.ChatPickerActivity;
import me.velvilio.velvilio.ui.circles.search.SearchCirclesActivity;
import me.velvilio.velvilio.ui.general.BarcodeScannerActivity;
import me.velvilio.velvilio.ui.general.image_picker.ImagePickerActivity;
import me.velvilio.velvilio.ui.general.views.KCSearchView;
import me.velvilio.velvilio.ui.general.views.WaitView;

public class CirclesTabFragment extends Fragment implements NewsActionListener, PopupMenu.OnMenuItemClickListener, BarcodeScannerActivity.ScanCallback, ActionListener {
    // Search related
    public KCSearchView searchView;
    /**
     * The current search text. When it is empty or null the full joined list is shown; any other
     * value sends every update through filterCircles.
     */
    public String searchQuery;
    /**
     * Reused for every search: filterCircles clears and refills this same list and hands it to the
     * adapter.
     */
    public final List<Circle> searchResults = new ArrayList<>();

    // Starred circles
    public List<Circle> starredCircles;

    public RecyclerView mRecyclerView;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public CirclesGridAdapter adapter;
    /**
     * Kept so that setupGridLayout can remove the previous decoration before it adds a new one.
     */
    public NewsItemDecoration.FirstRowSpacingDecoration itemDecoration;

    /**
     * Sorted joined circles. fetchCircles refills this list in place, and addCircle and
     * updateCircle append to it.
     */
    public List<Circle> circles = new ArrayList<>(); // Joined circles

    /**
     * True while fetchJoinedCircles is running. fetchCircles returns early while it is set, so
     * repeated pulls cannot start fetches that overlap.
     */
    public boolean isLoading = false;

    // QR code scanning and image picking
    public WaitView waitView;

    /**
     * Registered in onCreate for seven local broadcast actions and unregistered in onDestroy.
     */
    public BroadcastReceiver broadcastReceiver;

    /**
     * Rebuilds starredCircles in the order of the user's starred ids, not the order of circles,
     * and drops any id that no joined circle matches. For example, starred ids [B, X, A] with
     * circles [A, B, C] give [B, A].
     */
    public final void refreshStarredCircles() {
        List<Circle> newCircles = new ArrayList<>();
        List<String> starredCircleIds = CachedUser.getCurrentUser().getStarredCircleIds();
        for (String circleId : starredCircleIds) {
            for (Circle circle : circles) {
                if (circle.getObjectId().equals(circleId)) {
                    newCircles.add(circle);
                }
            }
        }

        starredCircles = newCircles;
        adapter.topCircles = starredCircles;
        adapter.notifyDataSetChanged();
        // Rebuild the grid layout when the presence of starred circles no longer matches the adapter
        if (starredCircles.isEmpty() == adapter.hasHeader) {
            // The check is true in two cases: there are no starred circles but the layout still
            // has a header, or there are starred circles but no header. In either case
            // setupGridLayout sets hasHeader to match.
            setupGridLayout();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);

        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.KCJoinedCirclesDidFetchNotification));
        filter.addAction(getString(R.string.KCNewCircleDidCreateOnCurrentDeviceNotification));
        filter.addAction(getString(R.string.KCNewCircleDidCreateNotification));
        filter.addAction(getString(R.string.KCOneCircleDidUpdateNotification));
        filter.addAction(getString(R.string.KCCurrentUserDidLeaveCircleNotification));
        filter.addAction(getString(R.string.KCCircleOwnersDidFetchNotification));
        filter.addAction(getString(R.string.KCNumberOfUnreadJoinCircleRequestsDidUpdateNotification));
        // An existing receiver is reused, so a second onCreate does not create another instance
        // next to it.
        if (broadcastReceiver == null) {
            broadcastReceiver = new CirclesBroadcastReceiver(this);
        }
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ((MainActivity) getActivity()).setTitleRes(R.string._Circles);

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_circles, container, false);
        // ButterKnife.bind uses CirclesTabFragment_ViewBinding to fill mRecyclerView and
        // mSwipeRefreshLayout from v; both must be set before the lines below use them.
        ButterKnife.bind(this, v);

        // Initialise the RecyclerView
        mRecyclerView.setHasFixedSize(true);
        // The adapter must exist before setupGridLayout, because that method writes
        // adapter.hasHeader.
        adapter = new CirclesGridAdapter(this);
        mRecyclerView.setAdapter(adapter);
        setupGridLayout();
        // Disable change animations of the item animator
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        // Pull-to-refresh
        mSwipeRefreshLayout.setDistanceToTriggerSync(AppUtils.dpToPx(160.0F));
        mSwipeRefreshLayout.setColorSchemeResources(R.color.DEEP_BLUE_COLOR_163654);
        mSwipeRefreshLayout.setOnRefreshListener(this::fetchCircles);
        // Pulling stays disabled until a fetch finishes or onResume finds circles already loaded;
        // both of those paths enable it.
        mSwipeRefreshLayout.setEnabled(false);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Cache the current visible position
        int firstVisibleItemPosition = ((GridLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        // Recompute the span count for the new screen width
        setupGridLayout();
        adapter.notifyDataSetChanged();

        // The position was read before setupGridLayout because the new layout manager starts at
        // the top. Scrolling back keeps roughly the same item in view even if the column count
        // changed.
        mRecyclerView.getLayoutManager().scrollToPosition(firstVisibleItemPosition);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        if (resultCode != Activity.RESULT_OK) {
            // Skip the rest part if it's not an "OK" result
            return;
        }

        // Request code 15 carries a camera scan, and the decoded text is opened as a link.
        if (requestCode == 15) {
            String scannedString = BarcodeScannerActivity.getDecodedString(resultIntent);
            AppUtils.openScannedLink(getContext(), scannedString, ScanSource.QR_CODE_FROM_CAMERA);
        } else if (requestCode == 10 || requestCode == 11) {
            // Only the first picked image is decoded. The wait view stays on screen until
            // decodeImage reports back through onResult, which dismisses it.
            List<String> pictureURIs = ImagePickerActivity.getOutputList(resultIntent);
            if (!CollectionUtils.isEmpty(pictureURIs)) {
                waitView = new WaitView(getContext(), R.string._WaitView_OneMoment, false);
                waitView.show();
                BarcodeScannerActivity.decodeImage(getContext(), this, pictureURIs.get(0));
            }
        } else if (requestCode == 23) { // Share circle to a contact or a group chat
            // The share-to-chat action in onNewsAction sets pendingShareCircle just before it
            // opens the picker with request code 23. The share goes ahead only if that circle is
            // still active and has posts.
            if (AppUtils.isUserActive(pendingShareCircle) && pendingShareCircle.getPostCount() != 0) {
                String chatId = resultIntent.getStringExtra("chatId");
                int chatType = resultIntent.getIntExtra("chatType", -1);
                // A missing chatId, or any chatType other than 0 or 1, sends nothing;
                // pendingShareCircle is still cleared below.
                if (!TextUtils.isEmpty(chatId) && (chatType == 1 || chatType == 0)) {
                    // Send message to the group/contact we choose
                    ChatMessage chatMessage = new ChatMessage(
                            chatId,
                            chatType,
                            null,
                            new GroupAttachment(pendingShareCircle.getObjectId(), pendingShareCircle.getName(), pendingShareCircle.getAvatarUrl()),
                            null);

                    Post topPost = null;
                    // Only chat type 1 looks up a local post by the chat id; for type 0, send
                    // receives null.
                    if (chatType == 1) {
                        topPost = LocalPost.findById(VelvilioApp.instance.getRealm(), chatId);
                    }
                    // Persist the new chat message
                    chatMessage.send(topPost);
                }

                pendingShareCircle = null;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_toolbar_right, menu);

        // Set the icon and the corresponding description for the right menu button on the toolbar
        MenuItem rightMenuItem = menu.findItem(R.id.menuItemRight);
        rightMenuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.magnifier_icon_reverse, null));
        rightMenuItem.setTitle(getResources().getString(R.string._SearchCircles_PageTitle));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.menuItemRight) {
            // The popup is anchored to the toolbar button's view, which is looked up in the
            // activity because a MenuItem is not itself a View.
            View view = getActivity().findViewById(R.id.menuItemRight);
            PopupMenu popupMenu = new PopupMenu(getContext(), view);
            popupMenu.inflate(R.menu.menu_toolbar_circles);
            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.show();

            // Any prompt tip still on screen, such as the one onResume shows over this button, is
            // cleared once the popup opens.
            UserTipsManager.clearTips();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Returns true for the three items handled here and false for anything else.
        int itemId = menuItem.getItemId();
        if (itemId == R.id.readQRCodesFromImagesMenuItem) { // Read QR codes from album
            ImagePickerActivity.startQRCodeScan(this);
            return true;
        }

        if (itemId == R.id.scanQRCodesMenuItem) { // Scan QR code
            BarcodeScannerActivity.startForResult(this);
            return true;
        }

        if (itemId == R.id.searchCirclesMenuItem) { // Search circles
            AppUtils.startActivity(getActivity(), SearchCirclesActivity.class);
            return true;
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The search view belongs to MainActivity, so this tab sets its hint, visibility and
        // listener again every time it resumes.
        searchView = ((MainActivity) getActivity()).getSearchView();
        searchView.setQueryHint(getString(R.string._Circles_SearchCircles));
        searchView.setVisibility(View.VISIBLE);
        searchView.setOnQueryTextListener(new CirclesSearchQueryListener(this));

        // Initialise data model
        if (circles.isEmpty()) {
            if (adapter != null) {
                circles = app.data.realm.Circle.getCirclesByIds(CachedUser.getCurrentUser().getCachedJoinedCircleIds()); // Save the joined circles
                AppUtils.sortCircles(circles, true);
                adapter.setCircles(circles);
                // Fetch the latest information
                fetchCircles();
            }
        } else {
            // When data is already loaded, the previous search text is put back into the view and
            // applied again.
            mSwipeRefreshLayout.setEnabled(true);
            if (TextUtils.isEmpty(searchQuery)) {
                searchView.setQuery("", false);
                adapter.setCircles(circles);
            } else {
                searchView.setQuery(searchQuery, false);
                filterCircles();
            }
        }

        // Runs on both branches, which keeps the starred row in step with the cached user's
        // starred ids.
        refreshStarredCircles();

        View targetView = getActivity().findViewById(R.id.menuItemRight);
        // The tip is shown only when the toolbar button's view exists and UserTipsManager allows
        // tips.
        if (targetView != null && UserTipsManager.updateTipsEnabled()) {
            // Search and discover circles
            UserTipsManager.showPromptTip("Android-SearchAndDiscoverCirclesPrompt-1",
                                         targetView,
                                         PromptPopup.Direction.UP,
                                         true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clear the search view when leaving this fragment
        searchView.clearSearch();

        UserTipsManager.clearTips();
    }

    /**
     * Called after circles changes. It shows the full list when there is no search text; otherwise
     * it filters again so the results reflect the new data.
     */
    public final void updateSearchResults() {
        if (TextUtils.isEmpty(searchQuery)) {
            adapter.setCircles(circles);
        } else {
            filterCircles();
        }
    }

    /**
     * Matches the query as a case-insensitive substring of the name first, then of the category. A
     * circle that matches by name is not checked by category, so it appears only once. With the
     * query "art", a circle named "Art Club" goes in the first group, and one named "Photos" with
     * the category "Arts" goes in the second. Inactive circles are never listed. searchQuery must
     * be non-null here.
     */
    public final void filterCircles() {
        searchResults.clear();
        List<Circle> descriptionMatches = new ArrayList<>();
        String keyword = searchQuery.toLowerCase();

        for (Circle circle : circles) {
            if (!AppUtils.isUserActive(circle)) {
                continue; // Skip this deleted circle
            }

            if (!TextUtils.isEmpty(circle.getName()) && circle.getName().toLowerCase().contains(keyword)) {
                searchResults.add(circle);
            } else if (!TextUtils.isEmpty(circle.getCategory()) && circle.getCategory().toLowerCase().contains(keyword)) {
                descriptionMatches.add(circle);
            }
        }

        searchResults.addAll(descriptionMatches); // Show circles matched by category last
        adapter.setCircles(searchResults);
    }

    /**
     * Scrolls the grid smoothly back to the first item. Does nothing if the view is not bound.
     */
    @Override
    public void onAction() {
        RecyclerView mRecyclerView = this.mRecyclerView;
        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    // BarcodeScannerActivity.ScanCallback
    @Override
    public void onResult(String output, Exception error) {
        // onActivityResult created waitView just before it started decodeImage. The decoded output
        // is opened with the album source.
        waitView.dismiss();
        AppUtils.openScannedLink(getContext(), output, ScanSource.QR_CODE_FROM_ALBUM);
    }
    // End of BarcodeScannerActivity.ScanCallback

    public final void fetchCircles() {
        // A fetch is already running: only the spinner of this pull is stopped, and the running
        // fetch is left to update the data.
        if (isLoading) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
            return;
        }

        FetchTimeCache cache = FetchTimeCache.getInstance();
        boolean shouldRefresh = false;
        // Skip while a token refresh is required; otherwise fetch if circles haven't been fetched for more than 120 sec.
        if (cache.tokenRefreshRequired) {
            shouldRefresh = false;
        } else if (cache.lastTokenRefreshTime != null) {
            // Milliseconds since cache.lastTokenRefreshTime. For example, 90000 ms is 90 s, which
            // is not over 120, so there is no fetch; 150000 ms is 150 s, which triggers a fetch.
            // When no time has been recorded, the fetch always happens.
            double timeSinceLastRefresh = ToStringHelper.currentTimeMillis() - cache.lastTokenRefreshTime.getTime();
            if (timeSinceLastRefresh / 1000.0 > 120.0) {
                shouldRefresh = true;
            }
        } else {
            shouldRefresh = true;
        }

        if (shouldRefresh) {
            isLoading = true;
            // Read before the async call, so the unread counts are refreshed for the user who
            // started the fetch.
            final String finalUserId = AppUser.getCurrentUserId();

            // The callback runs on the UI thread through Task.UI_THREAD_EXECUTOR, so it can touch
            // the views and the adapter directly.
            app.chat.invite.Circle.fetchJoinedCircles().continueWith(task -> {
                if (!task.isFaulted()) {
                    // Update circles data
                    circles.clear();
                    // The fetched ids are turned into circle objects, and the list is cleared and
                    // refilled in place.
                    circles.addAll(app.data.realm.Circle.getCirclesByIds(task.getResult()));

                    AppUtils.sortCircles(circles, true);
                    updateSearchResults();
                    refreshStarredCircles();

                    CircleInvitation.refreshAllUnreadCounts(finalUserId);
                    VelvilioApp.instance.refreshUnreadCounts();
                    // The requests to the circles the user administers, now that they are stored
                    JoinCircleRequest.fetchUnreadAndPendingRequests();
                } else {
                    // On failure the error is cast to ParseError, and its message resource is
                    // shown as a long toast.
                    ParseError error = (ParseError) task.getError();
                    int errorMessageId = error.getErrorStringRes();
                    AppUtils.showLongToastResId(errorMessageId);
                }

                // Reset on both success and failure, so the next pull can fetch again and the
                // spinner stops.
                isLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayout.setEnabled(true);

                return null;
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            // No fetch was needed: the spinner still stops and pulling is enabled again, as in the
            // busy case above.
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * The circle chosen for sharing while ChatPickerActivity is open; onActivityResult reads it
     * under request code 23.
     */
    public Circle pendingShareCircle;

    @Override
    public void onNewsAction(Object data, NewsActionListener.NewsAction action) {
        // Only long presses are handled here; every other action is ignored.
        if (action == NewsActionListener.NewsAction.CIRCLE_LONG_CLICK) {
            Circle circle = (Circle) data;
            if (!AppUtils.isUserActive(circle)) {
                // Stop processing and show no long-pressing actions for deleted circles
                return;
            }
            ActionSheet actionSheet = new ActionSheet(getContext(), null, getActivity().getWindow());
            // The label reflects whether the cached user has already starred the circle: it offers
            // removal if so, and adding if not.
            actionSheet.addItem(getString(CachedUser.getCurrentUser().getStarredCircleIds().contains(circle.getObjectId())
                            ? R.string._Circles_RemoveStarredCircle
                            : R.string._Circles_AddStarredCircle), view -> {
                        // Should only process when the circle object id is not null or empty string
                        final String circleId = circle.getObjectId();
                        if (!TextUtils.isEmpty(circleId)) {
                            AppUser currentUser = AppUser.getCurrentUser();
                            List<String> starredCircleIds = currentUser.getStarredCircleIds();
                            if (starredCircleIds.contains(circleId)) {
                                // A new list is built instead of changing the one returned, and it
                                // is then put back under starredCircleIds.
                                ArrayList<String> newStarredCircleIds = new ArrayList<>(currentUser.getStarredCircleIds());
                                newStarredCircleIds.remove(circleId);
                                currentUser.put("starredCircleIds", newStarredCircleIds);

                                Properties properties = AnalyticsTracker.buildProperties("Star Circle", "Circles");
                                properties.putValue("Circle Id", circleId);
                                AnalyticsTracker.trackEvent("Unstar Circle", properties);
                            } else {
                                ArrayList<String> newStarredCircleIds = new ArrayList<>(currentUser.getStarredCircleIds());
                                newStarredCircleIds.add(circleId);
                                currentUser.put("starredCircleIds", newStarredCircleIds);

                                Properties properties = AnalyticsTracker.buildProperties("Star Circle", "Circles");
                                properties.putValue("Circle Id", circleId);
                                AnalyticsTracker.trackEvent("Star Circle", properties);
                            }

                            // Update the cached user immediately
                            CachedUser.saveAccount(currentUser, currentUser.getObjectId()).continueWith(task -> {
                                // refreshStarredCircles runs after the local save, so the starred
                                // row uses the updated ids.
                                refreshStarredCircles();
                                return null;
                            }, Task.UI_THREAD_EXECUTOR);

                            // The server save runs alongside the local one. On success only the
                            // analytics trait is updated.
                            currentUser.saveInBackground((ParseException e) -> {
                                if (e == null) {
                                    AnalyticsTracker.updateLinkedCountTrait();
                                } else {
                                    // Revert the local changes
                                    currentUser.revert();
                                    // After revert, the cached copy is saved again and the starred
                                    // row is redrawn, which undoes the change already shown on
                                    // screen.
                                    CachedUser.saveAccount(currentUser, currentUser.getObjectId()).continueWith(task -> {
                                        refreshStarredCircles();
                                        return null;
                                    }, Task.UI_THREAD_EXECUTOR);

                                    new ParseError(getContext(), e, true);
                                }
                            });
                        }

                        // The sheet is dismissed whether or not the circle id was usable.
                        actionSheet.dismiss();
                    });
            // Only offer sharing for circles with posts
            if (circle.getPostCount() != 0) {
                // Share to WeChat
                if (WeChatManager.isInstalled()) {
                    // AppUtils.shareCircle receives the sheet and is called only when WeChat is
                    // installed.
                    AppUtils.shareCircle(circle, ScreenType.CIRCLES, getContext(), actionSheet);
                }

                // Copy circle link
                actionSheet.addItem(getString(R.string._CircleProfile_GetCircleLink), view -> {
                    AppUtils.copyCircleLink(getActivity(), circle);

                    Properties properties = AnalyticsTracker.buildProperties(null, circle.getLanguage());
                    properties.putValue("Screen", "Circles");
                    AnalyticsTracker.trackEvent("Copy Circle Link to Clipboard", properties);

                    actionSheet.dismiss();
                });

                // Share circle to a contact or a group chat
                actionSheet.addItem(getString(R.string._ChatRoom_ShareToAChat), view -> {
                    pendingShareCircle = circle;
                    // Request code 23 links the picker's result back to the share branch of
                    // onActivityResult.
                    AppUtils.startFragmentActivityForResult(this, ChatPickerActivity.class, 23);

                    actionSheet.dismiss();
                });
            }
            // Cancel is always the last item, after the star toggle and any sharing items.
            actionSheet.addItem(getString(R.string._Cancel), view -> actionSheet.dismiss());
            actionSheet.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * With WeChat installed, shows the share dialog 250 ms later, but only if the circle's data is
     * loaded; otherwise nothing appears. Without WeChat, a plain alert is shown at once.
     */
    public final void showCircleCreatedDialog(String circleId) {
        if (WeChatManager.isInstalled()) {
            final Circle circle = AppUtils.findCircleById(circleId, null);
            if (circle.isDataAvailable()) {
                // Show sharing dialog if WeChat is available
                Handler handler = new Handler();
                handler.postDelayed(() -> AppUtils.showCircleCreatedAndShare(circle, R.string._CreateCircle_CircleCreatedAndShareable, ScreenType.NEW_CIRCLE, getContext(), getActivity().getWindow(), getView()), 250L);
            }
        } else {
            // Show an alert dialog with only "okay" if WeChat is not available
            AppUtils.showAlertDialog(getContext(), R.string._CreateCircle_CircleCreated);
        }
    }

    /**
     * Adds the circle if no circle with its id is in the list yet, then sorts and refreshes both
     * the search results and the starred circles. Does nothing before the adapter exists or when
     * the circle's data is not loaded.
     */
    public final void updateCircle(String circleId) {
        final Circle circle = AppUtils.findCircleById(circleId, null);
        if (adapter == null || !circle.isDataAvailable()) {
            return;
        }

        boolean circleExists = false;
        for (Circle existingCircle : circles) {
            if (existingCircle.getObjectId().equals(circleId)) {
                circleExists = true;
                break;
            }
        }
        if (!circleExists) {
            circles.add(circle);
        }

        AppUtils.sortCircles(circles, false);
        updateSearchResults();
        refreshStarredCircles();
    }

    /**
     * Unlike updateCircle, this method finds duplicates with contains, which depends on Circle's
     * equals, and it does not refresh the starred circles. Sorting is skipped for a single circle.
     */
    public final void addCircle(String circleId) {
        final Circle circle = AppUtils.findCircleById(circleId, null);
        if (adapter == null || !circle.isDataAvailable() || circles.contains(circle)) {
            return;
        }

        circles.add(circle);
        if (circles.size() > 1) {
            AppUtils.sortCircles(circles, false);
        }

        updateSearchResults();
    }

    /**
     * The column count is the screen width in dp divided by 160, rounded down. For example, 1080
     * px at density 2.75 is about 392.7 dp, which gives 2 columns; 1600 px at density 2 is 800 dp,
     * which gives 5.
     */
    public final void setupGridLayout() {
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        final int columnCount = (int) Math.floor((float) displaymetrics.widthPixels / (float) displaymetrics.density / 160f);

        // A null or empty starredCircles means no header. The span lookup and the decoration both
        // capture this flag, so both are rebuilt whenever it changes.
        final boolean hasTopCirclesForStaticallySizedGroups = !CollectionUtils.isEmpty(starredCircles);
        adapter.hasHeader = hasTopCirclesForStaticallySizedGroups;

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), columnCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The first item spans the whole row when starred circles exist
                return position == 0 && hasTopCirclesForStaticallySizedGroups ? columnCount : 1;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // The old decoration is removed first; otherwise each rebuild would add its spacing on top
        // of the previous one.
        if (itemDecoration != null) {
            mRecyclerView.removeItemDecoration(itemDecoration);
        }
        itemDecoration = new NewsItemDecoration.FirstRowSpacingDecoration(hasTopCirclesForStaticallySizedGroups, columnCount, 20.0F);
        mRecyclerView.addItemDecoration(itemDecoration);
    }
}

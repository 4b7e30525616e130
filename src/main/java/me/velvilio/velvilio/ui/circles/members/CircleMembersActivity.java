/*
 * Shows the members of one circle, found from the "circleId" intent extra, in a searchable
 * RecyclerView, and lets the user add members or open a member's profile. onCreate uses the
 * locally stored members when they look complete and otherwise fetches them from the server.
 * Swipe-to-refresh calls loadMembers and stays disabled until that first load ends. Every load
 * rebuilds allMembers from members and passes it to refreshMemberList, which shows either
 * allMembers or a search-filtered copy depending on searchQuery, and onPositionSelected must index
 * that same list. isLoadingMembers is shared by both load paths so loadMembers skips while a fetch
 * runs, and updateNoDataViewLayout sizes mNoDataView to fit between the adapter's header and
 * footer.
 */
package me.velvilio.velvilio.ui.circles.members;

import androidx.core.content.res.ResourcesCompat;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import bolts.Task;

import butterknife.ButterKnife;

import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import j.b.a.h.cache.FetchTimeCache;
import app.chat.invite.AppUser;
import app.model2.Circle;
import app.model2.User;
import app.data.realm.FriendRequestList;
import app.circles.members.controllers.CircleMembersListAdapter;
import app.circles.members.controllers.CircleMembersReceiver;
import app.circles.members.controllers.CircleMembersSearchListener;
import app.ui.base.BaseActivity;
import app.news.list.ItemRef;
import app.news.list.NewsItemDecoration;
import app.news.list.PositionCallback;

import org.apache.commons.collections4.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.circles.settings.AddCircleMembersActivity;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;
import me.velvilio.velvilio.ui.general.views.KCSearchView;
import me.velvilio.velvilio.ui.general.views.WaitView;
import me.velvilio.velvilio.ui.users.profile.UserProfileActivity;

public class CircleMembersActivity extends BaseActivity.NavToolbarActivity implements PositionCallback {

    /**
     * Read from the intent in onCreate and passed to the adapter, the fetch and add calls, and the
     * add-members and profile screens.
     */
    public String circleId;

    /**
     * Assigned by CircleMembersActivity_ViewBinding during ButterKnife.bind, as are
     * mSwipeRefreshLayout and mNoDataView; its height bounds mNoDataView in
     * updateNoDataViewLayout.
     */
    public FrameLayout mWrapperFrameLayout;

    /**
     * Set each time onPrepareOptionsMenu runs; shown only when the circle has audience IDs.
     */
    public MenuItem addMembersMenuItem;

    /**
     * Resolved from circleId in onCreate, which finishes at once when it is not valid.
     */
    public Circle circle;

    public SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Registered for four local broadcast actions in onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver membersChangeReceiver;

    /**
     * Created with the current user's friend request list; its hasHeader and hasFooter flags drive
     * the placeholder sizing.
     */
    public CircleMembersListAdapter membersAdapter;
    public RecyclerView.LayoutManager layoutManager;

    public PlaceholderView mNoDataView;

    public KCSearchView searchView;
    /**
     * Read by refreshMemberList and onPositionSelected; empty or null means the full list is on
     * screen.
     */
    public String searchQuery;

    // All members in the Circle.
    public List<ItemRef> allMembers = new ArrayList<>();
    // Filtered members, used only when user types in the Search View, displayed as search results.
    public List<ItemRef> filteredMembers = new ArrayList<>();
    /**
     * Raw users of the circle from which allMembers is built and over which the search filter
     * runs; replaced by each successful load.
     */
    public List<? extends User> members;

    /**
     * True while a member fetch is in flight; loadMembers does nothing while it is set.
     */
    public boolean isLoadingMembers = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        circleId = intent.getStringExtra("circleId");
        // An empty or missing extra leaves circle null before the validity check.
        if (!TextUtils.isEmpty(circleId)) {
            circle = AppUtils.findCircleById(circleId, null);
        }

        // Finishes before any view is set up, so the rest of onCreate never runs for an invalid
        // circle.
        if (!AppUtils.isCircleValid(circle)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_circle_members);

        // Fills the view fields through CircleMembersActivity_ViewBinding; mSwipeRefreshLayout and
        // mNoDataView are used below and must be bound first.
        ButterKnife.bind(this);
        initToolbar();
        setTitleRes(R.string._CircleMembers);

        // Search View
        searchView = findViewById(R.id.searchView);
        // Assumes current activity is the searchable activity.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Without a SearchManager the search view gets no searchable info, hint or query listener.
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setQueryHint(getString(R.string._Users_SearchMembers));
            searchView.setOnQueryTextListener(new CircleMembersSearchListener(this));
        }

        RecyclerView recyclerViewCircles = findViewById(R.id.usersRecyclerView);

        // Use a linear layout manager.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        // List adapter.
        membersAdapter = new CircleMembersListAdapter(this, circleId,
                FriendRequestList.queryByUserId(VelvilioApp.instance.getRealm(), AppUser.getCurrentUserId()));

        recyclerViewCircles.setLayoutManager(layoutManager);
        recyclerViewCircles.setAdapter(membersAdapter);
        recyclerViewCircles.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1.0f, false, true));

        mSwipeRefreshLayout.setDistanceToTriggerSync(AppUtils.dpToPx(160f));
        mSwipeRefreshLayout.setColorSchemeResources(R.color.DEEP_BLUE_COLOR_163654);
        // Disabled here and enabled only when the first load in onCreate finishes, whether it
        // succeeds or fails.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(this::loadMembers);

        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.KCOneCircleDidUpdateNotification));
        filter.addAction(getString(R.string.KCCurrentUserDidLeaveCircleNotification));
        filter.addAction(getString(R.string.KCCurrentUserFriendsDidUpdateNotification));
        filter.addAction(getString(R.string.KCLocalSentFriendRequestsListDidUpdateNotification));
        // Creates the receiver only once; CircleMembersReceiver is given this activity to act on.
        if (membersChangeReceiver == null) {
            membersChangeReceiver = new CircleMembersReceiver(this);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(membersChangeReceiver, filter);

        members = circle.getMembers();

        // Check if members is up-to-date
        boolean needToFetchMembers = false;
        // The stored list counts as stale when getPriority() differs from the number of loaded
        // members, for example 5 against 4, or when any member is not loaded and available; the
        // loop stops at the first such member.
        if (circle.getPriority() != members.size()) {
            needToFetchMembers = true;
        } else {
            for (User member : members) {
                if (!AppUtils.isUserLoadedAndAvailable(member)) {
                    needToFetchMembers = true;
                    break;
                }
            }
        }

        if (needToFetchMembers) {
            // Refresh the member list so it will display progress bar and sentences.
            membersAdapter.setItems(allMembers);

            // Marks the fetch as running so a swipe cannot start a second one, and shows the
            // placeholder's progress with no click action.
            isLoadingMembers = true;
            mNoDataView.setHidden(false);
            mNoDataView.showProgress();
            mNoDataView.setOnClickListener(null);

            // The callback runs on the UI thread, so views and fields are touched directly. On
            // failure swipe refresh is enabled, so the members can be loaded again.
            app.chat.invite.Circle.fetchAllCircleMembers(circleId).continueWith(task -> {
                mNoDataView.setHidden(true);
                isLoadingMembers = false;

                // On success the new users replace members, the items are rebuilt with the footer
                // enabled, and refreshMemberList applies any search typed meanwhile.
                if (!task.isFaulted()) {
                    members = task.getResult();
                    allMembers = AppUtils.buildMemberItems(members, Collections.singletonList(circle), true);
                    membersAdapter.hasFooter = true;
                    refreshMemberList();

                    // Sync is activated only when members are loaded for the first time
                    mSwipeRefreshLayout.setEnabled(true);
                } else {
                    // The error is cast to ParseError to get a string resource for the message.
                    int errorMessage = ((ParseError) task.getError()).getErrorStringRes();
                    AppUtils.showLoadingErrorMessage(this, errorMessage);
                    mSwipeRefreshLayout.setEnabled(true);
                }
                return null;
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            // The local data is complete, so the list is built straight away with no fetch.
            allMembers = AppUtils.buildMemberItems(members, Collections.singletonList(circle), true);
            membersAdapter.hasFooter = true;
            refreshMemberList();

            // Sync is activated only when members are loaded for the first time
            mSwipeRefreshLayout.setEnabled(true);
        }

        // Posted to the wrapper's message queue so styling and sizing run after onCreate returns
        // rather than while the views are still being set up.
        mWrapperFrameLayout.post(this::styleNoDataView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Balances the registration made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(membersChangeReceiver);
    }

    /**
     * Colors the placeholder's progress bar and text, then sizes it.
     */
    public final void styleNoDataView() {
        mNoDataView.setProgressBarColor(R.color.DEEP_BLUE_COLOR_2E4C6A);
        mNoDataView.setDisplayTextColor(R.color.DEEP_BLUE_COLOR_2E4C6A);
        updateNoDataViewLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the adapter to refresh each time the activity resumes.
        membersAdapter.refreshData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the search view whenever the activity pauses.
        searchView.clearSearch();
    }

    /**
     * Load circle members.
     */
    public final void loadMembers() {
        // Skipped when a fetch is already running or FetchTimeCache reports no fetch due for this
        // circle; the spinner is stopped either way so the gesture does not leave it spinning.
        if (isLoadingMembers || !FetchTimeCache.getInstance().isFollowFetchDue(circleId)) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }

        isLoadingMembers = true;

        // Unlike the first load, this neither toggles the placeholder nor changes hasFooter, and
        // failures show a toast instead of the loading error message.
        app.chat.invite.Circle.fetchAllCircleMembers(circleId).continueWith(task -> {
            if (!task.isFaulted()) {
                members = task.getResult();
                allMembers = AppUtils.buildMemberItems(members, Collections.singletonList(circle), true);
                refreshMemberList();
            } else {
                AppUtils.showLongToastResId(((ParseError) task.getError()).getErrorStringRes());
            }

            // Runs after both outcomes, ending the spinner and releasing the loading flag.
            mSwipeRefreshLayout.setRefreshing(false);
            isLoadingMembers = false;
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    public final void refreshMemberList() {
        // With no query the full list is shown; otherwise the raw users are filtered and the
        // result kept in filteredMembers so onPositionSelected can map a tapped position back to a
        // user.
        if (TextUtils.isEmpty(searchQuery)) {
            membersAdapter.setItems(allMembers);
        } else {
            filteredMembers = AppUtils.filterUsersBySearch(members, searchQuery);
            membersAdapter.setItems(filteredMembers);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        // 16 is the request code onOptionsItemSelected uses to open AddCircleMembersActivity; the
        // selected IDs come back in the "selectedUserIds" extra.
        if (requestCode == 16) {
            List<String> userIds = data.getStringArrayListExtra("selectedUserIds");
            // A missing or empty selection does nothing.
            if (!CollectionUtils.isEmpty(userIds)) {
                // Show "Adding..." modal view
                WaitView waitView = new WaitView(CircleMembersActivity.this, R.string._WaitView_Adding, false);
                waitView.show();

                // The wait view stays up until the add call finishes, on either outcome.
                app.chat.invite.Circle.addUsersToCircle(circleId, userIds).continueWith(task -> {
                    waitView.dismiss();

                    if (!task.isFaulted()) {
                        // Members are re-read from the local circle rather than from the task
                        // result, then the list is rebuilt and refreshed.
                        members = circle.getMembers();
                        allMembers = AppUtils.buildMemberItems(members, Collections.singletonList(circle), true);
                        refreshMemberList();

                        // The count is passed twice, as quantity and as format argument: adding 3
                        // users picks the plural form for 3 and puts 3 in the text.
                        String message = getResources().getQuantityString(R.plurals._CircleSettings_MembersAdded, userIds.size(), userIds.size());
                        AppUtils.showAlertMessage((Context) this, message);
                    } else {
                        AppUtils.showAlertDialog(this, ((ParseError) task.getError()).getErrorStringRes());
                    }

                    return null;
                }, Task.UI_THREAD_EXECUTOR);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The listener keeps its own counter, acts on the second global layout after the change,
        // then removes itself so later layouts do not resize the placeholder again.
        ViewTreeObserver viewTreeObserver = mWrapperFrameLayout.getViewTreeObserver();
        // Update mNoDataView once mWrapperFrameLayout has been laid out again
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Number of onGlobalLayout calls so far
            public int globalLayoutCount = 0;
            @Override
            public void onGlobalLayout() {
                globalLayoutCount++;
                if (globalLayoutCount == 2) {  // Update on the second layout pass
                    refreshNoDataViewLayout(CircleMembersActivity.this);
                    mNoDataView.requestLayout();

                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Static entry point that forwards to updateNoDataViewLayout on the given activity.
     */
    public static void refreshNoDataViewLayout(CircleMembersActivity audienceMembersActivity) {
        audienceMembersActivity.updateNoDataViewLayout();
    }

    /**
     * Places mNoDataView below the adapter's header and makes it fill the wrapper down to the
     * footer; a header or footer the layout manager has not laid out yields null and adds nothing.
     * Example: wrapper 1000 px, header 100 px with top margin 10, footer 50 px with bottom margin
     * 5 gives Y 110 and height 1000 - 165 = 835.
     */
    public final void updateNoDataViewLayout() {
        int noDataViewOffset = 0;
        if (membersAdapter.hasHeader) {
            View headerView = layoutManager.findViewByPosition(0);
            if (headerView != null) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) headerView.getLayoutParams();
                noDataViewOffset += headerView.getHeight() + marginLayoutParams.topMargin;
            }
        }
        mNoDataView.setY(noDataViewOffset);

        if (membersAdapter.hasFooter) {
            // The footer is taken to be the adapter's last item.
            View footerView = layoutManager.findViewByPosition(membersAdapter.getItemCount() - 1);
            if (footerView != null) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) footerView.getLayoutParams();
                noDataViewOffset += footerView.getHeight() + marginLayoutParams.bottomMargin;
            }
        }
        // Only the layout params are changed here; the onConfigurationChanged path follows with
        // requestLayout.
        mNoDataView.getLayoutParams().height = mWrapperFrameLayout.getHeight() - noDataViewOffset;
        mNoDataView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Inflates the right-hand menu only once, since this method runs each time the menu is
        // prepared on the same menu.
        if (menu.findItem(R.id.menuItemRight) == null) {
            getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);
        }

        addMembersMenuItem = menu.findItem(R.id.menuItemRight);
        addMembersMenuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.plus_icon_reverse, null));
        addMembersMenuItem.setTitle(R.string._CircleSettings_AddMembers);
        // Hidden when the circle has no audience IDs.
        addMembersMenuItem.setVisible(!CollectionUtils.isEmpty(AppUtils.getAudienceIds(circle)));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menuItemRight) {
            int memberNum = circle.getMemberCount();
            // When getPriority() is at or above getMemberCount(), for example 10 against 10, the
            // circle-full alert is shown instead of the add screen.
            if (circle.getPriority() >= memberNum) {
                AppUtils.showAlertDialog(this, R.string._CircleWall_CircleFull);
            } else {
                // Starts AddCircleMembersActivity with request code 16 so onActivityResult can
                // recognise its result.
                AppUtils.startActivityWithExtra(this, AddCircleMembersActivity.class, 16, "circleId", circleId);
            }

            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPositionSelected(int position) {
        // position indexes whichever list refreshMemberList last gave the adapter, picked by the
        // same searchQuery test, and each item wraps a User.
        User user = (User) (TextUtils.isEmpty(searchQuery) ? allMembers.get(position) : filteredMembers.get(position)).item;
        // The same value 800 goes to the profile screen and to the analytics event.
        UserProfileActivity.start(this, user.getObjectId(), 800, circleId);
        AnalyticsTracker.trackEnterUserProfile(user, 800, circleId);
    }
}

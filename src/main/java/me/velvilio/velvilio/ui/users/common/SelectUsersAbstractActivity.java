/*
 * Base screen for picking users from a list, with search, pull-to-refresh, a horizontal strip of
 * chosen avatars and a done menu item that returns the chosen ids. Subclasses supply fetchUsers,
 * onRefreshRequested and getSelectedUserIds, and fill fields such as userIds, the selection
 * limits, title and the flags. On the first resume onResume loads users from the local cache,
 * fetches missing or online ones from the server, and applyUserList turns them into adapter items.
 * Taps arrive through onPositionSelected and strip deletions through onNewsAction. Both keep
 * selectedUserIds, selectedUsers and the list adapter's selection in step.
 */
package me.velvilio.velvilio.ui.users.common;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import bolts.Task;

import io.realm.Realm;

import app.helpers.AppUtils;
import app.data.realm.CachedUser;
import app.chat.invite.AppUser;
import app.model2.User;
import app.model2.Circle;
import app.ui.base.BaseActivity;
import app.news.list.NewsItemDecoration;
import app.news.list.ItemRef;
import app.news.list.NewsActionListener;
import app.news.list.PositionCallback;
import app.ui.users.list.SingleSelectedUserAdapter;
import app.ui.users.list.SelectUsersSearchListener;
import app.ui.users.list.SelectableUserAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;
import me.velvilio.velvilio.ui.general.views.KCSearchView;

public abstract class SelectUsersAbstractActivity extends BaseActivity.ToolbarActivity implements PositionCallback, NewsActionListener {
    public Circle circle;
    public List<Circle> circles;
    public SelectableUserAdapter userAdapter;
    public RecyclerView mCurrentSelectedUsersRecyclerView;
    public PlaceholderView mNoDataView;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public FrameLayout mWrapperFrameLayout;
    /**
     * Zero means no upper limit. One means single choice, where picks are kept only as ids and the
     * avatar strip is not updated.
     */
    public int maxSelectable;
    /**
     * The done item stays disabled while fewer ids than this are selected.
     */
    public int minSelectable;
    public MenuItem doneMenuItem;
    public KCSearchView searchView;
    /**
     * Source for the returned result and the list's check marks. selectedUsers mirrors it as
     * objects for the avatar strip, except when maxSelectable is 1.
     */
    public List<String> selectedUserIds;
    public final List<User> selectedUsers;
    public SingleSelectedUserAdapter selectedUsersAdapter;
    public List<String> userIds;
    public String title;
    public boolean includeCircles;
    public boolean refreshEnabled;

    /**
     * allItems is the full list built by applyUserList. filteredItems holds search results and is
     * indexed by taps only while searchQuery is non-empty.
     */
    public List<ItemRef> allItems;
    public List<ItemRef> filteredItems;
    public String searchQuery;
    public RecyclerView.LayoutManager layoutManager;

    /**
     * Users read from the local cache for userIds, reread after each successful fetch.
     */
    public List<? extends User> users;
    public List<String> excludedUserIds;
    /**
     * True while a profile fetch runs. Pull-to-refresh is ignored during that time.
     */
    public boolean loading;

    public SelectUsersAbstractActivity() {
        super();
        this.userIds = new ArrayList<>();
        this.users = new ArrayList<>();
        this.selectedUserIds = new ArrayList<>();
        this.excludedUserIds = new ArrayList<>();
        this.selectedUsers = new ArrayList<>();
        this.allItems = new ArrayList<>();
        this.filteredItems = new ArrayList<>();
        this.loading = false;
    }

    // Fits the placeholder into the space between the list header and footer.
    public final void updateNoDataLayout() {
        int offset = 0;
        if(this.userAdapter.hasHeader) {
            // Only laid-out rows are found, so if the header is scrolled away or not yet drawn the
            // offset stays 0.
            View header = this.layoutManager.findViewByPosition(0);
            if(header != null) {
                ViewGroup.MarginLayoutParams headerParams = ((ViewGroup.MarginLayoutParams)header.getLayoutParams());
                // Example: a 120 px header with a 16 px top margin places the placeholder at y =
                // 136.
                offset = 0 + (header.getHeight() + headerParams.topMargin);
            }
        }

        this.mNoDataView.setY(((float)offset));
        if(this.userAdapter.hasFooter) {
            View footer = this.layoutManager.findViewByPosition(this.userAdapter.getItemCount() - 1);
            if(footer != null) {
                offset += ((ViewGroup.MarginLayoutParams)footer.getLayoutParams()).bottomMargin + footer.getHeight();
            }
        }

        // The footer is added only after setY, so it shrinks the placeholder without moving it.
        // Example: a 1000 px wrapper, a header offset of 136 and a 64 px footer give a height of
        // 800.
        this.mNoDataView.getLayoutParams().height = this.mWrapperFrameLayout.getHeight() - offset;
        // -1 is MATCH_PARENT.
        this.mNoDataView.getLayoutParams().width = -1;
    }

    public final void styleNoDataView() {
        this.mNoDataView.setProgressBarColor(R.color.DEEP_BLUE_COLOR_2E4C6A);
        this.mNoDataView.setDisplayTextColor(R.color.DEEP_BLUE_COLOR_2E4C6A);
        this.updateNoDataLayout();
    }

    public abstract void fetchUsers();

    public final void applyUserList() {
        List<Circle> circleFilter = null;
        // An active single circle takes precedence over the circles list. Without includeCircles
        // no circle filter is passed at all.
        if(AppUtils.isUserActive(this.circle)) {
            circleFilter = Collections.singletonList(this.circle);
        }
        else {
            circleFilter = this.circles;
        }

        if(!this.includeCircles) {
            circleFilter = null;
        }

        this.allItems = AppUtils.filterUsersByCircles(this.users, circleFilter, false);
        this.userAdapter.hasFooter = true;
        this.userAdapter.items = this.allItems;
        this.userAdapter.selectedIds = this.selectedUserIds;
        // The item count is set directly as the items plus the header rows.
        this.userAdapter.itemCount = this.userAdapter.items.size() + this.userAdapter.headerCount;
        this.userAdapter.notifyDataSetChanged();
        // Refresh is enabled only once a list has been shown. onCreate starts it disabled.
        this.mSwipeRefreshLayout.setEnabled(this.refreshEnabled);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewTreeObserver observer = this.mWrapperFrameLayout.getViewTreeObserver();
        // The listener removes itself after it does its work, so each configuration change leaves
        // no listener behind.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            int count;

            // The new sizes are only known after the second layout pass.
            @Override
            public void onGlobalLayout() {
                ++this.count;
                if(this.count == 2) {
                    SelectUsersAbstractActivity.this.updateNoDataLayout();
                    SelectUsersAbstractActivity.this.mNoDataView.requestLayout();
                    observer.removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-empty circleId extra selects one circle from the local store. Otherwise circle
        // stays null and applyUserList uses circles.
        String circleId = this.getIntent().getStringExtra("circleId");
        if(!TextUtils.isEmpty(circleId)) {
            this.circle = AppUtils.findCircleById(circleId, (Realm) null);
        }

        this.setContentView(R.layout.activity_select_users);
        ButterKnife.bind(this);
        this.initToolbar();
        this.searchView = this.findViewById(R.id.searchView);
        SearchManager searchManager = (SearchManager)this.getSystemService("search");
        // Without a search service the search view gets no query listener, and searching has no
        // effect.
        if(searchManager != null) {
            this.searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
            this.searchView.setOnQueryTextListener(new SelectUsersSearchListener(this));
        }

        RecyclerView usersRecyclerView = this.findViewById(R.id.usersRecyclerView);
        // 1 gives vertical orientation. The layout manager is kept so updateNoDataLayout can find
        // header and footer rows by position.
        usersRecyclerView.setLayoutManager(this.layoutManager = new LinearLayoutManager(this, 1, false));
        this.userAdapter = new SelectableUserAdapter(this);
        usersRecyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1f, false, true));
        usersRecyclerView.setAdapter(this.userAdapter);
        // 0 makes the selected-users strip horizontal.
        this.mCurrentSelectedUsersRecyclerView.setLayoutManager(new LinearLayoutManager(this, 0, false));
        this.selectedUsersAdapter = new SingleSelectedUserAdapter(this);
        this.mCurrentSelectedUsersRecyclerView.addItemDecoration(new NewsItemDecoration.HorizontalSpacingDecoration(12f));
        this.mCurrentSelectedUsersRecyclerView.setAdapter(this.selectedUsersAdapter);
        this.mSwipeRefreshLayout.setDistanceToTriggerSync(AppUtils.dpToPx(160f));
        this.mSwipeRefreshLayout.setColorSchemeResources(R.color.DEEP_BLUE_COLOR_163654);
        this.mSwipeRefreshLayout.setEnabled(false);
        this.mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // A pull made during a fetch only stops the spinner after 500 ms, so a second load
            // never overlaps the first.
            if(this.loading) {
                new Handler().postDelayed(() -> this.mSwipeRefreshLayout.setRefreshing(false), 500L);
                return;
            }

            this.onRefreshRequested();
        });
        // Posted so the wrapper and the list header are measured before the placeholder is sized.
        this.mWrapperFrameLayout.post(() -> this.styleNoDataView());
    }

    public abstract void onRefreshRequested();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);
        this.doneMenuItem = menu.findItem(R.id.menuItemRight);
        // doneMenuItem is null until this point, so updateDoneMenuItem must not run before the
        // menu is created.
        this.updateDoneMenuItem();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menuItemRight) {
            // Returns the subclass's chosen ids under "selectedUserIds" with -1, the platform's
            // RESULT_OK.
            ArrayList<String> selectedIds = this.getSelectedUserIds();
            Intent data = new Intent();
            data.putStringArrayListExtra("selectedUserIds", selectedIds);
            this.setResult(-1, data);
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.searchView.clearSearch();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a resume with no built list loads data, and fetchUsers runs before userIds is read.
        // Later resumes only re-enable refresh and reapply the current search.
        if(this.allItems.isEmpty()) {
            this.fetchUsers();
            // The ids to fetch are those missing from the cache plus every cached user marked
            // online. Example: for userIds a, b and c, with a and b cached and b online, c and b
            // are fetched.
            List missingUserIds = new ArrayList(this.userIds);
            this.users = CachedUser.findByIdsAndType(this.userIds, 0);
            missingUserIds.removeAll(AppUtils.getObjectIds(this.users));
            Iterator iterator = this.users.iterator();
            while(iterator.hasNext()) {
                Object cached = iterator.next();
                if(((User)cached).isOnline()) {
                    missingUserIds.add(((User)cached).getObjectId());
                }
            }

            // With nothing to fetch, the list is built straight from the cache.
            if(missingUserIds.isEmpty()) {
                this.applyUserList();
                return;
            }

            this.loading = true;
            this.mNoDataView.setHidden(false);
            this.mNoDataView.showProgress();
            this.mNoDataView.setOnClickListener(null);
            // On success the cache is reread for all userIds. On failure while some cached users
            // exist, those users are shown and the error is not reported.
            AppUser.fetchUserProfiles(missingUserIds).continueWith(task -> {
                if(!task.isFaulted()) {
                    this.users = CachedUser.findByIdsAndType(this.userIds, 0);
                }
                else if(this.users.isEmpty()) {
                    // The error is cast to ParseError, so the fetch task must fail with that type.
                    AppUtils.showAlertDialog(this, ((ParseError)task.getError()).getErrorStringRes());
                    return null;
                }

                this.loading = false;
                this.mNoDataView.setHidden(true);
                this.applyUserList();
                return null;
            }, Task.UI_THREAD_EXECUTOR);
            return;
        }

        this.mSwipeRefreshLayout.setEnabled(this.refreshEnabled);
        this.refreshVisibleUsers();
    }

    public abstract ArrayList<String> getSelectedUserIds();

    public void loadSelectedUsers() {
        // Resolves each selected id to a user, skipping ids in excludedUserIds. It appends to
        // selectedUsers without clearing it first.
        if(!this.selectedUserIds.isEmpty()) {
            Iterator iterator = this.selectedUserIds.iterator();
            while(iterator.hasNext()) {
                Object userId = iterator.next();
                if(!this.excludedUserIds.contains(((String)userId))) {
                    this.selectedUsers.add(AppUtils.findUserById(((String)userId), null));
                }
            }
        }
    }

    public final void refreshVisibleUsers() {
        // An empty query shows allItems. Otherwise the search runs over the raw users list, not
        // over the circle-filtered allItems.
        if(TextUtils.isEmpty(this.searchQuery)) {
            this.userAdapter.setItems(this.allItems);
            return;
        }

        this.filteredItems = AppUtils.filterUsersBySearch(this.users, this.searchQuery);
        this.userAdapter.setItems(this.filteredItems);
    }

    // Shows the selection count, with the limit only when more than one user may be picked.
    public final void updateDoneMenuItem() {
        MenuItem menuItem = this.doneMenuItem;
        StringBuilder titleBuilder = new StringBuilder();
        titleBuilder.append(this.title);
        int selectedCount = this.selectedUserIds.size();
        int max = this.maxSelectable;
        String countText = "";
        // With 3 selected: max 0 gives "Title (3)", max 5 gives "Title (3/5)", and max 1 adds no
        // count.
        if(max == 0) {
            countText = " (" + selectedCount + ")";
        }
        else if(max > 1) {
            countText = " (" + selectedCount + "/" + max + ")";
        }

        titleBuilder.append(countText);
        menuItem.setTitle(titleBuilder.toString());
        // With minSelectable 0 the item is always enabled.
        this.doneMenuItem.setEnabled((this.selectedUserIds.size() >= this.minSelectable ? true : false));
    }

    public void refreshSelectedUsersView() {
        this.selectedUsersAdapter.setUsers(this.selectedUsers);
        // 8 is GONE and 0 is VISIBLE, so the strip disappears when nothing is selected.
        this.mCurrentSelectedUsersRecyclerView.setVisibility((this.selectedUsers.isEmpty() ? 8 : 0));
    }

    @Override
    public void onPositionSelected(int position) {
        // The position indexes whichever list the adapter shows: filteredItems during a search,
        // allItems otherwise.
        List<ItemRef> items = this.filteredItems;
        if(TextUtils.isEmpty(this.searchQuery)) {
            items = this.allItems;
        }

        User user = (User)items.get(position).item;
        // A tap toggles: an unselected user is added unless the limit is reached, and a selected
        // one is removed.
        if(!this.selectedUserIds.contains(user.getObjectId())) {
            // Example: with maxSelectable 3 and three chosen, a toast naming 3 appears and nothing
            // is added. A limit of 0 never blocks.
            if(this.maxSelectable != 0 && this.selectedUserIds.size() >= this.maxSelectable) {
                String message = this.getString((this.includeCircles ? R.string._SelectUsers_MaxMembersSelectable : R.string._SelectUsers_MaxFriendsSelectable));
                Object[] formatArgs = new Object[0x1];
                formatArgs[0] = Integer.valueOf(this.maxSelectable);
                AppUtils.showToast(String.format(message, formatArgs));
            }
            else {
                this.selectedUserIds.add(user.getObjectId());
                // In single-choice mode only the id list changes, and the avatar strip is left
                // alone.
                if(this.maxSelectable != 1) {
                    this.selectedUsers.add(user);
                    if(this.mCurrentSelectedUsersRecyclerView.getVisibility() == 8) {
                        this.mCurrentSelectedUsersRecyclerView.setVisibility(0);
                    }

                    this.selectedUsersAdapter.setUsers(this.selectedUsers);
                }
            }
        }
        else {
            this.selectedUserIds.remove(user.getObjectId());
            if(this.maxSelectable != 1) {
                this.selectedUsers.remove(user);
                if(this.selectedUsers.isEmpty()) {
                    this.mCurrentSelectedUsersRecyclerView.setVisibility(8);
                }
                else {
                    this.selectedUsersAdapter.setUsers(this.selectedUsers);
                }
            }
        }

        this.updateDoneMenuItem();
        this.userAdapter.selectedIds = this.selectedUserIds;
        this.userAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNewsAction(Object item, NewsAction action) {
        // Only DELETE from the avatar strip is handled. It removes the user by id and by object,
        // then refreshes the strip, title and checks the same way a deselecting tap does.
        if(action == NewsAction.DELETE) {
            this.selectedUserIds.remove(((User)item).getObjectId());
            this.selectedUsers.remove(item);
            if(this.selectedUsers.isEmpty()) {
                this.mCurrentSelectedUsersRecyclerView.setVisibility(8);
            }
            else {
                this.selectedUsersAdapter.setUsers(this.selectedUsers);
            }

            this.updateDoneMenuItem();
            this.userAdapter.selectedIds = this.selectedUserIds;
            this.userAdapter.notifyDataSetChanged();
        }
    }
}

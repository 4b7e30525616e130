/*
 * Shows the current user's friends in a pull-to-refresh list, with a leading row that opens friend
 * requests and a search box, borrowed from MainActivity, that filters the list. onResume reloads
 * the friends from the local cache plus the current user, rebuilds friendItems, and shows either
 * the full list or a search-filtered one. refreshFriends fetches from the server and feeds the
 * same updateList path. onPositionSelected indexes into whichever of friendItems or filteredItems
 * matches the current searchQuery. A local broadcast receiver, registered in onCreate and removed
 * in onDestroy, reacts to friend and friend-request updates.
 */
package me.velvilio.velvilio.ui.users.main_tab;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import j.b.a.h.cache.FetchTimeCache;
import app.data.realm.CachedUser;
import app.chat.invite.AppUser;

import app.ui.base.ActionListener;
import app.news.list.ItemRef;
import app.news.list.NewsItemDecoration.VerticalSpacingDecoration;
import app.news.list.PositionCallback;
import app.ui.friends.FriendsAdapter;
import app.ui.friends.FriendsSearchListener;
import app.ui.friends.FriendsUpdateReceiver;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.MainActivity;
import me.velvilio.velvilio.ui.general.views.KCSearchView;
import me.velvilio.velvilio.ui.users.friend_requests.FriendRequestsActivity;
import me.velvilio.velvilio.ui.users.profile.UserProfileActivity;
import me.velvilio.velvilio.ui.users.search.SearchUsersActivity;

public class FriendsTabFragment
        extends Fragment
        implements PositionCallback, ActionListener {

    // Callbacks

    @Override
    public void onPositionSelected(int position) {
        // Row 0 is the friend-requests entry, so user rows start at 1 and map to index position -
        // 1; for example, tapping row 3 opens the user at index 2.
        if (position <= 0) {

            AppUtils.startActivity(getContext(), FriendRequestsActivity.class);

        } else {

            // This must read the same list that updateList or onResume gave the adapter, otherwise
            // the tapped row would resolve to a different user.
            List<ItemRef> newsItemRefs = TextUtils.isEmpty(this.searchQuery) ? this.friendItems : this.filteredItems;
            ItemRef item = newsItemRefs.get(position - 1);
            // Assumes every ItemRef built for this list holds a CachedUser (the friends list).
            CachedUser user = (CachedUser) item.item;
            // The same numeric source value is passed to both the profile screen and the analytics
            // event.
            UserProfileActivity.start(getContext(), user.getObjectId(), 108, null);
            AnalyticsTracker.trackEnterUserProfile(user, 108, null);
        }
    }

    // Properties

    public BroadcastReceiver friendsReceiver;

    @BindView(R.id.swiperefresh)
    public SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.friendsRecyclerView)
    public RecyclerView mRecyclerView;

    public FriendsAdapter adapter;
    public KCSearchView searchView;

    public List<CachedUser> friends;
    public String searchQuery;
    public List<ItemRef> friendItems = new ArrayList<>();
    public List<ItemRef> filteredItems = new ArrayList<>();
    public boolean isLoading = false;

    // Actions

    public final void refreshFriends() {
        // A fetch already in flight ends the pull gesture at once; that fetch updates the list
        // when it finishes.
        if (this.isLoading) {
            this.mSwipeRefreshLayout.setRefreshing(false);
            return;
        }

        // Refresh only when no update is running and the last one is more than 60 seconds old
        FetchTimeCache fetchTimeCache = FetchTimeCache.getInstance();
        boolean shouldRefresh;
        // Example: a last profile time 90 seconds ago gives 90000 / 1000 = 90 > 60, so it
        // refreshes; 30 seconds ago gives 30, so the spinner stops and it returns. With no
        // recorded time it always refreshes, and while profileRequired is set it never does.
        if (fetchTimeCache.profileRequired) {
            shouldRefresh = false;
        } else if (fetchTimeCache.lastProfileTime == null) {
            shouldRefresh = true;
        } else {
            double now = System.currentTimeMillis();
            double lastUpdated = fetchTimeCache.lastProfileTime.getTime();
            shouldRefresh = (now - lastUpdated) / 1000.0 > 60.0;
        }
        if (!shouldRefresh) {
            this.mSwipeRefreshLayout.setRefreshing(false);
            return;
        }

        // Set before the request so that a second pull during the fetch hits the early return
        // above.
        this.isLoading = true;
        AppUser.fetchCurrentUserAndFriends().continueWith(task -> {
            if (task.isFaulted()) {
                // The failure is read as a ParseError to show its localized message; the list is
                // left as it was.
                ParseError parseError = (ParseError) task.getError();
                AppUtils.showLongToastResId(parseError.getErrorStringRes());
            } else {
                List users = task.getResult();
                // friends is set in onResume, which also enables the pull gesture, so it is
                // non-null here; its contents are replaced in place.
                this.friends.clear();
                this.friends.addAll(CachedUser.toUsers(users));
                this.friendItems = AppUtils.buildUserItems(this.friends, null, true);
                this.updateList();
            }

            // Runs on both success and failure, so the spinner stops and later refreshes are
            // allowed again.
            this.mSwipeRefreshLayout.setRefreshing(false);
            this.isLoading = false;
            return null;
        });
    }

    public final void updateList() {
        // An empty or null query shows the full list; otherwise the filtered list is recomputed
        // from friends, not from friendItems.
        if (TextUtils.isEmpty(this.searchQuery)) {
            this.adapter.setItems(this.friendItems);
        } else {
            this.filteredItems = AppUtils.filterUsersBySearch(this.friends, this.searchQuery);
            this.adapter.setItems(this.filteredItems);
        }
    }

    // Overrides

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);

        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.KCCurrentUserFriendsDidUpdateNotification));
        filter.addAction(getString(R.string.KCNumberOfUnreadFriendRequestsDidUpdateNotification));

        // Reuses a receiver that is already set, so a repeated onCreate keeps a single receiver
        // object.
        if (this.friendsReceiver == null) {
            this.friendsReceiver = new FriendsUpdateReceiver(this);
        }

        // Registered here and unregistered in onDestroy, so updates arrive for the fragment's
        // whole lifetime, not just while its view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.friendsReceiver, filter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_toolbar_right, menu);

        MenuItem rightDrawerItem = menu.findItem(R.id.menuItemRight);
        rightDrawerItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.add_friend_icon_reverse, null));
        rightDrawerItem.setTitle(getResources().getString(R.string._SearchUsers_AddFriends));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string._Friends));

        View root = inflater.inflate(R.layout.fragment_friends, container, false);
        ButterKnife.bind(this, root);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        this.mRecyclerView.setLayoutManager(layoutManager);

        // The adapter is given this fragment and the unread friend-request count from the
        // application object.
        this.adapter = new FriendsAdapter(this, 1, VelvilioApp.instance.getUnreadFriendRequests());

        this.mRecyclerView.addItemDecoration(new VerticalSpacingDecoration(1.0F, false, true));
        this.mRecyclerView.setAdapter(this.adapter);

        this.mSwipeRefreshLayout.setDistanceToTriggerSync(AppUtils.dpToPx(160.0F));
        this.mSwipeRefreshLayout.setColorSchemeResources(R.color.DEEP_BLUE_COLOR_163654);
        // Pull-to-refresh stays off until onResume, by which time friends has been loaded.
        this.mSwipeRefreshLayout.setEnabled(false);
        this.mSwipeRefreshLayout.setOnRefreshListener(this::refreshFriends);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.friendsReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menuItemRight) {
            AppUtils.startActivity(getContext(), SearchUsersActivity.class);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the search view, which belongs to MainActivity and is configured again in
        // onResume.
        this.searchView.clearSearch();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The search view is shared through MainActivity, so its hint, visibility and query
        // listener are set again on each resume.
        this.searchView = ((MainActivity) getActivity()).getSearchView();
        this.searchView.setQueryHint(getString(R.string._Users_SearchFriends));
        this.searchView.setVisibility(View.VISIBLE);
        this.searchView.setOnQueryTextListener(new FriendsSearchListener(this));

        this.mSwipeRefreshLayout.setEnabled(true);

        // The current user is appended to the cached contacts, so the list includes the viewer.
        this.friends = CachedUser.loadContacts();
        this.friends.add(CachedUser.getCurrentUser());

        this.friendItems = AppUtils.buildUserItems(this.friends, null, true);

        // Restores the search box to match searchQuery without submitting it, then shows the
        // matching list.
        if (TextUtils.isEmpty(this.searchQuery)) {
            this.searchView.setQuery("", false);
            this.adapter.setItems(this.friendItems);
        } else {
            this.searchView.setQuery(this.searchQuery, false);
            this.filteredItems = AppUtils.filterUsersBySearch(this.friends, this.searchQuery);
            this.adapter.setItems(this.filteredItems);
        }
    }

    // ActionListener

    @Override
    public void onAction() {
        // Scrolls back to the top; the null check covers calls made before the view has been
        // bound.
        if (this.mRecyclerView != null) {
            this.mRecyclerView.scrollToPosition(0);
        }
    }
}

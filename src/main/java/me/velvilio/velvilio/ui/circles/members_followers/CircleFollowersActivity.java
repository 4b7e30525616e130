/*
 * Lists the followers of a circle named by the intent's "circleId" extra and opens a follower's
 * profile when a row is tapped. onCreate checks the circle, shows the current user first if they
 * follow it, then fetches pages of followers. Each page is appended to the shared members list,
 * and cursorDate is moved to the last member's creation date. setEndlessScrolling attaches a
 * scroll listener that fetches the next page from that cursor. A local broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, refreshes the friend statuses of the rows
 * when the friend lists change.
 */
package me.velvilio.velvilio.ui.circles.members_followers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import app.analytics.AnalyticsTracker;
import app.helpers.AppUtils;
import app.chat.invite.AppUser;
import app.model2.Circle;
import app.model2.User;
import app.data.realm.CachedUser;
import app.data.realm.FriendRequestList;
import app.ui.base.BaseActivity.ToolbarActivity;
import app.news.list.EndlessScrollListener;
import app.news.list.NewsItemDecoration;
import me.velvilio.velvilio.ui.general.recycler_view.ItemSelectionListener;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;
import me.velvilio.velvilio.ui.users.profile.UserProfileActivity;

import org.apache.commons.collections4.CollectionUtils;

public class CircleFollowersActivity extends ToolbarActivity implements ItemSelectionListener {
    String circleId;
    private Circle circle;

    /**
     * Paging cursor: the creation date of the last member in members. It stays null until a fetch
     * returns rows, so a fetch before that asks for the first page.
     */
    Date cursorDate;
    /**
     * Backs the adapter, so an adapter position indexes straight into this list.
     */
    List<User> members;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.noDataView)
    PlaceholderView mNoDataView;
    RecyclerView.LayoutManager layoutManager;
    CircleFollowersAdapter adapter;
    EndlessScrollListener scrollListener;

    private BroadcastReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            circleId = extras.getString("circleId");
            if (!TextUtils.isEmpty(circleId)) {
                circle = AppUtils.findCircleById(circleId, null);
            }
        }
        
        // The check runs before setContentView, so a missing extra or an unknown or invalid circle
        // ends the activity before any view is bound.
        if (!AppUtils.isCircleValid(circle)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_generic_navigation_recycler_view);
        ButterKnife.bind(this);

        initToolbar();
        setTitleRes(R.string._CircleProfile_FollowersPageTitle);

        mNoDataView.setProgressBarColor(R.color.SILVER_COLOR_EFEFF4);

        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(
                1.0F, false, true));

        // The adapter gets the current user's friend request list from Realm, which it uses to
        // show each member's friend status.
        adapter = new CircleFollowersAdapter(this, FriendRequestList.queryByUserId(VelvilioApp.instance.getRealm(), AppUser.getCurrentUserId()));
        mRecyclerView.setAdapter(adapter);

        members = new ArrayList<>();
        boolean nothingToFetch = false;
        // If the current user follows the circle, they are shown first without a fetch. With a
        // follower count of 1 that user is the only follower, and the network call is skipped.
        if (circle.getFollowers().contains(AppUser.getCurrentUserId())) {
            members.add(CachedUser.getCurrentUser());
            adapter.setItems(members);

            // The current user is the only follower, so there is nothing to fetch
            nothingToFetch = circle.getFollowerCount() == 1;
        }

        if (!nothingToFetch) {
            mNoDataView.setHidden(false);
            mNoDataView.showProgress();
            mNoDataView.setOnClickListener(null);

            // A null cursor asks for the first page. The continuation runs on the UI thread, so it
            // can touch the views and the adapter directly.
            app.chat.invite.Circle.fetchFollowers(circleId, (Date) null).continueWith(new Continuation<List<AppUser>, Void>() {
                @Override
                public Void then(Task<List<AppUser>> task) throws Exception {
                    // The placeholder is hidden on success and on failure alike.
                    mNoDataView.setHidden(true);

                    if (!task.isFaulted()) {
                        List<AppUser> fetchedResults = task.getResult();
                        if (!CollectionUtils.isEmpty(fetchedResults)) {
                            members.addAll(fetchedResults);
                            cursorDate = members.get(members.size() - 1).getCreatedAt();

                            // Exactly 100 rows means the page was full and more may follow. For
                            // example, 40 rows leave endless scrolling off.
                            if (fetchedResults.size() == 100) {
                                setEndlessScrolling(true);  // should have next page
                            }

                            adapter.setItems(members);
                        } else if (members.isEmpty()) {
                            // The fetch returned nothing and no row is shown, so the screen
                            // closes.
                            finish();
                        }
                    } else {
                        ParseError parseError = (ParseError) task.getError();
                        // With no rows the error shows in a dialog. If the current user's row is
                        // already shown, a lighter alert is used and endless scrolling is turned
                        // on so that scrolling retries from cursorDate, which is still null here.
                        if (members.isEmpty()) {
                            // There is no data for this recycler
                            AppUtils.showErrorDialog(CircleFollowersActivity.this, parseError.getErrorStringRes());
                        } else {
                            setEndlessScrolling(true);
                            AppUtils.showAlertMessage((Context) CircleFollowersActivity.this, getString(parseError.getErrorStringRes()));
                        }
                    }

                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR, null);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.KCCurrentUserFriendsDidUpdateNotification));
        filter.addAction(getString(R.string.KCLocalSentFriendRequestsListDidUpdateNotification));
        // The receiver is built only once and filters for the same two actions that the filter
        // registers.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final String action = intent.getAction();
                    if (action == null) {
                        return;
                    }

                    if (adapter == null) {
                        return;
                    }

                    // Either action only needs the friend statuses redrawn; the member list itself
                    // is unchanged.
                    if (action.equals(CircleFollowersActivity.this.getString(R.string.KCCurrentUserFriendsDidUpdateNotification)) ||
                            action.equals(CircleFollowersActivity.this.getString(R.string.KCLocalSentFriendRequestsListDidUpdateNotification))) {
                        adapter.refreshFriendStatuses();
                    }
                }
            };
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreate, so it cannot reach this activity after
        // it is destroyed.
        super.onDestroy();

        // Unregister the broadcast receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public final void onItemSelected(int adapterPosition) {
        // The tap is tracked with the circle id before the profile opens. The position comes from
        // the adapter, which shows members in the same order.
        CachedUser user = CachedUser.getCurrentUser();
        User member = members.get(adapterPosition);
        if (user.getObjectId().equals(member.getObjectId())) {
            AnalyticsTracker.trackEnterUserProfile(member, 800, circleId);
        } else {
            if (user.getContactIds().contains(member.getObjectId())) {
                AnalyticsTracker.trackEnterUserProfile(member, 800, circleId);
            } else {
                AnalyticsTracker.trackEnterUserProfile(member, 800, circleId);
            }
        }

        AppUtils.startActivityWithString(this, UserProfileActivity.class,
                "userId", member.getObjectId());
    }
    
    /**
     * adapter.loadingMore sets the adapter's loading state, and scrollListener.loadingAtBottom controls
     * whether scrolling loads more. The listener is created once and then reused.
     */
    private void setEndlessScrolling(boolean enabled) {
        // The adapter flag is changed and the list reloaded only when the requested state differs,
        // so repeated calls with the same value cost nothing.
        if (enabled != adapter.loadingMore) {
            if (enabled) {
                if (scrollListener == null) {
                    // Math.round(20.0F) passes 20 to the listener. The listener is added to the
                    // RecyclerView only once, on first enable.
                    scrollListener = new EndlessScrollListener((LinearLayoutManager) layoutManager,
                            Math.round(20.0F)) {
                        @Override
                        public void onLoadMore() {
                            app.chat.invite.Circle.fetchFollowers(circleId, cursorDate).continueWith(new Continuation<List<AppUser>, Void>() {
                                @Override
                                public Void then(Task<List<AppUser>> task) throws Exception {
                                    if (!task.isFaulted()) {
                                        List<AppUser> fetchedResults = task.getResult();
                                        if (!CollectionUtils.isEmpty(fetchedResults)) {
                                            members.addAll(fetchedResults);
                                            cursorDate = members.get(members.size() - 1).getCreatedAt();

                                            // Stays on for a full page of 100 or more rows. For
                                            // example, 37 rows turn it off, clear the adapter's
                                            // loading state and reload. A failed load changes
                                            // nothing.
                                            setEndlessScrolling(fetchedResults.size() >= 100);
                                            adapter.setItems(members);
                                        } else {
                                            setEndlessScrolling(false);
                                        }
                                    }
                                    return null;
                                }
                            }, Task.UI_THREAD_EXECUTOR, null);
                        }
                    };

                    mRecyclerView.addOnScrollListener(scrollListener);
                }

                adapter.loadingMore = true;
            } else {
                adapter.loadingMore = false;
            }

            adapter.reloadData();
        }

        // loadingAtBottom is kept in step with the requested state even when the adapter flag
        // already matched.
        if (scrollListener != null && scrollListener.loadingAtBottom != enabled) {
            scrollListener.loadingAtBottom = enabled;
        }
    }
}

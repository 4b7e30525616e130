/*
 * Shows a searchable list of one circle's members, built from in-memory circle data or fetched
 * from the server, and opens a member's profile on tap. onCreate resolves the circle from the
 * "circleId" extra and finishes if it is unavailable. It then wires the search box, list,
 * pull-to-refresh and a local broadcast receiver before calling loadMembers. The shared fields
 * members and memberItems hold the full list and filteredItems the search result;
 * refreshAdapterData picks one by searchQuery, and onItemSelected must index the same list. The
 * loading flag keeps pull-to-refresh from starting a fetch while one is outstanding.
 */
package me.velvilio.velvilio.ui.circles.members_followers;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.SearchView;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.data.api.AccountApi;
import me.velvilio.velvilio.data.model.Circle;
import app.data.realm.CircleMember;
import me.velvilio.velvilio.data.user.CurrentUser;
import me.velvilio.velvilio.data.user.UserRelationsQuery;
import me.velvilio.velvilio.common.ParseErrorFormatter;
import me.velvilio.velvilio.common.analytics.Analytics;
import me.velvilio.velvilio.common.cache.CacheManager;
import me.velvilio.velvilio.common.util.ActivityNavigator;
import me.velvilio.velvilio.common.util.CircleUtils;
import me.velvilio.velvilio.common.util.DialogUtils;
import me.velvilio.velvilio.common.util.StringUtils;
import me.velvilio.velvilio.ui.circles.settings.AddCircleMembersActivity;
import app.ui.base.BaseActivity;
import me.velvilio.velvilio.ui.general.views.WaitView;
import app.news.list.NewsItemDecoration;
import me.velvilio.velvilio.ui.general.recycler_view.ItemSelectionListener;
import me.velvilio.velvilio.ui.general.recycler_view.ListItem;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;
import me.velvilio.velvilio.ui.general.views.KCSearchView;
import me.velvilio.velvilio.ui.users.common.UserListBuilder;
import me.velvilio.velvilio.ui.users.profile.UserProfileActivity;

public class CircleMembersActivity extends BaseActivity.ToolbarActivity implements ItemSelectionListener {
    /************ views ************/
    private RecyclerView.LayoutManager layoutManager;
    @BindView(R.id.wrapperFrameLayout)
    FrameLayout mWrapperFrameLayout;
    @BindView(R.id.circleMembersSwipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    CircleMembersAdapter adapter;
    @BindView(R.id.noDataView)
    PlaceholderView mNoDataView;

    /************ others ************/
    String searchQuery;
    KCSearchView searchView;
    private BroadcastReceiver circleReceiver;
    String circleId;
    Circle circle;
    /**
     * Raw member objects; filterMembers searches these, while memberItems is the list built from
     * them for display.
     */
    List<? extends CircleMember> members;
    /**
     * Only meaningful while searchQuery is non-empty; it is replaced on every search change.
     */
    private List<ListItem> filteredItems = new ArrayList<>();
    List<ListItem> memberItems = new ArrayList<>();
    MenuItem addMenuItem;
    /**
     * True while a fetchMembers call started by loadMembers or pull-to-refresh is pending, and
     * reset in that call's callback on success and failure alike.
     */
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_members);
        ButterKnife.bind(this);
        setupToolbar();
        setToolbarTitle(R.string._CircleMembers);

        // 获取传过来的圈子 ID
        Bundle bundle = this.getIntent().getExtras();
        // With no extras or an empty id, circle stays null, so the availability check below
        // finishes the activity.
        if (bundle != null) {
            circleId = bundle.getString("circleId");
            if (!TextUtils.isEmpty(circleId)) {
                circle = CircleUtils.getCircle(circleId);
            }
        }
        if (!CircleUtils.isDataAvailable(circle)) { // 圈子没有查询到因此不存在
            finish();
            // Returning here keeps the rest of setup from dereferencing a missing circle.
            return;
        }

        // 初始化搜索框
        searchView = (KCSearchView) findViewById(R.id.searchView);
        SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
        // The query listener is attached only inside this check, so without a SearchManager typing
        // does not filter the list.
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
            searchView.setQueryHint(this.getString(R.string._Users_SearchMembers)); // 提示文字
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting only hides the keyboard, because filtering already runs on every
                    // text change.
                    searchView.hideKeyboard();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // 实时搜索
                    searchQuery = StringUtils.normalize(searchView.getQuery().toString()).trim();
                    // 更新适配器数据
                    refreshAdapterData();
                    return true;
                }
            });
        }

        RecyclerView usersRecyclerView = findViewById(R.id.usersRecyclerView);

        // 初始化适配器
        layoutManager = new LinearLayoutManager(this);
        adapter = new CircleMembersAdapter(this, UserRelationsQuery.create(VelvilioApp.getInstance().userRelations, AccountApi.getCurrentAccount()));

        usersRecyclerView.setLayoutManager(layoutManager);
        usersRecyclerView.setAdapter(adapter);
        usersRecyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1.0F, false, true));

        // 初始化 下拉刷新
        mSwipeRefreshLayout.setDistanceToTriggerSync(DialogUtils.dpToPx(160.0F));
        mSwipeRefreshLayout.setColorSchemeResources(R.color.DEEP_BLUE_COLOR_163654);
        // Pull-to-refresh stays disabled until loadMembers finishes, since both of its paths
        // enable it, so a pull cannot overlap the first load.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A fetch starts only when none is running and the last recorded fetch for this id
                // is missing or over 60 s old. For example, a fetch 90 s ago gives 90000 / 1000 =
                // 90 > 60 and refetches, while 30 s ago gives 30, which skips the fetch.
                if (!loading) {
                    CacheManager.init();
                    String id = circleId;
                    // 距上次获取超过 60 秒才重新获取
                    if (!TextUtils.isEmpty(id) && (CacheManager.getCircleMembersFetchDates().get(id) == null
                            || (new Date().getTime() - ((Date) CacheManager.getCircleMembersFetchDates().get(id)).getTime()) / 1000L > 60L)) {
                        loading = true;
                        // 从服务器获取该圈子的列表
                        me.velvilio.velvilio.data.api.Circle.fetchMembers(circleId).continueWith(new Continuation<List<? extends CircleMember>, Void>() {
                            @Override
                            public Void then(Task<List<? extends CircleMember>> task) throws Exception {
                                if (!task.isFaulted()) {
                                    members = task.getResult();
                                    // Rebuilding from the fresh list and then calling
                                    // refreshAdapterData keeps any active search filter applied to
                                    // the new data.
                                    memberItems = UserListBuilder.buildMemberItems(members, Collections.singletonList(circle), true, true);

                                    // 刷新适配器数据
                                    refreshAdapterData();
                                } else {
                                    ParseErrorFormatter pef = new ParseErrorFormatter(CircleMembersActivity.this, task.getError());
                                    DialogUtils.showToast(pef.getMessage());
                                }
                                // 关闭刷新
                                mSwipeRefreshLayout.setRefreshing(false);
                                loading = false;
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR, null);
                        // Returning skips the setRefreshing(false) below, so the spinner stays
                        // until the fetch callback stops it.
                        return;
                    }
                }
                // Reached when a load is already running, the id is empty or the last fetch is
                // recent; the spinner stops without any request.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        // 广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction(this.getString(R.string.KCOneCircleDidUpdateNotification));
        filter.addAction(this.getString(R.string.KCCurrentUserDidLeaveCircleNotification));
        filter.addAction(this.getString(R.string.KCCurrentUserFriendsDidUpdateNotification));
        filter.addAction(this.getString(R.string.KCLocalSentFriendRequestsListDidUpdateNotification));
        if (circleReceiver == null) {
            circleReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String intentAction = intent.getAction();
                    if (intentAction == null) {
                        return;
                    }
                    if (intentAction.equals(getString(R.string.KCOneCircleDidUpdateNotification))) {
                        // 某个圈子已更新
                        String iCircleId = intent.getStringExtra("circleId");
                        // Only updates for this circle apply. The list is rebuilt from the
                        // circle's in-memory members without a server call, and the add button's
                        // permission is re-evaluated.
                        if (adapter != null && circleId.equals(iCircleId)) {
                            members = circle.getMembers();
                            memberItems = UserListBuilder.buildMemberItems(members, Collections.singletonList(circle), true, true);
                            refreshAdapterData();
                            addMenuItem.setVisible(circle.isCurrentUserAdmin() || circle.membersCanAddMembers()); // 判断是否有权限添加新成员
                        }
                    } else if (intentAction.equals(getString(R.string.KCCurrentUserDidLeaveCircleNotification))) {
                        // 离开某个圈子
                        String iCircleId = intent.getStringExtra("circleId");
                        // The broadcast's id is passed along with this circle, and
                        // handleCircleLeft decides what to do with this screen.
                        ActivityNavigator.handleCircleLeft(CircleMembersActivity.this, circle, iCircleId);
                    } else if (intentAction.equals(getString(R.string.KCCurrentUserFriendsDidUpdateNotification))
                            || intentAction.equals(getString(R.string.KCLocalSentFriendRequestsListDidUpdateNotification))) {
                        if (adapter != null) {
                            // Friend and sent-request changes leave membership as it is, so rows
                            // are only rebound and the lists are not rebuilt.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            };
        }

        // Registered only after the circle check passes; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(circleReceiver, filter);

        loadMembers();

        // Posting defers until the wrapper has been laid out, so updateNoDataLayout reads real
        // view heights rather than zero.
        mWrapperFrameLayout.post(new Runnable() {
            @Override
            public void run() {
                int deepBlueColor2E4C6A = R.color.DEEP_BLUE_COLOR_2E4C6A;
                mNoDataView.setProgressBarColor(deepBlueColor2E4C6A);
                mNoDataView.setDisplayTextColor(deepBlueColor2E4C6A);

                updateNoDataLayout();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(circleReceiver);
    }

    // 加载成员
    private void loadMembers() {
        members = circle.getMembers();
        boolean needToFetch = true;
        // The cache is trusted only if it holds one member per id and every member's data is
        // available. For example, 5 ids with 4 cached members, or 5 members with one incomplete,
        // both trigger a fetch.
        if (circle.getMemberIds().size() == members.size()) { // 检测缓存
            needToFetch = false;
            for (CircleMember member : members) {
                if (!CircleUtils.isDataAvailable(member)) { // 该成员数据不完整
                    needToFetch = true;
                    break;
                }
            }
        }

        if (needToFetch) { // 需要从服务器获取
            // While fetching, the adapter shows the current memberItems and the placeholder shows
            // its loading state with its click handler removed.
            adapter.setItems(memberItems);
            loading = true;
            mNoDataView.setHidden(false);
            mNoDataView.showLoading();
            mNoDataView.setOnClickListener(null);

            me.velvilio.velvilio.data.api.Circle.fetchMembers(circleId).continueWith(new Continuation<List<? extends CircleMember>, Void>() {
                @Override
                public Void then(Task<List<? extends CircleMember>> task) throws Exception {
                    // The placeholder is hidden and loading is cleared before the result is
                    // checked, so both outcomes leave the screen usable.
                    mNoDataView.setHidden(true);
                    loading = false;

                    if (!task.isFaulted()) {
                        members = task.getResult();
                        memberItems = UserListBuilder.buildMemberItems(members, Collections.singletonList(circle), true, true);
                        // The footer is turned on only after a member list exists, on both the
                        // fetch and the cache path.
                        adapter.showsFooter = true;
                        // 刷新适配器数据
                        refreshAdapterData();
                        mSwipeRefreshLayout.setEnabled(true);
                    } else {
                        ParseErrorFormatter pef = new ParseErrorFormatter(CircleMembersActivity.this, task.getError());
                        DialogUtils.showMessage(CircleMembersActivity.this, pef.getMessage());
                        // On failure the list keeps what was set before the fetch, and
                        // pull-to-refresh is enabled so the user can retry.
                        mSwipeRefreshLayout.setEnabled(true);
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR, null);
        } else {
            // 从内存缓存中构建列表
            memberItems = UserListBuilder.buildMemberItems(members, Collections.singletonList(circle), true, true);
            adapter.showsFooter = true;
            // 刷新适配器数据
            refreshAdapterData();
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding rows on resume shows relation changes made while another screen was in front.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        searchView.hideKeyboard();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and re-inflated on each prepare, so items do not pile up;
        // addMenuItem is reassigned each time and later used by the broadcast receiver.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);
        addMenuItem = menu.findItem(R.id.menuItemRight);
        addMenuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.plus_icon_reverse, null));
        addMenuItem.setTitle(R.string._CircleSettings_AddMembers);
        addMenuItem.setVisible(circle.isCurrentUserAdmin() || circle.membersCanAddMembers()); // 判断是否有权限添加新成员

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuItemRight:
                // A full circle blocks adding. For example, 50 member ids with a maximum of 50
                // shows the "circle full" message instead of opening the add screen.
                if (circle.getMemberIds().size() >= circle.getMaxMembers()) { // 圈子已存满
                    DialogUtils.showMessageRes(this, R.string._CircleWall_CircleFull);
                } else {
                    // Request code 16 must match the case handled in onActivityResult.
                    ActivityNavigator.startActivityForResult(CircleMembersActivity.this, AddCircleMembersActivity.class,
                            16, "circleId", circleId);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final ViewTreeObserver observer = mWrapperFrameLayout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // The counter belongs to this listener instance, so each configuration change counts
            // its own layout passes.
            private int layoutCount = 0;

            @Override
            public void onGlobalLayout() {
                layoutCount++;

                // The first layout pass after the change is ignored and the second recomputes the
                // placeholder. The listener then removes itself, so it runs once per change.
                if (layoutCount == 2) {
                    updateNoDataLayout();
                    mNoDataView.requestLayout();

                    observer.removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Called after every change to memberItems or searchQuery. It decides which list the adapter
     * positions refer to.
     */
    final void refreshAdapterData() {
        if (TextUtils.isEmpty(searchQuery)) { // 没有查询字符串
            adapter.setItems(memberItems);
        } else {
            // 在成员中匹配查询
            filteredItems = UserListBuilder.filterMembers(members, searchQuery);
            adapter.setItems(filteredItems);
        }
    }

    @Override
    public final void onItemSelected(int position) {
        // Uses the same searchQuery test as refreshAdapterData, so the position indexes the list
        // the adapter is showing.
        CircleMember member = TextUtils.isEmpty(searchQuery) ?
                (CircleMember) memberItems.get(position).data : (CircleMember) filteredItems.get(position).data;
        ActivityNavigator.startActivity(this, UserProfileActivity.class, "userId", member.getObjectId());

        CurrentUser user = CurrentUser.getCurrentUser();
        String currentMemberId = member.getObjectId();
        // Analytics records "self" for the current user, the member id for friends, and a separate
        // stranger event for anyone else.
        if (user.getObjectId().equals(currentMemberId)) {
            Analytics.trackProfileView("self");
        } else if (user.getFriendIds().contains(currentMemberId)) { // 好友
            Analytics.trackProfileView(currentMemberId);
        } else {  // 陌生人
            Analytics.trackStrangerProfileView(currentMemberId);
        }
    }

    /**
     * Places the placeholder below the header and sizes it to the remaining wrapper height above
     * the footer. For example, a 48 px header with an 8 px top margin gives y = 56; a 40 px footer
     * with no bottom margin gives space = 96; an 800 px wrapper then gives a height of 704.
     */
    private void updateNoDataLayout() {
        int y = 0;
        if (adapter.showsHeader) { // 如果有提示
            View view = layoutManager.a(0);
            // If no view is returned for the position, that item adds nothing to the offset.
            if (view != null) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                y += view.getHeight() + lp.topMargin;
            }
        }
        mNoDataView.setY(y);

        int space = y;
        if (adapter.showsFooter) { // 如果有底部视图
            // The footer is taken as the adapter's last position, getItemCount() - 1.
            View view = layoutManager.a(adapter.getItemCount() - 1);
            if (view != null) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                space += view.getHeight() + lp.bottomMargin;
            }
        }

        mNoDataView.getLayoutParams().height = mWrapperFrameLayout.getHeight() - space;

        mNoDataView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled add screen changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 16: { // 添加新成员后
                    ArrayList<String> selectedUserIds = data.getStringArrayListExtra("selectedUserIds");
                    // An empty selection sends no request and shows no wait dialog.
                    if (!selectedUserIds.isEmpty()) {
                        final WaitView waitView = new WaitView(this, R.string._WaitView_Adding);
                        waitView.show();
                        me.velvilio.velvilio.data.api.Circle.addMembers(circleId, selectedUserIds).continueWith(new Continuation<Boolean, Void>() {
                            @Override
                            public Void then(Task<Boolean> task) throws Exception {
                                waitView.dismiss();
                                if (!task.isFaulted()) {
                                    // The task result is only a Boolean, so the list is rebuilt
                                    // from the circle's in-memory members rather than from the
                                    // response.
                                    members = circle.getMembers();
                                    memberItems = UserListBuilder.buildMemberItems(members, Collections.singletonList(circle), true, true);
                                    // 刷新适配器数据
                                    refreshAdapterData();
                                    // 显示成功提示
                                    DialogUtils.showMessage(CircleMembersActivity.this, getResources().getQuantityString(
                                            R.plurals._CircleSettings_MembersAdded, selectedUserIds.size(), selectedUserIds.size()));
                                } else {
                                    ParseErrorFormatter pef = new ParseErrorFormatter(CircleMembersActivity.this, task.getError());
                                    DialogUtils.showMessage(CircleMembersActivity.this, pef.getMessage());
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR, null);
                    }
                    break;
                }
            }
        }
    }
}

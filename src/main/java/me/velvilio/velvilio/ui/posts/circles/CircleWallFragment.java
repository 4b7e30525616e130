/*
 * Shows one circle's wall of posts inside CircleWallActivity. On the first resume it fills the
 * list from posts cached in Realm, and when the fetch-time cache says a refresh is due it fetches
 * the newest 20 from the server and replaces them. Pull-to-refresh and endless-scroll pagination
 * use the same fetch. They share pendingLoad to avoid overlapping requests and firstLoadDate as
 * the cursor for the next older page. Successful fetches are written back to the local wall cache.
 * Local broadcasts keep the circle, the post composer row, the popup menu and the join-request
 * header current, and a screenshot broadcast offers a WeChat share panel.
 */
package me.velvilio.velvilio.ui.posts.circles;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import bolts.Task;

import com.segment.analytics.Properties;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import app.language.TypedValue2;
import app.chat.invite.AppUser;
import app.parse.cache.StringIdSet;
import app.model2.Circle;
import app.core.main.data.parse.Post;
import app.data.realm.CachedUser;
import app.data.realm.LocalPost;
import app.chat.message.ContentCache;
import app.chat.message.PostChatState;
import app.helpers.AppUtils;
import app.helpers.ScreenType;
import app.helpers.UserTipsManager;
import app.analytics.AnalyticsTracker;
import j.b.a.h.cache.FetchTimeCache;
import app.wechat.share.WeChatManager;
import me.velvilio.velvilio.ui.circles.join_circle_requests.SendJoinCircleRequestActivity;
import me.velvilio.velvilio.ui.circles.members.CircleMembersActivity;
import me.velvilio.velvilio.ui.circles.profile.CircleProfileActivity;
import me.velvilio.velvilio.ui.circles.settings.AddCircleMembersActivity;
import me.velvilio.velvilio.ui.circles.settings.CircleSettingsActivity;
import me.velvilio.velvilio.ui.create_post.CreatePostActivity;
import me.velvilio.velvilio.ui.general.views.ShareScreenshotView;
import me.velvilio.velvilio.ui.general.views.WaitView;
import me.velvilio.velvilio.ui.posts.common.PostsAbstractFragment;
import app.news.list.EndlessScrollListener;
import app.news.list.NewsActionListener;
import app.news.list.NewsItemDecoration;
import me.velvilio.velvilio.views.posts.circle.CircleWallAdapter;

public class CircleWallFragment extends PostsAbstractFragment implements PopupMenu.OnMenuItemClickListener, NewsActionListener {
    /**
     * Read from the host activity's intent in onCreate. It is compared with broadcast extras so
     * that events for other circles are ignored.
     */
    public String circleId;
    /**
     * Loaded from the local store by circleId and looked up again in reloadCircle and
     * removePostsOfCircle. onCreate finishes the activity when the circle is not loaded or not
     * viewable, and the rest of the class then uses it without null checks.
     */
    public Circle circle;
    /**
     * Comes from the "source" intent extra, default 101. Where it is passed on, a value of 0 is
     * replaced by 101.
     */
    public int sourceType;
    public String sourceId;
    /**
     * Kept after showing so that reloadCircle can toggle the first option while the menu exists.
     */
    public PopupMenu popupMenu;
    /**
     * Set when createPost opens the composer and cleared by the created or cancelled broadcasts.
     * onPostCreated offers a WeChat share only when this flag and the broadcast's own flag are
     * both true.
     */
    public boolean shareToWeChatPending = false;
    /**
     * True while the empty-wall message is shown, and false for the network-error message.
     * reloadCircle and removePostsOfCircle redraw the empty state only when it is true.
     */
    public boolean showingNoPostMessage = false;
    /**
     * Created once on first registration and reused, so unregisterReceiver removes the same
     * instance that was registered.
     */
    public BroadcastReceiver receiver3;
    /**
     * Non-null while the share panel is on screen. This blocks a second panel from opening on
     * another screenshot.
     */
    public ShareScreenshotView shareScreenshotView;
    /**
     * True between onResume and onPause. The screenshot panel is offered only while it is true.
     */
    public boolean isResumed = false;

    /**
     * Builds the title from the circle name, or the unnamed placeholder when the name is empty,
     * followed by the member count. For example, a circle named "Hikers" with 12 members shows
     * "Hikers (12)". The cast requires the host activity to be CircleWallActivity.
     */
    public final void updateTitle() {
        ((CircleWallActivity) getActivity()).setTitle2(
                ((!TextUtils.isEmpty(circle.getName()))? circle.getName(): getString(R.string._Circles_UnnamedCircle))
                        + " (" + circle.getMembersCount() + ")");
    }
    @Override
    public List<TypedValue2> buildDisplayItems() {
        // The superclass builds the post rows. The composer row goes in front of them only when at
        // least one row exists and the user may post, so an empty wall stays empty.
        List<TypedValue2> items = super.buildDisplayItems();

        if (!items.isEmpty() && AppUtils.canPostToCircle(circle)) {
            // Add post composer (item type 2).
            items.add(0, new TypedValue2(circle, 2));
        }

        return items;
    }
    /**
     * Handles the button under the no-data message. Members open the composer with source 42.
     * Non-members who may request to join get either a "circle full" alert or the join-request
     * screen. Unloaded circle data produces an error dialog instead.
     */
    @Override
    public void onNoDataClick() {
        if (AppUtils.isCircleDataLoaded(circle)) {
            if (circle.isCurrentUserMember()) {
                createPost(42);
            } else if (AppUtils.canRequestToJoin(circle)) {
                // A full circle blocks the request. With a maximum of 50 and 50 members, for
                // example, the alert is formatted with 50 and no request screen opens.
                if (circle.getMembersCount() >= circle.getMaxMembersCount()) {
                    AppUtils.showAlertMessage(getContext(), String.format(getResources().getString(R.string._CircleProfile_CircleMembersFullAlert), Integer.valueOf(circle.getMaxMembersCount())));
                } else {
                    int source = sourceType;
                    // A source of 0 is reported as 101, the same default that onCreate uses.
                    SendJoinCircleRequestActivity.launch(getContext(), circle, source == 0 ? 101 : source, sourceId, 2);
                }
            }
        } else {
            AppUtils.showAlertDialog(getContext(), R.string._CircleProfile_CircleDataNotLoadedError);
        }
    }
    @Override
    public void onRefresh() {
        // While another load is running, the refresh gesture only has its spinner stopped after
        // 500 ms, and no second request is started.
        if (pendingLoad) {
            new Handler().postDelayed(() -> mSwipeRefreshLayout.setRefreshing(false), 500L);
        } else if (!pendingLoad) {
            // The loading flag is set and pagination is switched off before the request, so the
            // scroll listener cannot start loadMorePosts at the same time.
            pendingLoad = true;
            setPaginationEnabled(false);
            // Show the loading message.
            ((CircleWallActivity) getActivity()).setTitleRes(R.string._Loading);
            // Asks for up to 20 posts with no date cursor. loadMorePosts passes firstLoadDate here
            // instead. The continuation runs on the UI thread because it touches views.
            app.core.main.data.parse.Post.fetchCircleWallPosts(circle, null, 20, app.core.main.data.parse.Post.WallFilter.NONE).continueWith(task -> {
                // The title is restored on both success and failure, replacing the Loading text.
                updateTitle();
                pendingLoad = false;
                if (!task.isFaulted()) {
                    // Records when this circle's wall was last fetched successfully.
                    FetchTimeCache.getCircleWallFetchTimes().put(circleId, new Date());

                    List<LocalPost> objects = task.getResult();
                    if (!objects.isEmpty()) {
                        // Clearing oldestDate first drops the bound left by earlier pages before
                        // the fresh page is applied.
                        oldestDate = null;
                        updateDateBounds(objects);

                        // The last post of the page becomes the cursor that loadMorePosts sends
                        // for the next, older page.
                        firstLoadDate = objects.get(objects.size() - 1).getCreatedAt();

                        hideNoDataView();
                    } else {
                        // Should clear already-loaded data.
                        wrappers.clear();
                        displayItems.clear();
                        showEmptyState();
                    }

                    replacePosts(objects);

                    // The page size is 20, so a shorter page means the end was reached. For
                    // example, 7 posts are cached as the complete wall and pagination stops, while
                    // exactly 20 are cached as one page bounded by oldestDate and newestDate and
                    // pagination continues.
                    if (objects.size() < 20) {
                        setPaginationEnabled(false);

                        LocalPost.cacheCompleteWall(circleId, objects);
                    } else {
                        setPaginationEnabled(true);

                        LocalPost.cacheWallPage(circleId, objects, oldestDate, newestDate);
                    }
                } else {
                    // On failure pagination stays off. The network-error message replaces the list
                    // only when no posts are shown, so cached posts remain visible.
                    setPaginationEnabled(false);
                    // There might be connectivity problems.
                    if (wrappers.isEmpty()) {
                        // Marks the visible message as an error, so reloadCircle will not swap it
                        // for the empty-wall message.
                        showingNoPostMessage = false;
                        showNoDataMessageRes(R.string._Walls_NetworkProblemAndLocalDataUnavailable, 0, false);
                    }
                }
                mSwipeRefreshLayout.setRefreshing(false);
                return null;
            }, Task.UI_THREAD_EXECUTOR);
        }
    }
    /**
     * Extends the superclass receivers with a second receiver for six circle-specific actions.
     * Registering happens through LocalBroadcastManager, so only in-process broadcasts arrive.
     */
    @Override
    public void registerReceiver() {
        super.registerReceiver();

        // Set up the intent filter to react to important broadcasts.
        IntentFilter filter3 = new IntentFilter();
        filter3.addAction(getString(R.string.KCOneCircleDidUpdateNotification));
        filter3.addAction(getString(R.string.KCShouldLaunchCreatePostFromHomeNotification));
        filter3.addAction(getString(R.string.KCCurrentUserDidCreateNewPostNotification));
        filter3.addAction(getString(R.string.KCCurrentUserDidCancelNewPostNotification));
        filter3.addAction(getString(R.string.KCNumberOfUnreadJoinCircleRequestsDidUpdateNotification));
        filter3.addAction(getString(R.string.KCUserDidTakeScreenshotNotification));

        if (receiver3 == null) {
            receiver3 = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    if (action != null) {
                        if (action.equals(context.getString(R.string.KCOneCircleDidUpdateNotification))) {
                            String circleId = intent.getStringExtra("circleId");
                            // Any circle update is passed on; reloadCircle itself ignores other
                            // circle ids.
                            notifyCircleUpdated(CircleWallFragment.this, circleId);

                        } else if (action.equals(context.getString(R.string.KCShouldLaunchCreatePostFromHomeNotification))) {
                            String circleId = intent.getStringExtra("circleId");
                            // The request to open the composer is honoured only when it names this
                            // circle. It is tracked as source 41.
                            if (!TextUtils.isEmpty(circleId) && circleId.equals(CircleWallFragment.this.circleId)) {
                                createPost(41);
                            }

                        } else if (action.equals(context.getString(R.string.KCCurrentUserDidCreateNewPostNotification))) {
                            String postId = intent.getStringExtra("postId");
                            boolean shareToWeChat = intent.getBooleanExtra("shareToWeChat", false);

                            notifyPostCreated(CircleWallFragment.this, postId, shareToWeChat);

                        } else if (action.equals(context.getString(R.string.KCCurrentUserDidCancelNewPostNotification))) {
                            // Cancelling clears the pending flag, so a post created later without
                            // going through createPost does not trigger a WeChat share.
                            CircleWallFragment.this.shareToWeChatPending = false;

                        } else if (action.equals(context.getString(R.string.KCNumberOfUnreadJoinCircleRequestsDidUpdateNotification))) {
                            refreshJoinRequests(CircleWallFragment.this);

                        } else if (action.equals(getString(R.string.KCUserDidTakeScreenshotNotification))) {
                            // The panel is offered only while the fragment is resumed, no panel is
                            // already showing, WeChat is installed and the circle's share level is
                            // non-zero.
                            if (CircleWallFragment.this.isResumed && shareScreenshotView == null && WeChatManager.isInstalled() && circle.getShareLevel() != 0) {
                                RelativeLayout container = (RelativeLayout) getActivity().findViewById(R.id.circleWallWrapper);

                                shareScreenshotView = ShareScreenshotView.create(CircleWallFragment.this, container, R.string._ShareScreenshotView_ShareCircleSubtitle,
                                        (v) -> shareScreenshot(container, v));
                                // The callback passed to slideIn clears the field, which is what
                                // lets a later screenshot open a new panel.
                                shareScreenshotView.slideIn(container, () -> clearScreenshotView());

                                AnalyticsTracker.trackScreenshotViewShown(circle.getPublicId(), AppUtils.getScreenName(ScreenType.CIRCLE_WALL_SCREENSHOT));
                            }
                        }
                    }
                }
            };
        }

        // Register to receive local broadcasts.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver3, filter3);
    }
    /**
     * Mirrors registerReceiver by removing the superclass receivers and then receiver3.
     */
    @Override
    public void unregisterReceiver() {
        super.unregisterReceiver();

        // Unregister to receive local broadcasts.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a back press, are ignored.
        if (resultCode != Activity.RESULT_OK) return;

        // Result of AddCircleMembersActivity.
        if (requestCode == 16) {
            // Request code 16 matches the add-members menu action in onMenuItemClick. An empty or
            // missing selection does nothing.
            List<String> userIds = data.getStringArrayListExtra("selectedUserIds");

            if (!CollectionUtils.isEmpty(userIds)) {
                // Show progress indicator.
                final WaitView waitView = new WaitView(getContext(), R.string._WaitView_Adding, false);
                waitView.show();

                // A blocking wait view covers the request and is dismissed in the continuation
                // whatever the outcome.
                app.chat.invite.Circle.addUsersToCircle(circleId, userIds).continueWith(task -> {
                    // Stop progress indicator.
                    waitView.dismiss();

                    if (!task.isFaulted()) {
                        // The plural form follows the number added. For example, three ids select
                        // the plural for 3 and format the count 3 into it.
                        AppUtils.showAlertMessage(getContext(), getResources().getQuantityString(R.plurals._CircleSettings_MembersAdded, userIds.size(), Integer.valueOf(userIds.size())));

                    } else {
                        // Failures are expected to be ParseError so that a string resource can be
                        // shown for them.
                        ParseError err = (ParseError) task.getError();
                        AppUtils.showAlertDialog(getContext(), err.getErrorStringRes());

                    }

                    return null;
                }, Task.UI_THREAD_EXECUTOR);
            }

        }
    }
    /**
     * Arguments come from the host activity's intent, not from fragment arguments. The source
     * fields and the options menu are set up only when the circle is loaded and viewable.
     * Otherwise the host activity is finished.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get arguments.
        Intent intent = getActivity().getIntent();

        circleId = intent.getStringExtra("circleId");

        if (!TextUtils.isEmpty(circleId)) {
            circle = AppUtils.findCircleById(circleId, (Realm) null);
        }

        if (AppUtils.isCircleDataLoaded(circle) && AppUtils.isCircleViewable(circle)) {
            sourceType = intent.getIntExtra("source", 101);
            sourceId = intent.getStringExtra("sourceId");

            setHasOptionsMenu(true);
            return;
        }

        getActivity().finish();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates a single right-hand toolbar item. Tapping it opens the popup built in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.menu_toolbar_right, menu);

        MenuItem menuItem = menu.findItem(R.id.menuItemRight);
        menuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.plus_icon_reverse, null));
        menuItem.setTitle("\u2026"); // Horizontal ellipsis.

        // The admin tip is shown only when tips are enabled, circle data is available and the
        // circle's keywords contain the current user id.
        if (UserTipsManager.updateTipsEnabled() && circle.isDataAvailable() && circle.getKeywords().contains(AppUser.getCurrentUserId())) {
            // Posting to the handler defers the lookup until the toolbar has created the item's
            // view. The guard skips it if the activity is gone or finishing by then.
            new Handler().post(() -> {
                if (getActivity() == null || getActivity().isFinishing()) return;

                View tipOffView = getActivity().findViewById(R.id.menuItemRight);
                if (tipOffView != null) {
                    UserTipsManager.showAdminTip(tipOffView);
                }
            });
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The field named itemDecoration holds the layout manager. setPaginationEnabled casts it
        // back to LinearLayoutManager for the scroll listener.
        itemDecoration = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(itemDecoration);

        mRecyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(10.0F, true, true));

        // The adapter receives the circle and source so that its own actions can use them.
        adapter = new CircleWallAdapter(this, circle, sourceType, sourceId);
        mRecyclerView.setAdapter(adapter);

        return view;
    }
    /**
     * Handles the popup options created in onOptionsItemSelected. Each handled option returns
     * true, and unknown ids fall through to false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.createPostMenuItem:
                // Source 40 marks a post started from this menu.
                createPost(40);
                return true;
            case R.id.addCircleMembersMenuItem:
                Intent addIntent = new Intent(getContext(), AddCircleMembersActivity.class);
                addIntent.putExtra("circleId", circleId);
                // Request code 16 is what onActivityResult checks for the selected user ids.
                startActivityForResult(addIntent, 16);
                return true;
            case R.id.viewCircleMembersMenuItem:
                AppUtils.startActivityWithString(getActivity(), CircleMembersActivity.class, "circleId", circleId);
                return true;
            case R.id.circleSettingsMenuItem:
                AppUtils.startActivityWithString(getActivity(), CircleSettingsActivity.class, "circleId", circleId);
                return true;
            case R.id.viewCircleProfileMenuItem: {
                int sourceType = CircleWallFragment.this.sourceType;
                // The same 0-to-101 mapping as in onNoDataClick is applied before opening the
                // profile and tracking the view.
                if (sourceType == 0) sourceType = 101;

                CircleProfileActivity.start(getActivity(), circleId, sourceType, sourceId, false);

                AnalyticsTracker.trackViewCircleProfile(circle, sourceType, sourceId);
                return true;
            }
            default:
                return false;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // A new popup is built on every tap and anchored to the toolbar item's view. Options are
        // hidden by position (0, 3 and 4), so the order of items in the menu resource matters.
        // reloadCircle also relies on position 0 being the create-post option.
        if (menuItem.getItemId() == R.id.menuItemRight) {
            // Dismisses any admin tip still pointing at the toolbar item before the popup opens.
            UserTipsManager.dismissTip();

            // Get the target view of the arrow pointing to the popup menu.
            View tipOffView = getActivity().findViewById(R.id.menuItemRight);

            // Create the popup menu.
            popupMenu = new PopupMenu(getContext(), tipOffView);

            // Populate the options.
            popupMenu.inflate(R.menu.menu_toolbar_posts_circle);

            // Hide the Create Post option in case the user is not allowed to post to the circle.
            if (!AppUtils.canPostToCircle(circle)) popupMenu.getMenu().getItem(0).setVisible(false);

            // Hide the fourth option in case the circle has no audience.
            if (CollectionUtils.isEmpty(AppUtils.getAudienceIds(circle))) {
                popupMenu.getMenu().getItem(3).setVisible(false);
            }

            // Hide the fifth option in case the current user does not own the circle.
            if (!circle.isCurrentUserOwner()) popupMenu.getMenu().getItem(4).setVisible(false);

            // Set the listener.
            popupMenu.setOnMenuItemClickListener(this);

            // Show the popup menu.
            popupMenu.show();

            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }
    /**
     * Clearing isResumed stops the screenshot panel from being offered while the fragment is in
     * the background.
     */
    @Override
    public void onPause() {
        super.onPause();

        isResumed = false;

        UserTipsManager.dismissTip();
    }
    /**
     * A null displayItems marks the first resume. That path builds the list from the local cache
     * and may start a fetch, while later resumes only rebind the existing items.
     */
    @Override
    public void onResume() {
        super.onResume();

        isResumed = true;

        if (displayItems == null) {
            updateTitle();

            displayItems = new ArrayList<>();
            prepareList();

            // Decides whether the cached posts are final or will be replaced by a server fetch.
            final boolean fetchDue = FetchTimeCache.getInstance().isCircleWallFetchDue(circleId);

            Circle c = circle;
            Date createdAt = new Date();
            List<LocalPost> objects = new ArrayList<>();

            // Create a query for circle wall posts.
            final CachedUser currentUser = CachedUser.getCurrentUser();

            // Selects this circle's posts created before now, excluding blocked and hidden
            // posters. The remaining posts must be either the user's own undeleted posts or other
            // users' posts. For others' posts, owners filter on isDeleted and everyone else on
            // hiddenFromWall. Results are sorted newest first.
            Realm realm = VelvilioApp.instance.getRealm();
            RealmQuery<LocalPost> query = realm.where(LocalPost.class);

            // Upper bound: posts created before this point in time.
            query.equalTo("circleIdsList", c.getObjectId(), Case.SENSITIVE);
            query.lessThan("createdAt", createdAt);
            // Exclude posts from blocked and hidden users.
            if (!TextUtils.isEmpty(currentUser.getBlockedUserIdsText())) {
                // Each not() negates only the following in() condition, so both exclusions apply
                // independently.
                query.not();
                query.in("poster.objectId", currentUser.getBlockedUserIds().toArray(new String[0]));
            }
            if (!TextUtils.isEmpty(currentUser.getHiddenUsers())) {
                query.not();
                query.in("poster.objectId", currentUser.getHiddenUserIds().toArray(new String[0]));
            }
            // Own posts that are not deleted, or posts from other users.
            query.beginGroup();
            query.beginGroup();
            query.equalTo("poster.objectId", currentUser.getUserId());
            query.equalTo("isDeleted", false);
            query.endGroup();
            query.or();

            query.beginGroup();
            query.not();
            query.equalTo("poster.objectId", currentUser.getUserId());
            if (c.isCurrentUserOwner()) {
                query.equalTo("isDeleted", false);
            } else {
                query.equalTo("hiddenFromWall", false);
            }

            query.endGroup();
            query.endGroup();
            query.sort("createdAt", Sort.DESCENDING);

            // Set maximum number of posts loaded.
            int count = 0;

            // Keeps at most the 20 newest matches. For example, 35 cached posts yield 20, the same
            // size as a server page.
            for (LocalPost post : query.findAll()) {
                if (count == 20) break;

                objects.add(post);

                count++;
            }

            if (!CollectionUtils.isEmpty(objects)) {
                // Ids of cached posts go into StringIdSet only when no fetch is due and the circle is
                // not muted.
                if (!fetchDue && !circle.isMuted()) {
                    for (LocalPost post: objects) {
                        StringIdSet.getInstance().add(post.getObjectId());
                    }
                }

                updateDateBounds(objects);

                objects.get(objects.size() - 1).getCreatedAt();

                replacePosts(objects);

                hideNoDataView();
            } else {
                // When a fetch is due, the empty state waits for the fetch result rather than
                // flashing before it.
                if (!fetchDue) showEmptyState();
            }

            if (!fetchDue) {
                mSwipeRefreshLayout.setEnabled(true);

                if (!wrappers.isEmpty()) {
                    // The oldest cached post becomes the pagination cursor, just as after a server
                    // fetch.
                    firstLoadDate = objects.get(objects.size() - 1).getCreatedAt();
                }

                // Pagination starts only when a full page of 20 was cached, since a shorter cached
                // list is taken as the whole wall.
                setPaginationEnabled(objects.size() >= 20);
            }

            if (fetchDue) {
                // Marks the load as pending so that onRefresh and loadMorePosts do not start
                // another request while this one runs.
                pendingLoad = true;

                // Show the loading message.
                ((CircleWallActivity) getActivity()).setTitleRes(R.string._Loading);

                // The same first-page fetch as onRefresh, except that oldestDate is not reset
                // first. Swipe refresh is enabled only after it finishes, whereas the no-fetch
                // path enables it at once.
                app.core.main.data.parse.Post.fetchCircleWallPosts(circle, null, 20, app.core.main.data.parse.Post.WallFilter.NONE).continueWith((task) -> {
                    pendingLoad = false;
                    updateTitle();

                    if (!task.isFaulted()) {
                        FetchTimeCache.getCircleWallFetchTimes().put(circleId, new Date());

                        List<LocalPost> objects1 = task.getResult();
                        if (!objects1.isEmpty()) {
                            updateDateBounds(objects1);

                            firstLoadDate = objects1.get(objects1.size() - 1).getCreatedAt();

                            hideNoDataView();

                            // Will clear already-displayed data if new data have been received.
                            replacePosts(objects1);
                        } else {
                            // An empty server result replaces any cached posts that were shown
                            // with the empty state.
                            wrappers.clear();
                            displayItems.clear();
                            showEmptyState();
                        }

                        // Applies the same 20-post rule as onRefresh to choose between caching the
                        // complete wall and caching one page.
                        if (objects1.size() < 20) {
                            setPaginationEnabled(false);

                            LocalPost.cacheCompleteWall(circleId, objects1);
                        } else {
                            setPaginationEnabled(true);

                            LocalPost.cacheWallPage(circleId, objects1, oldestDate, newestDate);
                        }
                    } else {
                        // There might be connectivity problems.
                        if (wrappers.isEmpty()) {
                            // Show the error message if the post list view is still empty.
                            showNoDataMessageRes(R.string._Walls_NetworkProblemAndLocalDataUnavailable, 0, false);
                        }

                        setPaginationEnabled(false);
                    }

                    mSwipeRefreshLayout.setEnabled(true);

                    return null;
                }, Task.UI_THREAD_EXECUTOR);
            }

        } else {
            // On later resumes the title and list are restored from state kept in memory, and no
            // query or fetch is made.
            updateTitle();
            adapter.setItems(displayItems);

            mSwipeRefreshLayout.setEnabled(true);
        }
    }
    // Menu items.
    public final void createPost(int source) {
        if (AppUtils.canPostToCircle(circle)) {
            Context context = getContext();

            ArrayList<String> circleIds = new ArrayList<>(Collections.singletonList(circleId));

            Intent createPostIntent = new Intent(context, CreatePostActivity.class);
            createPostIntent.putStringArrayListExtra("circleIds", circleIds);
            context.startActivity(createPostIntent);

            shareToWeChatPending = true;

            AnalyticsTracker.trackCreatePost(source);
        } else {
            // The circle does not allow current user to post to it.
            AppUtils.showAlertDialog(getContext(), R.string._CreatePost_CannotCreatePostInCircleAlertMessage);
        }
    }

    public final void showEmptyState() {
        // Nothing is shown until circle data is loaded, because the message depends on membership.
        if (!AppUtils.isCircleDataLoaded(circle)) {
            return;
        }

        showingNoPostMessage = true;

        // Non-members who may request to join are shown a join button, worded differently when the
        // request would be auto-approved. Everyone else is offered a button to start a new post.
        if (!circle.isCurrentUserMember() && AppUtils.canRequestToJoin(circle)) {
            showNoDataMessageRes(R.string._CircleWall_NoPostNotMember,
                    AppUtils.isAutoApprovable(circle, CachedUser.getCurrentUser()) ? R.string._CircleWall_RequestToJoinAutoApprovableButtonText
                            : R.string._CircleWall_RequestToJoinButtonText, true);
        } else {
            showNoDataMessageRes(R.string._CircleWall_NoPost, R.string._CircleWall_StartNewPostButtonText, true);
        }
    }

    // Static methods.
    public static void notifyCircleUpdated(CircleWallFragment instance, String circleId) {
        // Static entry used by the broadcast receiver to reach the instance.
        instance.reloadCircle(circleId);
    }
    public final void reloadCircle(String circleId) {
        // Does nothing before onCreateView has created the adapter, or when the update concerns
        // another circle.
        if (adapter != null && this.circleId.equals(circleId)) {
            circle = AppUtils.findCircleById(circleId, (Realm) null);

            // The empty state is redrawn afterwards only if the list is empty and the visible
            // message is the empty-wall one rather than the network error.
            boolean needShowNoData = wrappers.isEmpty() && mNoDataView.getVisibility() == View.VISIBLE && showingNoPostMessage;

            // The title changes only once a page has loaded or the empty state is showing. While
            // nothing has loaded yet, such as while the Loading title is shown, it is left alone.
            if (firstLoadDate != null || needShowNoData) updateTitle();

            // Add or remove the post composer (item type 2) depending on whether the user may post.
            boolean canPost = AppUtils.canPostToCircle(circle);
            // The position field of each display item holds its row type. Type 2 is the composer
            // row, added or removed here to match the user's current posting rights.
            if (canPost && !CollectionUtils.isEmpty(displayItems) && displayItems.get(0).position != 2) {
                displayItems.add(0, new TypedValue2(circle, 2));
            } else if (!canPost && !CollectionUtils.isEmpty(displayItems) && displayItems.get(0).position == 2) {
                displayItems.remove(0);
            }

            // Reload data.
            adapter.reloadItems();

            if (popupMenu != null) {
                MenuItem menuItem = popupMenu.getMenu().getItem(0);
                // Keeps the popup's first option, create post, in step with the same permission
                // while the menu exists.
                if ((canPost && !menuItem.isVisible()) || (!canPost && menuItem.isVisible())) {
                    menuItem.setVisible(canPost);
                }
            }

            if (needShowNoData) {
                showEmptyState();
            }
        }
    }

    public static void notifyPostCreated(CircleWallFragment instance, String postId, boolean shareToWeChat) {
        // Static entry used by the broadcast receiver to reach the instance.
        instance.onPostCreated(postId, shareToWeChat);
    }
    /**
     * Puts the new post at the top of the list only when its links include this circle. It then
     * offers a WeChat share only when the broadcast requested one and this fragment opened the
     * composer, using the cached chat state or one built from the post. The pending flag is
     * cleared in every case.
     */
    public final void onPostCreated(String postId, boolean shareToWeChat) {
        LocalPost post2 = LocalPost.findById(VelvilioApp.instance.getRealm(), postId);

        if (post2.getLinks().contains(circleId)) addPostToTop(post2);

        if (shareToWeChat && shareToWeChatPending) {
            PostChatState message = ContentCache.getInstance().get(postId);

            AppUtils.shareNewPostToWeChat((message == null)? PostChatState.forPost(post2): message, R.string._CreatePost_ShareToWeChat, ScreenType.NEW_POST, getContext(),
                    getActivity().getWindow(), getView());
        }

        shareToWeChatPending = false;
    }
    @Override
    public void reloadData() {
        // Refreshes the header. Posts are filtered again only when the current user has blocked or
        // hidden someone.
        if (adapter != null) {
            adapter.refreshHeader();

            // Remove posts from blocked or hidden users.
            if (!TextUtils.isEmpty(CachedUser.getCurrentUser().getBlockedUserIdsText()) ||
                    !TextUtils.isEmpty(CachedUser.getCurrentUser().getHiddenUsers())) {
                removeHiddenPosts();
            }
        }
    }
    @Override
    public void onPostUpdated(String postId, String friendshipId) {
        // Ignores the friendshipId argument and passes this wall's circleId to the superclass in
        // its place.
        super.onPostUpdated(postId, circleId);
    }
    public static void refreshJoinRequests(CircleWallFragment instance) {
        // Refreshes the header only when an adapter exists, that is, after onCreateView.
        if (instance.adapter != null) {
            instance.adapter.refreshHeader();
        }
    }

    /** The adapter starts from the (still empty) display list of the first load. */
    public final void prepareList() {
        adapter.setItems(displayItems);
    }

    // Pagination.
    public final void setPaginationEnabled(boolean enabled) {
        if (enabled != adapter.loadingMore) {
            if (!enabled) {
                adapter.loadingMore = false;
            } else {
                if (listener == null) {
                    listener = new EndlessScrollListener((LinearLayoutManager) itemDecoration,
                            Math.round(4.0F)) {
                        @Override
                        public void onLoadMore() {
                            loadMorePosts(CircleWallFragment.this);
                        }
                    };
                    mRecyclerView.addOnScrollListener(listener);
                }

                adapter.loadingMore = true;
            }

            adapter.notifyLastItemChanged();
        }
        if (listener != null && listener.loadingAtBottom != enabled) {
            listener.loadingAtBottom = enabled;
        }
    }

    /**
     * Loads the next older page using firstLoadDate as the cursor, guarded by pendingLoad. New
     * posts are appended. The whole displayed list, not just the new page, is then written back to
     * the cache, as the complete wall when the page was short or as a bounded page otherwise.
     */
    public static void loadMorePosts(CircleWallFragment circleWallFragment) {
        if (!circleWallFragment.pendingLoad) {
            circleWallFragment.pendingLoad = true;

            app.core.main.data.parse.Post.fetchCircleWallPosts(circleWallFragment.circle, circleWallFragment.firstLoadDate, 20, app.core.main.data.parse.Post.WallFilter.NONE).continueWith((task) -> {
                // The flag is reset before checking the result, so after a failure the next scroll
                // can try again with pagination still on.
                circleWallFragment.pendingLoad = false;

                if (!task.isFaulted()) {
                    List<LocalPost> objects = task.getResult();
                    if (!objects.isEmpty()) {
                        circleWallFragment.updateDateBounds(objects);

                        circleWallFragment.firstLoadDate = objects.get(objects.size() - 1).getCreatedAt();

                        circleWallFragment.addPosts(objects);
                    }

                    if (objects.size() < 20) {
                        circleWallFragment.setPaginationEnabled(false);

                        LocalPost.cacheCompleteWall(circleWallFragment.circleId, PostChatState.extractPosts(circleWallFragment.wrappers));
                    } else {
                        circleWallFragment.setPaginationEnabled(true);

                        LocalPost.cacheWallPage(circleWallFragment.circleId, PostChatState.extractPosts(circleWallFragment.wrappers), circleWallFragment.oldestDate, circleWallFragment.newestDate);
                    }
                }

                return null;
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    @Override
    public void followPost(app.model2.Post post, String chatId) {
        super.followPost(post, chatId);

        // Adds a tracking event for follows made from the circle wall on top of the superclass
        // behaviour.
        AnalyticsTracker.track("Join Post", AnalyticsTracker.buildProperties((String) null, (Object) "Follow on Circle Wall"));
    }

    @Override
    public void removePostsOfCircle(String circleId) {
        // Acts only for this circle after the adapter exists. When the refreshed circle is no
        // longer loaded or shareable for the current user, the whole screen closes.
        if (adapter != null && this.circleId.equals(circleId)) {
            circle = AppUtils.findCircleById(circleId, (Realm) null);

            if (!AppUtils.isCircleDataLoaded(circle) || !AppUtils.isShareable(circle, CachedUser.getCurrentUser())) {
                getActivity().finish();
                return;
            }

            ((CircleWallAdapter) adapter).circle = circle;

            boolean needShowNoData = wrappers.isEmpty() && mNoDataView.getVisibility() == View.VISIBLE && showingNoPostMessage;

            if (firstLoadDate != null || needShowNoData) updateTitle();

            // Remove the post composer (item type 2).
            if (!CollectionUtils.isEmpty(displayItems) && displayItems.get(0).position == 2) {
                displayItems.remove(0);
            }

            // Reload data.
            adapter.reloadItems();

            if (needShowNoData) {
                showEmptyState();
            }
        }
    }

    // Screenshot share view.
    public void shareScreenshot(RelativeLayout container, View shareButton) {
        // Acts only while the panel is showing. The share button is disabled at once to block
        // repeated taps, and the field is cleared when the slide-out finishes.
        if (shareScreenshotView != null) {
            shareButton.setEnabled(false);
            shareScreenshotView.slideOut(container, () -> shareScreenshotView = null);

            // Shares a screenshot of the current window and view, then tracks the tap with the
            // circle's public id and the screen name as properties.
            AppUtils.shareCircleScreenshot(circle, R.string._ShareScreenshotView_ShareCircleSubtitle, ScreenType.CIRCLE_WALL_SCREENSHOT, getContext(),
                    getActivity().getWindow(), getView());

            String entityId = circle.getPublicId();
            String source = AppUtils.getScreenName(ScreenType.CIRCLE_WALL_SCREENSHOT);
            Properties properties = AnalyticsTracker.buildProperties("Share Screenshot View", (Object) entityId);
            properties.putValue("Source", source);
            AnalyticsTracker.track("Tap Share on Share Screenshot View for Circle", properties);
        }
    }
    /**
     * Called when the panel slides in and is later closed without sharing, so a new screenshot can
     * open another panel.
     */
    public void clearScreenshotView() {
        shareScreenshotView = null;
    }
}

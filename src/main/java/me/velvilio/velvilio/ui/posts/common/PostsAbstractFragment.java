/*
 * Keeps a list of post wrappers for a feed fragment, derives the recycler adapter's display items
 * from it, and keeps both in step with local broadcasts about the user, posts, circles, friend
 * requests and background update jobs. Most changes follow one path: edit `wrappers`, rebuild
 * `displayItems` with buildDisplayItems, then pass that list to the adapter with setItems. A
 * placeholder view covers the list when there is nothing to show and is placed below any header
 * row. Actions raised by post rows arrive through onNewsAction and lead to action sheets, the chat
 * picker or background follow and share tasks. Subclasses supply reloadData and
 * removePostsOfCircle and may override onNoDataClick and onRefresh.
 */
package me.velvilio.velvilio.ui.posts.common;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import bolts.Task;

import com.parse.ParseCloud;
import com.segment.analytics.Properties;

import io.realm.Realm;

import app.helpers.AppUtils;
import app.helpers.ScreenType;
import app.analytics.AnalyticsTracker;
import app.wechat.share.WeChatManager;
import j.b.a.h.cache.ServerModelUpdateJob;
import app.realm.migration.ViewUtils;
import app.chat.message.ChatMessage;
import app.chat.message.ContentCache;
import app.chat.message.EmojiAttachment;
import app.chat.message.PostAttachment;
import app.chat.message.PostChatState;
import app.model2.Circle;
import app.model2.Post;
import app.language.TypedValue2;
import app.data.realm.CachedUser;
import app.data.realm.Chat;
import app.data.realm.LocalPost;
import app.chat.invite.AppUser;
import app.parse.cache.CircleListCache;
import app.parse.cache.SuggestedCirclesCache;
import app.news.list.EndlessScrollListener;
import app.news.list.NewsActionListener;
import app.ui.base.popups.ActionSheet;
import app.ui.posts.holder.PostsFragmentContinuation;
import app.ui.posts.holder.WallsPostsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chats.picker.ChatPickerActivity;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;
import me.velvilio.velvilio.ui.posts.search.SearchCirclePostsActivity;

/**
 * The receiver is registered in onCreate, before the view exists, and removed in onDestroy, so
 * broadcasts can arrive while adapter or displayItems are still null; most handlers check for that
 * first.
 */
public abstract class PostsAbstractFragment extends Fragment implements NewsActionListener {
    /**
     * Source list for the feed. displayItems is always rebuilt from it, and only wrappers whose
     * post is loaded reach the adapter.
     */
    public List<PostChatState> wrappers = new ArrayList<>();
    /**
     * Takes the values 0, 1 or 2 from updateFollowState and is copied into adapter.displayState
     * there.
     */
    public int followState = 0;
    public boolean pendingLoad = false;
    /**
     * When true, onPostUpdated keeps a post that is hidden even if it would otherwise be dropped.
     */
    public boolean showPrivatePosts = false;

    /**
     * Bounds of the created times seen so far, kept by updateDateBounds (widening) and
     * setDateBounds (overwriting); both expect pages ordered newest first.
     */
    public Date oldestDate;
    public Date newestDate;
    public Date firstLoadDate;

    @BindView(R.id.recycler_view) public RecyclerView mRecyclerView;
    @BindView(R.id.swipe_refresh_layout) public SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.no_data_view) public PlaceholderView mNoDataView;
    @BindView(R.id.wrapper_frame_layout) public FrameLayout mWrapperFrameLayout;

    public WallsPostsAdapter adapter;

    /**
     * Holds the list's layout manager; updateNoDataPosition asks it for the view at position 0 to
     * measure the header.
     */
    public RecyclerView.LayoutManager itemDecoration;
    public EndlessScrollListener listener;
    /**
     * Built lazily on the first registerReceiver call and reused afterwards, so unregisterReceiver
     * removes the same instance.
     */
    public BroadcastReceiver receiver;

    public TypedValue2 headerItem;
    /**
     * Rows inside displayItems. They are removed from that list and set to null when they no
     * longer apply, so a null value means the row is not shown.
     */
    public TypedValue2 suggestedItem; // Suggested circle item
    public TypedValue2 pendingItem; // Pending contacts item

    /**
     * Set when the user chooses to share a post to another chat; onActivityResult reads it for
     * request code 23 and clears it.
     */
    public LocalPost pendingPost;

    public List<TypedValue2> displayItems;


    public abstract void reloadData();

    public abstract void removePostsOfCircle(String circleId);



    /**
     * This base version turns each loaded wrapper, in list order, into an item of type 0 and skips
     * unloaded ones. It adds no header, suggested or pending rows.
     */
    public List<TypedValue2> buildDisplayItems() {
        final List<TypedValue2> displayItems = new ArrayList<>();

        for (PostChatState wrapper: wrappers) {
            if (AppUtils.isPostLoaded(wrapper.post)) {
                displayItems.add(new TypedValue2(wrapper, 0));
            }
        }

        return displayItems;
    }

    /**
     * Unlike the other placeholder helpers, this one tolerates an unbound view, so it can run
     * before onCreateView.
     */
    public void hideNoDataView () {
        if (mNoDataView != null) {
            mNoDataView.setHidden(true);
        }
    }

    public void showNoDataProgress () {
        mNoDataView.setHidden(false);
        mNoDataView.showProgress();
        // Dropping the listener keeps a tap during loading from reaching onNoDataClick.
        mNoDataView.setOnClickListener(null);
    }

    /**
     * Static entry point used from the layout listener in onConfigurationChanged.
     */
    public static void refreshNoDataLayout (PostsAbstractFragment f) {
        f.updateNoDataPosition();
    }

    public void onNoDataClick () {
        // To be implemented by subclasses
    }

    /**
     * A resource id of 0 means no text: null is passed on, which showNoDataMessage turns into a
     * cleared field.
     */
    public void showNoDataMessageRes (@StringRes int noDataTextResId, @StringRes int buttonTextResId, boolean clickable) {
        String noDataText = null;
        String buttonText = null;

        if (noDataTextResId != 0) {
            noDataText = getString(noDataTextResId);
        }

        if (buttonTextResId != 0) {
            buttonText = getString(buttonTextResId);
        }

        showNoDataMessage(noDataText, buttonText, clickable);
    }

    /**
     * A null or empty message or title clears the field instead of keeping the earlier text. With
     * clickable false, any earlier listener stays; showNoDataProgress is what clears it.
     */
    public void showNoDataMessage (final String message,
                                      final String buttonTitle,
                                      final boolean clickable) {
        mNoDataView.setHidden(false);
        // Switches the placeholder from the progress state to its text and button.
        mNoDataView.showContent();

        if (!TextUtils.isEmpty(message)) {
            mNoDataView.setDisplayText(message);
        }
        else {
            mNoDataView.setDisplayText(null);
        }

        if (!TextUtils.isEmpty(buttonTitle)) {
            mNoDataView.setButtonText(buttonTitle);
        }
        else {
            mNoDataView.setButtonText(null);
        }

        if (clickable) {
            mNoDataView.setOnClickListener(view -> {
                onNoDataClick();
            });
        }
    }

    /**
     * Needs the fragment attached, since both getString and getActivity are used. All actions are
     * matched by string resources, so sender and filter must use the same resource values.
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.KCCurrentUserDidUpdateNotification));
        filter.addAction(getString(R.string.KCPostLatestChatMessagesDidUpdateNotification));
        filter.addAction(getString(R.string.KCLocalFootprintsDidUpdateNotification));
        filter.addAction(getString(R.string.KCPostRelatedUsersDidFetchNotification));
        filter.addAction(getString(R.string.KCCirclesDidFetchNotification));

        filter.addAction(getString(R.string.KCOnePostDidUpdateAndFetchNotification));

        filter.addAction(getString(R.string.KCLocalPostDidDeleteNotification));

        filter.addAction(getString(R.string.KCCurrentUserDidLeaveCircleNotification));
        filter.addAction(getString(R.string.KCWillSendFriendRequestNotification));

        filter.addAction(getString(R.string.KCSuggestedCirclesDidUpdateNotification));
        filter.addAction(getString(R.string.KCServerModelUpdateJobWillBeginNotification));
        filter.addAction(getString(R.string.KCServerModelUpdateJobDidFinishNotification));

        if (receiver == null) {
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    // An intent without an action matches nothing and is ignored.
                    if (action == null) {
                        return;
                    }

                    if (action.equals(getString(R.string.KCCurrentUserDidUpdateNotification))) {
                        // Nothing is reloaded until the adapter and display list exist; the first
                        // load is left to the subclass.
                        if (adapter == null || displayItems == null) {
                            return;
                        }

                        reloadData();

                        return;
                    }

                    if (action.equals(context.getString(R.string.KCPostLatestChatMessagesDidUpdateNotification))) {
                        refreshOnPostUpdate(intent);

                        return;
                    }

                    if (action.equals(context.getString(R.string.KCLocalFootprintsDidUpdateNotification)) ||
                            action.equals(context.getString(R.string.KCPostRelatedUsersDidFetchNotification)) ||
                            action.equals(context.getString(R.string.KCCirclesDidFetchNotification))) {
                        if (adapter == null || displayItems == null) {
                            return;
                        }

                        adapter.refreshData();

                        return;
                    }

                    if (action.equals(context.getString(R.string.KCOnePostDidUpdateAndFetchNotification))) {
                        String postId = intent.getStringExtra("postId");

                        // An update without a post id is ignored, since onPostUpdated looks the
                        // wrapper up by id.
                        if (adapter == null || displayItems == null || TextUtils.isEmpty(postId)) {
                            return;
                        }

                        onPostUpdated(postId, null);

                        return;
                    }

                    if (action.equals(context.getString(R.string.KCLocalPostDidDeleteNotification))) {
                        String postId = intent.getStringExtra("postId");

                        if (adapter == null || displayItems == null) {
                            return;
                        }

                        // With a missing postId this still runs and removes only wrappers whose
                        // post is not loaded.
                        removePostById(postId);

                        return;
                    }

                    // User leave circle
                    if (action.equals(context.getString(R.string.KCCurrentUserDidLeaveCircleNotification))) {
                        String circleId = intent.getStringExtra("circleId");
                        // Handled without the adapter checks; the circle id is passed on as read,
                        // null if the extra is absent.
                        removePostsOfCircle(circleId);

                        return;
                    }

                    // Drops the requested user from the cached contact list and removes the
                    // pending-contacts row once that list is empty. Example: contacts [A, B],
                    // request for A leaves [B] and refreshes; a later request for B leaves [] and
                    // removes the row.
                    if (action.equals(context.getString(R.string.KCWillSendFriendRequestNotification))) {
                        if (adapter == null || displayItems == null || pendingItem == null) {
                            return;
                        }

                        List contactList = (List) CircleListCache.getInstance().get(AppUser.getCurrentUserId());

                        if (!CollectionUtils.isEmpty(contactList)) {
                            String requestingUserId = intent.getStringExtra("userId");
                            List<String> contactListIds = AppUtils.getObjectIds(contactList);
                            int requestingUserPosition = contactListIds.indexOf(requestingUserId);

                            // indexOf gives -1 when the user is not in the list, in which case
                            // nothing is removed.
                            if (requestingUserPosition != -1) {
                                contactList.remove(requestingUserPosition);

                                if (!contactList.isEmpty()) {
                                    adapter.refreshData();
                                }
                            }
                        }

                        // Also true when there was no contact list to begin with, so the pending
                        // row is removed in that case too.
                        if (CollectionUtils.isEmpty(contactList)) {
                            int position = displayItems.indexOf(pendingItem);
                            displayItems.remove(position);

                            // The adapter's count is set before the notify calls, so they match
                            // the shortened list.
                            adapter.itemCount = displayItems.size();
                            adapter.notifyItemRemoved(position);
                            // Rebinds every row after the removed one so their positions are
                            // updated. Example: 10 items, row 3 removed, size 9, rows 3 to 8 are
                            // marked changed.
                            adapter.notifyItemRangeChanged(position, adapter.getItemCount() - position);

                            pendingItem = null;
                        }

                        return;
                    }

                    if (action.equals(context.getString(R.string.KCSuggestedCirclesDidUpdateNotification))) {
                        // The intent is not used; refreshItems only rebuilds from the current
                        // wrappers.
                        refreshFromIntent(PostsAbstractFragment.this, intent);

                        return;
                    }

                    if (action.equals(context.getString(R.string.KCServerModelUpdateJobWillBeginNotification)) ||
                            action.equals(context.getString(R.string.KCServerModelUpdateJobDidFinishNotification))) {
                        if (adapter == null || displayItems == null) {
                            return;
                        }

                        String jobId = intent.getStringExtra("serverModelUpdateJobId");
                        String taskName = intent.getStringExtra("serverModelUpdateJobTaskName");

                        // Only jobs named followPost matter here. The job id is looked up in
                        // ContentCache, and the list is refreshed only if that wrapper is one of
                        // this fragment's.
                        if (!TextUtils.isEmpty(taskName) && taskName.equals("followPost")) {
                            PostChatState w = ContentCache.getInstance().get(jobId);

                            if (w == null || !wrappers.contains(w)) {
                                return;
                            }

                            adapter.refreshData();
                        }
                    }
                }

            };
        }

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    public static void refreshFromIntent (PostsAbstractFragment f, Intent intent) {
        f.refreshItems();
    }

    /**
     * Does nothing when wrappers is empty, so an empty feed keeps its last displayItems.
     */
    public final void refreshItems() {
        if (adapter == null || displayItems == null || wrappers.isEmpty()) {
            return;
        }

        displayItems = buildDisplayItems();
        adapter.setItems(displayItems);
    }

    /**
     * Sets 0 for the current user or a contact, 2 when `follows` contains the id as a substring,
     * else 1, and returns whether the state changed. Example: state 1 and an id found in follows
     * gives 2 and returns true. Needs a non-null adapter.
     */
    public boolean updateFollowState(String recipientId, String follows) {
        int lastFollowState = followState;

        if (recipientId.equals(AppUser.getCurrentUserId()) ||
                CachedUser.isContact(recipientId)) {
            followState = 0;
        }
        else if (follows.contains(recipientId)) {
            followState = 2;
        }
        else {
            followState = 1;
        }

        adapter.displayState = followState;

        return lastFollowState != followState;
    }

    /**
     * Drops unloaded wrappers first, then finds the wrapper of postId and may remove it under the
     * rules below. The list is rebuilt even when nothing is removed, so the changed post is shown
     * again.
     */
    public void onPostUpdated (String postId, @Nullable String groupId) {
        removeCirclePosts(null);

        if (CollectionUtils.isEmpty(wrappers)) {
            return;
        }

        PostChatState w = null;

        for (PostChatState wrapper : wrappers) {
            if (AppUtils.isPostLoaded(wrapper.post) && wrapper.post.getObjectId().equals(postId)) {
                w = wrapper;
                break;
            }
        }

        if (w == null) {
            return;
        }

        LocalPost p = w.post;
        boolean removed = false;

        // Because && binds tighter than ||, this reads: anonymous, or pinned by another user with
        // no likes or no visible chat. Example: a pinned post by someone else with 0 likes is
        // removed.
        if (p.isAnonymous() ||

            p.isPinned()
                && !AppUser.getCurrentUserId().equals(p.getPoster().getObjectId())
                && (p.getLikeCount() == 0
                    || !AppUtils.hasVisibleChat(p))) {

            // With showPrivatePosts set, a hidden post that meets the condition above stays in the
            // list.
            if (showPrivatePosts && p.isHidden()) {

            } else {
                removed = true;
                wrappers.remove(w);
            }
        }

        // With a group filter, a liked post whose group id text does not contain that group is
        // dropped. Example: groupId "g1", post group text "g2,g3", 3 likes, so it is removed.
        if (!removed && !TextUtils.isEmpty(groupId)
                && p.getLikeCount() > 0
                && !p.getGroupId().contains(groupId)) {
            wrappers.remove(w);
        }

        displayItems = buildDisplayItems();
        adapter.setItems(displayItems);
    }

    /**
     * Removes every wrapper whose post is not loaded, plus the one whose id equals postId when
     * postId is not empty. The loaded check comes first, so getObjectId is only called on loaded
     * posts. The adapter is updated only if something was removed.
     */
    public final void removeCirclePosts (@Nullable String postId) {
        List<PostChatState> removeWrappers = new ArrayList<>();

        for (PostChatState wrapper : wrappers) {
            if (!AppUtils.isPostLoaded(wrapper.post) || !TextUtils.isEmpty(postId) && wrapper.post.getObjectId().equals(postId)) {
                removeWrappers.add(wrapper);
            }
        }

        if (!removeWrappers.isEmpty()) {
            wrappers.removeAll(removeWrappers);
            displayItems = buildDisplayItems();
            adapter.setItems(displayItems);
        }
    }

    /**
     * Moves the placeholder below the header row when that row is laid out. Example: frame 1200
     * px, header 300 px with a 16 px top margin gives y = 316 and a height of 884. If the header
     * view is not found, y stays 0 and the frame is covered fully.
     */
    public final void updateNoDataPosition () {
        int y = 0;

        if (adapter.hasHeader) {
            View header = itemDecoration.findViewByPosition(0);

            if (header != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) header.getLayoutParams();
                y += header.getHeight() + params.topMargin;

            }
        }

        // Only layout params are set here; onConfigurationChanged calls requestLayout afterwards.
        mNoDataView.getLayoutParams().height = mWrapperFrameLayout.getHeight() - y;
        mNoDataView.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
        mNoDataView.setY(y);
    }

    /**
     * Called through mWrapperFrameLayout.post in onCreateView, so the frame already has a height
     * when the position is computed.
     */
    public void styleNoDataView () {
        mNoDataView.setProgressBarColor(R.color.SILVER_COLOR_EFEFF4);
        mNoDataView.setDisplayTextColor(R.color.SILVER_COLOR_EFEFF4);
        mNoDataView.setButtonTextColor(R.color.WHITE_COLOR_FFFFFF);
        mNoDataView.setButtonColor(R.color.PURE_GREEN_COLOR_389C42);

        updateNoDataPosition();
    }

    /**
     * New posts are appended after the existing ones, in the order given.
     */
    public void addPosts (final List<LocalPost> posts) {
        wrappers.addAll(PostChatState.forPosts(posts));
        displayItems = buildDisplayItems();
        adapter.setItems(displayItems);
    }

    /**
     * Reads the first post as the newest and the last as the oldest, and only widens the bounds.
     * Example: bounds [1, 10], page from 12 down to 5 gives newest 12 and oldest still 1.
     */
    public void updateDateBounds(List<? extends Post> posts) {
        if (CollectionUtils.isEmpty(posts)) {
            return;
        }

        Date d1 = posts.get(0).getCreatedAt();
        Date d2 = posts.get(posts.size() - 1).getCreatedAt();


        if (oldestDate == null || oldestDate.after(d2)) {
            oldestDate = d2;
        }
        if (newestDate == null || newestDate.before(d1)) {
            newestDate = d1;
        }
    }

    /**
     * Overwrites both bounds from this page instead of widening them, with the same newest-first
     * order. An empty list, as CollectionUtils.a reports it, leaves the bounds untouched.
     */
    public void setDateBounds(List<? extends Post> posts) {
        if (CollectionUtils.isEmpty(posts)) {
            return;
        }

        oldestDate = posts.get(posts.size() - 1).getCreatedAt();
        newestDate = posts.get(0).getCreatedAt();
    }

    /**
     * Refresh post list if the post named in the intent is shown.
     */
    public void refreshOnPostUpdate (Intent intent) {
        if (adapter == null || displayItems == null) {
            return;
        }

        // Without the adapter and display list there is nothing to refresh, so those are checked
        // before the extra is read.
        String postId = intent.getStringExtra("postId");

        if (TextUtils.isEmpty(postId) || wrappers.isEmpty()) {
            return;
        }

        // The shared cache is keyed by post id; the refresh is skipped unless that wrapper belongs
        // to this fragment.
        PostChatState w = ContentCache.getInstance().get(postId);

        if (w != null && wrappers.contains(w)) {
            adapter.refreshData();
        }
    }

    /**
     * Replaces the whole wrapper list instead of merging, so earlier wrappers and their state are
     * dropped.
     */
    public void replacePosts(final List<LocalPost> servingPosts) {
        wrappers = PostChatState.forPosts(servingPosts);
        displayItems = buildDisplayItems();
        adapter.setItems(displayItems);
    }

    /**
     * Unloaded wrappers are dropped first. A post whose id is already listed is ignored, so
     * repeated calls add it once. On an empty list, hideNoDataView runs before the post goes on top.
     */
    public void addPostToTop(final LocalPost post) {
        if (adapter == null || displayItems == null) {
            return;
        }

        removeCirclePosts(null);

        if (!wrappers.isEmpty()) {
            for (PostChatState w: wrappers) {
                // Safe to read ids here because removeCirclePosts has just dropped every unloaded
                // wrapper.
                if (w.post.getObjectId().equals(post.getObjectId())) {
                    return;
                }
            }
        }
        else {
            hideNoDataView();
        }

        PostChatState w = PostChatState.forPost(post);
        // The new wrapper is marked as successfully loaded instead of keeping the state forPost
        // gives it.
        w.loadStatus = PostChatState.LoadStatus.SUCCEEDED;
        w.loaded = true;

        // Index 0 puts the post above every existing one.
        wrappers.add(0, w);
        displayItems = buildDisplayItems();
        adapter.setItems(displayItems);
    }

    /**
     * Same as removeCirclePosts, so unloaded wrappers are removed along with the given post.
     */
    public void removePostById (final String postId) {
        removeCirclePosts(postId);
    }

    /**
     * Removes unloaded posts, and posts with empty link-id text whose known author is neither the
     * current user nor a contact. A loaded post whose poster is not available has no author id and
     * stays.
     */
    public void removeUnwantedPosts () {
        List<PostChatState> deletedWrappers = new ArrayList<>();

        for (PostChatState wrapper: wrappers) {
            LocalPost post = wrapper.post;

            String authorId = null;

            if (AppUtils.isUserAvailable(post.getPoster())) {
                authorId = post.getPoster().getObjectId();
            }

            if (!AppUtils.isPostLoaded(post) || TextUtils.isEmpty(post.getLinkIdsText()) && authorId != null &&
                    !authorId.equals(AppUser.getCurrentUserId()) &&
                    !CachedUser.isContact(authorId)) {

                deletedWrappers.add(wrapper);
            }
        }

        if (!deletedWrappers.isEmpty()) {
            wrappers.removeAll(deletedWrappers);
            displayItems = buildDisplayItems();
            adapter.setItems(displayItems);
        }
    }

    /**
     * Keeps only loaded posts with non-empty link-id text.
     */
    public void removeEmptyTextPosts () {
        List<PostChatState> deletedWrappers = new ArrayList<>();

        for (PostChatState wrapper: wrappers) {
            LocalPost post = wrapper.post;

            if (!AppUtils.isPostLoaded(post) || TextUtils.isEmpty(post.getLinkIdsText())) {
                deletedWrappers.add(wrapper);
            }
        }

        if (!deletedWrappers.isEmpty()) {
            wrappers.removeAll(deletedWrappers);
            displayItems = buildDisplayItems();
            adapter.setItems(displayItems);
        }
    }

    /**
     * Keeps only loaded posts whose poster id appears in neither the current user's chat-id text
     * nor member-id text; those checks are substring matches. Example: poster "u1" found in the
     * chat-id text, so the post is removed.
     */
    public void removeHiddenPosts () {
        List<PostChatState> deletedWrappers = new ArrayList<>();

        for (PostChatState wrapper: wrappers) {
            LocalPost post = wrapper.post;

            if (AppUtils.isPostLoaded(post) && (!CachedUser.getCurrentUser().getChatIdText().contains(post.getPoster().getObjectId()) &&
                    !CachedUser.getCurrentUser().getMemberIdText().contains(post.getPoster().getObjectId()))) {
                continue;
            }

            deletedWrappers.add(wrapper);
        }

        if (!deletedWrappers.isEmpty()) {
            wrappers.removeAll(deletedWrappers);
            displayItems = buildDisplayItems();
            adapter.setItems(displayItems);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here instead of in onCreateView lets updates arrive while the view is gone;
        // the handlers' null checks cover that window.
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_posts, container, false);
        ButterKnife.bind(this, rootView);

        final RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();

        // Turning off change animations keeps rows from cross-fading when refreshData or setItems
        // rebinds them.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // Pull distance is 160 dp, converted to pixels. Refresh starts disabled and this class
        // never enables it.
        mSwipeRefreshLayout.setDistanceToTriggerSync(AppUtils.dpToPx(160.0F));
        mSwipeRefreshLayout.setColorSchemeResources(R.color.DEEP_BLUE_COLOR_163654);
        mSwipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        mSwipeRefreshLayout.setEnabled(false);

        // Deferred until the frame is laid out, so styleNoDataView sees a real height.
        mWrapperFrameLayout.post(this::styleNoDataView);

        return rootView;
    }

    public void onRefresh () {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 23 is the one openChatPicker uses; other results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 23) {
            if (!AppUtils.isPostLoaded(pendingPost) || pendingPost.isAnonymous()) {
                return;
            }

            String id = data.getStringExtra("chatId");
            // The type defaults to -1 when missing, and only types 0 and 1 send a message.
            int type = data.getIntExtra("chatType", -1);

            if (!TextUtils.isEmpty(id)
                    && (type == 1 || type == 0)
                    && AppUtils.isPostLoaded(pendingPost) && !pendingPost.isAnonymous()) {

                // For type 1 the chosen id is looked up as a local post and passed to send; for
                // type 0 null is passed.
                new ChatMessage(id, type, null, new PostAttachment(pendingPost.getObjectId()), null)
                        .send(type == 1 ? LocalPost.findById(VelvilioApp.instance.getRealm(), id) : null);
            }

            // A two-way share to a type 1 chat also posts a message in the shared post's own chat,
            // with the chosen id as its attachment.
            if (data.getBooleanExtra("twoWay", false)
                    && type == 1) {
                new ChatMessage(pendingPost.getObjectId(), 1, null, new PostAttachment(id), null)
                        .send(pendingPost);
            }

            // Cleared once the result is handled, so a later result can't reuse the post.
            pendingPost = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Counts global layout passes and acts on the second one, then removes itself, so later
        // layouts do not move the placeholder again.
        mWrapperFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public int layoutPasses = 0;

            @Override
            public void onGlobalLayout() {
                layoutPasses += 1;

                if (layoutPasses == 2) {
                    refreshNoDataLayout(PostsAbstractFragment.this);
                    mNoDataView.requestLayout();

                    mWrapperFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver();
    }

    /**
     * Works only when task.isFaulted() is false. Inside the transaction, nothing is written when
     * ParseCloud.a reports true for the existing chat. Otherwise a hidden chat of type 1 keyed by
     * postId is created. It is filled from the post only if that post is loaded. The realm is
     * closed on both the success and the error callback. Returns null to satisfy the continuation
     * type.
     */
    public static Void saveFetchedPost (final String userId, final String postId, Task task) throws Exception {
        if (!task.isFaulted()) {
            Realm realm = ParseCloud.getRealm(userId);

            realm.executeTransactionAsync(transactionRealm -> {
                if (ParseCloud.isManagedValid(Chat.findByChatId(transactionRealm, postId))) {
                    return;
                }

                Post post = AppUtils.findPostById(postId, transactionRealm);

                Chat chat = transactionRealm.createObject(Chat.class, postId);
                chat.setType(1);
                chat.setHidden(true);

                if (AppUtils.isPostLoaded(post)) {
                    chat.setLastActivityAt(post.getCreatedAt());
                    chat.setMuted(post.getAttachments().contains(AppUser.getCurrentUserId()));

                    if (post instanceof app.core.main.data.parse.Post) {
                        chat.setContent(LocalPost.createOrUpdate(transactionRealm, (app.core.main.data.parse.Post) post));
                    } else if (post instanceof LocalPost) {
                        chat.setContent((LocalPost) post);
                    }
                }
            }, () -> realm.close(), error -> realm.close());
        }

        return null;
    }

    /**
     * A followPost update job is started before the post is loaded. If loading fails, the job is
     * finished here. Otherwise the follow call's result goes to PostsFragmentContinuation on the
     * UI thread with the current user and post ids.
     */
    public void followPost (final Post post, final String emoji) {
        final String recipientId = AppUser.getCurrentUserId();
        final ServerModelUpdateJob job = ServerModelUpdateJob.startTaskUpdate(post.getObjectId(), "followPost");

        AppUtils.loadPostTask(post, 600).continueWith(task -> {
            if (!task.isFaulted()) {
                final String postId = post.getObjectId();

                app.core.main.data.parse.Post.followPostWithTags(post.getObjectId(), emoji, AppUtils.getPostTagIds(post))
                        .continueWith(new PostsFragmentContinuation(recipientId, postId), Task.UI_THREAD_EXECUTOR);
            }
            else {
                job.finishTaskUpdate();
            }

            return null;
        });
    }

    /**
     * Two or more circles: pick a random index different from the excluded circle's. One circle:
     * drop the row if it is the excluded one, otherwise show it. None: drop the row. setItems runs
     * in every case.
     */
    public void pickSuggestedCircle (Circle excludedCircle) {
        List circles = (List) SuggestedCirclesCache.getInstance().get(AppUser.getCurrentUserId());
        int circlesSize = CollectionUtils.isEmpty(circles) ? 0 : circles.size();

        if (circlesSize > 1) {
            int previousCircleId = -1;

            if (excludedCircle != null) {
                previousCircleId = circles.indexOf(excludedCircle);
            }

            int newCircleId = previousCircleId;

            // Draws until the index differs from the excluded one. Example: 3 circles, excluded at
            // 1, draws 1 then 2, so 2 is used. If the excluded circle is absent, its index is -1.
            while (previousCircleId == newCircleId) {
                newCircleId = AppUtils.randomInt(circlesSize);
            }

            // Needs suggestedItem to be non-null whenever there are two or more circles.
            suggestedItem.item = circles.get(newCircleId);
        }
        else if (circlesSize == 1) {
            if (excludedCircle != null && circles.contains(excludedCircle)) {
                if (suggestedItem != null) {
                    displayItems.remove(suggestedItem);
                    suggestedItem = null;
                }
            }
            else {
                suggestedItem.item = circles.get(0);
            }
        }
        else if (suggestedItem != null) {
            displayItems.remove(suggestedItem);
            suggestedItem = null;
        }

        adapter.setItems(displayItems);
    }

    @Override
    public void onNewsAction (Object object, NewsAction action) {
        // A search action carries a HashMap with the keys "circle" and "hashtag".
        if (action == NewsAction.SEARCH
                && object instanceof HashMap) {

            HashMap map = (HashMap) object;
            SearchCirclePostsActivity.start(getContext(), (Circle) map.get("circle"), (String) map.get("hashtag"));
        }
        else if (action == NewsAction.FOLLOW_POST
                && object instanceof Post) {

            final Post post = (Post) object;

            // If the post's tags already hold the current user's id, it is followed with no emoji;
            // otherwise the user picks one from a sheet of emoji codes.
            if (post.getPostTags().contains(AppUser.getCurrentUserId())) {
                followPost(post, "");
            }
            else {
                Context context = getContext();
                final ActionSheet actionSheet = new ActionSheet(context, null, getActivity().getWindow());

                for (String tag: EmojiAttachment.EMOJI_CODES) {
                    // The label uses the chat wording for reported posts and the post wording
                    // otherwise.
                    actionSheet.addItem(String.format(getString(post.isReported() ?
                            R.string._ChatRoom_FollowChatWithEmojiMenuItem : R.string._ChatRoom_FollowPostWithEmojiMenuItem), tag), v -> {
                        // The post is checked again at tap time, since it may have changed while
                        // the sheet was open.
                        if (AppUtils.isPostLoaded(post)) {
                            followPost(post, tag);
                        }

                        actionSheet.dismiss();
                    });
                }

                actionSheet.addItem(context.getString(R.string._Cancel), v -> actionSheet.dismiss());
                actionSheet.showAtLocation(getView(), Gravity.CENTER, 0, 0);
            }
        }
        else if (action == NewsAction.SHARE_POST
                && object instanceof PostChatState) {

            final PostChatState w = (PostChatState) object;

            AnalyticsTracker.trackEvent("Share Post Button Tapped", (Properties) null);

            final LocalPost post = w.post;
            final ActionSheet actionSheet = new ActionSheet(getActivity(), null, getActivity().getWindow());

            // Anonymous posts get only the cancel item. Link copy needs a share URL, and WeChat
            // also needs the app installed.
            if (!post.isAnonymous()) {
                if (!TextUtils.isEmpty(post.getShareUrl())) {
                    if (WeChatManager.isInstalled()) {
                        AppUtils.shareToWeChat(w, ScreenType.WALLS, getActivity(), actionSheet);
                    }

                    actionSheet.addItem(getString(R.string._ChatRoom_GetPostLink), v -> {
                        AppUtils.copyPostLink(getActivity(), post);
                        Properties properties = AnalyticsTracker.buildProperties(null, post.getShareUrl());
                        properties.putValue("Screen", "Walls");
                        AnalyticsTracker.trackEvent("Copy Post Link to Clipboard", properties);

                        actionSheet.dismiss();
                    });
                }

                actionSheet.addItem(getString(R.string._ChatRoom_ShareToAnotherChat), v -> {
                    // Stored before any confirmation, so onActivityResult can find it when the
                    // picker returns.
                    pendingPost = post;

                    // Pinned and featured posts need a confirmation first; pinned ones get the
                    // hidden-post message, the others the private-post message.
                    if (post.isPinned() || post.isFeatured()) {
                        AppUtils.showConfirmAlert(getContext(), post.isPinned() ?
                                R.string._Chats_ShareHiddenPostToSelectedChatPreConfirmation : R.string._Chats_SharePrivatePostToSelectedChatPreConfirmation,
                                R.string._Chats_SharePostPreConfirmationMenuItem, R.string._Cancel,
                                (dialogInterface, i) -> {
                                    if (AppUtils.isPostLoaded(post) && !post.isAnonymous()) {
                                        openChatPicker(post);
                                    }
                                });
                    }
                    else {
                        openChatPicker(post);
                    }

                    actionSheet.dismiss();
                });
            }

            actionSheet.addItem(getString(R.string._Cancel), v -> actionSheet.dismiss());
            actionSheet.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        }
        else if (action == NewsAction.VIEW_FULL_TEXT
                && object instanceof Post) {

            Post post = (Post) object;

            // A post with an empty summary opens nothing.
            if (!TextUtils.isEmpty(post.getSummary())) {
                ViewGroup v = (ViewGroup) getView().getRootView();
                Window window = getActivity().getWindow();

                ViewUtils.showFullScreenText(getContext(), v, post.getSummary(), window);
            }
        }
        else if (action == NewsAction.LONG_PRESS_ON_TEXT
                && object instanceof String) {

            final String text = (String) object;
            final ActionSheet actionSheet = new ActionSheet(getContext(), null, getActivity().getWindow());

            actionSheet.addItem(getString(R.string._Copy), v -> {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Without a clipboard service the copy is skipped, but the sheet still closes.
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getString(R.string.app_name), text);
                    clipboard.setPrimaryClip(clip);
                }

                actionSheet.dismiss();
            });
            actionSheet.addItem(getString(R.string._Cancel), v -> actionSheet.dismiss());
            actionSheet.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        }
        else if (action == NewsAction.GET_ANOTHER_SUGGESTED_CIRCLE
                && object instanceof Circle) {

            pickSuggestedCircle((Circle) object);
        }
    }

    /**
     * Excludes the shared post itself from the picker and passes the confirmation texts as string
     * resource ids. The result returns to onActivityResult with request code 23.
     */
    public final void openChatPicker (Post post) {
        Intent intent = new Intent(getContext(), ChatPickerActivity.class);
        intent.putStringArrayListExtra("excludedPostIds", new ArrayList<>(Collections.singletonList(post.getObjectId())));
        intent.putExtra("postId", post.getObjectId());
        intent.putExtra("confirmationTitle", R.string._Chats_ShareToSelectedChatConfirmation);
        intent.putExtra("confirmationMenuItem", R.string._Chats_ShareMenuItem);

        startActivityForResult(intent, 23);

    }
}

/*
 * Shows one post, looked up in the local Realm store by the postId or searchId from the launching
 * intent, or fetched through Post.fetchAccessiblePost when it is not usable locally. onResume
 * chooses between rebinding items already shown, showing a publishable local post without a fetch,
 * or starting a single fetch. loadPost then either binds the post or turns the reply's keys into
 * an alert or a no-data message, whose button onNoDataClick handles. Local broadcasts registered
 * in registerReceiver rebind, refetch, retry after circle updates, or offer a screenshot share
 * view while the screen is resumed. The screen finishes itself when its post is removed, its
 * circle is removed, or its items empty after an update.
 */
package me.velvilio.velvilio.ui.posts.single;

import app.data.realm.LocalPost;

import org.apache.commons.collections4.CollectionUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import bolts.Task;

import com.parse.ParseCloud;
import com.segment.analytics.Properties;

import io.realm.Realm;

import app.chat.invite.AppUser;
import app.core.main.data.parse.Post;
import app.model2.Circle;
import app.data.realm.CachedUser;
import app.data.realm.FriendRequestList;
import app.news.list.NewsActionListener;
import app.posts.list.PostListLoaderAdapter;
import app.helpers.AppUtils;
import app.helpers.ScreenType;
import app.analytics.AnalyticsTracker;
import app.wechat.share.WeChatManager;


import java.util.Collections;
import java.util.List;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.circles.post_circles.PostCirclesActivity;
import me.velvilio.velvilio.ui.circles.profile.CircleProfileActivity;
import me.velvilio.velvilio.ui.general.views.ShareScreenshotView;
import me.velvilio.velvilio.ui.posts.common.PostsAbstractFragment;
import me.velvilio.velvilio.ui.users.friend_requests.SendFriendRequestActivity;
import me.velvilio.velvilio.ui.users.profile.UserProfileActivity;

public class SinglePostFragment extends PostsAbstractFragment {
// ------------------------------ FIELDS ------------------------------

    public BroadcastReceiver receiver;
    /**
     * Set once a fetch succeeds or a publishable local post is shown; onResume then stops
     * refetching, and updateTitle shows the default title instead of the loading one.
     */
    public boolean fetched = false;
    /**
     * Kept in step with onResume and onPause so the screenshot broadcast is acted on only while
     * the screen is in front.
     */
    public boolean isResumed = false;

    /**
     * Taken from the intent, or resolved from the post once it is found by its searchId.
     */
    public String postId;

    /**
     * The post being shown; may be missing until it has been loaded.
     */
    public LocalPost localPost;
    /**
     * The other lookup key from the intent; it is used only when postId is empty.
     */
    public String searchId;

    /**
     * The current user's FriendRequestList row, read once in onCreate; bindPost uses its sent
     * requests for the follow state.
     */
    public FriendRequestList currentUserInfo;

    /**
     * Filled from a fetch reply that lists circles the user may ask to join; onNoDataClick and
     * onCircleUpdated read it.
     */
    public List<String> joinableCircleIds;

    /**
     * Filled from a fetch reply that names the poster; onNoDataClick opens that user's profile
     * when no joinable circles are stored.
     */
    public String posterUserId;

    /**
     * Non-null while a share view is on screen; the screenshot handler skips while it is set, so
     * two views are never stacked.
     */
    public ShareScreenshotView screenshotView;

    @Override
    public void reloadData() {
        // Leave the page if the current user and the poster have blocked each other
        if (AppUtils.isPostLoaded(localPost) && !localPost.isHidden() &&
                (CachedUser.getCurrentUser().getChatIdText().contains(localPost.getPoster().getObjectId()) ||
                CachedUser.getCurrentUser().getMemberIdText().contains(localPost.getPoster().getObjectId()))) {
            getActivity().finish();
        }
    }

    @Override
    public void onNoDataClick() {
        // A null list counts as size zero, so the circle branch runs only when at least one
        // joinable circle id is stored.
        if ((joinableCircleIds != null ? joinableCircleIds.size() : 0) > 0) {

            // With exactly one circle the user goes straight to that circle's profile, and with
            // two or more to a screen listing them all.
            if (joinableCircleIds.size() == 1) {
                // The circle is read from the local store without passing a Realm instance.
                Circle circle = AppUtils.findCircleById(joinableCircleIds.get(0), (Realm) null);
                CircleProfileActivity.start(getContext(),
                        circle.getObjectId(), 601, postId, false);

                AnalyticsTracker.trackEnterCircleProfile(circle, 601, postId);

            } else {

                PostCirclesActivity.launch(getActivity(),
                        postId, joinableCircleIds,
                        603, postId);

                AnalyticsTracker.trackEnterPostMultipleCircles(postId, 603, postId);
            }

        } else if (!TextUtils.isEmpty(posterUserId)) {

            // Reached only when no joinable circles are stored and the fetch reply named the
            // poster.
            UserProfileActivity.start(getContext(), posterUserId,
                    701, postId);

            AnalyticsTracker.trackEnterUserProfile(AppUtils.findUserById(posterUserId, null),
                    701, postId);

        }
    }

    @Override
    public void registerReceiver() {
        super.registerReceiver();

        // The filter is rebuilt on each registration, but the receiver object below is created
        // only once and reused after later re-registrations.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.KCOneCircleDidUpdateNotification));
        intentFilter.addAction(getString(R.string.KCCurrentUserFriendsDidUpdateNotification));
        intentFilter.addAction(getString(R.string.KCLocalSentFriendRequestsListDidUpdateNotification));
        intentFilter.addAction(getString(R.string.KCUserDidTakeScreenshotNotification));

        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // A broadcast with no action matches none of the branches, so it is dropped.
                    if (action == null) {
                        return;
                    }
                    if (action.equals(context.getString(R.string.KCCurrentUserFriendsDidUpdateNotification))) {
                        // refreshPost rebinds when post items exist and otherwise refetches.
                        refreshPost(SinglePostFragment.this);
                    } else if (action.equals(context.getString(R.string.KCLocalSentFriendRequestsListDidUpdateNotification))) {
                        // A change in sent friend requests only alters the follow state, so it
                        // rebinds only when items are already displayed.
                        if (adapter != null && !CollectionUtils.isEmpty(displayItems)) {
                            bindPost();
                        }
                    } else if (action.equals(context.getString(R.string.KCOneCircleDidUpdateNotification))) {
                        // The updated circle's id arrives in the "circleId" extra.
                        onCircleUpdated(SinglePostFragment.this, intent.getStringExtra("circleId"));
                    } else if (action.equals(getString(R.string.KCUserDidTakeScreenshotNotification))) {
                        // It ignores screenshots taken while paused or while a share view is
                        // already showing.
                        if (!isResumed || screenshotView != null) {
                            return;
                        }

                        if (!WeChatManager.isInstalled()) {
                            return;
                        }

                        // Only for a loaded, non-anonymous post
                        if (!AppUtils.isPostLoaded(localPost) || localPost.isAnonymous() || TextUtils.isEmpty(localPost.getGroupId())) {
                            return;
                        }

                        final RelativeLayout rootView = getActivity().findViewById(R.id.singlePostWrapper);
                        // The click callback captures rootView so onScreenshotShare can slide the
                        // same view back out.
                        screenshotView = ShareScreenshotView.create(SinglePostFragment.this, rootView, R.string._ShareScreenshotView_SharePostSubtitle, (View v) -> onScreenshotShare(rootView, v));
                        // clearScreenshotView is handed to slideIn as its callback; resetting the
                        // field lets a later screenshot show a new view.
                        screenshotView.slideIn(rootView, SinglePostFragment.this::clearScreenshotView);

                        AnalyticsTracker.trackShareScreenshotViewPost(localPost.getGroupId(), AppUtils.getScreenName(ScreenType.SINGLE_POST_SCREENSHOT));

                    }
                }
            };
        }

        // The local broadcast manager delivers in-process only; unregisterReceiver undoes this
        // with the same receiver object.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void unregisterReceiver() {
        super.unregisterReceiver();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // postId takes priority over searchId; when both are empty the activity is finished and
        // the rest of onCreate is skipped.
        postId = getActivity().getIntent().getStringExtra("postId");
        searchId = getActivity().getIntent().getStringExtra("searchId");

        if (!TextUtils.isEmpty(postId)) {

            localPost = LocalPost.findById(VelvilioApp.instance.getRealm(), postId);

        } else if (!TextUtils.isEmpty(searchId)) {

            Realm realm = VelvilioApp.instance.getRealm();
            // Only the first post stored with that searchId is used.
            localPost = (LocalPost) realm.where(LocalPost.class)
                    .equalTo("searchId", searchId)
                    .findFirst();

            // postId is taken from the found post only when it is valid; otherwise it stays empty
            // and loadPost falls back to searchId.
            if (AppUtils.isPostValid(localPost)) {

                postId = localPost.getObjectId();
            }
        } else {
            getActivity().finish();
            return;
        }
        // This runs only after a lookup key was found, because the else branch returns early.
        currentUserInfo = FriendRequestList.queryByUserId(VelvilioApp.instance.getRealm(), AppUser.getCurrentUserId());

        // Inherited switch, set on for this screen.
        showPrivatePosts = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ((SinglePostActivity) getActivity()).setTitleRes(R.string._SinglePost_PageTitleDefault);

        // The field named itemDecoration holds the vertical LinearLayoutManager given to the list.
        itemDecoration = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(itemDecoration);

        // The adapter is created here, so the broadcast handlers that test adapter for null do
        // nothing until the view exists.
        adapter = new PostListLoaderAdapter(this);
        mRecyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;

        // Items already displayed are only rebound; a publishable local post is shown without a
        // network call; otherwise a fetch starts once, unless an earlier fetch already finished.
        if (!CollectionUtils.isEmpty(displayItems)) {
            bindPost();
        } else if (AppUtils.isPublishable(localPost)) {
            bindPost();
            replacePosts(Collections.singletonList(localPost));
            updateTitle();

            fetched = true;
        } else if (!fetched) {
            loadPost();
        }
    }

    public final void loadPost() {
        updateTitle();
        showNoDataProgress();

        // If postId is empty, the searchId is sent and the flag is true; for example, postId ""
        // and searchId "s1" call fetchAccessiblePost("s1", true).
        Post.fetchAccessiblePost(!TextUtils.isEmpty(postId) ? postId : searchId, TextUtils.isEmpty(postId)).continueWith(task -> {
            if (task.isFaulted()) {
                // The error is cast to ParseError so its message resource can be shown; fetched
                // stays false, so the next onResume fetches again.
                final ParseError e = (ParseError) task.getError();
                AppUtils.showAlertResId(getActivity(), e.getErrorStringRes());
            } else {
                hideNoDataView();
                fetched = true;
                // The reply is a map; a loaded "localPost" entry wins over every other key checked
                // below.
                localPost = (LocalPost) task.getResult().get("localPost");
                if (AppUtils.isPostLoaded(localPost)) {

                    // Check whether the current user and the poster have blocked each other
                    if (CachedUser.getCurrentUser().getChatIdText().contains(localPost.getPoster().getObjectId()) && !localPost.isHidden()) {
                        AppUtils.showAlertResId(getActivity(), R.string._SinglePost_CurrentUserBlockedPoster);
                    }
                    else if (CachedUser.getCurrentUser().getMemberIdText().contains(localPost.getPoster().getObjectId()) && !localPost.isHidden()) {
                        AppUtils.showAlertResId(getActivity(), R.string._SinglePost_PostNotFound);
                    } else {
                        // When the post was found by searchId, this replaces postId with the real
                        // object id, which later removal and analytics calls compare against.
                        postId = localPost.getObjectId();
                        bindPost();
                        replacePosts(Collections.singletonList(localPost));
                    }

                } else if (task.getResult().get("isDeleted") != null) {

                    // The post has been deleted
                    AppUtils.showAlertResId(getActivity(), R.string._SinglePost_PostIsDeleted);

                } else if (task.getResult().get("hiddenFromWall") != null) {

                    // The post has been hidden
                    AppUtils.showAlertResId(getActivity(), R.string._SinglePost_PostIsHidden);

                } else if (task.getResult().get("canRequestToJoinCircleIds") != null) {

                    // The reply's postId is stored so that onNoDataClick can pass it to the circle
                    // screens.
                    postId = (String) task.getResult().get("postId");
                    joinableCircleIds = (List<String>) task.getResult().get("canRequestToJoinCircleIds");
                    // Unlike the alerts, this leaves a message with a button on screen; tapping
                    // the button reaches onNoDataClick.
                    showNoDataMessageRes(R.string._SinglePost_PostInNotJoinedCircleRequestable, R.string._SinglePost_RequestToJoinCircleButton, true);
                } else if (task.getResult().get("canNotRequestToJoinCircleIds") != null) {

                    // The post is in circles the current user cannot request to join
                    AppUtils.showAlertResId(getActivity(), R.string._SinglePost_PostInNotJoinedCircle);

                } else if (task.getResult().get("isPrivate") != null) {

                    // The post is private
                    AppUtils.showAlertResId(getActivity(), R.string._SinglePost_PostIsPrivate);

                }

                // The current user is not friends with the poster
                else if (task.getResult().get("userId") != null) {

                    posterUserId = (String) task.getResult().get("userId");
                    // onNoDataClick opens the poster's profile from this message, since
                    // joinableCircleIds is still null on this path.
                    showNoDataMessageRes(R.string._SinglePost_PosterNotFriend, R.string._SinglePost_AddPosterFriendButton, true);
                }

                // The current user has blocked the poster
                else if (task.getResult().get("currentUserBlockedPoster") != null) {

                    AppUtils.showAlertResId(getActivity(), R.string._SinglePost_CurrentUserBlockedPoster);

                }

                // The poster has blocked the current user
                else if (task.getResult().get("currentUserBlockedByPoster") != null) {

                    AppUtils.showAlertResId(getActivity(), R.string._SinglePost_PostNotFound);

                }

                else {
                    AppUtils.showAlertResId(getActivity(), R.string._SinglePost_PostNotFound);
                }

                // This runs for every successful reply, so with fetched now true the title leaves
                // its loading text even when nothing was bound.
                updateTitle();
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    public void clearScreenshotView() {
        screenshotView = null;
    }

    /**
     * Shows the poster's name once the post is loaded, otherwise a default or loading title.
     */
    public final void updateTitle() {
        // Before the post is bound, the title depends only on fetched: loading while the first
        // fetch is pending, and default after it.
        if (displayItems == null || !AppUtils.isPostLoaded(localPost)) {
            ((SinglePostActivity) getActivity()).setTitleRes(fetched ? R.string._SinglePost_PageTitleDefault : R.string._SinglePost_PageTitleLoading);
        } else {
            ((SinglePostActivity) getActivity()).setTitle2(localPost.isReported() ? getString(R.string._SinglePost_PageTitleNewsChat) : String.format(getResources().getString(R.string._SinglePost_PageTitle),
                    AppUtils.getDisplayNameOrDefault(localPost.getPoster(), null, R.string._Someone)));
        }
    }

    public final boolean bindPost() {

        // Nothing is bound unless the post is loaded and the poster's feed may be viewed; in that
        // case the method returns false.
        if (AppUtils.isPostLoaded(localPost) && AppUtils.canViewFeed(localPost.getPoster())) {

            // When currentUserInfo is not a valid managed object, an empty string stands for the
            // sent requests, so the follow state is worked out against no requests.
            boolean isFollowing = updateFollowState(localPost.getPoster().getObjectId(),
                    ParseCloud.isManagedValid(currentUserInfo) ? currentUserInfo.getSentRequestsOrEmpty() : "");
            // The adapter is refreshed only when the list already has its display items; the
            // follow result is returned either way.
            if (displayItems != null) {
                adapter.refreshData();
            }

            return isFollowing;
        }

        return false;
    }

    @Override
    public void removePostById(String postId) {
        // Because && binds before ||, the screen closes when a finished fetch left no loaded post,
        // whatever id is passed, or when the removed id equals this screen's postId.
        if (fetched && !AppUtils.isPostLoaded(localPost) || !TextUtils.isEmpty(postId) && postId.equals(this.postId)) {
            getActivity().finish();
        }
    }

    @Override
    public void onPostUpdated(String postId, String userId) {
        // Updates for other posts are ignored, and so is every update while no valid post is held.
        if (AppUtils.isPostValid(localPost) && postId.equals(localPost.getObjectId())) {
            super.onPostUpdated(postId, userId);
            // If the inherited update left no wrappers, the post can no longer be shown here, so
            // the screen closes.
            if (CollectionUtils.isEmpty(wrappers)) {
                getActivity().finish();
            }
        }
    }

// -------------------------- OTHER METHODS --------------------------

    public static void refreshPost(SinglePostFragment fragment) {
        // It does nothing until the adapter and display list exist, which also avoids fetching
        // before the view is created.
        if (fragment.adapter == null || fragment.displayItems == null) {
            return;
        }

        // With post items present a rebind is enough; with none, the post is fetched again, for
        // example after a new friendship gives access.
        if (!fragment.wrappers.isEmpty()) {
            fragment.bindPost();
        } else {
            fragment.loadPost();
        }
    }

    public static void onCircleUpdated(SinglePostFragment fragment, String circleId) {
        // It skips once a post is displayed, so only a screen still showing a no-access state
        // reacts to circle updates.
        if (fragment.adapter == null || !fragment.wrappers.isEmpty()) {
            return;
        }

        // Retry loading the post when one of the circles it could be joined through has been updated
        if (fragment.joinableCircleIds != null && fragment.joinableCircleIds.contains(circleId)) {
            fragment.loadPost();
        }
    }

    @Override
    public void removePostsOfCircle(String circleId) {
        // The screen closes if the post it holds belongs to the circle being removed.
        if (AppUtils.isPostInCircle(localPost, circleId)) {
            getActivity().finish();
        }
    }


    public void onScreenshotShare(RelativeLayout rootView, View clickedView) {
        if (screenshotView == null) {
            return;
        }

        // The share button is disabled at once so repeated taps during the slide-out cannot share
        // twice.
        clickedView.setEnabled(false);
        // The field is cleared when the slide-out finishes, which lets the screenshot broadcast
        // create a new view afterwards.
        screenshotView.slideOut(rootView, () -> screenshotView = null);

        // The first wrapper is shared; the receiver shows the share view only for a loaded post,
        // which is then in the list.
        AppUtils.shareScreenshotPost(wrappers.get(0), R.string._ShareScreenshotView_SharePostSubtitle, ScreenType.SINGLE_POST_SCREENSHOT, getContext(), getActivity().getWindow(), getView());

        // This local postId holds the post's group id, not the postId field, and is the value sent
        // with the analytics event.
        final String postId = localPost.getGroupId();
        final String actionSource = AppUtils.getScreenName(ScreenType.SINGLE_POST_SCREENSHOT);

        Properties properties = AnalyticsTracker.buildProperties(
                "Share Screenshot View", (Object) postId);
        properties.putValue("Source", actionSource);
        AnalyticsTracker.trackEvent("Tap Share on Share Screenshot View for Post", properties);
    }

    @Override
    public void followPost(app.model2.Post post, String sourceId) {
        // The inherited follow runs first, and the event below only adds tracking for joins made
        // from this screen.
        super.followPost(post, sourceId);

        AnalyticsTracker.trackEvent("Join Post",
                AnalyticsTracker.buildProperties((String) null, (Object) "Follow on Single Post Wall"));
    }


    @Override
    public void onNewsAction(Object extraInfo, NewsActionListener.NewsAction action) {
        // Only a send-friend-request action that carries a String is handled here; that string is
        // passed to SendFriendRequestActivity, and every other action goes to the parent class.
        if (action == NewsActionListener.NewsAction.PRESENT_SEND_FRIEND_REQUEST && extraInfo instanceof String) {
            SendFriendRequestActivity.start(getContext(), (String) extraInfo, 700, postId, 5);

        } else {
            super.onNewsAction(extraInfo, action);
        }
    }
}

package me.velvilio.velvilio.ui.posts.system_tag_filter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import bolts.Task;

import com.parse.ParseCloud;

import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.model2.Post;
import app.model2.User;
import app.data.realm.CachedUser;
import app.data.realm.FriendRequestList;
import app.data.realm.LocalPost;
import app.chat.invite.AppUser;
import app.chat.message.PostChatState;
import app.news.list.NewsActionListener;
import app.ui.posts.holder.WallsPostsAdapter;
import app.posts.systemtag.SystemTagFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.users.friend_requests.SendFriendRequestActivity;

public class SystemTagUserPostsFragment extends SystemTagFragment {

	// region For user wall related

	public String userId;
	public int source;
	public String sourceId;
	public User user;
	public BroadcastReceiver updateReceiver;

	public FriendRequestList friendshipStore;

	// endregion

	public static WallsPostsAdapter getPostsAdapter(SystemTagUserPostsFragment fragment) {
		// Static access to the adapter, used by the receiver and handleFriendsUpdate.
		return fragment.adapter;
	}

	@Override
	public void reloadData() {
		// Leave the wall if the viewed user is listed for the current user
		if (CachedUser.getCurrentUser()
				.getChatIdText()
				.contains(userId)
				|| CachedUser.getCurrentUser()
				.getMemberIdText()
				.contains(userId)) {

			// Only the host is finished; the list is not reloaded.
			getActivity().finish();
		}
	}

	@Override
	public void registerReceiver() {
		super.registerReceiver();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(getString(R.string.KCCurrentUserFriendsDidUpdateNotification));
		intentFilter.addAction(getString(R.string.KCLocalSentFriendRequestsListDidUpdateNotification));

		// One receiver is built and reused, so unregister gets the instance that was registered.
		if (updateReceiver == null) {
			updateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					final String action = intent.getAction();
					if (action == null) {
						return;
					}

					if (action.equals(context.getString(R.string.KCCurrentUserFriendsDidUpdateNotification))) {
						handleFriendsUpdate(SystemTagUserPostsFragment.this);
					} else if (action.equals(context.getString(R.string.KCLocalSentFriendRequestsListDidUpdateNotification))) {
						// Updates that arrive before onResume has built the list are dropped.
						if (getPostsAdapter(SystemTagUserPostsFragment.this) == null
							|| displayItems == null) {
							return;
						}

						updateFriendState();
					}
				}
			};
		}

		LocalBroadcastManager.getInstance(getActivity())
				.registerReceiver(updateReceiver, intentFilter);
	}

	@Override
	public void unregisterReceiver() {
		super.unregisterReceiver();

		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(updateReceiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getActivity().getIntent();
		userId = intent.getStringExtra("userId");
		// Finishing here leaves user, source and friendshipStore unset.
		if (TextUtils.isEmpty(userId)) {
			getActivity().finish();
			return;
		}

		user = AppUtils.findUserById(userId, null);

		source = intent.getIntExtra("source", 0);
		sourceId = intent.getStringExtra("sourceId");

		friendshipStore = FriendRequestList.queryByUserId(
				VelvilioApp.instance.getRealm(),
				AppUser.getCurrentUserId()
		);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Load friendship state with the viewed user
		updateFriendState();

		// The call above ran with displayItems null and skipped the adapter refresh; the call
		// inside this block runs once the list exists.
		if (displayItems == null) {

			// Init the display list
			displayItems = new ArrayList<>();
			// Wall type shown by the adapter
			adapter.mode = 4;

			// A source of 0 means none was passed and is shown as 101.
			adapter.source = source == 0 ? 101 : source;
			adapter.sourceId = sourceId;

			// Re-load friendship state with the viewed user
			updateFriendState();

			((SystemTagUserPostsActivity) getActivity())
					.setTitle2(String.format(
							getResources().getString(filter == app.core.main.data.parse.Post.WallFilter.POLL ? R.string._SystemTagPosts_PostsWithPollsByUser : R.string._SystemTagPosts_CuratedPostsByUser),
							AppUtils.getDisplayName(user, "", R.string._ThisUser)));

			// Load first page of posts
			loadFirstPage();
		}
	}

	@Override
	public void onEndOfList() {

		if (pendingLoad) {
			return;
		}

		pendingLoad = true;

		// Later pages always ask for 20; loadFirstPage turns endless scroll on only when
		// followState is 0.
		app.core.main.data.parse.Post.fetchUserWallPosts(user, firstLoadDate, 20, filter)
				.continueWith(task -> {

					pendingLoad = false;

					// On the other branch nothing is shown; endless scroll keeps its last state.
					if (!task.isFaulted()) {
						List<LocalPost> posts = task.getResult();

						if (!posts.isEmpty()) {

							// Record the date of the last loaded post for the next page
							firstLoadDate = posts.get(posts.size() - 1)
									.getCreatedAt();

							addPosts(posts);

							setEndlessScrollEnabled(posts.size() >= 20);
						} else {
							setEndlessScrollEnabled(false);
						}
					}

					return null;
				}, Task.UI_THREAD_EXECUTOR);
	}

	/**
	 * Load first page of wall posts according to:
	 * 1) If we're friend with the user, full amount of latest posts
	 * 2) Otherwise, highly limited amount of latest posts
	 */
	public final void loadFirstPage() {

		// A refresh asked for while a load is pending, including one from handleFriendsUpdate, is
		// dropped rather than queued.
		if (pendingLoad) {
			return;
		}

		pendingLoad = true;

		// Unless CollectionUtils.isEmpty(displayItems) holds, the cursor, wrappers and list are reset before the new
		// fetch.
		if (!CollectionUtils.isEmpty(displayItems)) {
			firstLoadDate = null;
			wrappers.clear();
			displayItems.clear();
			adapter.setItems(displayItems);
		}

		// Show initial loading
		showNoDataProgress();

		setEndlessScrollEnabled(false);

		// Size of the first page
		int wallCountPerPage = followState == 0
				? 20
				: getResources().getInteger(R.integer.KCMaxPostsAccessibleToNonFriends);

		app.core.main.data.parse.Post.fetchUserWallPosts(user, /* loadFromDate */ null, wallCountPerPage, filter)
				.continueWith(task -> {

					pendingLoad = false;

					if (!task.isFaulted()) {
						List<LocalPost> posts = task.getResult();

						if (!posts.isEmpty()) {
							// Record the date of the last loaded post for the next page
							firstLoadDate = posts.get(posts.size() - 1)
									.getCreatedAt();

							replacePosts(posts);

							hideNoDataView();

							// Friends get the full pagination
							if (followState == 0) {
								setEndlessScrollEnabled(posts.size() >= wallCountPerPage);
							} else {
								// No more pagination for un-friended users
								setEndlessScrollEnabled(false);

								// Show load limit message
								if (posts.size() >= getResources().getInteger(R.integer.KCMaxPostsAccessibleToNonFriends)) {
									// The toast appears only when the page reached the cap, and
									// shows the cap number.
									Toast.makeText(getActivity(), String.format(getString(R.string._UserWall_NonFriendRecentPostsLoadLimit), getResources().getInteger(R.integer.KCMaxPostsAccessibleToNonFriends)), Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							setEndlessScrollEnabled(false);
							showEmptyState();
						}

					} else {

						setEndlessScrollEnabled(false);

						showNoDataMessageRes(
								R.string._SystemTagPosts_NetworkProblem,
								0,
								false);
					}

					return null;
				}, Task.UI_THREAD_EXECUTOR);
	}

	public final void showEmptyState() {
		String msg = getString(filter == app.core.main.data.parse.Post.WallFilter.POLL ? R.string._SystemTagPosts_NoPostsWithPollsByUser : R.string._SystemTagPosts_NoCuratedPostsByUser);
		showNoDataMessage(msg, null, false);
	}

	/**
	 * Returns whether the follow state changed; the sent requests are passed as an empty string
	 * unless ParseCloud.isManagedValid(friendshipStore) holds.
	 */
	public final boolean updateFriendState() {
		// Update the current state with the viewed user
		boolean stateChanged =
				this.updateFollowState(
						userId,
						ParseCloud.isManagedValid(friendshipStore) ? friendshipStore.getSentRequestsOrEmpty() : "");

		// The adapter is refreshed only after onResume has built the list.
		if (displayItems != null) {
			adapter.refreshData();

			if (stateChanged
					&& followState != 0) {
				// Stop pagination for non-friends
				setEndlessScrollEnabled(false);
			}
		}

		return stateChanged;
	}

	/**
	 * Handles an update of the current user's friends list
	 * @param fragment the wall to update
	 */
	public static void handleFriendsUpdate(SystemTagUserPostsFragment fragment) {
		// Ignored until the list exists and the viewed user is loaded and available.
		if (getPostsAdapter(fragment) == null
				|| fragment.displayItems == null) {
			return;
		}

		if (!AppUtils.isUserLoadedAndAvailable(fragment.user)) {
			return;
		}

		// Load friendship state with the viewed user
		if (fragment.updateFriendState()) {
			// State 0 refetches with the full page size; any other state trims the loaded posts in
			// place.
			if (fragment.followState == 0) {

				// Refresh the page to get the full list
				fragment.loadFirstPage();
			} else {
				if (fragment.user.isVerifiedUser()) {
					// Rebuild the list from the loaded posts
					fragment.wrappers.clear();
					fragment.displayItems = fragment.buildDisplayItems();
					fragment.adapter.setItems(fragment.displayItems);
				} else {
					fragment.removeEmptyTextPosts();
				}

				// Reload when nothing is left to show
				if (fragment.displayItems.isEmpty()) {
					fragment.loadFirstPage();
				}
			}
		}
	}

	@Override
	public void removePostsOfCircle(String circleId) {
		// If a circle is removed from the list, then we should remove posts added to that circle
		if (this.adapter == null
				|| this.displayItems == null) {
			return;
		}

		// Look up all the posts to see if we've posts added to this circle
		boolean dirty = false;
		// The loop walks a copy, so removing from wrappers does not break the iteration.
		List<PostChatState> postsCopy = new ArrayList<>(wrappers);
		for (PostChatState wrapper : postsCopy) {
			LocalPost post = wrapper.post;

			// Keep loaded posts that are not linked to the circle or that are our own
			if (AppUtils.isPostLoaded(post)
					&& (TextUtils.isEmpty(post.getLinkIdsText())
					|| !post.getLinkIdsText().contains(circleId)
					|| AppUtils.isOwnPost(post))) {
				continue;
			}

			// The post is either not loaded or linked to the removed circle
			wrappers.remove(wrapper);
			dirty = true;
		}

		// We removed posts, let's reset the display list and ask the adapter to refresh
		if (dirty) {
			// Because the size changed, we need to rebuild the display list
			displayItems = buildDisplayItems();
			// The empty message is shown before the adapter gets the empty list.
			if (displayItems.isEmpty()) {
				showEmptyState();
			}

			adapter.setItems(displayItems);
		}
	}

	@Override
	public void followPost(Post post, String partnerId) {
		super.followPost(post, partnerId);

		// Track the action
		AnalyticsTracker.trackJoinPost();
	}

	@Override
	public void onNewsAction(Object item, NewsActionListener.NewsAction action) {
		if (action == NewsActionListener.NewsAction.PRESENT_SEND_FRIEND_REQUEST
				&& item instanceof String) {
			// Only a String item opens the request screen, with this wall's source and sourceId;
			// everything else goes to the default handling.
			SendFriendRequestActivity.start(getContext(), (String) item, source, sourceId, 4);
		} else {
			// Do default actions
			super.onNewsAction(item, action);
		}
	}
}

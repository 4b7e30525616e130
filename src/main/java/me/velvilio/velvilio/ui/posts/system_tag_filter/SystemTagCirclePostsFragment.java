/*
 * Shows one circle's wall restricted to curated posts or polls, loaded in pages of 20. onCreate
 * resolves the circle from the activity's "circleId" extra. The first onResume builds the list,
 * sets the title and fetches the first page, and onEndOfList then fetches later pages from the
 * date of the last loaded post. The shared pendingLoad flag keeps these fetches from overlapping.
 * A local broadcast naming this circle refreshes the title.
 */
package me.velvilio.velvilio.ui.posts.system_tag_filter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import bolts.Task;

import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.model2.Circle;
import app.model2.Post;
import app.data.realm.CachedUser;
import app.data.realm.LocalPost;
import app.news.list.NewsActionListener;
import app.posts.systemtag.SystemTagFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;

public class SystemTagCirclePostsFragment extends SystemTagFragment implements NewsActionListener {

	// region For Circle Wall related

	public String circleId;
	public Circle circle;
	public BroadcastReceiver updateReceiver;

	// endregion

	@Override
	public void reloadData() {
		// Hidden posts are pruned only when the current user has non-empty chat id or member id
		// text; otherwise nothing happens.
		if (!TextUtils.isEmpty(CachedUser.getCurrentUser().getChatIdText())
				|| !TextUtils.isEmpty(CachedUser.getCurrentUser().getMemberIdText())) {
			removeHiddenPosts();
		}
	}

	@Override
	public void registerReceiver() {
		super.registerReceiver();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(getString(R.string.KCOneCircleDidUpdateNotification));

		// The receiver is built once and reused, so unregisterReceiver removes the same instance
		// that was registered.
		if (updateReceiver == null) {
			updateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					final String action = intent.getAction();
					if (action == null) {
						return;
					}

					if (action.equals(context.getString(R.string.KCOneCircleDidUpdateNotification))) {
						String updatedCircleId = intent.getStringExtra("circleId");
						// A missing "circleId" extra yields null, which never equals this wall's
						// non-empty circleId, so the title is left alone.
						if (circleId.equals(updatedCircleId)) {
							// Update the current titles to get the latest name
							updateTitle();
						}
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

		// Load the circle to be displayed
		circleId = getActivity().getIntent().getStringExtra("circleId");
		if (TextUtils.isEmpty(circleId)) {
			getActivity().finish();
			return;
		}

		circle = AppUtils.findCircleById(circleId, null);
	}

	@Override
	public void onResume() {
		super.onResume();

		// displayItems stays null until the first resume, so coming back to the screen keeps the
		// loaded list instead of fetching again.
		if (displayItems == null) {

			// Init the list
			displayItems = new ArrayList<>();
			// Wall type shown by the adapter
			adapter.mode = 3;

			updateTitle();

			// Load wall posts
			if (!pendingLoad) {

				pendingLoad = true;

				// Show initial loading
				showNoDataProgress();

				setEndlessScrollEnabled(false);

				// The first page passes no start date; later pages pass firstLoadDate.
				app.core.main.data.parse.Post.fetchCircleWallPosts(circle, /* loadFromDate */ null, 20, filter)
						.continueWith(task -> {

							// The flag is cleared before the result is checked, so a failed or
							// empty load still lets onEndOfList start another fetch.
							pendingLoad = false;

							if (!task.isFaulted()) {
								List<LocalPost> posts = task.getResult();

								if (!posts.isEmpty()) {

									// Record the date of the last loaded post for the next page
									firstLoadDate = posts.get(posts.size() - 1)
											.getCreatedAt();

									replacePosts(posts);

									hideNoDataView();

									// A full page suggests there is more: 20 posts keep endless
									// scroll on, while 13 posts turn it off.
									setEndlessScrollEnabled(posts.size() >= 20);
								} else {
									setEndlessScrollEnabled(false);

									// POLL picks the no-polls message; every other filter falls
									// back to the no-curated-posts message.
									String msg = getString(filter == app.core.main.data.parse.Post.WallFilter.POLL ? R.string._SystemTagPosts_NoPostsWithPollsInCircle : R.string._SystemTagPosts_NoCuratedPostsInCircle);
									showNoDataMessage(msg, null, false);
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
		}
	}

	@Override
	public void onEndOfList() {

		if (pendingLoad) {
			return;
		}

		pendingLoad = true;

		// Later pages pass the createdAt of the last post from the previous page as their starting
		// point.
		app.core.main.data.parse.Post.fetchCircleWallPosts(circle, firstLoadDate, 20, filter)
				.continueWith(task -> {

					pendingLoad = false;

					// A failed next page leaves both the list and the endless-scroll setting as
					// they were.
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
	 * The format string gets the circle name, or the unnamed-circle text when the name is empty.
	 * The cast requires the hosting activity to be SystemTagCirclePostsActivity.
	 */
	public final void updateTitle() {
		((SystemTagCirclePostsActivity) getActivity()).
				setTitle2(String.format(
						getResources().getString(filter == app.core.main.data.parse.Post.WallFilter.POLL ? R.string._SystemTagPosts_PostsWithPollsInCircle : R.string._SystemTagPosts_CuratedPostsInCircle),
						!TextUtils.isEmpty(circle.getName()) ? circle.getName() : getString(R.string._Circles_UnnamedCircle)));
	}

	@Override
	public void removePostsOfCircle(String circleId) {
		AppUtils.removePostFromCircle(getActivity(), circle, circleId);
	}

	@Override
	public void followPost(Post post, String partnerId) {
		// The base behaviour runs first; only then is the join tracked as a follow from the circle
		// wall.
		super.followPost(post, partnerId);

		// Track the action
		AnalyticsTracker.trackEvent("Join Post", AnalyticsTracker.buildProperties(
				null,
				"Follow on Circle Wall"
		));
	}
}

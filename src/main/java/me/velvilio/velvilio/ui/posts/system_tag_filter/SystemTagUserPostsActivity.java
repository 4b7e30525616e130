/*
 * Opens a user's wall filtered to curated posts or polls and records that filter for the user in
 * analytics. The intent carries the user id, the filter and the source, plus sourceId only when it
 * is non-empty. An AppUser is first put in UserCache under its object id. Tracking runs after
 * startActivity and only for CURATED_AT and POLL.
 */
package me.velvilio.velvilio.ui.posts.system_tag_filter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.analytics.AnalyticsTracker;
import app.model2.User;
import app.chat.invite.AppUser;
import app.parse.cache.UserCache;
import app.ui.base.BaseActivity;

import me.velvilio.velvilio.R;

public class SystemTagUserPostsActivity extends BaseActivity.ToolbarActivity {

	public static void startUserPosts(Context context, User user, app.core.main.data.parse.Post.WallFilter filter, int source, String sourceId) {

		Intent intent = new Intent(context, SystemTagUserPostsActivity.class);

		if (user instanceof AppUser) {
			UserCache.getInstance().put(
					user.getObjectId(),
					(AppUser) user
			);
		}

		intent.putExtra("userId", user.getObjectId());
		intent.putExtra("filter", filter);
		intent.putExtra("source", source);

		// An empty sourceId is left out, so the receiving side reads it back as null.
		if (!TextUtils.isEmpty(sourceId)) {
			intent.putExtra("sourceId", sourceId);
		}

		context.startActivity(intent);

		// Track the filter for the user
		if (filter == app.core.main.data.parse.Post.WallFilter.CURATED_AT) {
			AnalyticsTracker.trackCuratedPostsTagFilterForUser(user.getObjectId());
		} else if (filter == app.core.main.data.parse.Post.WallFilter.POLL) {
			AnalyticsTracker.trackPollsTagFilterForUser(user.getObjectId());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_posts_system_tag_user);

		initToolbar();
	}
}

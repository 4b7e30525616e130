/*
 * Launches the circle wall screen filtered to curated posts or polls, putting only the circle id
 * and the filter in the intent. After startActivity it records the chosen filter in analytics, and
 * only for CURATED_AT and POLL; any other filter opens the screen untracked. The hosted fragment
 * reads these extras back from the activity's intent and casts the activity to this class to set
 * its title.
 */
package me.velvilio.velvilio.ui.posts.system_tag_filter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.segment.analytics.Properties;

import app.analytics.AnalyticsTracker;
import app.model2.Circle;
import app.parse.cache.ProfileCache;
import app.ui.base.BaseActivity;

import me.velvilio.velvilio.R;

public class SystemTagCirclePostsActivity extends BaseActivity.ToolbarActivity {

	public static void startCirclePosts(Context context, Circle circle, app.core.main.data.parse.Post.WallFilter filter) {

		Intent intent = new Intent(context, SystemTagCirclePostsActivity.class);

		// Only the circle id travels in the intent, so an app.chat.invite.Circle is cached under that id first
		// for the next screen; other Circle types are not cached.
		if (circle instanceof app.chat.invite.Circle) {
			ProfileCache.getInstance().put(
					circle.getObjectId(),
					(app.chat.invite.Circle) circle
			);
		}

		// The fragment finishes this activity when the "circleId" extra is empty, so the key must
		// match the one it reads.
		intent.putExtra("circleId", circle.getObjectId());
		intent.putExtra("filter", filter);
		context.startActivity(intent);

		// Track the curated posts and polls filters
		if (filter == app.core.main.data.parse.Post.WallFilter.CURATED_AT) {
			String circleId = circle.getObjectId();
			// isVerified() false gives "Circle (Not Joined)" and true gives "Circle (Joined)"; the
			// POLL branch uses the same labels.
			Properties analyticsProps = AnalyticsTracker.buildProperties(
					null,
					!circle.isVerified() ? "Circle (Not Joined)" : "Circle (Joined)"
			);
			analyticsProps.putValue("Circle Id", circleId);
			AnalyticsTracker.trackCuratedPostsTagFilter(analyticsProps);
		} else if (filter == app.core.main.data.parse.Post.WallFilter.POLL) {
			String circleId = circle.getObjectId();
			Properties analyticsProps = AnalyticsTracker.buildProperties(
					null,
					!circle.isVerified() ? "Circle (Not Joined)" : "Circle (Joined)"
			);
			analyticsProps.putValue("Circle Id", circleId);
			AnalyticsTracker.trackPollsTagFilter(analyticsProps);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_posts_system_tag_circle);

		initToolbar();
	}
}

package me.velvilio.velvilio.ui.posts.system_tag_filter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.segment.analytics.Properties;

import app.analytics.AnalyticsTracker;
import app.base.core.model.entities.Circle;
import app.base.core.model.remote.AppCircle;
import app.base.core.model.remote.AppPost;
import app.parse.cache.ProfileCache;
import app.ui.base.BaseActivity;

import me.velvilio.velvilio.R;

public class SystemTagCirclePostsActivity extends BaseActivity {

	public static void startCirclePosts(Context context, Circle circle, AppPost.WallFilter filter) {

		Intent intent = new Intent(context, SystemTagCirclePostsActivity.class);

		// Only the circle id travels in the intent, so an AppCircle is cached under that id first
		// for the next screen; other Circle types are not cached.
		if (circle instanceof AppCircle) {
			ProfileCache.getInstance().put(
					circle.getObjectId(),
					(AppCircle) circle
			);
		}

		intent.putExtra("circleId", circle.getObjectId());
		// The enum filter travels as a Serializable extra, and the fragment reads it back to pick
		// the query and the texts.
		intent.putExtra("filter", filter);
		context.startActivity(intent);

		// Track the curated posts and polls filters
		if (filter == AppPost.WallFilter.CURATED_AT) {
			String circleId = circle.getObjectId();
			Properties analyticsProps = AnalyticsTracker.buildProperties(
					null,
					!circle.isVerified() ? "Circle (Not Joined)" : "Circle (Joined)"
			);
			analyticsProps.putValue("Circle Id", circleId);
			AnalyticsTracker.trackCuratedPostsTagFilter(analyticsProps);
		} else if (filter == AppPost.WallFilter.POLL) {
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

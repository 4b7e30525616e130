/*
 * Keeps the post circles screen in step with app broadcasts by acting on the PostCirclesActivity
 * it holds. A post update either closes the screen or filters the circles again and resets the
 * list, and a post deletion goes to finishIfPostDeleted. Leaving a circle that contains the post
 * closes the screen, and an update to one of the listed circles refreshes the adapter.
 */
package app.circles.postcircles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.helpers.AppUtils;

import org.apache.commons.collections4.CollectionUtils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.circles.post_circles.PostCirclesActivity;

public class PostCirclesReceiver extends BroadcastReceiver {

    public final PostCirclesActivity activity;

    public PostCirclesReceiver(PostCirclesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (action.equals(activity.getString(R.string.KCOnePostDidUpdateAndFetchNotification))) {
            String postId = intent.getStringExtra("postId");
            // Nothing happens unless both the adapter and the post exist; after that, the post
            // must also be loaded and its id must match the broadcast's postId.
            if (activity.circlesAdapter != null && activity.post != null) {
                if (AppUtils.isPostLoaded(activity.post) && activity.postId.equals(postId)) {
                    // The screen closes when the post is pinned, or when it is edited, not hidden,
                    // and has either zero likes or no visible chat. For example, an edited,
                    // visible post with 3 likes and a visible chat keeps the screen open and
                    // refreshes the list instead.
                    if (activity.post.isPinnedPost()
                            || (activity.post.isEdited()
                                && !activity.post.isHidden()
                                && (activity.post.getLikeCount() == 0 || !AppUtils.hasVisibleChat(activity.post)))
                    ) {
                        activity.finish();
                    } else {
                        // filterValidCircles runs before setCircles, so the adapter receives
                        // activity.circles as the filter left it, along with its size.
                        activity.filterValidCircles();
                        activity.circlesAdapter.setCircles(activity.circles);
                    }
                }
            }
        } else if (action.equals(activity.getString(R.string.KCLocalPostDidDeleteNotification))) {
            String postId = intent.getStringExtra("postId");
            PostCirclesActivity.finishIfPostDeleted(activity, postId);
        } else if (action.equals(activity.getString(R.string.KCCurrentUserDidLeaveCircleNotification))) {
            String circleId = intent.getStringExtra("circleId");
            // Leaving a circle closes the screen when the post is in that circle.
            if (activity.post != null && AppUtils.isPostInCircle(activity.post, circleId)) {
                activity.finish();
            }
        } else if (action.equals(activity.getString(R.string.KCOneCircleDidUpdateNotification))) {
            String circleId = intent.getStringExtra("circleId");
            // Refreshes only when the updated circle is among those listed. The CollectionUtils.a check on the
            // list runs before the ids are collected.
            if (activity.circlesAdapter != null && !CollectionUtils.isEmpty(activity.circles) && AppUtils.getCircleObjectIds(activity.circles).contains(circleId)) {
                activity.circlesAdapter.refreshData();
            }
        }
    }

}

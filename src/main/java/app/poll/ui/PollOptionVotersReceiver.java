/*
 * Keeps the poll option voters screen in step with app-wide broadcasts. Changes to the friend list
 * or the sent friend requests redraw the adapter so friend-request buttons update. A deleted post
 * is passed to AppUtils.handlePostDeleted with the screen's own post and id. Leaving a circle can
 * close the screen.
 */
package app.poll.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import app.helpers.AppUtils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.posts.polls.PollOptionVotersActivity;

public class PollOptionVotersReceiver extends BroadcastReceiver {

  @NonNull
  public final PollOptionVotersActivity activity;

  public PollOptionVotersReceiver(@NonNull PollOptionVotersActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    // Without an action none of the comparisons can match, and equals on null would throw.
    if (action == null)
      return;

    if (action.equals(activity.getString(R.string.KCCurrentUserFriendsDidUpdateNotification)) ||
        action.equals(activity.getString(R.string.KCLocalSentFriendRequestsListDidUpdateNotification))) {
      // The adapter may not exist yet, and then the broadcast is ignored.
      if (activity.adapter != null)
        activity.adapter.refreshData();
    } else if (action.equals(activity.getString(R.string.KCLocalPostDidDeleteNotification))) {
      AppUtils.handlePostDeleted(activity, activity.post, activity.postId, intent.getStringExtra("postId"));
    } else if (action.equals(activity.getString(R.string.KCCurrentUserDidLeaveCircleNotification))) {
      String circleId = intent.getStringExtra("circleId");

      // Leaving a circle closes the screen only when the post is in that circle.
      if (AppUtils.isPostInCircle(activity.post, circleId)) {
        activity.finish();
      }
    }
  }
}

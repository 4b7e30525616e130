/*
 * Keeps an open poll screen in step with app-wide broadcasts by closing it, redrawing parts of its
 * list, or re-applying cached votes. Each branch compares the intent action with a string resource
 * read from the activity, so the action names come from resources. The receiver reads and calls
 * the activity's public state directly (post, poll, adapter, pollVotes, isVoting). Several
 * branches skip redraws while isVoting is true, so a vote in progress is not redrawn underneath
 * the user.
 */
package app.poll.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import app.helpers.AppUtils;
import app.data.realm.CachedUser;

import org.apache.commons.collections4.CollectionUtils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.posts.polls.PollActivity;

public class PollActivityReceiver extends BroadcastReceiver {

  @NonNull
  public final PollActivity activity;

  public PollActivityReceiver(@NonNull PollActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    // A null action would make every equals comparison below throw, so it is dropped first.
    if (action == null)
      return;

    if (action.equals(activity.getString(R.string.KCCurrentUserDidLeaveCircleNotification))) {
      String circleId = intent.getStringExtra("circleId");

      if (AppUtils.isPostInCircle(activity.post, circleId)) {
        activity.finish();
      }
    } else if (action.equals(activity.getString(R.string.KCCurrentUserDidUpdateNotification))) {
      // The screen closes when the post is not hidden and the author's id occurs in the current
      // user's chat or member id text. The test is a substring test on that text. Otherwise, and
      // only when no vote is in progress, just the last row is redrawn.
      if (!activity.post.isHidden() && (CachedUser.getCurrentUser().getChatIdText().contains(activity.post.getAuthor().getObjectId()) || CachedUser.getCurrentUser().getMemberIdText().contains(activity.post.getAuthor().getObjectId())))
        activity.finish();
      else if (!activity.isVoting)
        activity.adapter.notifyLastItemChanged();
    } else if (action.equals(activity.getString(R.string.KCCurrentUserFriendsDidUpdateNotification))) {
      // Friend changes re-apply cached votes to recount friends. This is skipped for pinned polls
      // or when CollectionUtils.a holds for pollVotes.
      if (activity.adapter != null &&
          !activity.poll.isPinned() &&
          !CollectionUtils.isEmpty(activity.pollVotes) &&
          !activity.isVoting) {
        activity.applyVotes(activity.pollVotes);
        activity.adapter.updateState(activity.voteCount, activity.userVoteCount, activity.viewMode, true);
      }
    } else if (action.equals(activity.getString(R.string.KCOnePollDidUpdateAndFetchNotification))) {
      String pollId = intent.getStringExtra("pollId");

      // This ignores broadcasts for other polls, and it also ignores them before the adapter
      // exists.
      if (activity.adapter == null || !pollId.equals(activity.poll.getObjectId()) || activity.isVoting)
        return;

      // For editable polls only the first row is redrawn. For other polls the option selections
      // are cleared before the whole list is redrawn.
      if (activity.poll.isEditable())
        activity.adapter.notifyFirstItemChanged();
      else {
        activity.clearOptionSelections();
        activity.adapter.refreshData();
      }
    } else if (action.equals(activity.getString(R.string.KCOnePostDidUpdateAndFetchNotification))) {
      String postId = intent.getStringExtra("postId");

      // This close check runs before the postId comparison, so any post-update broadcast can close
      // the screen. That happens when the post is not loaded, is pinned, or is edited, visible,
      // and has either no likes or no visible chat.
      if (!AppUtils.isPostLoaded(activity.post) || activity.post.isPinnedPost() || (activity.post.isEdited() && !activity.post.isHidden() && (activity.post.getLikeCount() == 0 || !AppUtils.hasVisibleChat(activity.post)))) {
        activity.finish();
        return;
      }

      // Only a pinned poll with a valid bundle, whose post id matches and which is not being voted
      // on, gets the redraw below.
      if (activity.adapter == null || !postId.equals(activity.post.getObjectId()) || !AppUtils.isBundleValid(activity.poll) || !activity.poll.isPinned() || activity.isVoting)
        return;

      // This redraws the position two before the end of the list. For example, with 6 rows it
      // redraws position 4.
      activity.adapter.notifyItemChanged(activity.adapter.getItemCount() - 1 - 1);
    } else if (action.equals(activity.getString(R.string.KCLocalPostDidDeleteNotification))) {
      AppUtils.handlePostDeleted(activity, activity.post, activity.postId, intent.getStringExtra("postId"));
    } else if (action.equals(activity.getString(R.string.KCServerModelUpdateJobWillBeginNotification))) {
      // The "will begin" and "did finish" update-job actions both go to the same handler.
      PollActivity.handleUpdateJobFinished(activity, intent);
    } else if (action.equals(activity.getString(R.string.KCServerModelUpdateJobDidFinishNotification))) {
      PollActivity.handleUpdateJobFinished(activity, intent);
    }
  }
}

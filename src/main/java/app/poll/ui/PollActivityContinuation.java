/*
 * A Bolts continuation that passes the completed task, along with the two strings given at
 * construction, to PollActivity.cacheVoteModel and then returns null.
 */
package app.poll.ui;

import androidx.annotation.NonNull;

import bolts.Continuation;
import bolts.Task;

import me.velvilio.velvilio.ui.posts.polls.PollActivity;

public final class PollActivityContinuation implements Continuation {
  private final String first;
  private final String second;

  public PollActivityContinuation(String first, String second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public final Object then(@NonNull Task task) throws Exception {
    PollActivity.cacheVoteModel(this.first, this.second, task);

    return null;
  }
}

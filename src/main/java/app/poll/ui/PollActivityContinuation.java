package app.poll.ui;

import androidx.annotation.NonNull;

import c.h_2;
import c.i_2;

import me.velvilio.velvilio.ui.posts.polls.PollActivity;

/**
 * Passes the two stored strings, in order, and the task to PollActivity.cacheVoteModel. The result
 * is always null.
 */
public final class PollActivityContinuation implements h_2 {
  private final String first;
  private final String second;

  public PollActivityContinuation(String first, String second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public final Object then(@NonNull i_2 task) throws Exception {
    PollActivity.cacheVoteModel(this.first, this.second, task);

    return null;
  }
}

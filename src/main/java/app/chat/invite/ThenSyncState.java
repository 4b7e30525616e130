/*
 * A Bolts continuation that passes the finished task and the captured completion source to
 * Circle.finishWithNull and then yields null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class ThenSyncState implements Continuation {
  private final TaskCompletionSource callback;

  public ThenSyncState(TaskCompletionSource callback) {
    this.callback = callback;
  }

  @Override
  public final Object then(Task task) throws Exception {
    Circle.finishWithNull(this.callback, task);
    return null;
  }
}

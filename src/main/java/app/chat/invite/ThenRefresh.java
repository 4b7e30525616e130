/*
 * A Bolts continuation that passes the finished task and the captured completion source to
 * ChatMessage.forwardResult and then yields null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class ThenRefresh implements Continuation {
  private final TaskCompletionSource callback;

  public ThenRefresh(TaskCompletionSource callback) {
    this.callback = callback;
  }

  @Override
  public final Object then(Task task) throws Exception {
    ChatMessage.forwardResult(this.callback, task);
    return null;
  }
}

/*
 * A Bolts continuation that passes the finished task and the captured completion source to
 * ChatMessage.forwardSendResult and then yields null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class ThenUpdateStatus implements Continuation {
  private final TaskCompletionSource callback;

  public ThenUpdateStatus(TaskCompletionSource callback) {
    this.callback = callback;
  }

  @Override
  public final Object then(Task task) throws Exception {
    ChatMessage.forwardSendResult(this.callback, task);
    return null;
  }
}

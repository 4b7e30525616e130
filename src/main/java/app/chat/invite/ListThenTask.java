/*
 * A Bolts continuation that hands the finished task, with the captured account id and item list,
 * to ChatInvitation.notifyCirclesFetched and then yields null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import java.util.List;

public final class ListThenTask implements Continuation {
  private final String userId;

  public ListThenTask(String userId, List items) {
    this.userId = userId;
    this.items = items;
  }

  @Override
  public final Object then(Task task) throws Exception {
    ChatInvitation.notifyCirclesFetched(userId, items, task);
    return null;
  }

  private final List items;
}

package app.chat.invite;

import java.util.List;

/**
 * Passes the captured user id and items, with each task, to ChatInvitation.notifyCirclesFetched.
 * It returns null.
 */
public final class ListThenTask implements c.h_2 {
  private final String userId;

  public ListThenTask(String userId, List items) {
    this.userId = userId;
    this.items = items;
  }

  @Override
  public final Object then(c.i_2 task) throws Exception {
    ChatInvitation.notifyCirclesFetched(userId, items, task);
    return null;
  }

  private final List items;
}

package app.chat.invite;

/**
 * Hands each task given to then, with the stored callback, to Circle.finishWithNull. It always
 * returns null.
 */
public final class ThenSyncState implements c.h_2 {
  private final c.n_2 callback;

  public ThenSyncState(c.n_2 callback) {
    this.callback = callback;
  }

  @Override
  public final Object then(c.i_2 task) throws Exception {
    Circle.finishWithNull(this.callback, task);
    return null;
  }
}

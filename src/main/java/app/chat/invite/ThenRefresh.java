package app.chat.invite;

/**
 * Hands each task and the stored callback to ChatMessage.forwardResult. It always returns null.
 */
public final class ThenRefresh implements c.h_2 {
  private final c.n_2 callback;

  public ThenRefresh(c.n_2 callback) {
    this.callback = callback;
  }

  @Override
  public final Object then(c.i_2 task) throws Exception {
    ChatMessage.forwardResult(this.callback, task);
    return null;
  }
}

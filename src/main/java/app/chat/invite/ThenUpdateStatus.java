package app.chat.invite;

/**
 * Hands each task given to then, with the stored callback, to ChatMessage.forwardSendResult. It
 * always returns null.
 */
public final class ThenUpdateStatus implements c.h_2 {
  private final c.n_2 callback;

  public ThenUpdateStatus(c.n_2 callback) {
    this.callback = callback;
  }

  @Override
  public final Object then(c.i_2 task) throws Exception {
    ChatMessage.forwardSendResult(this.callback, task);
    return null;
  }
}

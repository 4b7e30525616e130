package app.chat.invite;

import j.b.a.h.cache.ServerModelUpdateJob;

/**
 * Hands each task, with the captured update job and callback, to Post.finishUpdate. It returns
 * null.
 */
public final class CacheThenTask implements c.h_2 {
  public CacheThenTask(ServerModelUpdateJob cache, c.n_2 callback) {
    this.cache = cache;
    this.callback = callback;
  }

  @Override
  public final Object then(c.i_2 task) throws Exception {
    Post.finishUpdate(this.cache, this.callback, task);
    return null;
  }

  private final ServerModelUpdateJob cache;

  private final c.n_2 callback;
}

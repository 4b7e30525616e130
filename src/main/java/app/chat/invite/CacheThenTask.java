package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;
import j.b.a.h.cache.ServerModelUpdateJob;

/**
 * Hands each task, with the captured update job and callback, to Post.finishHiddenJob. It returns
 * null.
 */
public final class CacheThenTask implements Continuation {
  public CacheThenTask(ServerModelUpdateJob cache, TaskCompletionSource callback) {
    this.cache = cache;
    this.callback = callback;
  }

  @Override
  public final Object then(Task task) throws Exception {
    Post.finishHiddenJob(this.cache, this.callback, task);
    return null;
  }

  private final ServerModelUpdateJob cache;

  private final TaskCompletionSource callback;
}

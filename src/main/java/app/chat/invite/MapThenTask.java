package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;
import java.util.Map;

/**
 * Hands each task, with the captured user id, post, params and callback, to Post.finishAccessiblePost.
 * It returns null.
 */
public final class MapThenTask implements Continuation {
  private final String userId;

  private final Post post;

  public MapThenTask(String userId, Post post, Map params, TaskCompletionSource callback) {
    this.userId = userId;
    this.post = post;
    this.params = params;
    this.callback = callback;
  }

  @Override
  public final Object then(Task task) throws Exception {
    Post.finishAccessiblePost(userId, post, params, callback, task);
    return null;
  }

  private final TaskCompletionSource callback;

  private final Map params;
}

package app.chat.invite;

import java.util.Map;

/**
 * Hands each task, with the captured user id, post, params and callback, to Post.continueWithPost.
 * It returns null.
 */
public final class MapThenTask implements c.h_2 {
  private final String userId;

  private final Post post;

  public MapThenTask(String userId, Post post, Map params, c.n_2 callback) {
    this.userId = userId;
    this.post = post;
    this.params = params;
    this.callback = callback;
  }

  @Override
  public final Object then(c.i_2 task) throws Exception {
    Post.continueWithPost(userId, post, params, callback, task);
    return null;
  }

  private final c.n_2 callback;

  private final Map params;
}

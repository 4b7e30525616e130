package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import j.b.a.h.cache.ServerModelUpdateJob;

/**
 * Routes a Post reply to Post.onPostModifiedResult with the captured user id, update job and
 * callback. A null result or error passes the casts unchanged.
 */
public final class CacheUserCallback implements FunctionCallback<Object> {
  private final String userId;

  public CacheUserCallback(String userId, ServerModelUpdateJob cache, TaskCompletionSource callback) {
    this.userId = userId;
    this.cache = cache;
    this.callback = callback;
  }

  public final void handleResult(Object result, ParseException e) {
    Post.onPostModifiedResult(userId, cache, callback, (Post) result, e);
  }
  
  @Override
  public final void done(Object result, ParseException error) {
    handleResult((Post) result, (ParseException) error);
  }


  private final ServerModelUpdateJob cache;

  private final TaskCompletionSource callback;
}

/*
 * Routes a Parse reply, cast to Post, with the captured account id, update job and completion
 * source to ChatInvitation.onPostFetched.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import j.b.a.h.cache.ServerModelUpdateJob;

public final class ObjectCacheCallback implements FunctionCallback<Object> {
  private final String userId;

  public ObjectCacheCallback(String userId, ServerModelUpdateJob cache, TaskCompletionSource callback) {
    this.userId = userId;
    this.cache = cache;
    this.callback = callback;
  }


  public final void handleResult(Object result, ParseException e) {
    ChatInvitation.onPostFetched(userId, cache, callback, (Post) result, e);
  }

  @Override
  public final void done(Object result, ParseException error) {
    // The reply is cast to Post before handleResult, so a null reply passes and any other type
    // throws ClassCastException.
    handleResult((Post) result, (ParseException) error);
  }

  private final ServerModelUpdateJob cache;

  private final TaskCompletionSource callback;
}

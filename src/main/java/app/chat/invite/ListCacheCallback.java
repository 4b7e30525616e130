/*
 * Carries the account id, update job, friend id and app instance from the call site to
 * JoinCircleRequest.onAcceptedRequests, which receives the reply cast to List along with any
 * ParseException.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import j.b.a.h.cache.ServerModelUpdateJob;
import me.velvilio.velvilio.VelvilioApp;

import java.util.List;

public final class ListCacheCallback implements FunctionCallback<Object> {
  private final String userId;

  public ListCacheCallback(String userId, ServerModelUpdateJob cache, String friendId, VelvilioApp app) {
    this.userId = userId;
    this.cache = cache;
    this.friendId = friendId;
    this.app = app;
  }

  public final void handleResult(Object result, ParseException e) {
    JoinCircleRequest.onAcceptedRequests(userId, cache, friendId, app, (List) result, e);
  }
  
  @Override
  public final void done(Object result, ParseException error) {
    // A null reply passes the List cast; a reply of another type throws ClassCastException.
    handleResult((List) result, (ParseException) error);
  }

  private final ServerModelUpdateJob cache;

  private final String friendId;

  private final VelvilioApp app;
}

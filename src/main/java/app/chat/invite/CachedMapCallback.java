/*
 * Bridges the Parse cloud reply of FriendRequest.acceptFriendRequest to
 * FriendRequest.handleAcceptResult. The reply arrives later, so the account id, refresh flag,
 * update job and completion source are captured here when the call is made.
 */
package app.chat.invite;

import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import j.b.a.h.cache.ServerModelUpdateJob;

import java.util.Map;

public final class CachedMapCallback implements FunctionCallback<Object> {
  private final String userId;

  public CachedMapCallback(String userId, boolean forceRefresh, ServerModelUpdateJob cache, TaskCompletionSource callback) {
    this.userId = userId;
    this.forceRefresh = forceRefresh;
    this.cache = cache;
    this.callback = callback;
  }

  public final void handleResult(Object result, ParseException e) {
    FriendRequest.handleAcceptResult(userId, forceRefresh, cache, callback, (Map) result, e);
  }
  
  @Override
  public final void done(Object result, ParseException error) {
    // A null reply passes the Map cast; a reply of any other type throws ClassCastException here,
    // before the handler runs.
    handleResult((Map) result, (ParseException) error);
  }


  private final boolean forceRefresh;

  private final ServerModelUpdateJob cache;

  private final TaskCompletionSource callback;
}

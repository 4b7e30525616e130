/*
 * Captures an account id, a completion source and a request id when a post lookup starts, then
 * forwards the later cloud reply and its error.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

/**
 * Routes a Map reply to Post.onPostByIdResult, together with the request id captured when the call
 * was made.
 */
public final class MapStringCallback implements FunctionCallback<Object> {
  private final String userId;

  public MapStringCallback(String userId, TaskCompletionSource callback, String requestId) {
    this.userId = userId;
    this.callback = callback;
    this.requestId = requestId;
  }

  public final void handleResult(Object result, ParseException e) {
    Post.onPostByIdResult(userId, callback, requestId, (Map) result, e);
  }
  
  @Override
  public final void done(Object result, ParseException error) {
    // A null reply passes the Map cast; any other type throws ClassCastException here, and the
    // handler never runs.
    handleResult((Map) result, (ParseException) error);
  }

  private final TaskCompletionSource callback;

  private final String requestId;
}

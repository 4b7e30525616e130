package app.chat.invite;

import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

/**
 * Routes a Map reply to Post.handlePostResult, together with the request id captured when the call
 * was made.
 */
public final class MapStringCallback implements FunctionCallback {
  private final String userId;

  public MapStringCallback(String userId, TaskCompletionSource callback, String requestId) {
    this.userId = userId;
    this.callback = callback;
    this.requestId = requestId;
  }

  public final void handleResult(Object result, ParseException e) {
    Post.handlePostResult(userId, callback, requestId, (Map) result, e);
  }
  
  @Override
  public final void done(Object result, Throwable error) {
    handleResult((Map) result, (ParseException) error);
  }

  private final TaskCompletionSource callback;

  private final String requestId;
}

/*
 * Forwards the Parse reply and its error to News.handleSourceMutedResult, with the captured
 * account id, target id and completion source. The reply is never cast, so a reply of any type
 * reaches the handler.
 */
package app.chat.invite;

import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

public final class StringPairCallback implements FunctionCallback<Object> {
  private final String userId;

  public StringPairCallback(String userId, String targetId, TaskCompletionSource callback) {
    this.userId = userId;
    this.targetId = targetId;
    this.callback = callback;
  }

  public final void handleResult(Object result, ParseException e) {
    News.handleSourceMutedResult(userId, targetId, callback, result, e);
  }

  @Override
  public final void done(Object result, ParseException error) {
    handleResult(result, (ParseException) error);
  }
  
  private final String targetId;
  private final TaskCompletionSource callback;
}

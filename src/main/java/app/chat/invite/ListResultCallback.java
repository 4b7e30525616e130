/*
 * Forwards a Parse reply, cast to List, with the captured account id and completion source to
 * Circle.handleCircleListResult.
 */
package app.chat.invite;

import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.List;

public final class ListResultCallback implements FunctionCallback<Object> {
  private final String userId;

  public ListResultCallback(String userId, TaskCompletionSource callback) {
    this.userId = userId;
    this.callback = callback;
  }

  public final void handleResult(Object result, ParseException e) {
    Circle.handleCircleListResult(userId, callback, (List) result, e);
  }
  
  @Override
  public final void done(Object result, ParseException error) {
    // Null passes the cast; a non-List reply throws ClassCastException first.
    handleResult((List) result, (ParseException) error);
  }

  private final TaskCompletionSource callback;
}

/*
 * Routes a Parse reply, cast to Map, with the captured account id and completion source to
 * News.handleFriendsNewsResult.
 */
package app.chat.invite;

import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

public final class ProfileMapCallback implements FunctionCallback<Object> {
  private final String userId;

  public ProfileMapCallback(String userId, TaskCompletionSource callback) {
    this.userId = userId;
    this.callback = callback;
  }

  public final void handleResult(Object result, ParseException e) {
    News.handleFriendsNewsResult(userId, callback, (Map) result, e);
  }
  
  @Override
  public final void done(Object result, ParseException error) {
    // Null passes the cast; a non-Map reply throws ClassCastException.
    handleResult((Map) result, (ParseException) error);
  }


  private final TaskCompletionSource callback;
}

/*
 * Forwards a Parse reply, cast to Map, with the captured account id and completion source to
 * AppUser.handleUsersCallback.
 */
package app.chat.invite;

import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

public final class MapUserCallback implements FunctionCallback<Object> {
  private final String userId;

  public MapUserCallback(String userId, TaskCompletionSource callback) {
    this.userId = userId;
    this.callback = callback;
  }


  public final void handleResult(Object result, ParseException e) {
    AppUser.handleUsersCallback(userId, callback, (Map) result, e);
  }
  
  @Override
  public final void done(Object result, ParseException error) {
    // Null passes the cast; other reply types throw ClassCastException.
    handleResult((Map) result, (ParseException) error);
  }

  private final TaskCompletionSource callback;
}

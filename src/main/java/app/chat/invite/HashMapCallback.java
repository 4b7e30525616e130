/*
 * Holds a completion source and forwards a Parse cloud reply, cast to HashMap, together with that
 * source to AppUser.handleExistingUser.
 */
package app.chat.invite;

import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.HashMap;

public final class HashMapCallback implements FunctionCallback<Object> {
  public HashMapCallback(TaskCompletionSource callback) {
    this.callback = callback;
  }

  public final void handleResult(Object result, ParseException e) {
    AppUser.handleExistingUser(callback, (HashMap) result, e);
  }

  @Override
  public final void done(Object result, ParseException error) {
    // A null reply passes the cast unchanged; any other non-HashMap type throws ClassCastException
    // here.
    handleResult((HashMap) result, (ParseException) error);
  }
  
  private final TaskCompletionSource callback;
}

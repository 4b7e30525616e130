/*
 * Forwards any Parse reply uncast, with the captured account id and item list, to
 * News.handleServedResult, so no reply type can fail a cast here.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.List;

public final class ObjectResultCallback implements FunctionCallback<Object> {
  private final String userId;

  public ObjectResultCallback(String userId, List items) {
    this.userId = userId;
    this.items = items;
  }

  public final void handleResult(Object result, ParseException e) {
    News.handleServedResult(userId, items, result, e);
  }
  
  @Override
  public final void done(Object result, ParseException error) {
    handleResult(result, (ParseException) error);
  }

  private final List items;
}

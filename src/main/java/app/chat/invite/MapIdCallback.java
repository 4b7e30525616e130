/*
 * Passes a Parse reply, cast to Map, and its error to JoinCircleRequest.onRequestsLoaded with only
 * the captured account id; no completion source is involved.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

public final class MapIdCallback implements FunctionCallback<Object> {
  public MapIdCallback(String userId) {
    this.userId = userId;
  }

  public final void handleResult(Object result, ParseException e) {
    JoinCircleRequest.onRequestsLoaded(userId, (Map) result, e);
  }
  
  @Override
  public final void done(Object result, ParseException error) {
    handleResult((Map) result, (ParseException) error);
  }

  private final String userId;
}

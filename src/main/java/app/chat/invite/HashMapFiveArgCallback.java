package app.chat.invite;

import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.HashMap;

/**
 * Routes a HashMap reply to ChatMessage.onFetchBeforeDateResult with all five captured values, in
 * constructor order: user id, source, name, extra, callback.
 */
public final class HashMapFiveArgCallback implements FunctionCallback {
  public HashMapFiveArgCallback(String userId, int source, String name, String extra, TaskCompletionSource callback) {
    this.userId = userId;
    this.source = source;
    this.name = name;
    this.extra = extra;
    this.callback = callback;
  }

  public final void handleResult(Object result, ParseException e) {
    ChatMessage.onFetchBeforeDateResult(userId, source, name, extra, callback, (HashMap) result, e);
  }
  
  @Override
  public final void done(Object result, Throwable error) {
    handleResult((HashMap) result, (ParseException) error);
  }

  private final String userId;

  private final int source;

  private final String name;

  private final String extra;

  private final TaskCompletionSource callback;
}

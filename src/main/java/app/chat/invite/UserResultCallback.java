package app.chat.invite;

import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import app.model2.User;

import java.util.Map;

/**
 * Routes a Map reply to Post.handleUserPostsResult with the captured user id, User and callback.
 * Null passes the casts.
 */
public final class UserResultCallback implements FunctionCallback {
  private final String userId;

  public UserResultCallback(String userId, User user, TaskCompletionSource callback) {
    this.userId = userId;
    this.user = user;
    this.callback = callback;
  }

  public final void handleResult(Object result, ParseException e) {
    Post.handleUserPostsResult(userId, user, callback, (Map) result, e);
  }
  
  @Override
  public final void done(Object result, Throwable error) {
    handleResult((Map) result, (ParseException) error);
  }


  private final User user;

  private final TaskCompletionSource callback;
}

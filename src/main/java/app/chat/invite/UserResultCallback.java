package app.chat.invite;

import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import app.core.main.data.parse.Post;
import app.model2.User;

import java.util.Map;

/**
 * Routes a Map reply to Post.onUserPostsResult with the captured user id, User and callback.
 * Null passes the casts.
 * Made with a key and completion only, it casts the result to Post and passes it, with the key
 * and completion, to Post.onPostUpdateResult.
 */
public final class UserResultCallback implements FunctionCallback<Object> {
  private final String userId;

  public UserResultCallback(String userId, User user, TaskCompletionSource callback) {
    this.userId = userId;
    this.user = user;
    this.callback = callback;
    this.key = null;
    this.completion = null;
  }

  public UserResultCallback(String key, TaskCompletionSource completion) {
    this.userId = null;
    this.user = null;
    this.callback = null;
    this.key = key;
    this.completion = completion;
  }

  public final void handleResult(Object result, ParseException e) {
    Post.onUserPostsResult(userId, user, callback, (Map) result, e);
  }

  public final void handlePostResult(Object result, ParseException error) {
    Post.onPostUpdateResult(key, completion, (Post) result, error);
  }

  @Override
  public final void done(Object result, ParseException error) {
    if (completion != null) {
      handlePostResult((Post) result, (ParseException) error);
    } else {
      handleResult((Map) result, (ParseException) error);
    }
  }


  private final User user;

  private final TaskCompletionSource callback;

  private final String key;

  private final TaskCompletionSource completion;
}

package app.chat.invite;

import bolts.TaskCompletionSource;
import com.parse.LogOutCallback;
import com.parse.ParseException;

/**
 * Forwards the log-out outcome, which is null on success, to AppUser.handleRetriedLogoutResult.
 */
public final class LogOutHandler implements LogOutCallback {
  public LogOutHandler(TaskCompletionSource callback) {
    this.callback = callback;
  }

  @Override
  public final void done(ParseException e) {
    AppUser.handleRetriedLogoutResult(callback, e);
  }

  private final TaskCompletionSource callback;
}

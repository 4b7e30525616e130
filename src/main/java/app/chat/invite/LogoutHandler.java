package app.chat.invite;

import bolts.TaskCompletionSource;
import com.parse.LogOutCallback;
import com.parse.ParseException;

/**
 * Logout callback that passes any error and the callback to AppUser.handleLogoutResult.
 */
public final class LogoutHandler implements LogOutCallback {
    private final TaskCompletionSource callback;

    public LogoutHandler(TaskCompletionSource callback) {
        this.callback = callback;
    }

    @Override
    public final void done(ParseException e) {
        AppUser.handleLogoutResult(this.callback, e);
    }
}

/*
 * Holds only the task source. The reply is expected as a String or null and is cast in done before
 * handleResult runs.
 */
package app.chat.invite;

import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

/**
 * Parse cloud-function callback that passes the returned session token and any error to
 * AppUser.becomeWithSessionToken.
 */
public final class StringCallback implements FunctionCallback<Object> {
    private final TaskCompletionSource callback;

    public StringCallback(TaskCompletionSource callback) {
        this.callback = callback;
    }

    public final void handleResult(Object sessionToken, ParseException e) {
        AppUser.becomeWithSessionToken(this.callback, (String) sessionToken, e);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        // Any error is passed along with the token rather than handled here, so
        // AppUser.becomeWithSessionToken sees both.
        handleResult((String) obj, (ParseException) th);
    }
}

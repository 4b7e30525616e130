/*
 * Parse cloud-function callback that casts the result to String and hands it, with the error and
 * the stored completion source, to AppUser.loginWithEmailSession.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import bolts.TaskCompletionSource;

public final class StringResultCallback implements FunctionCallback<Object> {
    private final TaskCompletionSource onStringResult;

    public StringResultCallback(TaskCompletionSource onStringResult) {
        this.onStringResult = onStringResult;
    }

    @Override
    public final void done(Object result, ParseException e) {
        // A null result passes the cast. Any non-String value throws ClassCastException before the
        // delegate is reached.
        onResult((String) result, (ParseException) e);
    }

    public final void onResult(Object result, ParseException e) {
        AppUser.loginWithEmailSession(this.onStringResult, (String) result, e);
    }
}

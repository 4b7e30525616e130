/*
 * Parse function callback that keeps a key and a completion source and forwards them, the raw
 * result and any error to AppUser.handleUserListResult.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import bolts.TaskCompletionSource;

public final class KeyCompletionCallback implements FunctionCallback<Object> {
    private final String key;
    private final TaskCompletionSource completion;

    public KeyCompletionCallback(String key, TaskCompletionSource completion) {
        this.key = key;
        this.completion = completion;
    }

    public final void handleResult(Object obj, ParseException parseException) {
        AppUser.handleUserListResult(this.key, this.completion, obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        // Unlike its sibling callbacks, it passes the result on uncast, so no reply type can fail
        // a cast here.
        handleResult(obj, (ParseException) th);
    }
}

/*
 * Parse cloud-function callback that passes a captured id and completion source, with the result
 * and the error, to AppUser.handleUsersResult.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import bolts.TaskCompletionSource;

public final class ObjectCallback2 implements FunctionCallback<Object> {
    private final String id;
    private final TaskCompletionSource source;

    public ObjectCallback2(String id, TaskCompletionSource source) {
        this.id = id;
        this.source = source;
    }

    @Override
    public final void done(Object result, ParseException e) {
        // The result is not cast, so any type, including null, reaches the delegate, and the type
        // check falls to the delegate.
        onResult(result, (ParseException) e);
    }

    public final void onResult(Object result, ParseException e) {
        AppUser.handleUsersResult(this.id, this.source, result, e);
    }
}

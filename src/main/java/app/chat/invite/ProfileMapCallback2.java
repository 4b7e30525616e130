/*
 * Parse cloud-function callback that forwards a captured id and completion source, with the result
 * cast to HashMap and the error, to FriendRequest.handleRelatedUsersResult.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.HashMap;

import bolts.TaskCompletionSource;

public final class ProfileMapCallback2 implements FunctionCallback<Object> {
    private final String id;
    private final TaskCompletionSource source;

    public ProfileMapCallback2(String id, TaskCompletionSource source) {
        this.id = id;
        this.source = source;
    }

    @Override
    public final void done(Object result, ParseException e) {
        // A null result passes through. Any non-HashMap value throws ClassCastException before the
        // delegate runs.
        onResult((HashMap) result, (ParseException) e);
    }

    public final void onResult(Object result, ParseException e) {
        FriendRequest.handleRelatedUsersResult(this.id, this.source, (HashMap) result, e);
    }
}

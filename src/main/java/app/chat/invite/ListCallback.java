/*
 * The circle id and task source are fixed when the callback is built and are passed on unchanged
 * with each reply.
 */
package app.chat.invite;

import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.List;

/**
 * Parse cloud-function callback that forwards a list result and any error to
 * AppUser.fetchFriendsOrComplete.
 */
public final class ListCallback implements FunctionCallback<Object> {
    private final String circleId;
    private final TaskCompletionSource callback;

    public ListCallback(String circleId, TaskCompletionSource callback) {
        this.circleId = circleId;
        this.callback = callback;
    }

    public final void handleResult(Object result, ParseException e) {
        AppUser.fetchFriendsOrComplete(this.circleId, this.callback, (List) result, e);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        // done casts first, so the function must return a List or null. handleResult can also be
        // called directly with an already typed result.
        handleResult((List) obj, (ParseException) th);
    }
}

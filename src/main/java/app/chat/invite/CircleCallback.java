/*
 * Adapts a Parse cloud-function reply into a call to Circle.handleCircleMembersFetched, carrying
 * the circle id, request id and task source captured at construction. done casts the raw result to
 * List, so the function must return a list or null.
 */
package app.chat.invite;

import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.List;

public final class CircleCallback implements FunctionCallback<Object> {
    private final String circleId;
    private final String requestId;
    private final TaskCompletionSource callback;

    public CircleCallback(String circleId, String requestId, TaskCompletionSource callback) {
        this.circleId = circleId;
        this.requestId = requestId;
        this.callback = callback;
    }

    public final void handleResult(Object users, ParseException e) {
        Circle.handleCircleMembersFetched(this.circleId, this.requestId, this.callback, (List) users, e);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        handleResult((List) obj, (ParseException) th);
    }
}

/*
 * Turns a Parse cloud-function reply into a JoinCircleRequest.onJoinRequestsFetched call, adding
 * the circle id and task source fixed at construction. The result must be a Map or null.
 */
package app.chat.invite;

import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

public final class JoinRequestsMapCallback implements FunctionCallback<Object> {
    private final String circleId;
    private final TaskCompletionSource callback;

    public JoinRequestsMapCallback(String circleId, TaskCompletionSource callback) {
        this.circleId = circleId;
        this.callback = callback;
    }

    public final void handleResult(Object map, ParseException e) {
        JoinCircleRequest.onJoinRequestsFetched(this.circleId, this.callback, (Map) map, e);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        // The casts run before handleResult, so the map type is checked at this point rather than
        // in the callee.
        handleResult((Map) obj, (ParseException) th);
    }
}

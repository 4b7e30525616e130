/*
 * When the task it is attached to finishes, passes the captured task source, circle id and request
 * list, with that task, to JoinCircleRequest.resolveRequests.
 */
package app.chat.invite;

import bolts.Task;
import bolts.TaskCompletionSource;
import bolts.Continuation;

import java.util.List;

public final class JoinRequestsContinuation implements Continuation {
    private final TaskCompletionSource callback;
    private final String circleId;
    private final List requests;

    /**
     * The second argument is stored as the circle id, so callers must keep this order: task source
     * first, then id, then requests.
     */
    public JoinRequestsContinuation(TaskCompletionSource callback, String str, List requests) {
        this.callback = callback;
        this.circleId = str;
        this.requests = requests;
    }

    @Override
    public final Object then(Task task) throws Exception {
        JoinCircleRequest.resolveRequests(this.callback, this.circleId, this.requests, task);
        return null;
    }
}

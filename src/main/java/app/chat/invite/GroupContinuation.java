/*
 * When its chained task completes, this continuation passes a captured JoinCircleRequest, an id, a
 * completion source and that task to JoinCircleRequest.resolveRequest. It returns null as its own
 * result.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class GroupContinuation implements Continuation {
    private final JoinCircleRequest group;
    private final String id;
    private final TaskCompletionSource source;

    public GroupContinuation(JoinCircleRequest group, String id, TaskCompletionSource source) {
        this.group = group;
        this.id = id;
        this.source = source;
    }

    @Override
    public final Object then(Task task) throws Exception {
        JoinCircleRequest.resolveRequest(this.group, this.id, this.source, task);
        return null;
    }
}

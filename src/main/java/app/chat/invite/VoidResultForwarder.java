package app.chat.invite;

import c.Continuation;
import c.Task;
import c.TaskCompletionSource;

/**
 * Passes the finished task and completer to JoinCircleRequest.completeVoid, then returns null.
 */
public final class VoidResultForwarder implements Continuation {
    private final TaskCompletionSource completer;

    public VoidResultForwarder(TaskCompletionSource completer) {
        this.completer = completer;
    }

    @Override
    public final Object then(Task task) throws Exception {
        JoinCircleRequest.completeVoid(this.completer, task);
        return null;
    }
}

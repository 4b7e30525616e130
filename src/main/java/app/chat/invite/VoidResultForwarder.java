/*
 * Keeps a completer and, when the preceding task finishes, passes the completer and the task to
 * JoinCircleRequest.completeVoid; its own result is null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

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

/*
 * Bolts continuation that needs only a task source: once the watched task finishes, it passes both
 * to Circle.completeWithNullAfterAdd and yields null to any chained task.
 */
package app.chat.invite;

import bolts.Task;
import bolts.TaskCompletionSource;
import bolts.Continuation;

public final class CircleTaskContinuation implements Continuation {
    private final TaskCompletionSource callback;

    public CircleTaskContinuation(TaskCompletionSource taskCompletionSource) {
        this.callback = taskCompletionSource;
    }

    @Override
    public final Object then(Task task) throws Exception {
        Circle.completeWithNullAfterAdd(this.callback, task);
        return null;
    }
}

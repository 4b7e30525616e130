/*
 * Bolts continuation that passes the finished task and the promise given at construction to
 * ChatMessage.onSent, then returns null as its own result.
 */
package app.chat.message;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class TaskThenHandler implements Continuation {
    private final TaskCompletionSource promise;

    public TaskThenHandler(TaskCompletionSource taskCompletionSource) {
        this.promise = taskCompletionSource;
    }

    @Override
    public final Object then(Task task) throws Exception {
        ChatMessage.onSent(promise, task);
        return null;
    }
}

/*
 * Holds only a completer. What happens with the preceding task's result or failure is left to
 * Post.finishContentDelete, while the task this continuation yields carries null.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * Passes the finished task and completer to Post.finishContentDelete, then returns null.
 */
public final class TaskResultForwarder implements Continuation {
    private final TaskCompletionSource completer;

    public TaskResultForwarder(TaskCompletionSource completer) {
        this.completer = completer;
    }

    @Override
    public final Object then(Task task) throws Exception {
        Post.finishContentDelete(this.completer, task);
        return null;
    }
}

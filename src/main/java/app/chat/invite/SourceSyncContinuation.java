/*
 * Continuation that holds only a completion source. When its chained task completes, it passes the
 * source and that task to Circle.finishWithNullAfterTask, and returns null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class SourceSyncContinuation implements Continuation {
    private final TaskCompletionSource source;

    public SourceSyncContinuation(TaskCompletionSource source) {
        this.source = source;
    }

    @Override
    public final Object then(Task task) throws Exception {
        Circle.finishWithNullAfterTask(this.source, task);
        return null;
    }
}

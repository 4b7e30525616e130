/*
 * Bolts continuation that hands each finished task, with the completion source captured at
 * construction, to AppUser.forwardResult.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class ForwardResultContinuation implements Continuation {
    private final TaskCompletionSource completionSource;

    public ForwardResultContinuation(TaskCompletionSource completionSource) {
        this.completionSource = completionSource;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUser.forwardResult(completionSource, task);
        // Bolts uses this null as the continuation task's own result.
        return null;
    }
}

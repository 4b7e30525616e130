/*
 * Bolts continuation that forwards its stored completion source and the finished task to
 * AppUser.forwardResult, returning null as its own result.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class CompletionTask implements Continuation {
    private final TaskCompletionSource completion;

    public CompletionTask(TaskCompletionSource completion) {
        this.completion = completion;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUser.forwardResult(completion, task);
        return null;
    }
}

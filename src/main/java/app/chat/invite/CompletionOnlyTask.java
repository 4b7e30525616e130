/*
 * Bolts continuation holding only a completion source; when the awaited task finishes, it passes
 * that source and the task to JoinCircleRequest.completeEmpty and returns null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class CompletionOnlyTask implements Continuation {
    private final TaskCompletionSource completion;

    public CompletionOnlyTask(TaskCompletionSource completion) {
        this.completion = completion;
    }

    @Override
    public final Object then(Task task) throws Exception {
        JoinCircleRequest.completeEmpty(completion, task);
        return null;
    }
}

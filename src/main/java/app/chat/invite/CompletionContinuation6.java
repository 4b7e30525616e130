/*
 * Bolts continuation that passes the finished task and its stored completion source to
 * ChatMessage.forwardResultOrNull. It never sets the completion itself, and its own result is
 * null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class CompletionContinuation6 implements Continuation {
    private final TaskCompletionSource completion;

    public CompletionContinuation6(TaskCompletionSource completion) {
        this.completion = completion;
    }

    @Override
    public final Object then(Task task) throws Exception {
        ChatMessage.forwardResultOrNull(this.completion, task);
        return null;
    }
}

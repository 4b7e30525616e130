/*
 * Bolts continuation that gives the finished task and the completion source it was built with to
 * Post.finishPostUpdate. It returns null and does not inspect the task's outcome.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class CompletionContinuation7 implements Continuation {
    private final TaskCompletionSource completion;

    public CompletionContinuation7(TaskCompletionSource completion) {
        this.completion = completion;
    }

    @Override
    public final Object then(Task task) throws Exception {
        Post.finishPostUpdate(this.completion, task);
        return null;
    }
}

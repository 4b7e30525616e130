/*
 * Bolts continuation that hands the finished task and the completion source captured at
 * construction to Post.finishPollUpdate. then() itself always returns null, so any task chained
 * after it gets a null result.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class CompletionContinuation5 implements Continuation {
    private final TaskCompletionSource completion;

    public CompletionContinuation5(TaskCompletionSource completion) {
        this.completion = completion;
    }

    @Override
    public final Object then(Task task) throws Exception {
        Post.finishPollUpdate(this.completion, task);
        return null;
    }
}

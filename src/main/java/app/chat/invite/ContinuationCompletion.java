/*
 * Bolts continuation that forwards the finished task and the captured completion source to
 * AppUser.handleFetchedUser and returns null, without touching the completion source itself.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class ContinuationCompletion implements Continuation {
    private final TaskCompletionSource completion;

    public ContinuationCompletion(TaskCompletionSource completion) {
        this.completion = completion;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUser.handleFetchedUser(this.completion, task);
        return null;
    }
}

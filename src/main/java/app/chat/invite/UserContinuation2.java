/*
 * Bolts continuation that forwards the finished task and its stored completion source to
 * AppUser.completeWithNullAfterFetch, and returns null without touching either.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class UserContinuation2 implements Continuation {
    private final TaskCompletionSource completion;

    public UserContinuation2(TaskCompletionSource completion) {
        this.completion = completion;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUser.completeWithNullAfterFetch(this.completion, task);
        return null;
    }
}

/*
 * Bolts continuation that passes the finished task and its captured completion source to
 * AppUser.completeWithNullResult, and it returns null itself.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class UserContinuation22 implements Continuation {
    private final TaskCompletionSource completion;

    public UserContinuation22(TaskCompletionSource tcs) {
        this.completion = tcs;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUser.completeWithNullResult(this.completion, task);
        return null;
    }
}

/*
 * Keeps only a completer and, once the preceding task ends, hands the completer and the task to
 * AppUser.forwardCurrentUser, returning null itself.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class CurrentUserForwarder implements Continuation {
    private final TaskCompletionSource completer;

    public CurrentUserForwarder(TaskCompletionSource completer) {
        this.completer = completer;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUser.forwardCurrentUser(this.completer, task);
        return null;
    }
}

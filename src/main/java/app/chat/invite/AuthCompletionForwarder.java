package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * Passes the finished task and completer to AppUser.completeWithNull and always returns
 * null.
 */
public final class AuthCompletionForwarder implements Continuation {
    private final TaskCompletionSource completer;

    public AuthCompletionForwarder(TaskCompletionSource completer) {
        this.completer = completer;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUser.completeWithNull(this.completer, task);
        return null;
    }
}

/*
 * Waits for a task to finish, then gives the task and the stored completer to
 * FriendRequest.resolveEmptyResult; its own result is null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class EmptyResultForwarder implements Continuation {
    private final TaskCompletionSource completer;

    public EmptyResultForwarder(TaskCompletionSource completer) {
        this.completer = completer;
    }

    @Override
    public final Object then(Task task) throws Exception {
        FriendRequest.resolveEmptyResult(this.completer, task);
        return null;
    }
}

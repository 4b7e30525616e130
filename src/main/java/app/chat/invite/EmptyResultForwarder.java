package app.chat.invite;

import c.Continuation;
import c.Task;
import c.TaskCompletionSource;

/**
 * Hands the finished task and completer to FriendRequest.resolveEmptyResult, then returns null.
 */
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

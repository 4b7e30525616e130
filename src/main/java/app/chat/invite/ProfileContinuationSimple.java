/*
 * Continuation that holds only a completion source. It passes that source and its finished chained
 * task to FriendRequest.resolveNullResult, and returns null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class ProfileContinuationSimple implements Continuation {
    private final TaskCompletionSource source;

    public ProfileContinuationSimple(TaskCompletionSource source) {
        this.source = source;
    }

    @Override
    public final Object then(Task task) throws Exception {
        FriendRequest.resolveNullResult(this.source, task);
        return null;
    }
}

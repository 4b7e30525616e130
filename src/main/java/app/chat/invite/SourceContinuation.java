/*
 * Continuation that holds only a completion source. When its chained task completes, it passes the
 * source and that task to AppUser.handleWeChatAuth, and returns null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class SourceContinuation implements Continuation {
    private final TaskCompletionSource source;

    public SourceContinuation(TaskCompletionSource source) {
        this.source = source;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUser.handleWeChatAuth(this.source, task);
        return null;
    }
}

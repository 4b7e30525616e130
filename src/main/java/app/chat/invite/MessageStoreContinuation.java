/*
 * When its chained task completes, this continuation passes a captured completion source, an
 * AppUser and that task to AppUser.completeWithLoadedUser. It returns null and never settles the
 * source itself.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class MessageStoreContinuation implements Continuation {
    private final TaskCompletionSource source;
    private final AppUser messageStore;

    public MessageStoreContinuation(TaskCompletionSource source, AppUser messageStore) {
        this.source = source;
        this.messageStore = messageStore;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUser.completeWithLoadedUser(this.source, this.messageStore, task);
        return null;
    }
}

/*
 * Continuation shaped like MessageStoreContinuation that calls AppUser.completeWithLoadedAppUser
 * instead, passing the source, the AppUser and the finished task. It returns null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class MessageStoreSimpleContinuation implements Continuation {
    private final TaskCompletionSource source;
    private final AppUser messageStore;

    public MessageStoreSimpleContinuation(TaskCompletionSource source, AppUser messageStore) {
        this.source = source;
        this.messageStore = messageStore;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUser.completeWithLoadedAppUser(this.source, this.messageStore, task);
        return null;
    }
}

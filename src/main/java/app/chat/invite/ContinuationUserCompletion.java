/*
 * Bolts continuation that stores an AppUser and a completion source at construction. Once the
 * preceding task finishes, it passes both plus that task to AppUser.handleUserUpdate, and it
 * yields null itself.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class ContinuationUserCompletion implements Continuation {
    private final AppUser user;
    private final TaskCompletionSource completion;

    public ContinuationUserCompletion(AppUser user, TaskCompletionSource completion) {
        this.user = user;
        this.completion = completion;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUser.handleUserUpdate(this.user, this.completion, task);
        return null;
    }
}

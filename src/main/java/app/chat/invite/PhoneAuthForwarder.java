/*
 * Keeps a completer and, once the preceding task ends, hands the completer and the task to
 * AppUser.handlePhoneAuth; its own result is null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class PhoneAuthForwarder implements Continuation {
    private final TaskCompletionSource completer;

    public PhoneAuthForwarder(TaskCompletionSource completer) {
        this.completer = completer;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUser.handlePhoneAuth(this.completer, task);
        return null;
    }
}

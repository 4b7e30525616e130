/*
 * Bolts continuation that captures a boolean flag, a key, a phone number and a completion source.
 * It passes them with the finished task to AppUser.removeBlockedFriend, and it returns null
 * without examining the task.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class FlagContinuation implements Continuation {
    private final boolean filterFetch;
    private final String key;
    private final String phoneNumber;
    private final TaskCompletionSource completion;

    public FlagContinuation(boolean filterFetch, String key, String phoneNumber, TaskCompletionSource completion) {
        this.filterFetch = filterFetch;
        this.key = key;
        this.phoneNumber = phoneNumber;
        this.completion = completion;
    }

    @Override
    public final Object then(Task task) throws Exception {
        // Fields are passed in constructor order, with the task appended last.
        AppUser.removeBlockedFriend(this.filterFetch, this.key, this.phoneNumber, this.completion, task);
        return null;
    }
}

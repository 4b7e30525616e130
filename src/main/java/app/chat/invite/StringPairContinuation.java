/*
 * Bolts continuation that keeps two strings, a key and a mode, plus a completion source. It hands
 * them with the finished task to Circle.notifyCircleUpdated, and its own result is null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class StringPairContinuation implements Continuation {
    private final String key;
    private final String mode;
    private final TaskCompletionSource completion;

    public StringPairContinuation(String key, String mode, TaskCompletionSource completion) {
        this.key = key;
        this.mode = mode;
        this.completion = completion;
    }

    @Override
    public final Object then(Task task) throws Exception {
        Circle.notifyCircleUpdated(this.key, this.mode, this.completion, task);
        return null;
    }
}

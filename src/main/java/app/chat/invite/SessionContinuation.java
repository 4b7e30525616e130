/*
 * Bolts continuation that stores a completion source and a Circle. When the preceding task
 * finishes, it passes both and that task to Circle.completeWithCircle, and it returns null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class SessionContinuation implements Continuation {
    private final TaskCompletionSource completion;
    private final Circle session;

    public SessionContinuation(TaskCompletionSource completion, Circle session) {
        this.completion = completion;
        this.session = session;
    }

    @Override
    public final Object then(Task task) throws Exception {
        Circle.completeWithCircle(this.completion, this.session, task);
        return null;
    }
}

/*
 * When its chained task completes, this continuation forwards the captured completion source, the
 * list and that task to Circle.completeWithListResult. It never completes the source itself and
 * returns null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.List;

public final class ConversationContinuation implements Continuation {
    private final TaskCompletionSource source;
    private final List items;

    public ConversationContinuation(TaskCompletionSource source, List items) {
        this.source = source;
        this.items = items;
    }

    @Override
    public final Object then(Task task) throws Exception {
        Circle.completeWithListResult(this.source, this.items, task);
        return null;
    }
}

/*
 * Continuation that has the same two fields as ConversationContinuation but routes them to
 * Circle.completeWithList, passing the finished task along and returning null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.List;

public final class ConversationListContinuation implements Continuation {
    private final TaskCompletionSource source;
    private final List items;

    public ConversationListContinuation(TaskCompletionSource source, List items) {
        this.source = source;
        this.items = items;
    }

    @Override
    public final Object then(Task task) throws Exception {
        Circle.completeWithList(this.source, this.items, task);
        return null;
    }
}

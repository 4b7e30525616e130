/*
 * When its chained task completes, this continuation passes a captured id, an int index, a list
 * and that task to ChatMessage.onPostBatchFetched. It holds no completion source and returns null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;

import java.util.List;

public final class IndexedListContinuation implements Continuation {
    private final String id;
    private final int index;
    private final List items;

    public IndexedListContinuation(String id, int index, List items) {
        this.id = id;
        this.index = index;
        this.items = items;
    }

    @Override
    public final Object then(Task task) throws Exception {
        ChatMessage.onPostBatchFetched(this.id, this.index, this.items, task);
        return null;
    }
}

/*
 * Continuation with no completion source: when its chained task completes, it passes a captured
 * id, a list and that task to Post.onRelatedCirclesFetched, and returns null.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.Continuation;
import bolts.Task;

import java.util.List;

public final class IdListContinuation implements Continuation {
    private final String id;
    private final List items;

    public IdListContinuation(String id, List items) {
        this.id = id;
        this.items = items;
    }

    @Override
    public final Object then(Task task) throws Exception {
        Post.onRelatedCirclesFetched(this.id, this.items, task);
        return null;
    }
}

package app.chat.invite;

import bolts.Continuation;
import bolts.Task;

/**
 * Passes the finished task, with id, to Post.handleTaskForId, then returns null.
 */
public final class IdTaskContinuation implements Continuation {
    private final String id;

    public IdTaskContinuation(String id) {
        this.id = id;
    }

    @Override
    public final Object then(Task task) throws Exception {
        Post.handleTaskForId(this.id, task);
        return null;
    }
}

package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.Continuation;
import bolts.Task;

/**
 * Passes the finished task, with id, to Post.onRelatedUsersFetched, then returns null.
 */
public final class IdTaskContinuation implements Continuation {
    private final String id;

    public IdTaskContinuation(String id) {
        this.id = id;
    }

    @Override
    public final Object then(Task task) throws Exception {
        Post.onRelatedUsersFetched(this.id, task);
        return null;
    }
}

package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.List;

/**
 * Hands the finished task, with id, ids and completer, to Post.forwardIdsTaskResult. The
 * continuation's own result is always null.
 */
public final class ListTaskForwarder implements Continuation {
    private final String id;
    private final List ids;
    private final TaskCompletionSource completer;

    public ListTaskForwarder(String id, List ids, TaskCompletionSource completer) {
        this.id = id;
        this.ids = ids;
        this.completer = completer;
    }

    @Override
    public final Object then(Task task) throws Exception {
        Post.forwardIdsTaskResult(this.id, this.ids, this.completer, task);
        return null;
    }
}

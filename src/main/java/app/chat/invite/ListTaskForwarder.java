package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.List;

/**
 * Hands the finished task, with id, ids and completer, to Post.finishUserPosts. The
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
        Post.finishUserPosts(this.id, this.ids, this.completer, task);
        return null;
    }
}

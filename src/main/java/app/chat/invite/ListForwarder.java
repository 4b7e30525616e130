/*
 * Stores an id, an id list and a completer so they outlive the asynchronous step. Its then method
 * returns null, so the task it produces carries no result of its own.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.List;

/**
 * Passes the finished task, with id, ids and completer, to Post.saveFetchedPosts.
 */
public final class ListForwarder implements Continuation {
    private final String id;
    private final List ids;
    private final TaskCompletionSource completer;

    public ListForwarder(String id, List ids, TaskCompletionSource completer) {
        this.id = id;
        this.ids = ids;
        this.completer = completer;
    }

    @Override
    public final Object then(Task task) throws Exception {
        Post.saveFetchedPosts(this.id, this.ids, this.completer, task);
        return null;
    }
}

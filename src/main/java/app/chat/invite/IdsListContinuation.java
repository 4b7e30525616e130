package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.List;

/**
 * Hands the finished task, with id, ids and completer, to Post.finishWallPosts. Its own result is
 * always null.
 */
public final class IdsListContinuation implements Continuation {
    private final String id;
    private final List ids;
    private final TaskCompletionSource completer;

    public IdsListContinuation(String id, List ids, TaskCompletionSource completer) {
        this.id = id;
        this.ids = ids;
        this.completer = completer;
    }

    @Override
    public final Object then(Task task) throws Exception {
        Post.finishWallPosts(this.id, this.ids, this.completer, task);
        return null;
    }
}

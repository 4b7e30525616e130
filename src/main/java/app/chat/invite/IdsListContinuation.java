package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.List;

/**
 * Hands the finished task, with id, ids and completer, to Post.continueWithIds. Its own result is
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
        Post.continueWithIds(this.id, this.ids, this.completer, task);
        return null;
    }
}

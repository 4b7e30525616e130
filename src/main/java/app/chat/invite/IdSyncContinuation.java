/*
 * When its chained task completes, this continuation passes a captured completion source, an id
 * and that task to Post.resolveWithPostId. It returns null and leaves the source to the delegate.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class IdSyncContinuation implements Continuation {
    private final TaskCompletionSource source;
    private final String id;

    public IdSyncContinuation(TaskCompletionSource source, String id) {
        this.source = source;
        this.id = id;
    }

    @Override
    public final Object then(Task task) throws Exception {
        Post.resolveWithPostId(this.source, this.id, task);
        return null;
    }
}

package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.Task;
import bolts.TaskCompletionSource;
import bolts.Continuation;

import java.util.List;

/**
 * Continuation that passes the captured circle id, the request ids and the finished task to
 * Post.finishHashtagPosts.
 */
public final class ListContinuation implements Continuation {
    private final String circleId;
    private final List requestIds;
    private final TaskCompletionSource callback;

    public ListContinuation(String circleId, List requestIds, TaskCompletionSource callback) {
        this.circleId = circleId;
        this.requestIds = requestIds;
        this.callback = callback;
    }

    @Override
    public final Object then(Task task) throws Exception {
        Post.finishHashtagPosts(this.circleId, this.requestIds, this.callback, task);
        return null;
    }
}

package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.Task;
import bolts.TaskCompletionSource;
import bolts.Continuation;

/**
 * Continuation that passes the captured circle id, the post and the finished task to
 * Post.finishPostSync.
 */
public final class UserContinuation implements Continuation {
    private final String circleId;
    private final Post service;
    private final TaskCompletionSource callback;

    public UserContinuation(String circleId, Post service, TaskCompletionSource callback) {
        this.circleId = circleId;
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final Object then(Task task) throws Exception {
        Post.finishPostSync(this.circleId, this.service, this.callback, task);
        return null;
    }
}

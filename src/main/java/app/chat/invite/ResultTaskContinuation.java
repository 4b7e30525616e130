package app.chat.invite;

import app.core.main.data.parse.Post;

/**
 * Continuation that hands the finished task to Post.finishDelete and always returns null.
 */
public final class ResultTaskContinuation implements bolts.Continuation {
    private final bolts.TaskCompletionSource taskSource;

    public ResultTaskContinuation(bolts.TaskCompletionSource taskSource) {

        this.taskSource = taskSource;
    }

    @java.lang.Override
    public final java.lang.Object then(bolts.Task task) throws java.lang.Exception {
        Post.finishDelete(taskSource, task);
        return null;
    }
}

package app.chat.invite;

/**
 * Continuation that hands the finished task to Post.completeTask and always returns null.
 */
public final class ResultTaskContinuation implements bolts.Continuation {
    private final bolts.TaskCompletionSource taskSource;

    public ResultTaskContinuation(bolts.TaskCompletionSource taskSource) {

        this.taskSource = taskSource;
    }

    @java.lang.Override
    public final java.lang.Object then(bolts.Task task) throws java.lang.Exception {
        Post.completeTask(taskSource, task);
        return null;
    }
}

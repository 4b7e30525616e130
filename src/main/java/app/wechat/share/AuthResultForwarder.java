/*
 * A Bolts continuation that copies a finished task's result or error into the completion source it
 * was built with, through WeChatManager.forwardTaskResult, and returns null itself.
 */
package app.wechat.share;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class AuthResultForwarder implements Continuation {
    private final TaskCompletionSource resultSource;

    public AuthResultForwarder(TaskCompletionSource resultSource) {
        this.resultSource = resultSource;
    }

    @Override
    public final Object then(Task task) throws Exception {
        WeChatManager.forwardTaskResult(resultSource, task);
        return null;
    }
}

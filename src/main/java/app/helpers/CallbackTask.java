/*
 * Bolts continuation that, once the task it follows finishes, passes that task and the stored
 * completion source to AppUtils.onCallbackTaskDone and yields null.
 */
package app.helpers;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class CallbackTask implements Continuation {
    private final TaskCompletionSource taskCompletionSource;

    public CallbackTask(TaskCompletionSource taskCompletionSource) {
        this.taskCompletionSource = taskCompletionSource;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUtils.onCallbackTaskDone(this.taskCompletionSource, task);
        return null;
    }
}

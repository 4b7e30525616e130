/*
 * Bolts continuation that, once the task it follows finishes, passes the stored completion source
 * and that task to AppUtils.onComputeDistanceDone, then returns null.
 */
package app.helpers;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class NetworkTask implements Continuation {
    private final TaskCompletionSource taskCompletionSource;

    public NetworkTask(TaskCompletionSource taskCompletionSource) {
        this.taskCompletionSource = taskCompletionSource;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUtils.onComputeDistanceDone(this.taskCompletionSource, task);
        return null;
    }
}

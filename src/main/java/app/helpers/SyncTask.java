/*
 * Bolts continuation that keeps a name, a parameter map and a completion source until the task it
 * follows completes. It then hands them, with that task, to AppUtils.onSyncWithParamsDone; the
 * continuation itself yields null.
 */
package app.helpers;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.Map;

public final class SyncTask implements Continuation {
    private final String name;
    private final Map params;
    private final TaskCompletionSource taskCompletionSource;

    public SyncTask(String name, Map params, TaskCompletionSource taskCompletionSource) {
        this.name = name;
        this.params = params;
        this.taskCompletionSource = taskCompletionSource;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUtils.onSyncWithParamsDone(this.name, this.params, this.taskCompletionSource, task);
        return null;
    }
}

/*
 * Bolts continuation that holds a name, an item list, a parameter map and a completion source
 * until the task it follows finishes. It then hands all four, with that finished task, to
 * AppUtils.onSyncItemsDone. It returns null, so any outcome has to travel through the completion
 * source.
 */
package app.helpers;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.List;
import java.util.Map;

public final class BulkSyncTask implements Continuation {
    private final String name;
    private final List items;
    private final Map params;
    private final TaskCompletionSource taskCompletionSource;

    public BulkSyncTask(String name, List items, Map params, TaskCompletionSource taskCompletionSource) {
        this.name = name;
        this.items = items;
        this.params = params;
        this.taskCompletionSource = taskCompletionSource;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUtils.onSyncItemsDone(this.name, this.items, this.params, this.taskCompletionSource, task);
        return null;
    }
}

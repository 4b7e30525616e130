/*
 * Bolts continuation that holds a completion source, a name and an int until the task it follows
 * completes. It then passes all three, with that task, to AppUtils.onPingHostDone; its own result
 * is null.
 */
package app.helpers;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class ParseTask implements Continuation {
    private final TaskCompletionSource taskCompletionSource;
    private final String name;
    private final int value;

    public ParseTask(TaskCompletionSource taskCompletionSource, String name, int value) {
        this.taskCompletionSource = taskCompletionSource;
        this.name = name;
        this.value = value;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUtils.onPingHostDone(this.taskCompletionSource, this.name, this.value, task);
        return null;
    }
}

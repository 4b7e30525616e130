/*
 * Bolts continuation that keeps a key, a footprint list and a completion source, and hands them
 * with the finished task to Footprint.filterValidFootprints. The list is kept by reference, not
 * copied, and then() returns null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.List;

public final class ListContinuation22 implements Continuation {
    private final String key;
    private final List footprints;
    private final TaskCompletionSource completion;

    public ListContinuation22(String key, List footprints, TaskCompletionSource completion) {
        this.key = key;
        this.footprints = footprints;
        this.completion = completion;
    }

    @Override
    public final Object then(Task task) throws Exception {
        Footprint.filterValidFootprints(this.key, this.footprints, this.completion, task);
        return null;
    }
}

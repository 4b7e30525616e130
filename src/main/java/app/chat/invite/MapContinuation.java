/*
 * Bolts continuation that keeps a map, a key and a completion source, and passes all three with
 * the finished task to JoinCircleRequest.storeFetchedRequests. The map is stored by reference, and
 * then() returns null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.Map;

public final class MapContinuation implements Continuation {
    private final Map circles;
    private final String key;
    private final TaskCompletionSource completion;

    public MapContinuation(Map circles, String key, TaskCompletionSource completion) {
        this.circles = circles;
        this.key = key;
        this.completion = completion;
    }

    @Override
    public final Object then(Task task) throws Exception {
        JoinCircleRequest.storeFetchedRequests(this.circles, this.key, this.completion, task);
        return null;
    }
}

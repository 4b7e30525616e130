/*
 * Bolts continuation with no completion source. It passes a key, a list of requests and the
 * finished task to JoinCircleRequest.markRequestsRead, and it returns null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;

import java.util.List;

public final class ListContinuation3 implements Continuation {
    private final String key;
    private final List requests;

    public ListContinuation3(String key, List requests) {
        this.key = key;
        this.requests = requests;
    }

    @Override
    public final Object then(Task task) throws Exception {
        JoinCircleRequest.markRequestsRead(this.key, this.requests, task);
        return null;
    }
}

/*
 * A bolts continuation that holds the accept-request context (id, job, request id, app and
 * completer) until the earlier task finishes. It then passes all of it, with that task, to
 * JoinCircleRequest.finishAcceptWithNull.
 */
package app.chat.invite;

import j.b.a.h.cache.ServerModelUpdateJob;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import me.velvilio.velvilio.VelvilioApp;

public final class AcceptRequestContinuation implements Continuation {
    private final String id;
    private final ServerModelUpdateJob job;
    private final String requestId;
    private final VelvilioApp app;
    private final TaskCompletionSource completer;

    public AcceptRequestContinuation(String id, ServerModelUpdateJob job, String requestId, VelvilioApp app, TaskCompletionSource completer) {
        this.id = id;
        this.job = job;
        this.requestId = requestId;
        this.app = app;
        this.completer = completer;
    }

    @Override
    public final Object then(Task task) throws Exception {
        JoinCircleRequest.finishAcceptWithNull(this.id, this.job, this.requestId, this.app, this.completer, task);
        // The returned null becomes the result of the task this continuation produces, so anything
        // chained after it receives null.
        return null;
    }
}

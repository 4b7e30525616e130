/*
 * Bolts continuation that carries two update jobs and a completion source, and hands them with the
 * finished task to Post.finishLockAndHiddenJobs. The first job goes first and the second goes
 * second, matching constructor order.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import j.b.a.h.cache.ServerModelUpdateJob;

public final class RequestContinuation implements Continuation {
    private final ServerModelUpdateJob request;
    private final ServerModelUpdateJob updateRequest;
    private final TaskCompletionSource completion;

    public RequestContinuation(ServerModelUpdateJob request, ServerModelUpdateJob updateRequest, TaskCompletionSource completion) {
        this.request = request;
        this.updateRequest = updateRequest;
        this.completion = completion;
    }

    @Override
    public final Object then(Task task) throws Exception {
        // The task's outcome is not examined here and is passed on as the last argument.
        Post.finishLockAndHiddenJobs(this.request, this.updateRequest, this.completion, task);
        return null;
    }
}

package app.chat.invite;

import bolts.Task;
import bolts.TaskCompletionSource;
import bolts.Continuation;

import j.b.a.h.cache.ServerModelUpdateJob;

/**
 * Continuation that hands the update job, its second captured value and the finished task to
 * Post.onUpdateFinished. It always returns null.
 */
public final class PostTaskContinuation implements Continuation {

    @Override
    public final Object then(Task task) throws Exception {
        Post.onUpdateFinished(this.serverModelUpdateJob, this.taskCompletionSource, task);
        return null;
    }

    private final ServerModelUpdateJob serverModelUpdateJob;
    private final TaskCompletionSource taskCompletionSource;


    public PostTaskContinuation(ServerModelUpdateJob serverModelUpdateJob, TaskCompletionSource taskCompletionSource) {
        this.serverModelUpdateJob = serverModelUpdateJob;
        this.taskCompletionSource = taskCompletionSource;
    }
}

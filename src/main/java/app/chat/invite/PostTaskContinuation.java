package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.Task;
import bolts.TaskCompletionSource;
import bolts.Continuation;

import j.b.a.h.cache.ServerModelUpdateJob;

/**
 * Continuation that hands the update job, its second captured value and the finished task to
 * Post.finishModifyJob. It always returns null.
 */
public final class PostTaskContinuation implements Continuation {

    @Override
    public final Object then(Task task) throws Exception {
        Post.finishModifyJob(this.serverModelUpdateJob, this.taskCompletionSource, task);
        return null;
    }

    private final ServerModelUpdateJob serverModelUpdateJob;
    private final TaskCompletionSource taskCompletionSource;


    public PostTaskContinuation(ServerModelUpdateJob serverModelUpdateJob, TaskCompletionSource taskCompletionSource) {
        this.serverModelUpdateJob = serverModelUpdateJob;
        this.taskCompletionSource = taskCompletionSource;
    }
}

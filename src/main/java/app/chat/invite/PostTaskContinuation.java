package app.chat.invite;

import c.h_2;

import j.b.a.h.cache.ServerModelUpdateJob;

/**
 * Continuation that hands the update job, its second captured value and the finished task to
 * Post.onUpdateFinished. It always returns null.
 */
public final class PostTaskContinuation implements h_2 {

    @Override
    public final Object then(c.i_2 task) throws Exception {
        Post.onUpdateFinished(this.serverModelUpdateJob, this.taskCompletionSource, task);
        return null;
    }

    private final ServerModelUpdateJob serverModelUpdateJob;
    private final c.n_2 taskCompletionSource;


    public PostTaskContinuation(ServerModelUpdateJob serverModelUpdateJob, c.n_2 taskCompletionSource) {
        this.serverModelUpdateJob = serverModelUpdateJob;
        this.taskCompletionSource = taskCompletionSource;
    }
}

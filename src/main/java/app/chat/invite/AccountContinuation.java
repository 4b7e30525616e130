package app.chat.invite;

import j.b.a.h.cache.ServerModelUpdateJob;

import c.h_2;

/**
 * Continuation that ends a pending model update through Post.completeModelUpdate once the task
 * finishes, and then completes the callback.
 */
public final class AccountContinuation implements h_2 {
    private final ServerModelUpdateJob unreadCounter;
    private final c.n_2 callback;

    public AccountContinuation(ServerModelUpdateJob serverModelUpdateJob, c.n_2 taskCompletionSource) {
        this.unreadCounter = serverModelUpdateJob;
        this.callback = taskCompletionSource;
    }

    @Override
    public final Object then(c.i_2 task) throws Exception {
        Post.completeModelUpdate(this.unreadCounter, this.callback, task);
        return null;
    }
}

package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.Task;
import bolts.TaskCompletionSource;
import j.b.a.h.cache.ServerModelUpdateJob;

import bolts.Continuation;

/**
 * Continuation that ends a pending model update through Post.finishFollowJob once the task
 * finishes, and then completes the callback.
 */
public final class AccountContinuation implements Continuation {
    private final ServerModelUpdateJob unreadCounter;
    private final TaskCompletionSource callback;

    public AccountContinuation(ServerModelUpdateJob serverModelUpdateJob, TaskCompletionSource taskCompletionSource) {
        this.unreadCounter = serverModelUpdateJob;
        this.callback = taskCompletionSource;
    }

    @Override
    public final Object then(Task task) throws Exception {
        Post.finishFollowJob(this.unreadCounter, this.callback, task);
        return null;
    }
}

/*
 * Continuation that carries a ServerModelUpdateJob and a completion source until its chained task
 * completes, then hands them with the task to Post.finishLockJob.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import j.b.a.h.cache.ServerModelUpdateJob;

public final class ConversationFetchContinuation implements Continuation {
    private final ServerModelUpdateJob conversation;
    private final TaskCompletionSource source;

    public ConversationFetchContinuation(ServerModelUpdateJob conversation, TaskCompletionSource source) {
        this.conversation = conversation;
        this.source = source;
    }

    @Override
    public final Object then(Task task) throws Exception {
        // The finished task goes along as it is, so the delegate sees success, fault or
        // cancellation.
        Post.finishLockJob(this.conversation, this.source, task);
        return null;
    }
}

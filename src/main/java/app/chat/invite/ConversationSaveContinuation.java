/*
 * Continuation that carries a ServerModelUpdateJob and a completion source until its chained task
 * completes, then passes them with that task to Post.finishHashtagsJob and returns null.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import j.b.a.h.cache.ServerModelUpdateJob;

public final class ConversationSaveContinuation implements Continuation {
    private final ServerModelUpdateJob conversation;
    private final TaskCompletionSource source;

    public ConversationSaveContinuation(ServerModelUpdateJob conversation, TaskCompletionSource source) {
        this.conversation = conversation;
        this.source = source;
    }

    @Override
    public final Object then(Task task) throws Exception {
        // Settling the source is left to the delegate.
        Post.finishHashtagsJob(this.conversation, this.source, task);
        return null;
    }
}

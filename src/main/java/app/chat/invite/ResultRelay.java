package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import j.b.a.h.cache.ServerModelUpdateJob;

/**
 * Continuation that passes the stored job, the completion and the finished task to
 * ChatInvitation.onPostSynced. It always returns null.
 */
public final class ResultRelay implements Continuation {
    private final ServerModelUpdateJob source;
    private final TaskCompletionSource completion;

    public ResultRelay(ServerModelUpdateJob source, TaskCompletionSource completion) {
        this.source = source;
        this.completion = completion;
    }

    @Override
    public final Object then(Task task) throws Exception {
        ChatInvitation.onPostSynced(source, completion, task);
        return null;
    }
}

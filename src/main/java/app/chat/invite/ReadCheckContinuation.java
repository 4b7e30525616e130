/*
 * Holds an id and a ServerModelUpdateJob. After the preceding task finishes, it passes both, with
 * the task, to FriendRequest.finishIfRead; no completer is involved, and it returns null.
 */
package app.chat.invite;

import j.b.a.h.cache.ServerModelUpdateJob;

import bolts.Continuation;
import bolts.Task;

public final class ReadCheckContinuation implements Continuation {
    private final String id;
    private final ServerModelUpdateJob job;

    public ReadCheckContinuation(String id, ServerModelUpdateJob job) {
        this.id = id;
        this.job = job;
    }

    @Override
    public final Object then(Task task) throws Exception {
        FriendRequest.finishIfRead(this.id, this.job, task);
        return null;
    }
}

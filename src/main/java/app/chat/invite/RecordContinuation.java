/*
 * Bolts continuation that passes a key, a Poll and the finished task to Post.onPollSaved. It holds
 * no completion source and returns null.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.Continuation;
import bolts.Task;

public final class RecordContinuation implements Continuation {
    private final String key;
    private final Poll poll;

    public RecordContinuation(String key, Poll poll) {
        this.key = key;
        this.poll = poll;
    }

    @Override
    public final Object then(Task task) throws Exception {
        Post.onPollSaved(this.key, this.poll, task);
        return null;
    }
}

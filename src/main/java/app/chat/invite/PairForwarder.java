package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.Continuation;
import bolts.Task;

/**
 * Passes the finished task, with id and type, to Post.onLinkSaved. No completer is kept.
 */
public final class PairForwarder implements Continuation {
    private final String id;
    private final String type;

    public PairForwarder(String id, String type) {
        this.id = id;
        this.type = type;
    }

    @Override
    public final Object then(Task task) throws Exception {
        Post.onLinkSaved(this.id, this.type, task);
        return null;
    }
}

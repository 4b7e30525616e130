package app.chat.invite;

import c.h_2;
import c.i_2;
import c.n_2;

import java.util.List;

public final class ListContinuation4 implements h_2 {
    private final String key;
    private final List posts;
    private final n_2 completion;

    public ListContinuation4(String key, List posts, n_2 completion) {
        this.key = key;
        this.posts = posts;
        this.completion = completion;
    }

    /**
     * The posts list is held by reference, not copied; the handler receives it with key,
     * completion and task.
     */
    @Override
    public final Object then(i_2 task) throws Exception {
        Post.fetchPostsByIdsTask(this.key, this.posts, this.completion, task);
        return null;
    }
}

package app.chat.invite;

import c.h_2;
import c.i_2;
import c.n_2;

public final class CompletionContinuation5 implements h_2 {
    private final n_2 completion;

    public CompletionContinuation5(n_2 completion) {
        this.completion = completion;
    }

    /**
     * Always returns null; completion and task go straight to the handler.
     */
    @Override
    public final Object then(i_2 task) throws Exception {
        Post.finishPostsTask(this.completion, task);
        return null;
    }
}

package app.chat.invite;

import c.h_2;
import c.i_2;
import c.n_2;

public final class CompletionContinuation7 implements h_2 {
    private final n_2 completion;

    public CompletionContinuation7(n_2 completion) {
        this.completion = completion;
    }

    /**
     * Always returns null; the captured completion is passed on with the task.
     */
    @Override
    public final Object then(i_2 task) throws Exception {
        Post.completePostsTask(this.completion, task);
        return null;
    }
}

package app.chat.invite;

import c.h_2;
import c.i_2;
import c.n_2;

public final class UserContinuation2 implements h_2 {
    private final n_2 completion;

    public UserContinuation2(n_2 completion) {
        this.completion = completion;
    }

    /**
     * Always returns null; the captured completion is handed on with the task.
     */
    @Override
    public final Object then(i_2 task) throws Exception {
        AppUser.completeWithNullAfterFetch(this.completion, task);
        return null;
    }
}

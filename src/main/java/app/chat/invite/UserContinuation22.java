package app.chat.invite;

import c.h_2;
import c.i_2;
import c.n_2;

public final class UserContinuation22 implements h_2 {
    private final n_2 completion;

    /**
     * Always returns null; the captured completion is handed on with the task.
     */
    public UserContinuation22(n_2 tcs) {
        this.completion = tcs;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        AppUser.completeWithNullResult(this.completion, task);
        return null;
    }
}

package app.chat.invite;

import c.h_2;
import c.i_2;
import c.n_2;

public final class ContinuationUserCompletion implements h_2 {
    private final AppUser user;
    private final n_2 completion;

    public ContinuationUserCompletion(AppUser user, n_2 completion) {
        this.user = user;
        this.completion = completion;
    }

    /**
     * Passes the user and completion captured at construction along with the task; the return
     * value is always null.
     */
    @Override
    public final Object then(i_2 task) throws Exception {
        AppUser.handleUserUpdate(this.user, this.completion, task);
        return null;
    }
}

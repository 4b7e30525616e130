package app.chat.invite;

import c.h_2;
import c.i_2;
import c.n_2;

public final class ContinuationCompletion implements h_2 {
    private final n_2 completion;

    public ContinuationCompletion(n_2 completion) {
        this.completion = completion;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        AppUser.handleFetchedUser(this.completion, task);
        return null;
    }
}

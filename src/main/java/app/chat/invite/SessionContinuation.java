package app.chat.invite;

import c.h_2;
import c.i_2;
import c.n_2;

public final class SessionContinuation implements h_2 {
    private final n_2 completion;
    private final Circle session;

    /**
     * The captured circle goes to the handler together with the completion and the task; always
     * returns null.
     */
    public SessionContinuation(n_2 completion, Circle session) {
        this.completion = completion;
        this.session = session;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        Circle.completeWithCircle(this.completion, this.session, task);
        return null;
    }
}

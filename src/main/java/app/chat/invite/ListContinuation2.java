package app.chat.invite;

import c.h_2;
import c.i_2;
import c.n_2;

import java.util.List;

public final class ListContinuation2 implements h_2 {
    private final String key;
    private final List users;
    private final n_2 completion;

    /**
     * The users list is kept by reference, so changes made to it before the task runs reach the
     * handler.
     */
    public ListContinuation2(String key, List users, n_2 completion) {
        this.key = key;
        this.users = users;
        this.completion = completion;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        Post.subscribePostUsers(this.key, this.users, this.completion, task);
        return null;
    }
}

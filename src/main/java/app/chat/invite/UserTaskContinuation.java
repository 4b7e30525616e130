package app.chat.invite;

import c.h_2;

import com.parse.ParseUser;

/**
 * Continuation that passes the finished task, the captured user and the callback to
 * AppUser.completeUserTask.
 */
public final class UserTaskContinuation implements h_2 {
    private final c.n_2 callback;
    private final ParseUser user;

    public UserTaskContinuation(c.n_2 callback, ParseUser user) {
        this.callback = callback;
        this.user = user;
    }

    @Override
    public final Object then(c.i_2 task) throws Exception {
        AppUser.completeUserTask(this.callback, this.user, task);
        return null;
    }
}

package app.chat.invite;

import bolts.Task;
import bolts.TaskCompletionSource;
import bolts.Continuation;

import com.parse.ParseUser;

/**
 * Continuation that passes the finished task, the captured user and the callback to
 * AppUser.forwardEmailUser.
 */
public final class UserTaskContinuation implements Continuation {
    private final TaskCompletionSource callback;
    private final ParseUser user;

    public UserTaskContinuation(TaskCompletionSource callback, ParseUser user) {
        this.callback = callback;
        this.user = user;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUser.forwardEmailUser(this.callback, this.user, task);
        return null;
    }
}

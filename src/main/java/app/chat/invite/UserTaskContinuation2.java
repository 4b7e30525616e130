package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.parse.ParseUser;

/**
 * Keeps the user so that AppUser.forwardPhoneUser receives it with the finished task and
 * completer.
 */
public final class UserTaskContinuation2 implements Continuation {
    private final ParseUser user;
    private final TaskCompletionSource completer;

    public UserTaskContinuation2(TaskCompletionSource completer, ParseUser user) {
        this.completer = completer;
        this.user = user;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUser.forwardPhoneUser(this.completer, this.user, task);
        return null;
    }
}

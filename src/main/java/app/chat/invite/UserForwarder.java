package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.parse.ParseUser;

/**
 * Keeps the user from the login step so that AppUser.completeWithAppUser receives it with the
 * finished task.
 */
public final class UserForwarder implements Continuation {
    private final ParseUser user;
    private final TaskCompletionSource completer;

    public UserForwarder(TaskCompletionSource completer, ParseUser user) {
        this.completer = completer;
        this.user = user;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUser.completeWithAppUser(this.completer, this.user, task);
        return null;
    }
}

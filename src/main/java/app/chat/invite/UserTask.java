/*
 * Bolts continuation that keeps a completion source and a ParseUser; when the awaited task
 * finishes, it forwards both with the task to AppUser.forwardUser and returns null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.parse.ParseUser;

public final class UserTask implements Continuation {
    private final TaskCompletionSource completion;
    private final ParseUser user;

    public UserTask(TaskCompletionSource completion, ParseUser user) {
        this.completion = completion;
        this.user = user;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUser.forwardUser(completion, user, task);
        return null;
    }
}

/*
 * Bolts continuation that stores a list, a key, a boolean and a completion source. After the
 * awaited task finishes, it passes all of them and the task to AppUser.appendUserId and returns
 * null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.List;

public final class TaskListCompletion implements Continuation {
    private final List list;
    private final String key;
    private final boolean flag;
    private final TaskCompletionSource completion;

    public TaskListCompletion(List list, String key, boolean flag, TaskCompletionSource completion) {
        this.list = list;
        this.key = key;
        this.flag = flag;
        this.completion = completion;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUser.appendUserId(list, key, flag, completion, task);
        return null;
    }
}

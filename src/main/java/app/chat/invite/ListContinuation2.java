/*
 * Bolts continuation that holds a key, a list and a completion source, and passes them with the
 * finished task to Post.finishExplorePosts. The list is stored by reference, so changes made to it
 * before the task finishes are seen by the handler.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.List;

public final class ListContinuation2 implements Continuation {
    private final String key;
    private final List users;
    private final TaskCompletionSource completion;

    public ListContinuation2(String key, List users, TaskCompletionSource completion) {
        this.key = key;
        this.users = users;
        this.completion = completion;
    }

    @Override
    public final Object then(Task task) throws Exception {
        Post.finishExplorePosts(this.key, this.users, this.completion, task);
        return null;
    }
}

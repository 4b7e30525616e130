/*
 * Bolts continuation that captures a key, a posts list and a completion source, and forwards them
 * with the finished task to Post.finishCuratedPosts. The list is held as given, not copied, and
 * then() returns null.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.List;

public final class ListContinuation4 implements Continuation {
    private final String key;
    private final List posts;
    private final TaskCompletionSource completion;

    public ListContinuation4(String key, List posts, TaskCompletionSource completion) {
        this.key = key;
        this.posts = posts;
        this.completion = completion;
    }

    @Override
    public final Object then(Task task) throws Exception {
        Post.finishCuratedPosts(this.key, this.posts, this.completion, task);
        return null;
    }
}

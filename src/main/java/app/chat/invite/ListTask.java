/*
 * Holds its three values until the awaited task finishes, then forwards them; the continuation's
 * own task resolves to null unless finishPostsWithIds throws, in which case it faults.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.List;

/**
 * Continuation that passes the key, id list, completion and finished task to
 * Post.finishPostsWithIds.
 */
public final class ListTask implements Continuation {
    private final String key;
    private final List list;
    private final TaskCompletionSource completion;

    public ListTask(String key, List list, TaskCompletionSource completion) {
        this.key = key;
        this.list = list;
        this.completion = completion;
    }

    @Override
    public final Object then(Task task) throws Exception {
        Post.finishPostsWithIds(key, list, completion, task);
        return null;
    }
}

/*
 * Holds an id, an id list, a date range and a completer. After the preceding task completes, it
 * passes them and that task to Post.finishNewWallPosts and yields null as its own result.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.Date;
import java.util.List;

public final class DateRangeContinuation implements Continuation {
    private final String id;
    private final List ids;
    private final Date startDate;
    private final Date endDate;
    private final TaskCompletionSource completer;

    public DateRangeContinuation(String id, List ids, Date startDate, Date endDate, TaskCompletionSource completer) {
        this.id = id;
        this.ids = ids;
        this.startDate = startDate;
        this.endDate = endDate;
        this.completer = completer;
    }

    @Override
    public final Object then(Task task) throws Exception {
        Post.finishNewWallPosts(this.id, this.ids, this.startDate, this.endDate, this.completer, task);
        // This null only becomes the result of the continuation task, not of the completer.
        return null;
    }
}

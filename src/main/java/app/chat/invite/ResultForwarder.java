/*
 * Keeps a circle id, a list of user ids and a completer. When the earlier task completes, it gives
 * them and the task to Circle.subscribeCircleUsers and returns null as its own result.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.List;

public final class ResultForwarder implements Continuation {
    private final String circleId;
    private final List userIds;
    private final TaskCompletionSource completer;

    public ResultForwarder(String circleId, List userIds, TaskCompletionSource completer) {
        this.circleId = circleId;
        this.userIds = userIds;
        this.completer = completer;
    }

    @Override
    public final Object then(Task task) throws Exception {
        Circle.subscribeCircleUsers(this.circleId, this.userIds, this.completer, task);
        return null;
    }
}

/*
 * Bolts continuation that, when a task finishes, passes that task and the parameter map, user id
 * and completion source captured at construction to FriendRequest.handleResultList.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.HashMap;

public final class FetchTaskContinuation implements Continuation {
    private final HashMap params;
    private final String userId;

    private final TaskCompletionSource completionSource;

    public FetchTaskContinuation(HashMap params, String id, TaskCompletionSource completionSource) {
        this.params = params;
        this.userId = id;
        this.completionSource = completionSource;
    }

    @Override
    public final Object then(Task task) throws Exception {
        FriendRequest.handleResultList(params, userId, completionSource, task);
        // Bolts takes this null as the continuation task's result, so that task carries no value
        // of its own.
        return null;
    }
}

/*
 * Takes the completer first in its constructor, then a user id and a request list. It passes all
 * three, with the finished task, to FriendRequest.filterRequestsLocally and returns null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.List;

public final class ListTaskContinuation implements Continuation {
    private final String userId;
    private final List requests;
    private final TaskCompletionSource completer;

    public ListTaskContinuation(TaskCompletionSource completer, String userId, List requests) {
        this.completer = completer;
        this.userId = userId;
        this.requests = requests;
    }

    @Override
    public final Object then(Task task) throws Exception {
        FriendRequest.filterRequestsLocally(this.completer, this.userId, this.requests, task);
        return null;
    }
}

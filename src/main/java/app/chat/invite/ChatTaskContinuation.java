/*
 * Bolts continuation that, once its task ends, passes the captured user id, update job, completion
 * source and the finished task to FriendRequest.finishAccept, yielding null as its own result.
 */
package app.chat.invite;

import bolts.Task;
import bolts.TaskCompletionSource;
import bolts.Continuation;

import j.b.a.h.cache.ServerModelUpdateJob;

public final class ChatTaskContinuation implements Continuation {

    @Override
    public final Object then(Task task) throws Exception {
        // The task is handed over whether it succeeded, failed or was cancelled.
        FriendRequest.finishAccept(this.userId, this.post, this.friendRequest, task);
        return null;
    }

    private final String userId;
    private final ServerModelUpdateJob post;
    private final TaskCompletionSource friendRequest;


    public ChatTaskContinuation(String userId, ServerModelUpdateJob post, TaskCompletionSource friendRequest) {
        this.userId = userId;
        this.post = post;
        this.friendRequest = friendRequest;
    }
}

/*
 * Bolts continuation that carries five values fixed when the chain is built: a string key, a
 * friend flag, a FriendRequest, an update job and a completion source. When the preceding task
 * finishes, it passes them and that task to FriendRequest.addFriendToList, and then() returns
 * null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import j.b.a.h.cache.ServerModelUpdateJob;

public final class ContinuationBundle implements Continuation {
    private final String key;
    private final boolean isFriend;
    private final FriendRequest helper;
    private final ServerModelUpdateJob request;
    private final TaskCompletionSource completion;

    public ContinuationBundle(String key, boolean isFriend, FriendRequest helper, ServerModelUpdateJob request, TaskCompletionSource completion) {
        this.key = key;
        this.isFriend = isFriend;
        this.helper = helper;
        this.request = request;
        this.completion = completion;
    }

    @Override
    public final Object then(Task task) throws Exception {
        // Argument order must match addFriendToList's parameter list, with the finished task
        // passed last.
        FriendRequest.addFriendToList(this.key, this.isFriend, this.helper, this.request, this.completion, task);
        return null;
    }
}

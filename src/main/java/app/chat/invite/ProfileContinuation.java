/*
 * When its chained task completes, this continuation passes a captured FriendRequest, an id, a
 * completion source and that task to FriendRequest.fetchRequestIfFailed. It returns null as its
 * own result.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

public final class ProfileContinuation implements Continuation {
    private final FriendRequest profile;
    private final String id;
    private final TaskCompletionSource source;

    public ProfileContinuation(FriendRequest profile, String id, TaskCompletionSource source) {
        this.profile = profile;
        this.id = id;
        this.source = source;
    }

    @Override
    public final Object then(Task task) throws Exception {
        FriendRequest.fetchRequestIfFailed(this.profile, this.id, this.source, task);
        return null;
    }
}

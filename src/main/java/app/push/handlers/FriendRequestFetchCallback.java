/*
 * Bolts continuation that passes a finished friend request fetch, with the user id captured before
 * the fetch, to RealtimeManager.onFriendRequest.
 */
package app.push.handlers;

import bolts.Continuation;
import bolts.Task;

public final class FriendRequestFetchCallback implements Continuation {
    private final String currentUserId;

    public FriendRequestFetchCallback(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    @Override
    public final Object then(Task task) throws Exception {
        RealtimeManager.onFriendRequest(currentUserId, task);
        return null;
    }
}

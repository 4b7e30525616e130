/*
 * Bolts continuation for a fetched user profile; it forwards the current user id, the fetched
 * user's id and the finished task to RealtimeManager.onCircleLeft, then yields null.
 */
package app.push.handlers;

import bolts.Continuation;
import bolts.Task;

public final class UserFetchCallback implements Continuation {
    private final String currentUserId;
    private final String otherUserId;

    public UserFetchCallback(String currentUserId, String otherUserId) {
        this.currentUserId = currentUserId;
        this.otherUserId = otherUserId;
    }

    @Override
    public final Object then(Task task) throws Exception {
        RealtimeManager.onCircleLeft(currentUserId, otherUserId, task);
        return null;
    }
}

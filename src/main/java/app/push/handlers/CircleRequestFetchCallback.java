/*
 * Bolts continuation run after a join-circle request fetch; it hands the captured user id, the
 * push payload that triggered the fetch and the finished task to
 * RealtimeManager.onJoinCircleRequest, then yields null.
 */
package app.push.handlers;

import bolts.Continuation;
import bolts.Task;

import java.util.Map;

public final class CircleRequestFetchCallback implements Continuation {
    private final String currentUserId;
    private final Map payload;

    public CircleRequestFetchCallback(String currentUserId, Map payload) {
        this.currentUserId = currentUserId;
        this.payload = payload;
    }

    @Override
    public final Object then(Task task) throws Exception {
        RealtimeManager.onJoinCircleRequest(currentUserId, payload, task);
        return null;
    }
}

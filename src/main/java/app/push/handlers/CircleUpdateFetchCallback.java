/*
 * Bolts continuation run after a circle fetch; it hands the captured user id, the triggering push
 * payload and the finished task to RealtimeManager.onCircleChanged, then yields null.
 */
package app.push.handlers;

import bolts.Continuation;
import bolts.Task;

import java.util.Map;

public final class CircleUpdateFetchCallback implements Continuation {
    private final String currentUserId;
    private final Map payload;

    public CircleUpdateFetchCallback(String currentUserId, Map payload) {
        this.currentUserId = currentUserId;
        this.payload = payload;
    }

    @Override
    public final Object then(Task task) throws Exception {
        RealtimeManager.onCircleChanged(currentUserId, payload, task);
        return null;
    }
}

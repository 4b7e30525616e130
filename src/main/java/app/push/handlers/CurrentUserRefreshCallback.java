/*
 * Bolts continuation that passes the finished refresh of the current user and friends, with the
 * user id captured beforehand, to RealtimeManager.onCurrentUserChanged.
 */
package app.push.handlers;

import bolts.Continuation;
import bolts.Task;

public final class CurrentUserRefreshCallback implements Continuation {
    private final String currentUserId;

    public CurrentUserRefreshCallback(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    @Override
    public final Object then(Task task) throws Exception {
        RealtimeManager.onCurrentUserChanged(currentUserId, task);
        return null;
    }
}

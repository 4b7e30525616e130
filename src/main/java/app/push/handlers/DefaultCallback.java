/*
 * Stateless Bolts continuation shared through INSTANCE; it forwards any finished task to
 * RealtimeManager.onChatInviteFetched and yields null.
 */
package app.push.handlers;

import bolts.Continuation;
import bolts.Task;

public final class DefaultCallback implements Continuation {
    public static final DefaultCallback INSTANCE = new DefaultCallback();

    private DefaultCallback() {
    }

    @Override
    public final Object then(Task task) throws Exception {
        RealtimeManager.onChatInviteFetched(task);
        return null;
    }
}

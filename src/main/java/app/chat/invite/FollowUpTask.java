/*
 * Bolts continuation that hands its stored key and the finished task to
 * ChatInvitation.notifyRelatedUsersFetched, then returns null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;

public final class FollowUpTask implements Continuation {
    private final String key;

    public FollowUpTask(String key) {
        this.key = key;
    }

    @Override
    public final Object then(Task task) throws Exception {
        ChatInvitation.notifyRelatedUsersFetched(key, task);
        return null;
    }
}

/*
 * A stateless continuation, shared through INSTANCE, that passes the finished task to
 * Circle.notifyOwnersFetched and returns null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;

public final class OwnersFetchedContinuation implements Continuation {
    public static final OwnersFetchedContinuation INSTANCE = new OwnersFetchedContinuation();

    /**
     * The private constructor leaves INSTANCE as the only instance.
     */
    private OwnersFetchedContinuation() {
    }

    @Override
    public final Object then(Task task) throws Exception {
        Circle.notifyOwnersFetched(task);
        return null;
    }
}

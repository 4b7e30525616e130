/*
 * A shared, stateless continuation, used through INSTANCE, that passes the finished task to
 * ChatMessage.finishAllUsersFetch and returns null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;

public final class VoidContinuation implements Continuation {
    public static final VoidContinuation INSTANCE = new VoidContinuation();

    private VoidContinuation() {
    }

    @Override
    public final Object then(Task task) throws Exception {
        ChatMessage.finishAllUsersFetch(task);
        return null;
    }
}

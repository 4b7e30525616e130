/*
 * Shared stateless continuation that returns null, so onSuccess turns an upload's Task<String>
 * into a result-free task.
 */
package app.storage.aws;

import bolts.Continuation;
import bolts.Task;

public final class NullContinuation implements Continuation {
    public static final NullContinuation INSTANCE = new NullContinuation();

    private NullContinuation() {
    }

    @Override
    public final Object then(Task task) {
        return null;
    }
}

package app.chat.invite;

import c.h_2;

/**
 * Continuation that completes the callback through Circle.completeWithNullAfterAdd.
 */
public final class CircleTaskContinuation implements h_2 {
    private final c.n_2 callback;

    public CircleTaskContinuation(c.n_2 taskCompletionSource) {
        this.callback = taskCompletionSource;
    }

    @Override
    public final Object then(c.i_2 task) throws Exception {
        Circle.completeWithNullAfterAdd(this.callback, task);
        return null;
    }
}

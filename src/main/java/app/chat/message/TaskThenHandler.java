package app.chat.message;

import c.h_2;
import c.i_2;
import c.n_2;

public final class TaskThenHandler implements h_2 {
    private final n_2 promise;

    public TaskThenHandler(n_2 taskCompletionSource) {
        this.promise = taskCompletionSource;
    }

    /**
     * Forwards the task to ChatMessage.onSent; the continuation itself always yields null.
     */
    @Override
    public final Object then(i_2 task) throws Exception {
        ChatMessage.onSent(promise, task);
        return null;
    }
}

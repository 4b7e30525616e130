package app.chat.invite;

import c.h_2;
import c.i_2;
import c.n_2;

public final class StringPairContinuation implements h_2 {
    private final String key;
    private final String mode;
    private final n_2 completion;

    public StringPairContinuation(String key, String mode, n_2 completion) {
        this.key = key;
        this.mode = mode;
        this.completion = completion;
    }

    /**
     * Key and mode are passed to the handler in constructor order, followed by the completion and
     * the task.
     */
    @Override
    public final Object then(i_2 task) throws Exception {
        Circle.notifyCircleUpdated(this.key, this.mode, this.completion, task);
        return null;
    }
}

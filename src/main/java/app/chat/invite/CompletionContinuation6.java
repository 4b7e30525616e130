package app.chat.invite;

import c.h_2;
import c.i_2;
import c.n_2;

public final class CompletionContinuation6 implements h_2 {
    private final n_2 completion;

    public CompletionContinuation6(n_2 completion) {
        this.completion = completion;
    }

    /**
     * Always returns null; completion and task are handed to the handler unchanged.
     */
    @Override
    public final Object then(i_2 task) throws Exception {
        ChatMessage.forwardResultOrNull(this.completion, task);
        return null;
    }
}

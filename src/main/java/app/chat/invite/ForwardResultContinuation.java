package app.chat.invite;

import c.h_2;
import c.i_2;
import c.n_2;

public final class ForwardResultContinuation implements h_2 {
    private final n_2 completionSource;

    public ForwardResultContinuation(n_2 completionSource) {
        this.completionSource = completionSource;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        ResultForwarder.forwardResult(completionSource, task);
        return null;
    }
}

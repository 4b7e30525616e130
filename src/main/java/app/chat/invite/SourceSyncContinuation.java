package app.chat.invite;

import c.h_2;
import c.i_2;
import c.n_2;

public final class SourceSyncContinuation implements h_2 {
    private final n_2 source;

    public SourceSyncContinuation(n_2 source) {
        this.source = source;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        Circle.finishWithNullAfterTask(this.source, task);
        return null;
    }
}

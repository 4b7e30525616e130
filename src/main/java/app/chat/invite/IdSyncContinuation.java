package app.chat.invite;

import c.h_2;
import c.i_2;
import c.n_2;

public final class IdSyncContinuation implements h_2 {
    private final n_2 source;
    private final String id;

    public IdSyncContinuation(n_2 source, String id) {
        this.source = source;
        this.id = id;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        Post.syncPostIds(this.source, this.id, task);
        return null;
    }
}

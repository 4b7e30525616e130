package app.chat.invite;

import c.h_2;
import c.i_2;
import c.n_2;

public final class GroupContinuation implements h_2 {
    private final JoinCircleRequest group;
    private final String id;
    private final n_2 source;

    public GroupContinuation(JoinCircleRequest group, String id, n_2 source) {
        this.group = group;
        this.id = id;
        this.source = source;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        JoinCircleRequest.resolveRequest(this.group, this.id, this.source, task);
        return null;
    }
}

package app.chat.invite;

import c.h_2;
import c.i_2;
import c.n_2;

public final class ProfileContinuationSimple implements h_2 {
    private final n_2 source;

    public ProfileContinuationSimple(n_2 source) {
        this.source = source;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        FriendRequest.resolveNullResult(this.source, task);
        return null;
    }
}

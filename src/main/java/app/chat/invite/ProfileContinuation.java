package app.chat.invite;

import c.h_2;
import c.i_2;
import c.n_2;

public final class ProfileContinuation implements h_2 {
    private final FriendRequest profile;
    private final String id;
    private final n_2 source;

    public ProfileContinuation(FriendRequest profile, String id, n_2 source) {
        this.profile = profile;
        this.id = id;
        this.source = source;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        FriendRequest.fetchRequestIfFailed(this.profile, this.id, this.source, task);
        return null;
    }
}

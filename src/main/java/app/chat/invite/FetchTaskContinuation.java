package app.chat.invite;

import c.h_2;
import c.i_2;
import c.n_2;

import java.util.HashMap;

public final class FetchTaskContinuation implements h_2 {
    private final HashMap params;
    private final String userId;

    private final n_2 completionSource;

    public FetchTaskContinuation(HashMap params, String id, n_2 completionSource) {
        this.params = params;
        this.userId = id;
        this.completionSource = completionSource;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        FriendRequest.handleResultList(params, userId, completionSource, task);
        return null;
    }
}

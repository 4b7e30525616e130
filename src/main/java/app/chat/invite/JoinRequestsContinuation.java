package app.chat.invite;

import c.h_2;

import java.util.List;

/**
 * Continuation that resolves saved requests against Realm. The circleId field receives the user id
 * checked in resolveRequests.
 */
public final class JoinRequestsContinuation implements h_2 {
    private final c.n_2 callback;
    private final String circleId;
    private final List requests;

    public JoinRequestsContinuation(c.n_2 callback, String str, List requests) {
        this.callback = callback;
        this.circleId = str;
        this.requests = requests;
    }

    @Override
    public final Object then(c.i_2 task) throws Exception {
        JoinCircleRequest.resolveRequests(this.callback, this.circleId, this.requests, task);
        return null;
    }
}

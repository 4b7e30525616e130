package app.chat.invite;

import c.h_2;

import java.util.List;

/**
 * Continuation that passes the captured circle id, the request ids and the finished task to
 * ChatInvitation.loadInviteDetails.
 */
public final class RequestsContinuation implements h_2 {
    private final String circleId;
    private final List requestIds;
    private final c.n_2 callback;

    public RequestsContinuation(String circleId, List requestIds, c.n_2 callback) {
        this.circleId = circleId;
        this.requestIds = requestIds;
        this.callback = callback;
    }

    @Override
    public final Object then(c.i_2 task) throws Exception {
        ChatInvitation.loadInviteDetails(this.circleId, this.requestIds, this.callback, task);
        return null;
    }
}

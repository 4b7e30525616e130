package app.chat.invite;

import c.h_2;

import j.b.a.h.cache.ServerModelUpdateJob;

/**
 * Continuation that passes its captured user id, update job and third value to
 * FriendRequest.finishAccept. It always returns null.
 */
public final class ChatTaskContinuation implements h_2 {

    @Override
    public final Object then(c.i_2 task) throws Exception {
        FriendRequest.finishAccept(this.userId, this.post, this.friendRequest, task);
        return null;
    }

    private final String userId;
    private final ServerModelUpdateJob post;
    private final c.n_2 friendRequest;


    public ChatTaskContinuation(String userId, ServerModelUpdateJob post, c.n_2 friendRequest) {
        this.userId = userId;
        this.post = post;
        this.friendRequest = friendRequest;
    }
}

package app.chat.invite;

import c.h_2;

/**
 * Continuation that passes the captured circle id, the post and the finished task to
 * Post.completePostTask.
 */
public final class UserContinuation implements h_2 {
    private final String circleId;
    private final Post service;
    private final c.n_2 callback;

    public UserContinuation(String circleId, Post service, c.n_2 callback) {
        this.circleId = circleId;
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final Object then(c.i_2 task) throws Exception {
        Post.completePostTask(this.circleId, this.service, this.callback, task);
        return null;
    }
}

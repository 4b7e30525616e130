package app.chat.invite;

import c.h_2;
import c.i_2;
import c.n_2;

import j.b.a.h.cache.ServerModelUpdateJob;

public final class RequestContinuation implements h_2 {
    private final ServerModelUpdateJob request;
    private final ServerModelUpdateJob updateRequest;
    private final n_2 completion;

    /**
     * Both update jobs are held as given and handed to the handler in constructor order, followed
     * by the completion and the task.
     */
    public RequestContinuation(ServerModelUpdateJob request, ServerModelUpdateJob updateRequest, n_2 completion) {
        this.request = request;
        this.updateRequest = updateRequest;
        this.completion = completion;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        Post.fetchPostUpdate(this.request, this.updateRequest, this.completion, task);
        return null;
    }
}

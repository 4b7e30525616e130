package app.chat.invite;

import c.h_2;
import c.i_2;
import c.n_2;

import j.b.a.h.cache.ServerModelUpdateJob;

public final class ContinuationBundle implements h_2 {
    private final String key;
    private final boolean isFriend;
    private final FriendRequest helper;
    private final ServerModelUpdateJob request;
    private final n_2 completion;

    public ContinuationBundle(String key, boolean isFriend, FriendRequest helper, ServerModelUpdateJob request, n_2 completion) {
        this.key = key;
        this.isFriend = isFriend;
        this.helper = helper;
        this.request = request;
        this.completion = completion;
    }

    /**
     * All five captured values go to the handler in constructor order, followed by the task; the
     * return value is always null.
     */
    @Override
    public final Object then(i_2 task) throws Exception {
        FriendRequest.addFriendToList(this.key, this.isFriend, this.helper, this.request, this.completion, task);
        return null;
    }
}

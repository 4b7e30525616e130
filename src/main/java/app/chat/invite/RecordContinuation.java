package app.chat.invite;

import c.h_2;
import c.i_2;

public final class RecordContinuation implements h_2 {
    private final String key;
    private final Poll poll;

    public RecordContinuation(String key, Poll poll) {
        this.key = key;
        this.poll = poll;
    }

    /**
     * No completion is held; only the key, the poll and the task are passed on.
     */
    @Override
    public final Object then(i_2 task) throws Exception {
        Post.attachPoll(this.key, this.poll, task);
        return null;
    }
}

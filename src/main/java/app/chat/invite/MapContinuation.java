package app.chat.invite;

import c.h_2;
import c.i_2;
import c.n_2;

import java.util.Map;

public final class MapContinuation implements h_2 {
    private final Map circles;
    private final String key;
    private final n_2 completion;

    /**
     * The circles map is kept by reference, so entries changed before the task runs are seen by
     * the handler.
     */
    public MapContinuation(Map circles, String key, n_2 completion) {
        this.circles = circles;
        this.key = key;
        this.completion = completion;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        JoinCircleRequest.storeFetchedRequests(this.circles, this.key, this.completion, task);
        return null;
    }
}

/*
 * Bolts continuation that, when the awaited task finishes, passes its stored list and target
 * string to JoinCircleRequest.saveRequests; the finished task itself is not read.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;

import java.util.List;

public final class CacheClearTask implements Continuation {
    private final List items;
    private final String target;

    @Override
    public final Object then(Task task) {
        JoinCircleRequest.saveRequests(items, target);
        return null;
    }

    public CacheClearTask(List items, String target) {
        this.items = items;
        this.target = target;
    }
}

/*
 * Bolts continuation that passes its stored flag and the finished task to
 * AppUtils.onUserCircleCountsFetched, returning null.
 */
package app.helpers;

import bolts.Continuation;
import bolts.Task;

public final class ResetFlagTask implements Continuation {
    private final boolean flag;

    public ResetFlagTask(boolean flag) {
        this.flag = flag;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUtils.onUserCircleCountsFetched(this.flag, task);
        return null;
    }
}

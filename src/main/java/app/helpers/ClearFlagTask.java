/*
 * Bolts continuation that forwards its stored flag and the finished task to
 * AppUtils.onUserCircleCountsUpdated, returning null.
 */
package app.helpers;

import bolts.Continuation;
import bolts.Task;

public final class ClearFlagTask implements Continuation {
    private final boolean flag;

    public ClearFlagTask(boolean flag) {
        this.flag = flag;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUtils.onUserCircleCountsUpdated(this.flag, task);
        return null;
    }
}

/*
 * Bolts continuation that forwards its stored flag and the finished task to
 * AppUtils.onSyncCircleFriendsDone, yielding null.
 */
package app.helpers;

import bolts.Continuation;
import bolts.Task;

public final class SetFlagTask implements Continuation {
    private final boolean flag;

    public SetFlagTask(boolean flag) {
        this.flag = flag;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUtils.onSyncCircleFriendsDone(this.flag, task);
        return null;
    }
}

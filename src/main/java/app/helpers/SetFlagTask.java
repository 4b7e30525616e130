package app.helpers;

import c.h_2;
import c.i_2;

/**
 * Passes the captured flag and the finished task to AppUtils.onSyncCircleFriendsDone.
 */
public final class SetFlagTask implements h_2 {
    private final boolean flag;

    public SetFlagTask(boolean flag) {
        this.flag = flag;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        AppUtils.onSyncCircleFriendsDone(this.flag, task);
        return null;
    }
}

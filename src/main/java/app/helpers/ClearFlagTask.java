package app.helpers;

import c.h_2;
import c.i_2;

/**
 * Passes the captured flag and the finished task to AppUtils.onUserCircleCountsUpdated.
 */
public final class ClearFlagTask implements h_2 {
    private final boolean flag;

    public ClearFlagTask(boolean flag) {
        this.flag = flag;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        AppUtils.onUserCircleCountsUpdated(this.flag, task);
        return null;
    }
}

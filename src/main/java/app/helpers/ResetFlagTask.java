package app.helpers;

import c.h_2;
import c.i_2;

/**
 * Passes the captured flag and the finished task to AppUtils.onUserCircleCountsFetched.
 */
public final class ResetFlagTask implements h_2 {
    private final boolean flag;

    public ResetFlagTask(boolean flag) {
        this.flag = flag;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        AppUtils.onUserCircleCountsFetched(this.flag, task);
        return null;
    }
}

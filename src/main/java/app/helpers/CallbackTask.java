package app.helpers;

import c.h_2;
import c.i_2;
import c.n_2;

/**
 * Passes the completion source and finished task to AppUtils.onCallbackTaskDone. Returns null.
 */
public final class CallbackTask implements h_2 {
    private final n_2 taskCompletionSource;

    public CallbackTask(n_2 taskCompletionSource) {
        this.taskCompletionSource = taskCompletionSource;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        AppUtils.onCallbackTaskDone(this.taskCompletionSource, task);
        return null;
    }
}

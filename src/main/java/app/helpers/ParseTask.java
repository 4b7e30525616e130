package app.helpers;

import c.h_2;
import c.i_2;
import c.n_2;

/**
 * Passes the completion source, name, value and finished task to AppUtils.onPingHostDone. Returns
 * null.
 */
public final class ParseTask implements h_2 {
    private final n_2 taskCompletionSource;
    private final String name;
    private final int value;

    public ParseTask(n_2 taskCompletionSource, String name, int value) {
        this.taskCompletionSource = taskCompletionSource;
        this.name = name;
        this.value = value;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        AppUtils.onPingHostDone(this.taskCompletionSource, this.name, this.value, task);
        return null;
    }
}

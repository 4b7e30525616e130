package app.helpers;

import c.h_2;
import c.i_2;
import c.n_2;

import java.util.Map;

/**
 * Holds name and params until the task finishes, then passes them with the task to
 * AppUtils.onSyncWithParamsDone. Always returns null.
 */
public final class SyncTask implements h_2 {
    private final String name;
    private final Map params;
    private final n_2 taskCompletionSource;

    public SyncTask(String name, Map params, n_2 taskCompletionSource) {
        this.name = name;
        this.params = params;
        this.taskCompletionSource = taskCompletionSource;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        AppUtils.onSyncWithParamsDone(this.name, this.params, this.taskCompletionSource, task);
        return null;
    }
}

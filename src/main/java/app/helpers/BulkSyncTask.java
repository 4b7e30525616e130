package app.helpers;

import c.h_2;
import c.i_2;
import c.n_2;

import java.util.List;
import java.util.Map;

/**
 * Holds name, items and params until the task finishes, then passes them with the task to
 * AppUtils.onSyncItemsDone. Always returns null.
 */
public final class BulkSyncTask implements h_2 {
    private final String name;
    private final List items;
    private final Map params;
    private final n_2 taskCompletionSource;

    public BulkSyncTask(String name, List items, Map params, n_2 taskCompletionSource) {
        this.name = name;
        this.items = items;
        this.params = params;
        this.taskCompletionSource = taskCompletionSource;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        AppUtils.onSyncItemsDone(this.name, this.items, this.params, this.taskCompletionSource, task);
        return null;
    }
}

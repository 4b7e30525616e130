/*
 * Bolts continuation that passes a finished task, together with the key given at construction, to
 * HomeNewsFragment.onSinglePostFetched and returns null.
 */
package app.ui.home;

import bolts.Continuation;
import bolts.Task;

public final class LoadPostsContinuation implements Continuation {
    private final String key;

    public LoadPostsContinuation(String key) {
        this.key = key;
    }

    @Override
    public final Object then(Task task) throws Exception {
        HomeNewsFragment.onSinglePostFetched(this.key, task);
        return null;
    }
}

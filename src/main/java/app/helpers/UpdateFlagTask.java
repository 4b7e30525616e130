/*
 * Bolts continuation that passes its stored flag and the finished task to
 * AppUtils.onLoadContactSuggestionsDone, returning null.
 */
package app.helpers;

import bolts.Continuation;
import bolts.Task;

public final class UpdateFlagTask implements Continuation {
    private final boolean flag;

    public UpdateFlagTask(boolean flag) {
        this.flag = flag;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUtils.onLoadContactSuggestionsDone(this.flag, task);
        return null;
    }
}

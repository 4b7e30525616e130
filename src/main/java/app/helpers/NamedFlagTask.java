/*
 * Bolts continuation that hands its stored name and flag, plus the finished task, to
 * AppUtils.onLoadFriendSuggestionsDone and returns null.
 */
package app.helpers;

import bolts.Continuation;
import bolts.Task;

public final class NamedFlagTask implements Continuation {
    private final String name;
    private final boolean flag;

    public NamedFlagTask(String name, boolean flag) {
        this.name = name;
        this.flag = flag;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUtils.onLoadFriendSuggestionsDone(this.name, this.flag, task);
        return null;
    }
}

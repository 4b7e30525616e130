package app.helpers;

import c.h_2;
import c.i_2;

/**
 * Passes name, flag and the finished task to AppUtils.onLoadFriendSuggestionsDone. Returns null.
 */
public final class NamedFlagTask implements h_2 {
    private final String name;
    private final boolean flag;

    public NamedFlagTask(String name, boolean flag) {
        this.name = name;
        this.flag = flag;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        AppUtils.onLoadFriendSuggestionsDone(this.name, this.flag, task);
        return null;
    }
}

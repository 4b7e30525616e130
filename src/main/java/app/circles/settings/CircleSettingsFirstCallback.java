/*
 * A Bolts continuation: when its task completes, it passes the held update job and the task to
 * CircleSettingsActivity.clearJoinLevelCache, and it returns null as its result.
 */
package app.circles.settings;

import bolts.Continuation;
import bolts.Task;

import j.b.a.h.cache.ServerModelUpdateJob;

import me.velvilio.velvilio.ui.circles.settings.CircleSettingsActivity;

public final class CircleSettingsFirstCallback implements Continuation {
    private final ServerModelUpdateJob target;

    public CircleSettingsFirstCallback(ServerModelUpdateJob target) {
        this.target = target;
    }

    @Override
    public final Object then(Task task) throws Exception {
        CircleSettingsActivity.clearJoinLevelCache(this.target, task);
        return null;
    }
}

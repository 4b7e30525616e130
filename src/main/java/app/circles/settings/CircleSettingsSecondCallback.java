package app.circles.settings;

import c.h_2;
import c.i_2;

import j.b.a.h.cache.ServerModelUpdateJob;

import me.velvilio.velvilio.ui.circles.settings.CircleSettingsActivity;

/**
 * then() passes the job and the given task to clearMultiPostRuleCache and always yields null.
 */
public final class CircleSettingsSecondCallback implements h_2 {
    private final ServerModelUpdateJob target;

    public CircleSettingsSecondCallback(ServerModelUpdateJob target) {
        this.target = target;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        CircleSettingsActivity.clearMultiPostRuleCache(this.target, task);
        return null;
    }
}

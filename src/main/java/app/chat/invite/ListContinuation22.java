package app.chat.invite;

import c.h_2;
import c.i_2;
import c.n_2;

import java.util.List;

public final class ListContinuation22 implements h_2 {
    private final String key;
    private final List footprints;
    private final n_2 completion;

    /**
     * The footprints list is kept by reference, not copied, so any later edits to it are seen when
     * the task runs.
     */
    public ListContinuation22(String key, List footprints, n_2 completion) {
        this.key = key;
        this.footprints = footprints;
        this.completion = completion;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        Footprint.filterValidFootprints(this.key, this.footprints, this.completion, task);
        return null;
    }
}

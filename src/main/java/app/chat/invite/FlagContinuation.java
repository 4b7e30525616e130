package app.chat.invite;

import c.h_2;
import c.i_2;
import c.n_2;

public final class FlagContinuation implements h_2 {
    private final boolean filterFetch;
    private final String key;
    private final String phoneNumber;
    private final n_2 completion;

    public FlagContinuation(boolean filterFetch, String key, String phoneNumber, n_2 completion) {
        this.filterFetch = filterFetch;
        this.key = key;
        this.phoneNumber = phoneNumber;
        this.completion = completion;
    }

    /**
     * The flag, key and phone number are forwarded unchanged, in constructor order, followed by
     * the completion and the task.
     */
    @Override
    public final Object then(i_2 task) throws Exception {
        AppUser.removeUserFromCircles(this.filterFetch, this.key, this.phoneNumber, this.completion, task);
        return null;
    }
}

package app.chat.invite;

import c.h_2;
import c.i_2;

public final class UserFlagContinuation implements h_2 {
    private final AppUser targetUser;
    private final boolean shouldUpdateMemory;

    public UserFlagContinuation(AppUser targetUser, boolean shouldUpdateMemory) {
        this.targetUser = targetUser;
        this.shouldUpdateMemory = shouldUpdateMemory;
    }

    /**
     * The target user and memory flag are forwarded unchanged with the task; the return value is
     * always null.
     */
    @Override
    public final Object then(i_2 task) throws Exception {
        AppUser.handleAvatarUpload(this.targetUser, this.shouldUpdateMemory, task);
        return null;
    }
}

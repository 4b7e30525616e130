/*
 * Bolts continuation that keeps a target AppUser and a boolean flag. When the preceding task
 * finishes, it passes both and that task to AppUser.saveUploadedAvatar. There is no completion
 * source, and then() returns null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;

public final class UserFlagContinuation implements Continuation {
    private final AppUser targetUser;
    private final boolean shouldUpdateMemory;

    public UserFlagContinuation(AppUser targetUser, boolean shouldUpdateMemory) {
        this.targetUser = targetUser;
        this.shouldUpdateMemory = shouldUpdateMemory;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUser.saveUploadedAvatar(this.targetUser, this.shouldUpdateMemory, task);
        return null;
    }
}

/*
 * Continuation with no completion source: when its chained task completes, it passes a captured
 * AppUser, a boolean flag and that task to AvatarTarget.saveUploadedAvatar, and returns null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;

public final class MessageStoreFlagContinuation implements Continuation {
    private final AppUser messageStore;
    private final boolean flag;

    public MessageStoreFlagContinuation(AppUser messageStore, boolean flag) {
        this.messageStore = messageStore;
        this.flag = flag;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AvatarTarget.saveUploadedAvatar(this.messageStore, this.flag, task);
        return null;
    }
}

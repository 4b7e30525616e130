package app.chat.invite;

import c.h_2;
import c.i_2;

public final class MessageStoreFlagContinuation implements h_2 {
    private final AppUser messageStore;
    private final boolean flag;

    public MessageStoreFlagContinuation(AppUser messageStore, boolean flag) {
        this.messageStore = messageStore;
        this.flag = flag;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        AppUser.AvatarTarget.handleAvatarUploaded(this.messageStore, this.flag, task);
        return null;
    }
}

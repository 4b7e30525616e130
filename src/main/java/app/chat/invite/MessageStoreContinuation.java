package app.chat.invite;

import c.h_2;
import c.i_2;
import c.n_2;

public final class MessageStoreContinuation implements h_2 {
    private final n_2 source;
    private final AppUser messageStore;

    public MessageStoreContinuation(n_2 source, AppUser messageStore) {
        this.source = source;
        this.messageStore = messageStore;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        AppUser.completeWithLoadedUser(this.source, this.messageStore, task);
        return null;
    }
}

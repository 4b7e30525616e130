package app.chat.invite;

import c.h_2;
import c.i_2;
import c.n_2;

import java.util.List;

public final class ChatRoomContinuation implements h_2 {
    private final String name;
    private final List items;
    private final n_2 source;

    public ChatRoomContinuation(String name, List items, n_2 source) {
        this.name = name;
        this.items = items;
        this.source = source;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        AppUser.cacheUsersAndFetchProfiles(this.name, this.items, this.source, task);
        return null;
    }
}

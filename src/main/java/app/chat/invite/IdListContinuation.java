package app.chat.invite;

import c.h_2;
import c.i_2;

import java.util.List;

public final class IdListContinuation implements h_2 {
    private final String id;
    private final List items;

    public IdListContinuation(String id, List items) {
        this.id = id;
        this.items = items;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        Post.finishIdsFetch(this.id, this.items, task);
        return null;
    }
}

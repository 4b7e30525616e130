package app.chat.invite;

import c.h_2;
import c.i_2;
import c.n_2;

import java.util.List;

public final class ConversationContinuation implements h_2 {
    private final n_2 source;
    private final List items;

    public ConversationContinuation(n_2 source, List items) {
        this.source = source;
        this.items = items;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        Circle.completeWithListResult(this.source, this.items, task);
        return null;
    }
}

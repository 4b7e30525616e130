package app.chat.invite;

import c.h_2;
import c.i_2;

import java.util.List;

public final class IndexedListContinuation implements h_2 {
    private final String id;
    private final int index;
    private final List items;

    public IndexedListContinuation(String id, int index, List items) {
        this.id = id;
        this.index = index;
        this.items = items;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        ChatMessage.onPostBatchFetched(this.id, this.index, this.items, task);
        return null;
    }
}

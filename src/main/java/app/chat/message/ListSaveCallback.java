package app.chat.message;

import app.model.y;

import java.util.List;

public final class ListSaveCallback implements y.b_2 {
    private final List items;

    public ListSaveCallback(List list) {
        this.items = list;
    }

    /**
     * Passes the list given at construction, unchanged, to realm.a.
     */
    @Override
    public final void a(y realm) {
        realm.a(items);
    }
}

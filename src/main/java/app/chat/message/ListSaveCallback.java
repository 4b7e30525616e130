package app.chat.message;

import io.realm.Realm;

import java.util.List;

public final class ListSaveCallback implements Realm.Transaction {
    private final List items;

    public ListSaveCallback(List list) {
        this.items = list;
    }

    /**
     * Passes the list given at construction, unchanged, to realm.copyToRealmOrUpdate.
     */
    @Override
    public final void execute(Realm realm) {
        realm.copyToRealmOrUpdate(items);
    }
}

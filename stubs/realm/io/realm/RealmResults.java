// Part of a small in-memory stand-in for Realm (whose native library can't load on the JVM).
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The objects a query found. Like Realm's live results, the query runs again after each commit to
 * the store; in between (also while iterating in a transaction) the contents stay as they were.
 */
public class RealmResults<E> extends OrderedRealmCollectionImpl<E> {
    private final Store store;
    private final boolean dynamic;
    private final Supplier<List<Object>> query;
    private List<Object> rows;
    private long evaluatedAt = -1;

    RealmResults(Store store, boolean dynamic, Supplier<List<Object>> query) {
        this.store = store;
        this.dynamic = dynamic;
        this.query = query;
    }

    @Override
    List<Object> rows() {
        synchronized (Store.LOCK) {
            if (rows == null || evaluatedAt != store.commits) {
                rows = new ArrayList<>(query.get());
                evaluatedAt = store.commits;
            }
            return rows;
        }
    }

    @Override
    Store store() {
        return store;
    }

    @Override
    boolean dynamic() {
        return dynamic;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}

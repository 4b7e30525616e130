// Part of a small in-memory stand-in for Realm (whose native library can't load on the JVM).
package io.realm;

import java.io.Closeable;

/** What Realm and DynamicRealm share: the configuration, the store, transactions and closing. */
public abstract class BaseRealm implements Closeable {
    final RealmConfiguration configuration;
    final Store store;
    private boolean closed;
    private boolean inTransaction;

    BaseRealm(RealmConfiguration configuration, Store store) {
        this.configuration = configuration;
        this.store = store;
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public String getPath() {
        return configuration.getPath();
    }

    public long getVersion() {
        return store.schemaVersion;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public boolean isEmpty() {
        checkIfValid();
        synchronized (Store.LOCK) {
            for (Store.Table table : store.tables.values()) {
                if (!table.rows.isEmpty()) {
                    return false;
                }
            }
            return true;
        }
    }

    /** Starts a write transaction, waiting for one open on another thread to end. */
    public void beginTransaction() {
        checkIfValid();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + getPath());
        }
        store.writeLock.lock();
        inTransaction = true;
        store.snapshot();
    }

    public void commitTransaction() {
        checkInTransaction();
        store.committed();
        inTransaction = false;
        store.writeLock.unlock();
    }

    /** Undoes every change made since beginTransaction. */
    public void cancelTransaction() {
        checkInTransaction();
        store.rollback();
        inTransaction = false;
        store.writeLock.unlock();
    }

    /** The store is shared, so every instance already sees the latest data. */
    public void refresh() {
        checkIfValid();
        if (inTransaction) {
            throw new IllegalStateException("Cannot refresh a Realm instance inside a transaction.");
        }
    }

    /** Removes every object of every class. */
    public void deleteAll() {
        checkInTransaction();
        synchronized (Store.LOCK) {
            for (Store.Table table : store.tables.values()) {
                Store.delete(table.rows());
            }
        }
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (inTransaction) {
            cancelTransaction();
        }
        closeWithoutRelease();
        store.release();
    }

    void closeWithoutRelease() {
        closed = true;
    }

    void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    void checkInTransaction() {
        checkIfValid();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}

// Part of a small in-memory stand-in for Realm (whose native library can't load on the JVM).
package io.realm;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The classes of a realm, as a migration changes them. The stand-in keeps no list of the model
 * classes a past version had: a class counts as present once the store has seen it, and get() of
 * any other name gives that class, empty, as create() does.
 */
public class RealmSchema {
    private final DynamicRealm realm;

    RealmSchema(DynamicRealm realm) {
        this.realm = realm;
    }

    public RealmObjectSchema get(String className) {
        return new RealmObjectSchema(realm.store.table(className));
    }

    /** The class of this name; one the store already has is kept with its objects. */
    public RealmObjectSchema create(String className) {
        realm.checkInTransaction();
        return get(className);
    }

    /** Drops the class along with its stored objects. */
    public void remove(String className) {
        realm.checkInTransaction();
        synchronized (Store.LOCK) {
            Store.Table table = realm.store.tables.get(className);
            if (table != null) {
                Store.delete(table.rows());
                realm.store.tables.remove(className);
            }
        }
    }

    public RealmObjectSchema rename(String oldClassName, String newClassName) {
        realm.checkInTransaction();
        synchronized (Store.LOCK) {
            if (realm.store.tables.containsKey(newClassName)) {
                throw new IllegalArgumentException(newClassName + " cannot be used as the new class name because it already exists.");
            }
            Store.Table table = realm.store.table(oldClassName);
            realm.store.tables.remove(oldClassName);
            table.name = newClassName;
            realm.store.tables.put(newClassName, table);
            return new RealmObjectSchema(table);
        }
    }

    public boolean contains(String className) {
        synchronized (Store.LOCK) {
            return realm.store.tables.containsKey(className);
        }
    }

    public Set<RealmObjectSchema> getAll() {
        Set<RealmObjectSchema> all = new LinkedHashSet<>();
        synchronized (Store.LOCK) {
            for (Store.Table table : realm.store.tables.values()) {
                all.add(new RealmObjectSchema(table));
            }
        }
        return all;
    }
}

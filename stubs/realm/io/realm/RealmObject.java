// Part of a small in-memory stand-in for Realm (whose native library can't load on the JVM).
package io.realm;

/** Base of the model classes; the static forms also serve classes that only implement RealmModel. */
public abstract class RealmObject implements RealmModel {

    /** False once a managed object is deleted (or its realm deleted); an unmanaged object is valid. */
    public static <E extends RealmModel> boolean isValid(E object) {
        Object row = DynamicRealmObject.unwrap(object);
        return row != null && (!Store.isManaged(row) || Store.tableOf(row) != null);
    }

    public static <E extends RealmModel> boolean isManaged(E object) {
        return Store.isManaged(DynamicRealmObject.unwrap(object));
    }

    public static <E extends RealmModel> boolean isLoaded(E object) {
        return true;
    }

    public static <E extends RealmModel> void deleteFromRealm(E object) {
        Object row = DynamicRealmObject.unwrap(object);
        if (!Store.isManaged(row)) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        Store.Table table = Store.tableOf(row);
        if (table == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        Store.checkWrite(table.store);
        Store.delete(java.util.Collections.singletonList(row));
    }

    public final boolean isValid() {
        return isValid(this);
    }

    public boolean isManaged() {
        return isManaged(this);
    }

    public final boolean isLoaded() {
        return true;
    }

    public final void deleteFromRealm() {
        deleteFromRealm(this);
    }
}

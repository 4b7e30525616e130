// Part of a small in-memory stand-in for Realm (whose native library can't load on the JVM).
package io.realm;

/** A realm read by class name, as migrations see it. Its objects are DynamicRealmObjects. */
public class DynamicRealm extends BaseRealm {
    private final RealmSchema schema;

    DynamicRealm(RealmConfiguration configuration, Store store) {
        super(configuration, store);
        schema = new RealmSchema(this);
    }

    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        return new DynamicRealm(configuration, Store.open(configuration));
    }

    public RealmSchema getSchema() {
        return schema;
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        checkIfValid();
        return new RealmQuery<>(this, store.table(className));
    }

    /** Deletes every object of the class. */
    public void delete(String className) {
        checkInTransaction();
        Store.delete(store.table(className).rows());
    }
}

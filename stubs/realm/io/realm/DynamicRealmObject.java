// Part of a small in-memory stand-in for Realm (whose native library can't load on the JVM).
package io.realm;

/**
 * A stored object seen by field name, as migrations see it. A field the object's class does not
 * have (the stand-in keeps no values for fields of past schema versions) reads as null.
 */
public class DynamicRealmObject extends RealmObject {
    final Object row;

    public DynamicRealmObject(RealmModel object) {
        this((Object) object);
    }

    DynamicRealmObject(Object row) {
        this.row = row;
    }

    static Object unwrap(Object value) {
        return value instanceof DynamicRealmObject ? ((DynamicRealmObject) value).row : value;
    }

    @SuppressWarnings("unchecked")
    public <E> E get(String fieldName) {
        java.lang.reflect.Field f = Store.fields(row.getClass()).get(fieldName);
        Object value = f == null ? null : Store.read(f, row);
        return (E) (value instanceof RealmModel ? new DynamicRealmObject(value) : value);
    }

    public void set(String fieldName, Object value) {
        Store.set(row, fieldName, unwrap(value));
    }

    public boolean hasField(String fieldName) {
        return Store.fields(row.getClass()).containsKey(fieldName);
    }

    public String[] getFieldNames() {
        return Store.fields(row.getClass()).keySet().toArray(new String[0]);
    }

    public String getType() {
        Store.Table table = Store.tableOf(row);
        return table != null ? table.name : Store.className(row.getClass());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DynamicRealmObject && ((DynamicRealmObject) o).row == row;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(row);
    }

    @Override
    public String toString() {
        return getType() + " = dynamic" + Store.fields(row.getClass()).keySet();
    }
}

/*
 * Abstract base for a typed list backed by a native OsList that keeps the BaseRealm and element
 * class for subclasses, which supply element access, while size and the null writes act on the
 * native list directly.
 */
package app.model;

import io.realm.internal.OsList;

public abstract class ManagedList<T> {

    public final BaseRealm realm;
    public final Class<T> clazz;
    public final OsList list;

    public ManagedList(BaseRealm realm, OsList list, Class<T> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.list = list;
    }

    public abstract T get(int index);

    public abstract void set(int index, Object object);

    public abstract void add(Object object);

    public abstract void insert(int index, Object object);

    // The native list size is a long; clamp it to the int range.
    public final int size() {
        long size = list.a();
        // For example, a native size of 3000000000 returns Integer.MAX_VALUE.
        if (size < Integer.MAX_VALUE) {
            return (int) size;
        } else {
            return Integer.MAX_VALUE;
        }
    }

    public abstract void appendUnchecked(Object value);

    public void insertNull(int index) {
        OsList.nativeInsertNull(list.a, index);
    }

    public void setNull(int index) {
        OsList.nativeSetNull(list.a, index);
    }
}

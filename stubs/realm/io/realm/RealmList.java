// Part of a small in-memory stand-in for Realm (whose native library can't load on the JVM).
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * A list field of a model object. Unmanaged, it is a plain list. The list of a managed object is
 * managed: changing it needs a transaction, and unmanaged model objects added to it are copied
 * into the realm first (updating the stored object with the same primary key).
 */
public class RealmList<E> extends OrderedRealmCollectionImpl<E> {
    final List<Object> items = new ArrayList<>();
    /** The store of the managed object holding this list; null while unmanaged. */
    Store store;

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        if (objects == null) {
            throw new IllegalArgumentException("The objects argument cannot be null");
        }
        Collections.addAll(items, objects);
    }

    @Override
    List<Object> rows() {
        return items;
    }

    /**
     * A list that the app set on a managed object holds managed objects: it belongs to their
     * realm, as Realm would have copied it into the object's managed list.
     */
    @Override
    Store store() {
        if (store == null && !items.isEmpty() && Store.isManaged(items.get(0))) {
            return Store.tableOf(items.get(0)).store;
        }
        return store;
    }

    @Override
    boolean dynamic() {
        return false;
    }

    @Override
    public void add(int location, E object) {
        items.add(location, managed(object));
        modCount++;
    }

    @Override
    @SuppressWarnings("unchecked")
    public E set(int location, E object) {
        return (E) items.set(location, managed(object));
    }

    @Override
    @SuppressWarnings("unchecked")
    public E remove(int location) {
        if (store != null) {
            Store.checkWrite(store);
        }
        modCount++;
        return (E) items.remove(location);
    }

    /** Moves an object from one position to another, shifting those in between. */
    public void move(int oldPos, int newPos) {
        if (store != null) {
            Store.checkWrite(store);
        }
        items.add(newPos, items.remove(oldPos));
    }

    private Object managed(Object value) {
        Object object = DynamicRealmObject.unwrap(value);
        if (store == null) {
            return object;
        }
        Store.checkWrite(store);
        if (object instanceof RealmModel) {
            return store.copy(object, store.table(object.getClass()).primaryKey != null, new IdentityHashMap<>());
        }
        return object;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}

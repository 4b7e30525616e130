// Part of a small in-memory stand-in for Realm (whose native library can't load on the JVM).
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** What RealmResults and RealmList share, over the raw stored objects they hold. */
abstract class OrderedRealmCollectionImpl<E> extends AbstractList<E> implements OrderedRealmCollection<E> {

    /** The stored objects, as they are now. */
    abstract List<Object> rows();

    /** The store the objects are in, or null for an unmanaged list. */
    abstract Store store();

    abstract boolean dynamic();

    @SuppressWarnings("unchecked")
    E wrap(Object row) {
        return (E) (dynamic() ? new DynamicRealmObject(row) : row);
    }

    @Override
    public E get(int location) {
        return wrap(rows().get(location));
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return get(0);
    }

    @Override
    public E first(E defaultValue) {
        return isEmpty() ? defaultValue : get(0);
    }

    @Override
    public E last() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return get(size() - 1);
    }

    @Override
    public E last(E defaultValue) {
        return isEmpty() ? defaultValue : get(size() - 1);
    }

    @Override
    public RealmResults<E> sort(String fieldName) {
        return where().sort(fieldName).findAll();
    }

    @Override
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return where().sort(fieldName, sortOrder).findAll();
    }

    @Override
    public RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return where().sort(fieldName1, sortOrder1, fieldName2, sortOrder2).findAll();
    }

    @Override
    public RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders) {
        return where().sort(fieldNames, sortOrders).findAll();
    }

    @Override
    public RealmQuery<E> where() {
        if (store() == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode.");
        }
        return new RealmQuery<>(store(), this::rows, dynamic());
    }

    @Override
    public void deleteFromRealm(int location) {
        checkWrite();
        Store.delete(java.util.Collections.singletonList(rows().get(location)));
        rows().remove(location);
    }

    @Override
    public boolean deleteFirstFromRealm() {
        if (isEmpty()) {
            return false;
        }
        deleteFromRealm(0);
        return true;
    }

    @Override
    public boolean deleteLastFromRealm() {
        if (isEmpty()) {
            return false;
        }
        deleteFromRealm(size() - 1);
        return true;
    }

    /** Deletes every object held here from the realm; true when there was any. */
    @Override
    public boolean deleteAllFromRealm() {
        checkWrite();
        List<Object> rows = new ArrayList<>(rows());
        Store.delete(rows);
        rows().clear();
        return !rows.isEmpty();
    }

    private void checkWrite() {
        if (store() == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode.");
        }
        Store.checkWrite(store());
    }

    @Override
    public Number min(String fieldName) {
        return where().min(fieldName);
    }

    @Override
    public Number max(String fieldName) {
        return where().max(fieldName);
    }

    @Override
    public Number sum(String fieldName) {
        return where().sum(fieldName);
    }

    @Override
    public double average(String fieldName) {
        return where().average(fieldName);
    }

    @Override
    public Date minDate(String fieldName) {
        return where().minimumDate(fieldName);
    }

    @Override
    public Date maxDate(String fieldName) {
        return where().maximumDate(fieldName);
    }

    /**
     * Fixed true in this stub, whose results are filled at once. In Realm, the results of an async
     * query report false until the query has finished, and load() there waits for it; here load()
     * returns true without waiting.
     */
    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public boolean load() {
        return true;
    }

    @Override
    public boolean isManaged() {
        return store() != null;
    }
}

// Part of a small in-memory stand-in for Realm (whose native library can't load on the JVM).
package io.realm;

import java.util.Date;
import java.util.List;

/** A list of realm objects: results of a query or a list field. */
public interface OrderedRealmCollection<E> extends List<E> {
    E first();

    E first(E defaultValue);

    E last();

    E last(E defaultValue);

    RealmResults<E> sort(String fieldName);

    RealmResults<E> sort(String fieldName, Sort sortOrder);

    RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2);

    RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders);

    void deleteFromRealm(int location);

    boolean deleteFirstFromRealm();

    boolean deleteLastFromRealm();

    boolean deleteAllFromRealm();

    RealmQuery<E> where();

    Number min(String fieldName);

    Number max(String fieldName);

    Number sum(String fieldName);

    double average(String fieldName);

    Date minDate(String fieldName);

    Date maxDate(String fieldName);

    boolean isLoaded();

    boolean load();

    boolean isValid();

    boolean isManaged();
}

// Part of a small in-memory stand-in for Realm (whose native library can't load on the JVM).
package io.realm;

/** Marks a model class whose objects can be kept in a realm. */
public interface RealmModel {
}

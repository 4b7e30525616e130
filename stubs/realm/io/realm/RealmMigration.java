// Part of a small in-memory stand-in for Realm (whose native library can't load on the JVM).
package io.realm;

/** Run when a realm is opened with a higher schema version than the one it was stored with. */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}

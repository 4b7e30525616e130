// Part of a small in-memory stand-in for Realm (whose native library can't load on the JVM).
package io.realm;

public enum FieldAttribute {
    INDEXED,
    PRIMARY_KEY,
    REQUIRED
}

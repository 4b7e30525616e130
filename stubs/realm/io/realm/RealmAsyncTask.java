// Part of a small in-memory stand-in for Realm (whose native library can't load on the JVM).
package io.realm;

/** A running asynchronous transaction. */
public interface RealmAsyncTask {
    void cancel();

    boolean isCancelled();
}

// Part of a small in-memory stand-in for Realm (whose native library can't load on the JVM).
package io.realm;

/** Asked whether to compact a realm file; the in-memory stand-in has no file, so it never asks. */
public interface CompactOnLaunchCallback {
    boolean shouldCompact(long totalBytes, long usedBytes);
}

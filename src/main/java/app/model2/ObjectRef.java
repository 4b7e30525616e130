/*
 * Minimal stored-object view: an id plus availability, sync and lock flags.
 */
package app.model2;

public interface ObjectRef {

    boolean isDataAvailable();

    boolean isSynced();

    boolean isLocked();

    String getObjectId();
}

/*
 * Passes String elements between callers and the native list, and rejects any value that is not a
 * String.
 */
package app.model;

import io.realm.internal.OsList;

import java.util.Locale;

/**
 * List operator for String elements stored in the underlying {@link OsList}.
 */
public final class RealmStringList extends ManagedListOperator {

    public RealmStringList(BaseRealm realm, OsList osList, Class clazz) {
        super(realm, osList, clazz);
    }

    @Override
    public Object get(int location) {
        // The element comes back as stored, null included.
        return (String) osList.getValue(location);
    }

    /**
     * null passes the check. Any other value that is not a String throws IllegalArgumentException,
     * naming its class.
     */
    @Override
    public void checkValidValue(Object object) {
        if (object == null) {
            return;
        }

        if (!(object instanceof String)) {
            String message = String.format(Locale.ENGLISH, "Unacceptable value type. " +
                    "Acceptable: %1$s, actual: %2$s .", "java.lang.String",
                    object.getClass().getName());
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Each writer casts the item to String, so an item of another type fails with
     * ClassCastException.
     */
    @Override
    public void appendValue(Object item) {
        OsList.nativeAddString(osList.nativePtr, (String) item);
    }

    @Override
    public void setValue(int location, Object item) {
        OsList.nativeSetString(osList.nativePtr, location, (String) item);
    }

    @Override
    public void insertValue(int location, Object item) {
        OsList.nativeInsertString(osList.nativePtr, location, (String) item);
    }
}

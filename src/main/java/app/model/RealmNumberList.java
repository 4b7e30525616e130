/*
 * Converts between the long values an OsList stores and the element type T chosen by the caller,
 * in both directions.
 */
package app.model;

import io.realm.internal.OsList;

import java.util.Locale;

/**
 * List operator for Long, Integer, Short and Byte elements, all stored as longs in the
 * underlying {@link OsList}.
 *
 * @param <T> the element type of the stored field.
 */
public final class RealmNumberList<T> extends ManagedListOperator<T> {

    public RealmNumberList(BaseRealm realm, OsList osList, Class<T> clazz) {
        super(realm, osList, clazz);
    }

    /**
     * Narrows the stored long to T by plain truncation: a stored 300 read as Byte gives 44, and
     * read as Short it stays 300. A null element stays null, and any other clazz throws
     * IllegalStateException.
     */
    @SuppressWarnings("unchecked")
    @Override
    public T get(int location) {
        Long value = (Long) osList.getValue(location);
        if (value == null) {
            return null;
        } else if (clazz == Long.class) {
            return (T) value;
        } else if (clazz == Integer.class) {
            return clazz.cast(Integer.valueOf(value.intValue()));
        } else if (clazz == Short.class) {
            return clazz.cast(Short.valueOf(value.shortValue()));
        } else if (clazz == Byte.class) {
            return clazz.cast(Byte.valueOf(value.byteValue()));
        } else {
            StringBuilder errorMessage = new StringBuilder("Unexpected element type: ");
            errorMessage.append(clazz.getSimpleName());
            throw new IllegalStateException(errorMessage.toString());
        }
    }

    /**
     * Accepts null and any Number. A Double passes this check, and the writers below would then
     * store 2.7 as 2 through longValue.
     */
    @Override
    public void checkValidValue(Object object) {
        if (object == null) {
            return;
        }

        if (!(object instanceof Number)) {
            String message = String.format(Locale.ENGLISH, "Unacceptable value type. " +
                    "Acceptable: %1$s, actual: %2$s .",
                    "java.lang.Long, java.lang.Integer, java.lang.Short, java.lang.Byte",
                    object.getClass().getName());
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * All three writers widen the item to a long through Number.longValue, so an Integer 5 is
     * stored as 5L.
     */
    @Override
    public void appendValue(Object item) {
        OsList.nativeAddLong(osList.nativePtr, ((Number) item).longValue());
    }

    @Override
    public void setValue(int location, Object item) {
        OsList.nativeSetLong(osList.nativePtr, location, ((Number) item).longValue());
    }

    @Override
    public void insertValue(int location, Object item) {
        OsList.nativeInsertLong(osList.nativePtr, location, ((Number) item).longValue());
    }
}

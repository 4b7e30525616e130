/*
 * Adapts a native OsList handle to Boolean elements. b(Object) checks a value's type, a(int) reads
 * an element, and the other overloads append, insert or overwrite by passing the handle b.a to
 * OsList's static native methods.
 */
package app.model;

import io.realm.internal.OsList;

import java.util.Locale;

/**
 * List operator for Boolean values stored in an OsList.
 */
public final class BooleanRealmList extends ManagedListOperator {
    public BooleanRealmList(BaseRealm realm, OsList osList, Class clazz) {
        super(realm, osList, clazz);
    }

    @Override
    public Object a(int location) {
        // The element read through b is cast to Boolean before it is returned.
        return (Boolean) this.b.a(location);
    }

    @Override
    public void b(Object value) {
        // Null is accepted without error; any non-Boolean type throws, and the message names both
        // classes.
        if (value == null) {
            return;
        }
        if (!(value instanceof Boolean)) {
            throw new IllegalArgumentException(String.format(Locale.ENGLISH,
                    "Unacceptable value type. Acceptable: %1$s, actual: %2$s .",
                    Boolean.class.getName(),
                    value.getClass().getName()));
        }
    }

    @Override
    public void a(Object value) {
        // The (boolean) cast unboxes value, so it must be a non-null Boolean here.
        OsList.nativeAddBoolean(b.a, (boolean) value);
    }

    @Override
    public void a(int location, Object value) {
        OsList.nativeInsertBoolean(b.a, location, (boolean) value);
    }

    @Override
    public void b(int location, Object value) {
        OsList.nativeSetBoolean(b.a, location, (boolean) value);
    }
}

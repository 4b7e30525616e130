/*
 * Pairs each of two case modes with a boolean: true for SENSITIVE, false for INSENSITIVE.
 */
package app.model;

/** Enum to specify case sensitivity. */
public enum CaseSensitivity {
    SENSITIVE(true),
    INSENSITIVE(false);

    public final boolean value;

    CaseSensitivity(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}

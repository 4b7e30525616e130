/*
 * Ascending or descending order, each carrying a flag that is true only for ASCENDING.
 */
package app.model;

public enum SortOrder {
    ASCENDING(true),
    DESCENDING(false);

    public final boolean value;

    SortOrder(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}

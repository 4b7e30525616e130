/*
 * Holds three column indexes (max, id and name) for a Realm table, and copy moves each of them
 * from one instance to another; both arguments must be this class or the casts throw.
 */
package app.model;

import io.realm.internal.ColumnInfo;

public final class LocalCountryColumnInfo
        extends ColumnInfo {
    public long maxColumnIndex;
    public long idColumnIndex;
    public long nameColumnIndex;

    protected LocalCountryColumnInfo() {
        super(0, false);
    }

    @Override
    public final void copy(
            ColumnInfo other, ColumnInfo dst) {
        final LocalCountryColumnInfo src = (LocalCountryColumnInfo) other;
        final LocalCountryColumnInfo dest = (LocalCountryColumnInfo) dst;
        dest.idColumnIndex = src.idColumnIndex;
        dest.nameColumnIndex = src.nameColumnIndex;
        dest.maxColumnIndex = src.maxColumnIndex;
    }
}

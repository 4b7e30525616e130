/*
 * Holds two column indexes plus maxColumnIndex. copy transfers all three from one instance to
 * another, and the protected constructor passes 0 and false to ColumnInfo.
 */
package app.model;

import app.model.internal.ColumnInfo;

public final class SimpleColumnInfo extends ColumnInfo {

    public long firstColumnIndex;
    public long secondColumnIndex;
    public long maxColumnIndex;

    @Override
    public final void copy(ColumnInfo src, ColumnInfo dst) {

        SimpleColumnInfo srcTyped = (SimpleColumnInfo) src;
        SimpleColumnInfo dstTyped = (SimpleColumnInfo) dst;

        dstTyped.firstColumnIndex = srcTyped.firstColumnIndex;
        dstTyped.secondColumnIndex = srcTyped.secondColumnIndex;
        dstTyped.maxColumnIndex = srcTyped.maxColumnIndex;

    }

    protected SimpleColumnInfo() {
        super(0, false);
    }
}

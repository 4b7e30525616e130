/*
 * Holds two column indices and a column count; a copies all three from src onto dst and throws
 * ClassCastException if either is not a FirstColumnInfo.
 */
package app.model;

import g.b.r0.c_2;

public final class FirstColumnInfo extends c_2 {
  public long columnIndex1;
  public long columnIndex2;
  public long columnCount;

  @Override
  public final void a(c_2 src, c_2 dst) {
    final FirstColumnInfo srcInfo = (FirstColumnInfo) src;
    final FirstColumnInfo dstInfo = (FirstColumnInfo) dst;
    dstInfo.columnIndex1 = srcInfo.columnIndex1;
    dstInfo.columnIndex2 = srcInfo.columnIndex2;
    dstInfo.columnCount = srcInfo.columnCount;
  }

  protected FirstColumnInfo() {
    super(0, false);
  }
}

/*
 * Holds eight column indices and a column count; a copies all nine fields from src onto dst,
 * casting both to ThirdColumnInfo.
 */
package app.model;

import g.b.r0.c_2;

public final class ThirdColumnInfo extends c_2 {
  public long columnIndex1;
  public long columnIndex2;
  public long columnIndex3;
  public long columnIndex4;
  public long columnIndex5;
  public long columnIndex6;
  public long columnIndex7;
  public long columnIndex8;
  public long columnCount;

  @Override
  public final void a(c_2 src, c_2 dst) {
    final ThirdColumnInfo srcInfo = (ThirdColumnInfo) src;
    final ThirdColumnInfo dstInfo = (ThirdColumnInfo) dst;
    dstInfo.columnIndex1 = srcInfo.columnIndex1;
    dstInfo.columnIndex2 = srcInfo.columnIndex2;
    dstInfo.columnIndex3 = srcInfo.columnIndex3;
    dstInfo.columnIndex4 = srcInfo.columnIndex4;
    dstInfo.columnIndex5 = srcInfo.columnIndex5;
    dstInfo.columnIndex6 = srcInfo.columnIndex6;
    dstInfo.columnIndex7 = srcInfo.columnIndex7;
    dstInfo.columnIndex8 = srcInfo.columnIndex8;
    dstInfo.columnCount = srcInfo.columnCount;
  }

  /**
   * Passes 0 and false to c_2, unlike the proxies' column infos, which pass their property count
   * and true.
   */
  protected ThirdColumnInfo() {
    super(0, false);
  }
}

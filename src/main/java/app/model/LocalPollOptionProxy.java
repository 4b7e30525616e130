/*
 * Maps a PostItem subclass onto rows of the LocalPollOption table: each getter and setter reads or
 * writes one of seven columns of the row in proxyState.b, at a position cached in
 * LocalPollOptionColumnInfo. Those positions are resolved by field name from the schema, and the
 * static block declares the seven fields that schema should hold. copyOrUpdate yields a proxy for
 * a realm by reusing the object, reusing a cached copy, overwriting the row with the same
 * objectId, or inserting a row. New proxies receive realm, row and column info through the context
 * from BaseRealm.j.get().
 */
package app.model;

import app.data.realm.PostItem;
import app.model.internal.ColumnInfo;
import app.model.internal.RealmObjectProxy;
import app.model.internal.Row;
import io.realm.RealmFieldType;
import io.realm.exceptions.RealmException;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("all")
public class LocalPollOptionProxy extends PostItem
  implements RealmObjectProxy, PollOptionValues {

  /**
   * Each accessor reaches its column through one of these positions, so the seven index fields
   * must stay in step with the seven fields in the static schema block and with the 7 passed to
   * super.
   */
  public static final class LocalPollOptionColumnInfo extends ColumnInfo {
    public long objectIdIndex;
    public long pollIdIndex;
    public long textIndex;
    public long overallVotesCountIndex;
    public long createdAtIndex;
    public long updatedAtIndex;
    public long dataAvailableIndex;
    /**
     * Taken from the schema after the seven lookups; copyOrUpdate passes it to OsObjectBuilder as
     * the column count.
     */
    public long columnCount;

    public LocalPollOptionColumnInfo(OsSchemaInfo schemaInfo) {
      super(7, true);
      // The name must match the one the static block registers, or the lookups below run against a
      // different object schema.
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("LocalPollOption");
      this.objectIdIndex = this.a("objectId", "objectId", objectSchemaInfo);
      this.pollIdIndex = this.a("pollId", "pollId", objectSchemaInfo);
      this.textIndex = this.a("text", "text", objectSchemaInfo);
      this.overallVotesCountIndex = this.a("overallVotesCount", "overallVotesCount", objectSchemaInfo);
      this.createdAtIndex = this.a("createdAt", "createdAt", objectSchemaInfo);
      this.updatedAtIndex = this.a("updatedAt", "updatedAt", objectSchemaInfo);
      this.dataAvailableIndex = this.a("dataAvailable", "dataAvailable", objectSchemaInfo);
      this.columnCount = objectSchemaInfo.a();
    }

    /**
     * Copies every position field, columnCount included; both arguments must be
     * LocalPollOptionColumnInfo or the casts throw ClassCastException, and any new column field
     * has to be copied here as well.
     */
    @Override
    @SuppressWarnings("unchecked")
    public final void copyColumnInfo(ColumnInfo src, ColumnInfo dest) {
      final LocalPollOptionColumnInfo src2 = (LocalPollOptionColumnInfo) src;
      final LocalPollOptionColumnInfo dest2 = (LocalPollOptionColumnInfo) dest;
      dest2.objectIdIndex = src2.objectIdIndex;
      dest2.pollIdIndex = src2.pollIdIndex;
      dest2.textIndex = src2.textIndex;
      dest2.overallVotesCountIndex = src2.overallVotesCountIndex;
      dest2.createdAtIndex = src2.createdAtIndex;
      dest2.updatedAtIndex = src2.updatedAtIndex;
      dest2.dataAvailableIndex = src2.dataAvailableIndex;
      dest2.columnCount = src2.columnCount;
    }
  }

  /**
   * Both stay null until injectObjectContext fills them, and every accessor dereferences both.
   */
  public LocalPollOptionColumnInfo columnInfo;
  public ProxyState<PostItem> proxyState;

  public LocalPollOptionProxy() {
    proxyState.a();
  }

  /**
   * Copies the context that copyOrUpdate fills before constructing a proxy: proxyState.d gets the
   * realm, proxyState.b the row, proxyState.e the flag copyOrUpdate sets to false, and
   * proxyState.f the excluded-field list. The null check makes later calls keep the first binding;
   * context.c must be a LocalPollOptionColumnInfo or the cast throws.
   */
  @Override
  @SuppressWarnings("cast")
  public void injectObjectContext() {
    if (this.proxyState != null) {
      return;
    }
    final BaseRealm.RealmThreadContext context = BaseRealm.j.get();
    this.columnInfo = (LocalPollOptionColumnInfo) context.c;
    this.proxyState = new ProxyState<PostItem>(this);
    proxyState.d = context.a;
    proxyState.b = context.b;
    proxyState.e = context.d;
    proxyState.f = context.e;
  }

  @Override
  @SuppressWarnings("cast")
  public String getObjectId3() {
    // Every accessor in this class calls k() on the realm held in proxyState.d before it touches
    // the row.
    proxyState.d.k();
    return proxyState.b.getString(columnInfo.objectIdIndex);
  }

  @Override
  @SuppressWarnings("cast")
  public void setObjectId(String value) {
    // objectId is the primary-key column used by copyOrUpdate and is never written here; without
    // proxyState.a the call throws RealmException after k().
    if (proxyState.a) {
      // Ignored while the object is still being constructed.
    } else {
      proxyState.d.k();
      throw new RealmException("Primary key field 'objectId' cannot be changed after object was created.");
    }
  }

  @Override
  @SuppressWarnings("cast")
  public String getPollId() {
    proxyState.d.k();
    return proxyState.b.getString(columnInfo.pollIdIndex);
  }

  @Override
  @SuppressWarnings("cast")
  public void setAuthorId(String value) {
    // Writes the pollId column. With proxyState.a set, the write goes through the table by row
    // index and is skipped outright when proxyState.e is false, which is how copyOrUpdate leaves
    // it; otherwise null clears the column with setNull and any other string goes through
    // setString.
    if (proxyState.a) {
      if (!proxyState.e) {
        return;
      }
      Row row = proxyState.b;
      if (value == null) {
        row.getTable().a(columnInfo.pollIdIndex, row.getIndex(), true);
      } else {
        row.getTable().a(columnInfo.pollIdIndex, row.getIndex(), value, true);
      }
    } else {
      proxyState.d.k();
      if (value == null) {
        proxyState.b.setNull(columnInfo.pollIdIndex);
      } else {
        proxyState.b.setString(columnInfo.pollIdIndex, value);
      }
    }
  }

  @Override
  @SuppressWarnings("cast")
  public String getText() {
    proxyState.d.k();
    return proxyState.b.getString(columnInfo.textIndex);
  }

  @Override
  @SuppressWarnings("cast")
  public void setText(String value) {
    // Same two-branch pattern as setAuthorId, for the text column.
    if (proxyState.a) {
      if (!proxyState.e) {
        return;
      }
      Row row = proxyState.b;
      if (value == null) {
        row.getTable().a(columnInfo.textIndex, row.getIndex(), true);
      } else {
        row.getTable().a(columnInfo.textIndex, row.getIndex(), value, true);
      }
    } else {
      proxyState.d.k();
      if (value == null) {
        proxyState.b.setNull(columnInfo.textIndex);
      } else {
        proxyState.b.setString(columnInfo.textIndex, value);
      }
    }
  }

  @Override
  @SuppressWarnings("cast")
  public int getOverallVotesCount() {
    proxyState.d.k();
    // The column holds a long and the cast keeps only the low 32 bits, so a stored 4294967301
    // (2^32 + 5) reads back as 5.
    return (int) proxyState.b.getLong(columnInfo.overallVotesCountIndex);
  }

  @Override
  @SuppressWarnings("cast")
  public void setSortOrder(int value) {
    // Writes overallVotesCount; there is no null case because the int is widened to long, keeping
    // its sign, so -1 is stored as -1.
    if (proxyState.a) {
      if (!proxyState.e) {
        return;
      }
      Row row = proxyState.b;
      row.getTable().b(columnInfo.overallVotesCountIndex, row.getIndex(), value, true);
    } else {
      proxyState.d.k();
      proxyState.b.setLong(columnInfo.overallVotesCountIndex, value);
    }
  }

  @Override
  @SuppressWarnings("cast")
  public Date getCreatedAt() {
    proxyState.d.k();
    // The null check comes first so an empty column is returned as null without calling getDate.
    if (proxyState.b.isNull(columnInfo.createdAtIndex)) {
      return null;
    }
    return (java.util.Date) proxyState.b.getDate(columnInfo.createdAtIndex);
  }

  @Override
  @SuppressWarnings("cast")
  public void setCreatedAt(Date value) {
    // Same two-branch pattern as setAuthorId, for createdAt, with setDate in place of setString.
    if (proxyState.a) {
      if (!proxyState.e) {
        return;
      }
      Row row = proxyState.b;
      if (value == null) {
        row.getTable().a(columnInfo.createdAtIndex, row.getIndex(), true);
      } else {
        row.getTable().a(columnInfo.createdAtIndex, row.getIndex(), value, true);
      }
    } else {
      proxyState.d.k();
      if (value == null) {
        proxyState.b.setNull(columnInfo.createdAtIndex);
      } else {
        proxyState.b.setDate(columnInfo.createdAtIndex, value);
      }
    }
  }

  @Override
  @SuppressWarnings("cast")
  public Date getUpdatedAt() {
    proxyState.d.k();
    if (proxyState.b.isNull(columnInfo.updatedAtIndex)) {
      return null;
    }
    return (java.util.Date) proxyState.b.getDate(columnInfo.updatedAtIndex);
  }

  @Override
  @SuppressWarnings("cast")
  public void setUpdatedAt(Date value) {
    // Same pattern again, for updatedAt.
    if (proxyState.a) {
      if (!proxyState.e) {
        return;
      }
      Row row = proxyState.b;
      if (value == null) {
        row.getTable().a(columnInfo.updatedAtIndex, row.getIndex(), true);
      } else {
        row.getTable().a(columnInfo.updatedAtIndex, row.getIndex(), value, true);
      }
    } else {
      proxyState.d.k();
      if (value == null) {
        proxyState.b.setNull(columnInfo.updatedAtIndex);
      } else {
        proxyState.b.setDate(columnInfo.updatedAtIndex, value);
      }
    }
  }

  @Override
  @SuppressWarnings("cast")
  public boolean getDataAvailable() {
    proxyState.d.k();
    return (boolean) proxyState.b.getBoolean(columnInfo.dataAvailableIndex);
  }

  @Override
  @SuppressWarnings("cast")
  public void setDataAvailable(boolean value) {
    // Like setSortOrder, a primitive value needs no null branch.
    if (proxyState.a) {
      if (!proxyState.e) {
        return;
      }
      Row row = proxyState.b;
      row.getTable().a(columnInfo.dataAvailableIndex, row.getIndex(), value, true);
    } else {
      proxyState.d.k();
      proxyState.b.setBoolean(columnInfo.dataAvailableIndex, value);
    }
  }

  @Override
  public ProxyState<?> getProxyState() {
    // Null until injectObjectContext has run; copyOrUpdate reads its d field to tell whether an
    // object already belongs to a realm.
    return proxyState;
  }

  /**
   * Built once at class load from seven fields with their RealmFieldType, listed in the same order
   * as the index fields of LocalPollOptionColumnInfo.
   */
  public static final OsObjectSchemaInfo expectedObjectSchemaInfo;

  static {
    final OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("LocalPollOption", 7, 0);
    builder.a("objectId", RealmFieldType.STRING, true, true, false);
    builder.a("pollId", RealmFieldType.STRING, false, true, false);
    builder.a("text", RealmFieldType.STRING, false, false, false);
    builder.a("overallVotesCount", RealmFieldType.INTEGER, false, false, true);
    builder.a("createdAt", RealmFieldType.DATE, false, false, false);
    builder.a("updatedAt", RealmFieldType.DATE, false, false, false);
    builder.a("dataAvailable", RealmFieldType.BOOLEAN, false, false, true);
    expectedObjectSchemaInfo = builder.a();
  }

  public static LocalPollOptionColumnInfo createColumnInfo(OsSchemaInfo info) {
    return new LocalPollOptionColumnInfo(info);
  }

  /**
   * Tries, in order: return the object itself if it already belongs here, return the proxy cached
   * for it, overwrite the row whose objectId matches when update is set, else insert a row. cache
   * maps each source object to its proxy, so passing the same map twice yields the first proxy
   * instead of a second row; flags go unchanged into each OsObjectBuilder.
   */
  public static PostItem copyOrUpdate(
      Realm realm, LocalPollOptionColumnInfo columnInfo, PostItem object, boolean update,
      Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
    if (object instanceof RealmObjectProxy) {
      final RealmObjectProxy localObjectProxy = (RealmObjectProxy) object;
      if (localObjectProxy.getProxyState().d != null) {
        BaseRealm cachedRealm = localObjectProxy.getProxyState().d;
        // A proxy whose realm value a differs from this realm's is refused; when it matches and
        // the b.c strings are equal as well, the object is returned unchanged.
        if (cachedRealm.a != realm.a) {
          throw new IllegalArgumentException("Objects which belong to Realm instances in other"
              + " threads cannot be copied into this Realm instance.");
        }
        if (cachedRealm.b.c.equals(realm.b.c)) {
          return object;
        }
      }
    }
    final BaseRealm.RealmThreadContext realmObjectContext = BaseRealm.j.get();
    RealmObjectProxy cachedProxy = (RealmObjectProxy) cache.get(object);
    if (cachedProxy != null) {
      return (PostItem) cachedProxy;
    }
    PostItem realmObject = null;
    // Starts as update and drops to false when no row carries the key, so a missing key falls back
    // to an insert.
    boolean canUpdate = update;
    if (canUpdate) {
      // Look up an existing row with the same primary key
      Table table = realm.k.b(PostItem.class);
      long pkColumnIndex = columnInfo.objectIdIndex;
      String value = object.getObjectId3();
      long rowIndex;
      // A null objectId uses the one-argument lookup, a non-null one passes the value; -1 means no
      // row. Example: update true, objectId "p1" absent, rowIndex -1, canUpdate false, so a new
      // row is inserted.
      if (value == null) {
        rowIndex = table.a(pkColumnIndex);
      } else {
        rowIndex = table.a(pkColumnIndex, value);
      }
      if (rowIndex == -1L) {
        canUpdate = false;
      } else {
        try {
          UncheckedRow row = table.e(rowIndex);
          List<String> excludeFields = Collections.<String> emptyList();
          // The context is filled before the constructor and a() is called in finally, so it runs
          // even if construction throws.
          realmObjectContext.a = realm;
          realmObjectContext.b = row;
          realmObjectContext.c = columnInfo;
          realmObjectContext.d = false;
          realmObjectContext.e = excludeFields;
          realmObject = new LocalPollOptionProxy();
          cache.put(object, (RealmObjectProxy) realmObject);
        } finally {
          realmObjectContext.a();
        }
      }
    }
    // Overwrites all seven columns of the matched row from the source object; realmObject is
    // already the proxy bound to that row.
    if (canUpdate) {
      final Table table = realm.k.b(PostItem.class);
      OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.columnCount, flags);
      builder.a(columnInfo.objectIdIndex, object.getObjectId3());
      builder.a(columnInfo.pollIdIndex, object.getPollId());
      builder.a(columnInfo.textIndex, object.getText());
      builder.a(columnInfo.overallVotesCountIndex, Integer.valueOf(object.getOverallVotesCount()));
      builder.a(columnInfo.createdAtIndex, object.getCreatedAt());
      builder.a(columnInfo.updatedAtIndex, object.getUpdatedAt());
      builder.a(columnInfo.dataAvailableIndex, Boolean.valueOf(object.getDataAvailable()));
      builder.k();
    } else {
      RealmObjectProxy cachedCopy = cache.get(object);
      if (cachedCopy != null) {
        realmObject = (PostItem) cachedCopy;
      } else {
        final Table table = realm.k.b(PostItem.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.columnCount, flags);

        // Add all non-"object reference" fields
        builder.a(columnInfo.objectIdIndex, object.getObjectId3());
        builder.a(columnInfo.pollIdIndex, object.getPollId());
        builder.a(columnInfo.textIndex, object.getText());
        builder.a(columnInfo.overallVotesCountIndex, Integer.valueOf(object.getOverallVotesCount()));
        builder.a(columnInfo.createdAtIndex, object.getCreatedAt());
        builder.a(columnInfo.updatedAtIndex, object.getUpdatedAt());
        builder.a(columnInfo.dataAvailableIndex, Boolean.valueOf(object.getDataAvailable()));

        // The new row comes from builder.j(), and the proxy is bound to it with column info
        // fetched from the realm schema for PostItem rather than the columnInfo argument.
        UncheckedRow row = builder.j();
        BaseRealm.RealmThreadContext threadContext = BaseRealm.j.get();
        RealmSchema realmSchema = realm.l();
        realmSchema.a();
        ColumnInfo columnInfo2 = realmSchema.f.a(PostItem.class);

        List<String> excludeFields = Collections.<String> emptyList();
        threadContext.a = realm;
        threadContext.b = row;
        threadContext.c = columnInfo2;
        threadContext.d = false;
        threadContext.e = excludeFields;
        LocalPollOptionProxy realmObjectCopy = new LocalPollOptionProxy();
        threadContext.a();
        cache.put(object, realmObjectCopy);
        realmObject = realmObjectCopy;
      }
    }
    return realmObject;
  }

  @Override
  @SuppressWarnings("ArrayToString")
  public String toString() {
    // Invalid objects return early before any getter touches the row; a valid one prints like
    // LocalPollOption =
    // proxy[{objectId:p1},{pollId:q1},{text:null},{overallVotesCount:3},{createdAt:null},{updatedAt:null},{dataAvailable:true}].
    if (!RealmObjectValidity.isValid(this)) {
      return "Invalid object";
    }
    StringBuilder stringBuilder = new StringBuilder("LocalPollOption = proxy[");
    stringBuilder.append("{objectId:");
    stringBuilder.append(getObjectId3() != null ? getObjectId3() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{pollId:");
    stringBuilder.append(getPollId() != null ? getPollId() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{text:");
    stringBuilder.append(getText() != null ? getText() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{overallVotesCount:");
    stringBuilder.append(getOverallVotesCount());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{createdAt:");
    stringBuilder.append(getCreatedAt() != null ? getCreatedAt() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{updatedAt:");
    stringBuilder.append(getUpdatedAt() != null ? getUpdatedAt() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{dataAvailable:");
    stringBuilder.append(getDataAvailable());
    stringBuilder.append("}");
    stringBuilder.append("]");
    return stringBuilder.toString();
  }

  /**
   * Hashes the same three values equals compares, using the 17/31 scheme; the shift-and-xor folds
   * the 64-bit row index into 32 bits, so row 4294967299 (2^32 + 3) contributes 3 xor 1 = 2.
   */
  @Override
  public int hashCode() {
    String realmName = proxyState.d.b.c;
    String tableName = proxyState.b.getTable().c();
    long rowIndex = proxyState.b.getIndex();

    int result = 17;
    result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
    result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
    result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Requires the exact class, so a subclass or a plain PostItem with identical values is never
    // equal; two null strings count as equal, and the row indexes must match.
    if (o == null || LocalPollOptionProxy.class != o.getClass()) return false;

    LocalPollOptionProxy aLocalPollOption = (LocalPollOptionProxy)o;

    String path = proxyState.d.b.c;
    String otherPath = aLocalPollOption.proxyState.d.b.c;
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

    String tableName = proxyState.b.getTable().c();
    String otherTableName = aLocalPollOption.proxyState.b.getTable().c();
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

    if (proxyState.b.getIndex() != aLocalPollOption.proxyState.b.getIndex()) return false;

    return true;
  }
}

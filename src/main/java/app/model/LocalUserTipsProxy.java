/*
 * Binds a stored LocalUserTips row to the UserTips type, reading and writing four string and two
 * date columns by column index. LocalUserTipsColumnInfo resolves each property's index, and
 * createExpectedObjectSchemaInfo declares the same six columns with userId as the lookup key.
 * copyOrUpdate returns objects already in the same realm unchanged, reuses cached results, updates
 * the row whose userId matches, or else inserts a new one through copy. Proxies take their realm,
 * row, column info and flags from a per-thread context that f1 reads. Each setter checks
 * proxyState to choose between a direct table write and a row write.
 */
package app.model;

import io.realm.RealmFieldType;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import app.data.realm.UserTips;
import app.model.a_2;
import app.model.g0;
import app.model.i0;
import app.model.m0;
import app.model.o_2;
import app.model.x;
import app.model.y;
import g.b.r0.c_2;
import g.b.r0.n_2;
import g.b.r0.p;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalUserTipsProxy extends UserTips
    implements n_2, UserTipsFields {

  /**
   * Indices are looked up by property name once, in the constructor. a copies all six indices and
   * the count onto another instance, and both arguments are cast to this class.
   */
  public static final class LocalUserTipsColumnInfo extends c_2 {
    public long userIdColumnIndex;
    public long objectIdColumnIndex;
    public long androidTipsListColumnIndex;
    public long iOSTipsListColumnIndex;
    public long createdAtColumnIndex;
    public long updatedAtColumnIndex;
    public long columnCount;

    public LocalUserTipsColumnInfo(OsSchemaInfo schemaInfo) {
      // The 6 passed up matches the number of properties looked up below.
      super(6, true);
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("LocalUserTips");
      this.userIdColumnIndex =
          a("userId", "userId", objectSchemaInfo);
      this.objectIdColumnIndex =
          a("objectId", "objectId", objectSchemaInfo);
      this.androidTipsListColumnIndex =
          a("androidTipsList", "androidTipsList", objectSchemaInfo);
      this.iOSTipsListColumnIndex =
          a("iOSTipsList", "iOSTipsList", objectSchemaInfo);
      this.createdAtColumnIndex =
          a("createdAt", "createdAt", objectSchemaInfo);
      this.updatedAtColumnIndex =
          a("updatedAt", "updatedAt", objectSchemaInfo);
      // Taken from the stored schema rather than from the six lookups; copy and update size their
      // OsObjectBuilder with it.
      this.columnCount = objectSchemaInfo.a();
    }

    @Override
    public final void a(c_2 src, c_2 dst) {
      final LocalUserTipsColumnInfo srcInfo = (LocalUserTipsColumnInfo) src;
      final LocalUserTipsColumnInfo dstInfo = (LocalUserTipsColumnInfo) dst;

      dstInfo.userIdColumnIndex = srcInfo.userIdColumnIndex;
      dstInfo.objectIdColumnIndex = srcInfo.objectIdColumnIndex;
      dstInfo.androidTipsListColumnIndex = srcInfo.androidTipsListColumnIndex;
      dstInfo.iOSTipsListColumnIndex = srcInfo.iOSTipsListColumnIndex;
      dstInfo.createdAtColumnIndex = srcInfo.createdAtColumnIndex;
      dstInfo.updatedAtColumnIndex = srcInfo.updatedAtColumnIndex;
      dstInfo.columnCount = srcInfo.columnCount;
    }
  }

  public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

  /**
   * Both fields stay null until f1 runs; every getter, setter, equals and hashCode dereferences
   * them.
   */
  public LocalUserTipsColumnInfo columnInfo;
  public x<UserTips> proxyState;

  /**
   * proxyState is dereferenced here, so f1 must already have set it before this body runs, or a
   * NullPointerException is thrown.
   */
  public LocalUserTipsProxy() {
    proxyState.a();
  }

  @Override
  public void f1() {
    if (proxyState != null) {
      return;
    }
    final a_2.c_2 context = (a_2.c_2) a_2.j.get();
    this.columnInfo = (LocalUserTipsColumnInfo) context.c;
    this.proxyState = new x<UserTips>(this);
    proxyState.d = context.a;
    proxyState.b = context.b;
    proxyState.e = context.d;
    proxyState.f = context.e;
  }

  @Override
  @SuppressWarnings("cast")
  public String getUserId() {
    // Each getter calls k on the owning realm first, then reads the row at the index held in
    // columnInfo.
    proxyState.d.k();
    return (java.lang.String) proxyState.b.getString(columnInfo.userIdColumnIndex);
  }

  @Override
  @SuppressWarnings("cast")
  public String getObjectId() {
    proxyState.d.k();
    return (java.lang.String) proxyState.b.getString(columnInfo.objectIdColumnIndex);
  }

  @Override
  public void setObjectId(String value) {
    if (proxyState.a) {
      if (!proxyState.e) {
        return;
      }
      p row = proxyState.b;
      if (value == null) {
        row.getTable().a(columnInfo.objectIdColumnIndex, row.getIndex(), true);
      } else {
        row.getTable().a(columnInfo.objectIdColumnIndex, row.getIndex(), value, true);
      }
      return;
    }

    proxyState.d.k();
    if (value == null) {
      proxyState.b.setNull(columnInfo.objectIdColumnIndex);
      return;
    }
    proxyState.b.setString(columnInfo.objectIdColumnIndex, value);
  }

  @Override
  @SuppressWarnings("cast")
  public String getAndroidTipsList() {
    proxyState.d.k();
    return (java.lang.String) proxyState.b.getString(columnInfo.androidTipsListColumnIndex);
  }

  @Override
  public void setUserNote(String value) {
    if (proxyState.a) {
      if (!proxyState.e) {
        return;
      }
      p row = proxyState.b;
      if (value == null) {
        row.getTable().a(columnInfo.androidTipsListColumnIndex, row.getIndex(), true);
      } else {
        row.getTable().a(columnInfo.androidTipsListColumnIndex, row.getIndex(), value, true);
      }
      return;
    }

    proxyState.d.k();
    if (value == null) {
      proxyState.b.setNull(columnInfo.androidTipsListColumnIndex);
      return;
    }
    proxyState.b.setString(columnInfo.androidTipsListColumnIndex, value);
  }

  @Override
  @SuppressWarnings("cast")
  public String getIOSTipsList() {
    proxyState.d.k();
    return (java.lang.String) proxyState.b.getString(columnInfo.iOSTipsListColumnIndex);
  }

  @Override
  public void setTips(String value) {
    if (proxyState.a) {
      if (!proxyState.e) {
        return;
      }
      p row = proxyState.b;
      if (value == null) {
        row.getTable().a(columnInfo.iOSTipsListColumnIndex, row.getIndex(), true);
      } else {
        row.getTable().a(columnInfo.iOSTipsListColumnIndex, row.getIndex(), value, true);
      }
      return;
    }

    proxyState.d.k();
    if (value == null) {
      proxyState.b.setNull(columnInfo.iOSTipsListColumnIndex);
      return;
    }
    proxyState.b.setString(columnInfo.iOSTipsListColumnIndex, value);
  }

  @Override
  @SuppressWarnings("cast")
  public Date getCreatedAt() {
    proxyState.d.k();
    // An empty column is checked first and returned as null, so getDate is only called on a set
    // value.
    if (proxyState.b.isNull(columnInfo.createdAtColumnIndex)) {
      return null;
    }
    return (java.util.Date) proxyState.b.getDate(columnInfo.createdAtColumnIndex);
  }

  @Override
  public void setCreatedAt(Date value) {
    if (proxyState.a) {
      if (!proxyState.e) {
        return;
      }
      p row = proxyState.b;
      if (value == null) {
        row.getTable().a(columnInfo.createdAtColumnIndex, row.getIndex(), true);
      } else {
        row.getTable().a(columnInfo.createdAtColumnIndex, row.getIndex(), value, true);
      }
      return;
    }

    proxyState.d.k();
    if (value == null) {
      proxyState.b.setNull(columnInfo.createdAtColumnIndex);
    } else {
      proxyState.b.setDate(columnInfo.createdAtColumnIndex, value);
    }
  }

  @Override
  @SuppressWarnings("cast")
  public Date getUpdatedAt() {
    proxyState.d.k();
    // Same null-first read as getCreatedAt.
    if (proxyState.b.isNull(columnInfo.updatedAtColumnIndex)) {
      return null;
    }
    return (java.util.Date) proxyState.b.getDate(columnInfo.updatedAtColumnIndex);
  }

  @Override
  public void setUpdatedAt(Date value) {
    if (proxyState.a) {
      if (!proxyState.e) {
        return;
      }
      p row = proxyState.b;
      if (value == null) {
        row.getTable().a(columnInfo.updatedAtColumnIndex, row.getIndex(), true);
      } else {
        row.getTable().a(columnInfo.updatedAtColumnIndex, row.getIndex(), value, true);
      }
      return;
    }

    proxyState.d.k();
    if (value == null) {
      proxyState.b.setNull(columnInfo.updatedAtColumnIndex);
    } else {
      proxyState.b.setDate(columnInfo.updatedAtColumnIndex, value);
    }
  }

  @SuppressWarnings("cast")
  private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
    // The 6 matches the number of properties added below, with 0 computed properties.
    OsObjectSchemaInfo.a_2 builder = new OsObjectSchemaInfo.a_2("LocalUserTips", 6, 0);
    // userId is the only column with its first two flags set, matching its use as the key that
    // copyOrUpdate searches on.
    builder.a("userId", RealmFieldType.STRING, true, true, false);
    builder.a("objectId", RealmFieldType.STRING, false, false, false);
    builder.a("androidTipsList", RealmFieldType.STRING, false, false, false);
    builder.a("iOSTipsList", RealmFieldType.STRING, false, false, false);
    // The two timestamps are DATE columns, read through getDate and written through setDate.
    builder.a("createdAt", RealmFieldType.DATE, false, false, false);
    builder.a("updatedAt", RealmFieldType.DATE, false, false, false);
    return builder.a();
  }

  public static LocalUserTipsColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
    return new LocalUserTipsColumnInfo(schemaInfo);
  }

  /**
   * Example: with update true and an unmanaged object whose userId "u1" already has a row, the
   * result is a proxy on that row after update rewrites its columns. With update false, or no row
   * for "u1", copy inserts a new row. cache maps each source to its result, so one source passed
   * twice yields the same result.
   */
  public static UserTips copyOrUpdate(y realm, LocalUserTipsColumnInfo columnInfo, UserTips object, boolean update, Map<g0, n_2> cache, Set<o_2> flags) {
    boolean realmObjectSource = object instanceof n_2;
    // A source already in a realm is rejected if its thread marker a differs from this realm's,
    // and returned unchanged if both realms share the path b.c.
    if (realmObjectSource && ((n_2)object).D0().d != null) {
      final a_2 otherRealm = ((n_2)object).D0().d;
      if (otherRealm.a != realm.a) {
        throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
      }
      if (otherRealm.b.c.equals(realm.b.c)) {
        return object;
      }
    }
    final a_2.c_2 threadContext = (a_2.c_2) a_2.j.get();
    n_2 cachedRealmObject = cache.get(object);
    if (cachedRealmObject != null) {
      return (UserTips) cachedRealmObject;
    }

    UserTips realmObject = null;
    boolean canUpdate = update;
    if (canUpdate) {
      Table table = realm.k.b(UserTips.class);
      long pkColumnIndex = columnInfo.userIdColumnIndex;
      String value = object.getUserId();
      long rowIndex;
      if (value == null) {
        // A null userId uses the one-argument lookup, which takes no value.
        rowIndex = table.a(pkColumnIndex);
      } else {
        rowIndex = table.a(pkColumnIndex, value);
      }
      // -1 means no row with this primary key exists yet
      if (rowIndex == -1L) {
        canUpdate = false;
      } else {
        try {
          UncheckedRow row = table.e(rowIndex);
          List<String> excludeFields = Collections.emptyList();
          // f1 copies these five context fields into the new proxy, so they are set before it is
          // built; d is false here, so setters on this proxy skip writes while proxyState.a is
          // set.
          threadContext.a = realm;
          threadContext.b = row;
          threadContext.c = columnInfo;
          threadContext.d = false;
          threadContext.e = excludeFields;
          realmObject = new LocalUserTipsProxy();
          cache.put(object, (n_2) realmObject);
        } finally {
          // Runs whether or not building or caching the proxy throws.
          threadContext.a();
        }
      }
    }
    // canUpdate is false when update was false or no row matched; then a new row is inserted
    // instead.
    return (canUpdate) ? update(realm, columnInfo, realmObject, object, flags) : copy(realm, columnInfo, object, cache, flags);
  }

  private static UserTips copy(y realm, LocalUserTipsColumnInfo columnInfo, UserTips newObject, Map<g0, n_2> cache, Set<o_2> flags) {
    n_2 cachedRealmObject = cache.get(newObject);
    if (cachedRealmObject != null) {
      return (UserTips) cachedRealmObject;
    }

    // Rows go into the table registered for UserTips.
    Table table = realm.k.b(UserTips.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.columnCount, flags);

    builder.a(columnInfo.userIdColumnIndex, newObject.getUserId());
    builder.a(columnInfo.objectIdColumnIndex, newObject.getObjectId());
    builder.a(columnInfo.androidTipsListColumnIndex, newObject.getAndroidTipsList());
    builder.a(columnInfo.iOSTipsListColumnIndex, newObject.getIOSTipsList());
    builder.a(columnInfo.createdAtColumnIndex, newObject.getCreatedAt());
    builder.a(columnInfo.updatedAtColumnIndex, newObject.getUpdatedAt());

    // Create the underlying object and cache it.
    UncheckedRow row = builder.j();
    a_2.c_2 threadContext = (a_2.c_2) a_2.j.get();
    m0 schema = realm.l();
    schema.a();
    // The new proxy's column info comes from the realm's schema after schema.a() runs, not from
    // the columnInfo argument.
    c_2 rowColumnInfo = schema.f.a(UserTips.class);
    List<String> excludeFields = Collections.emptyList();
    threadContext.a = realm;
    threadContext.b = row;
    threadContext.c = rowColumnInfo;
    threadContext.d = false;
    threadContext.e = excludeFields;
    LocalUserTipsProxy realmObjectCopy = new LocalUserTipsProxy();
    threadContext.a();
    // Caching under the source object makes a repeated copy of the same source return this proxy.
    cache.put(newObject, realmObjectCopy);
    return realmObjectCopy;
  }

  /**
   * realmObject is the proxy copyOrUpdate already bound to the matched row. All six values,
   * including the matched userId and both dates, are queued on the builder, and k is called once
   * after them.
   */
  private static UserTips update(y realm, LocalUserTipsColumnInfo columnInfo, UserTips realmObject, UserTips newObject, Set<o_2> flags) {
    Table table = realm.k.b(UserTips.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.columnCount, flags);
    builder.a(columnInfo.userIdColumnIndex, newObject.getUserId());
    builder.a(columnInfo.objectIdColumnIndex, newObject.getObjectId());
    builder.a(columnInfo.androidTipsListColumnIndex, newObject.getAndroidTipsList());
    builder.a(columnInfo.iOSTipsListColumnIndex, newObject.getIOSTipsList());
    builder.a(columnInfo.createdAtColumnIndex, newObject.getCreatedAt());
    builder.a(columnInfo.updatedAtColumnIndex, newObject.getUpdatedAt());
    builder.k();
    return realmObject;
  }

  @Override
  public x<?> D0() {
    return proxyState;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (LocalUserTipsProxy.class != o.getClass()) return false;

    LocalUserTipsProxy aUserTips = (LocalUserTipsProxy)o;

    String path = proxyState.d.b.c;
    String otherPath = aUserTips.proxyState.d.b.c;
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

    String realmName = proxyState.b.getTable().c();
    String otherRealmName = aUserTips.proxyState.b.getTable().c();
    if (realmName != null ? !realmName.equals(otherRealmName) : otherRealmName != null) return false;

    if (proxyState.b.getIndex() != aUserTips.proxyState.b.getIndex()) return false;

    return true;
  }

  @Override
  public int hashCode() {
    String path = proxyState.d.b.c;
    String realmName = proxyState.b.getTable().c();
    long rowIndex = proxyState.b.getIndex();

    int result = 17;
    result = 31 * result + ((path != null) ? path.hashCode() : 0);
    result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
    result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
    return result;
  }

  @Override
  public String toString() {
    // When i0.a rejects this proxy, the fixed text is returned and no column is read.
    if (!i0.a(this)) {
      return "Invalid object";
    }
    // Output looks like LocalUserTips = proxy[{userId:u1},{objectId:null},...]; the dates are
    // appended through Date.toString.
    StringBuilder stringBuilder = new StringBuilder("LocalUserTips = proxy[");
    stringBuilder.append("{userId:");
    stringBuilder.append(getUserId() != null ? getUserId() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{objectId:");
    stringBuilder.append(getObjectId() != null ? getObjectId() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{androidTipsList:");
    stringBuilder.append(getAndroidTipsList() != null ? getAndroidTipsList() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{iOSTipsList:");
    stringBuilder.append(getIOSTipsList() != null ? getIOSTipsList() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{createdAt:");
    stringBuilder.append(getCreatedAt() != null ? getCreatedAt() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{updatedAt:");
    stringBuilder.append(getUpdatedAt() != null ? getUpdatedAt() : "null");
    stringBuilder.append("}");
    stringBuilder.append("]");
    return stringBuilder.toString();
  }

}

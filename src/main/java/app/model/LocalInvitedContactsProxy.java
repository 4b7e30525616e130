/*
 * Binds a stored LocalInvitedContacts row to the UserProfileCache type and exposes five string
 * columns through getters that read by column index. LocalInvitedContactsColumnInfo resolves each
 * property's index, and createExpectedObjectSchemaInfo declares the same five columns with userId
 * as the lookup key. copyOrUpdate returns objects already in the same realm unchanged and reuses
 * cached results. Otherwise it updates the row whose userId matches, or inserts a new row through
 * copy. New proxies take their realm, row and column info from a per-thread context that f1 reads,
 * so that context is filled before each proxy is built.
 */
package app.model;

import io.realm.RealmFieldType;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import app.data.realm.UserProfileCache;
import app.model.a_2;
import app.model.g0;
import app.model.i0;
import app.model.m0;
import app.model.o_2;
import app.model.x;
import app.model.y;
import g.b.r0.c_2;
import g.b.r0.n_2;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalInvitedContactsProxy extends UserProfileCache
    implements n_2, InvitedContactsFields {

  /**
   * Column indices are looked up by property name once, in the constructor. a copies every index
   * and the count onto another instance, and both arguments are cast to this class.
   */
  public static final class LocalInvitedContactsColumnInfo extends c_2 {
    public long userIdColumnIndex;
    public long phoneNumbersMessagedColumnIndex;
    public long phoneNumbersInvitedColumnIndex;
    public long emailsMessagedColumnIndex;
    public long emailsInvitedColumnIndex;
    public long columnCount;

    public LocalInvitedContactsColumnInfo(OsSchemaInfo schemaInfo) {
      // The 5 passed up matches the number of properties looked up below.
      super(5, true);
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("LocalInvitedContacts");
      this.userIdColumnIndex =
          a("userId", "userId", objectSchemaInfo);
      this.phoneNumbersMessagedColumnIndex =
          a("phoneNumbersMessaged", "phoneNumbersMessaged", objectSchemaInfo);
      this.phoneNumbersInvitedColumnIndex =
          a("phoneNumbersInvited", "phoneNumbersInvited", objectSchemaInfo);
      this.emailsMessagedColumnIndex =
          a("emailsMessaged", "emailsMessaged", objectSchemaInfo);
      this.emailsInvitedColumnIndex =
          a("emailsInvited", "emailsInvited", objectSchemaInfo);
      // columnCount is read from the stored schema rather than counted from the five lookups, and
      // copy and update size their OsObjectBuilder with it.
      this.columnCount = objectSchemaInfo.a();
    }

    @Override
    public final void a(c_2 src, c_2 dst) {
      final LocalInvitedContactsColumnInfo srcInfo = (LocalInvitedContactsColumnInfo) src;
      final LocalInvitedContactsColumnInfo dstInfo = (LocalInvitedContactsColumnInfo) dst;

      dstInfo.userIdColumnIndex = srcInfo.userIdColumnIndex;
      dstInfo.phoneNumbersMessagedColumnIndex = srcInfo.phoneNumbersMessagedColumnIndex;
      dstInfo.phoneNumbersInvitedColumnIndex = srcInfo.phoneNumbersInvitedColumnIndex;
      dstInfo.emailsMessagedColumnIndex = srcInfo.emailsMessagedColumnIndex;
      dstInfo.emailsInvitedColumnIndex = srcInfo.emailsInvitedColumnIndex;
      dstInfo.columnCount = srcInfo.columnCount;
    }
  }

  public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

  /**
   * Both fields stay null until f1 runs; the getters, equals and hashCode all dereference them.
   */
  public LocalInvitedContactsColumnInfo columnInfo;
  public x<UserProfileCache> proxyState;

  /**
   * proxyState is dereferenced here, so f1 must already have set it before this body runs, or a
   * NullPointerException is thrown.
   */
  public LocalInvitedContactsProxy() {
    proxyState.a();
  }

  @Override
  public void f1() {
    if (proxyState != null) {
      return;
    }
    final a_2.c_2 context = (a_2.c_2) a_2.j.get();
    this.columnInfo = (LocalInvitedContactsColumnInfo) context.c;
    this.proxyState = new x<UserProfileCache>(this);
    proxyState.d = context.a;
    proxyState.b = context.b;
    proxyState.e = context.d;
    proxyState.f = context.e;
  }

  @Override
  @SuppressWarnings("cast")
  public String getUserId() {
    // Each getter calls k on the owning realm first and then reads the row at the index held in
    // columnInfo, so all reads depend on those resolved indices.
    proxyState.d.k();
    return (java.lang.String) proxyState.b.getString(columnInfo.userIdColumnIndex);
  }

  @Override
  @SuppressWarnings("cast")
  public String getPhoneNumbersMessaged() {
    proxyState.d.k();
    return (java.lang.String) proxyState.b.getString(columnInfo.phoneNumbersMessagedColumnIndex);
  }

  @Override
  @SuppressWarnings("cast")
  public String getPhoneNumbersInvited() {
    proxyState.d.k();
    return (java.lang.String) proxyState.b.getString(columnInfo.phoneNumbersInvitedColumnIndex);
  }

  @Override
  @SuppressWarnings("cast")
  public String getEmailsMessaged() {
    proxyState.d.k();
    return (java.lang.String) proxyState.b.getString(columnInfo.emailsMessagedColumnIndex);
  }

  @Override
  @SuppressWarnings("cast")
  public String getEmailsInvited() {
    proxyState.d.k();
    return (java.lang.String) proxyState.b.getString(columnInfo.emailsInvitedColumnIndex);
  }

  @SuppressWarnings("cast")
  private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
    // The 5 matches the number of properties added below, and there are 0 computed properties.
    OsObjectSchemaInfo.a_2 builder = new OsObjectSchemaInfo.a_2("LocalInvitedContacts", 5, 0);
    // userId is the only column with its first two flags set, which fits its use as the key that
    // copyOrUpdate searches on; the other four are plain strings.
    builder.a("userId", RealmFieldType.STRING, true, true, false);
    builder.a("phoneNumbersMessaged", RealmFieldType.STRING, false, false, false);
    builder.a("phoneNumbersInvited", RealmFieldType.STRING, false, false, false);
    builder.a("emailsMessaged", RealmFieldType.STRING, false, false, false);
    builder.a("emailsInvited", RealmFieldType.STRING, false, false, false);
    return builder.a();
  }

  public static LocalInvitedContactsColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
    return new LocalInvitedContactsColumnInfo(schemaInfo);
  }

  /**
   * Example: with update true and an unmanaged object whose userId "u1" already has a row, the
   * result is a proxy on that row after update rewrites its columns. With update false, or no row
   * for "u1", copy inserts a new row. cache maps each source to its result, so one source passed
   * twice yields the same result.
   */
  public static UserProfileCache copyOrUpdate(y realm, LocalInvitedContactsColumnInfo columnInfo, UserProfileCache object, boolean update, Map<g0, n_2> cache, Set<o_2> flags) {
    boolean realmObjectSource = object instanceof n_2;
    // A source that already belongs to a realm is rejected if its thread marker a differs from
    // this realm's, and returned unchanged if both realms have the same path b.c.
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
      return (UserProfileCache) cachedRealmObject;
    }

    UserProfileCache realmObject = null;
    boolean canUpdate = update;
    if (canUpdate) {
      Table table = realm.k.b(UserProfileCache.class);
      long pkColumnIndex = columnInfo.userIdColumnIndex;
      String value = object.getUserId();
      long rowIndex;
      if (value == null) {
        // A null userId is searched with the one-argument lookup, which takes no value.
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
          // built; d is false here.
          threadContext.a = realm;
          threadContext.b = row;
          threadContext.c = columnInfo;
          threadContext.d = false;
          threadContext.e = excludeFields;
          realmObject = new LocalInvitedContactsProxy();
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

  private static UserProfileCache copy(y realm, LocalInvitedContactsColumnInfo columnInfo, UserProfileCache newObject, Map<g0, n_2> cache, Set<o_2> flags) {
    n_2 cachedRealmObject = cache.get(newObject);
    if (cachedRealmObject != null) {
      return (UserProfileCache) cachedRealmObject;
    }

    // Rows go into the table registered for UserProfileCache.
    Table table = realm.k.b(UserProfileCache.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.columnCount, flags);

    builder.a(columnInfo.userIdColumnIndex, newObject.getUserId());
    builder.a(columnInfo.phoneNumbersMessagedColumnIndex, newObject.getPhoneNumbersMessaged());
    builder.a(columnInfo.phoneNumbersInvitedColumnIndex, newObject.getPhoneNumbersInvited());
    builder.a(columnInfo.emailsMessagedColumnIndex, newObject.getEmailsMessaged());
    builder.a(columnInfo.emailsInvitedColumnIndex, newObject.getEmailsInvited());

    // Create the underlying object and cache it.
    UncheckedRow row = builder.j();
    a_2.c_2 threadContext = (a_2.c_2) a_2.j.get();
    m0 schema = realm.l();
    schema.a();
    // The new proxy's column info comes from the realm's schema after schema.a() runs, not from
    // the columnInfo argument.
    c_2 rowColumnInfo = schema.f.a(UserProfileCache.class);
    List<String> excludeFields = Collections.emptyList();
    threadContext.a = realm;
    threadContext.b = row;
    threadContext.c = rowColumnInfo;
    threadContext.d = false;
    threadContext.e = excludeFields;
    LocalInvitedContactsProxy realmObjectCopy = new LocalInvitedContactsProxy();
    threadContext.a();
    // Caching under the source object makes a repeated copy of the same source return this proxy.
    cache.put(newObject, realmObjectCopy);
    return realmObjectCopy;
  }

  /**
   * realmObject is the proxy copyOrUpdate already bound to the matched row. All five values,
   * including the userId that matched, are queued on the builder, and k is called once after them.
   */
  private static UserProfileCache update(y realm, LocalInvitedContactsColumnInfo columnInfo, UserProfileCache realmObject, UserProfileCache newObject, Set<o_2> flags) {
    Table table = realm.k.b(UserProfileCache.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.columnCount, flags);
    builder.a(columnInfo.userIdColumnIndex, newObject.getUserId());
    builder.a(columnInfo.phoneNumbersMessagedColumnIndex, newObject.getPhoneNumbersMessaged());
    builder.a(columnInfo.phoneNumbersInvitedColumnIndex, newObject.getPhoneNumbersInvited());
    builder.a(columnInfo.emailsMessagedColumnIndex, newObject.getEmailsMessaged());
    builder.a(columnInfo.emailsInvitedColumnIndex, newObject.getEmailsInvited());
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
    if (LocalInvitedContactsProxy.class != o.getClass()) return false;

    LocalInvitedContactsProxy aInvitedContacts = (LocalInvitedContactsProxy)o;

    String path = proxyState.d.b.c;
    String otherPath = aInvitedContacts.proxyState.d.b.c;
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

    String realmName = proxyState.b.getTable().c();
    String otherRealmName = aInvitedContacts.proxyState.b.getTable().c();
    if (realmName != null ? !realmName.equals(otherRealmName) : otherRealmName != null) return false;

    if (proxyState.b.getIndex() != aInvitedContacts.proxyState.b.getIndex()) return false;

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
    // Output looks like LocalInvitedContacts = proxy[{userId:u1},{phoneNumbersMessaged:null},...],
    // with the word null for absent values.
    StringBuilder stringBuilder = new StringBuilder("LocalInvitedContacts = proxy[");
    stringBuilder.append("{userId:");
    stringBuilder.append(getUserId() != null ? getUserId() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{phoneNumbersMessaged:");
    stringBuilder.append(getPhoneNumbersMessaged() != null ? getPhoneNumbersMessaged() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{phoneNumbersInvited:");
    stringBuilder.append(getPhoneNumbersInvited() != null ? getPhoneNumbersInvited() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{emailsMessaged:");
    stringBuilder.append(getEmailsMessaged() != null ? getEmailsMessaged() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{emailsInvited:");
    stringBuilder.append(getEmailsInvited() != null ? getEmailsInvited() : "null");
    stringBuilder.append("}");
    stringBuilder.append("]");
    return stringBuilder.toString();
  }

}

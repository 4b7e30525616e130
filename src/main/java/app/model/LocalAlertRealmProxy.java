/*
 * Maps a CachedRecord onto a row of the "LocalAlert" table. Each getter first calls checkIfValid
 * on the stored realm, then reads one column of the row held in proxyState, using indexes resolved
 * by LocalAlertColumnInfo. copyOrUpdate brings an object into a Realm in one of four ways: it
 * returns the object unchanged if it already lives there, reuses a proxy from the per-call cache,
 * overwrites the row whose key matches, or inserts a new row. New proxies get their realm, row and
 * column info through the shared object context, which copyOrUpdate fills just before construction
 * and clears afterwards. Equality and hashing follow realm, table and row index, not field values.
 */
package app.model;

import io.realm.RealmFieldType;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import app.data.realm.CachedRecord;
import app.model.internal.ColumnInfo;
import app.model.internal.RealmObjectProxy;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalAlertRealmProxy extends CachedRecord
        implements RealmObjectProxy, LocalAlertInterface {

    /**
     * Resolves the LocalAlert column indexes by name from the schema; copyOrUpdate and every
     * accessor then address columns by these indexes.
     */
    public static final class LocalAlertColumnInfo extends ColumnInfo {
        public long keyColumnIndex;
        public long availableSinceBuildColumnIndex;
        public long tabColumnIndex;
        public long maxColumnIndex;

        public LocalAlertColumnInfo(OsSchemaInfo schemaInfo) {
            // The 3 matches the number of columns registered below.
            super(3, true);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("LocalAlert");
            this.keyColumnIndex = addColumnDetails("key", "key", objectSchemaInfo);
            this.availableSinceBuildColumnIndex = addColumnDetails("availableSinceBuild", "availableSinceBuild", objectSchemaInfo);
            this.tabColumnIndex = addColumnDetails("tab", "tab", objectSchemaInfo);
            // maxColumnIndex takes objectSchemaInfo.a() as it stands and is later passed as the
            // second OsObjectBuilder constructor argument in copyOrUpdate.
            this.maxColumnIndex = objectSchemaInfo.a();
        }

        @Override
        public final void copy(ColumnInfo src, ColumnInfo dst) {

            // Both casts throw ClassCastException unless src and dst are LocalAlertColumnInfo
            // instances.
            LocalAlertColumnInfo srcTyped = (LocalAlertColumnInfo) src;
            LocalAlertColumnInfo dstTyped = (LocalAlertColumnInfo) dst;

            // All four indexes, maxColumnIndex included, move together so dst resolves exactly the
            // columns src does.
            dstTyped.keyColumnIndex = srcTyped.keyColumnIndex;
            dstTyped.availableSinceBuildColumnIndex = srcTyped.availableSinceBuildColumnIndex;
            dstTyped.tabColumnIndex = srcTyped.tabColumnIndex;
            dstTyped.maxColumnIndex = srcTyped.maxColumnIndex;

        }
    }

    /**
     * Set only by realm$injectObjectContext from the context, and null until then.
     */
    public LocalAlertColumnInfo columnInfo;
    /**
     * After injection, d holds the realm, b the row, and e and f the flag and exclude list that
     * copyOrUpdate placed in the context. Accessors dereference it without null checks.
     */
    public ProxyState<CachedRecord> proxyState;

    public LocalAlertRealmProxy() {
        proxyState.setConstructionFinished();    }

    @Override
    public void realm$injectObjectContext() {
        // A proxy whose state is already set keeps it, so a repeated call cannot swap its row or
        // realm.
        if (this.proxyState != null) {
            return;
        }

        // The realm, row and column info are handed over through the thread's object context.
        final BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) BaseRealm.j.get();
        // The cast requires the context to carry a LocalAlertColumnInfo. The update path in
        // copyOrUpdate passes its columnInfo argument; the insert path passes what
        // schema.f.a(CachedRecord.class) returns.
        this.columnInfo = (LocalAlertColumnInfo) context.c;
        this.proxyState = new ProxyState<>(this);
        proxyState.d = context.a;
        proxyState.b = context.b;
        proxyState.e = context.d;
        proxyState.f = context.e;
    }

    @Override
    @SuppressWarnings("cast")
    public int getKey() {
        proxyState.d.checkIfValid();
        // The stored long is narrowed to int, so only its low 32 bits survive.
        return (int) proxyState.b.getLong(columnInfo.keyColumnIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public String getAvailableSinceBuild() {
        proxyState.d.checkIfValid();
        return (java.lang.String) proxyState.b.getString(columnInfo.availableSinceBuildColumnIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public String getTab() {
        proxyState.d.checkIfValid();
        return (java.lang.String) proxyState.b.getString(columnInfo.tabColumnIndex);
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        // copyOrUpdate reads d from this state to tell which realm, if any, already owns an
        // object.
        return proxyState;
    }

    @SuppressWarnings("all")
    public static CachedRecord copyOrUpdate(Realm realm, LocalAlertColumnInfo columnInfo, CachedRecord object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // A proxy already bound to a realm is rejected when the two realms' a values differ, and
        // returned as is when both realms' b.c strings are equal; any other object falls through
        // to copying.
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy objectProxy = (RealmObjectProxy) object;
            if (objectProxy.realmGet$proxyState().d != null) {
                BaseRealm otherRealm = objectProxy.realmGet$proxyState().d;
                if (otherRealm.a != realm.a) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.b.c.equals(realm.b.c)) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = (BaseRealm.RealmObjectContext) BaseRealm.j.get();
        // The cache maps each source object to its proxy for this pass, so an object seen twice
        // yields the same proxy rather than a second row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (CachedRecord) cachedRealmObject;
        }
        CachedRecord realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.k.b(CachedRecord.class);
            long pkColumnIndex = columnInfo.keyColumnIndex;
            // Looks up an existing row by key. With update true and key 7 absent, rowIndex is
            // NO_MATCH and the object is inserted below as a new row instead.
            long rowIndex = Table.nativeFindFirstInt(table.a, pkColumnIndex, object.getKey());
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                // The finally block clears the context even if building the proxy throws.
                try {
                    UncheckedRow row = table.e(rowIndex);
                    List<String> excludeFields = Collections.emptyList();
                    objectContext.a = realm;
                    objectContext.b = row;
                    objectContext.c = columnInfo;
                    objectContext.d = false;
                    objectContext.e = excludeFields;
                    realmObject = new LocalAlertRealmProxy();
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }

        // When a row was found, the builder is loaded with all three values and builder.k() is
        // called, and the proxy created above over that row is returned.
        if (canUpdate) {
            Table table = realm.k.b(CachedRecord.class);
            OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);
            builder.a(columnInfo.keyColumnIndex, Integer.valueOf(object.getKey()));
            builder.a(columnInfo.availableSinceBuildColumnIndex, object.getAvailableSinceBuild());
            builder.a(columnInfo.tabColumnIndex, object.getTab());
            builder.k();
        } else {
            // On the insert path, builder.j() yields the new row, and the proxy is wired to it
            // through the context just as on the update path.
            RealmObjectProxy cachedCopy = cache.get(object);
            if (cachedCopy != null) {
                realmObject = (CachedRecord) cachedCopy;
            } else {
                Table table = realm.k.b(CachedRecord.class);
                OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);
                builder.a(columnInfo.keyColumnIndex, Integer.valueOf(object.getKey()));
                builder.a(columnInfo.availableSinceBuildColumnIndex, object.getAvailableSinceBuild());
                builder.a(columnInfo.tabColumnIndex, object.getTab());

                UncheckedRow uncheckedRow = builder.j();
                BaseRealm.RealmObjectContext localContext = (BaseRealm.RealmObjectContext) BaseRealm.j.get();
                // The new proxy takes its column info from the realm's schema.
                RealmSchema schema = realm.getSchema();
                schema.a();
                ColumnInfo schemaColumnInfo = schema.f.a(CachedRecord.class);
                List<String> excludeFields = Collections.emptyList();
                localContext.a = realm;
                localContext.b = uncheckedRow;
                localContext.c = schemaColumnInfo;
                localContext.d = false;
                localContext.e = excludeFields;
                LocalAlertRealmProxy realmObjectCopy = new LocalAlertRealmProxy();
                localContext.clear();
                cache.put(object, realmObjectCopy);
                realmObject = realmObjectCopy;
            }
        }
        return realmObject;
    }

    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Example for key 7, a null availableSinceBuild and tab home: LocalAlert =
        // proxy[{key:7},{availableSinceBuild:null},{tab:home}].
        StringBuilder stringBuilder = new StringBuilder("LocalAlert = proxy[");
        stringBuilder.append("{key:");
        stringBuilder.append(getKey());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{availableSinceBuild:");
        stringBuilder.append(getAvailableSinceBuild() != null ? getAvailableSinceBuild() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tab:");
        stringBuilder.append(getTab() != null ? getTab() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Mixes the realm's b.c string, the table name and the row index with the usual 17 and 31
        // factors. A null string adds 0, and the row index is folded to int by XORing its high and
        // low halves, so index 5 contributes 5.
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
        // Only another LocalAlertRealmProxy can be equal; a plain CachedRecord never is.
        if (o == null || LocalAlertRealmProxy.class != o.getClass()) return false;

        LocalAlertRealmProxy aLocalAlert = (LocalAlertRealmProxy)o;

        String path = proxyState.d.b.c;
        String otherPath = aLocalAlert.proxyState.d.b.c;
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.b.getTable().c();
        String otherTableName = aLocalAlert.proxyState.b.getTable().c();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Row index decides last. Field contents are never compared, so two rows holding the same
        // values are unequal.
        if (proxyState.b.getIndex() != aLocalAlert.proxyState.b.getIndex()) return false;

        return true;
    }

    public static final OsObjectSchemaInfo SCHEMA_INFO;

    static {
        // Builds the LocalAlert table description; the 3 matches the three fields added.
        final OsObjectSchemaInfo.a_2 builder = new OsObjectSchemaInfo.a_2("LocalAlert", 3, 0);
        // Only key has the first flag true, and key is the column copyOrUpdate searches when
        // update is set.
        builder.a("key", RealmFieldType.INTEGER, true, true, true);
        builder.a("availableSinceBuild", RealmFieldType.STRING, false, false, false);
        builder.a("tab", RealmFieldType.STRING, false, false, false);
        SCHEMA_INFO = builder.a();
    }

    /**
     * Column indexes are read from whatever schema info is passed in.
     */
    public static LocalAlertColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new LocalAlertColumnInfo(schemaInfo);
    }
}

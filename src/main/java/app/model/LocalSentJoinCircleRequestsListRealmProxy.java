/*
 * Maps a row of the LocalSentJoinCircleRequestsList table onto the CircleRequestList model: a
 * nullable userId key and one nullable string of circle ids. The static block creates the schema
 * through native calls. The column info class looks up both column indices by name, and the
 * getters and setSentRequests use them through proxyState. copyOrUpdate stores a plain object: it
 * reuses a managed one, overwrites the row with the same userId when update is set, or inserts a
 * new row. Each proxy reads its realm, row and column info from the thread's object context, which
 * copyOrUpdate fills just before building it.
 */
package app.model;

import io.realm.RealmFieldType;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Property;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import app.data.realm.CircleRequestList;
import app.model.internal.ColumnInfo;
import app.model.internal.RealmObjectProxy;
import app.model.internal.Row;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalSentJoinCircleRequestsListRealmProxy extends CircleRequestList implements RealmObjectProxy, LocalSentJoinCircleRequestsListInterface {

    /**
     * Holds the column indices of the two properties plus the table's highest column index, looked
     * up by property name in the opened schema.
     */
    public static final class LocalSentJoinCircleRequestsListColumnInfo extends ColumnInfo {

        public long userIndex;
        public long circleIdsListWithSentJoinCircleRequestsIndex;
        public long maxColumnIndex;

        public LocalSentJoinCircleRequestsListColumnInfo(OsSchemaInfo schemaInfo) {
            super(2, true);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("LocalSentJoinCircleRequestsList");
            this.userIndex = addColumnDetails("userId", "userId", objectSchemaInfo);
            this.circleIdsListWithSentJoinCircleRequestsIndex = addColumnDetails("circleIdsListWithSentJoinCircleRequests", "circleIdsListWithSentJoinCircleRequests", objectSchemaInfo);
            this.maxColumnIndex = objectSchemaInfo.getMaxColumnIndex();
        }

        /**
         * Copies all three values from src to dst. A ColumnInfo of any other type fails the casts
         * with ClassCastException.
         */
        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final LocalSentJoinCircleRequestsListColumnInfo src = (LocalSentJoinCircleRequestsListColumnInfo) rawSrc;
            final LocalSentJoinCircleRequestsListColumnInfo dst = (LocalSentJoinCircleRequestsListColumnInfo) rawDst;
            dst.userIndex = src.userIndex;
            dst.circleIdsListWithSentJoinCircleRequestsIndex = src.circleIdsListWithSentJoinCircleRequestsIndex;
            dst.maxColumnIndex = src.maxColumnIndex;
        }
    }

    public static final OsObjectSchemaInfo objectSchemaInfo;
    public LocalSentJoinCircleRequestsListColumnInfo columnInfo;
    /**
     * Both fields stay null until realm$injectObjectContext runs.
     */
    public ProxyState<CircleRequestList> proxyState;

    // Schema of the LocalSentJoinCircleRequestsList table, built through the native calls
    static {
        // The arrays hold native property handles: two persisted and none computed. userId is
        // created as an indexed primary key and the circle id string as neither. Both are
        // converted as not required, so both accept null. The handles are then added to a new
        // object schema named LocalSentJoinCircleRequestsList.
        long[] persistedProperties = new long[2];
        long[] computedProperties = new long[0];
        persistedProperties[0] = Property.nativeCreatePersistedProperty("userId", Property.convertFromRealmFieldType(RealmFieldType.STRING, false), true, true);
        persistedProperties[1] = Property.nativeCreatePersistedProperty("circleIdsListWithSentJoinCircleRequests",
                Property.convertFromRealmFieldType(RealmFieldType.STRING, false), false, false);
        OsObjectSchemaInfo info = new OsObjectSchemaInfo(OsObjectSchemaInfo.nativeCreateRealmObjectSchema("LocalSentJoinCircleRequestsList"));
        OsObjectSchemaInfo.nativeAddProperties(info.nativePtr, persistedProperties, computedProperties);
        objectSchemaInfo = info;
    }

    /**
     * Relies on proxyState having been set from the thread's object context during construction.
     * Finishing construction switches setSentRequests to normal row writes.
     */
    public LocalSentJoinCircleRequestsListRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Returns the column string as stored, null included, after checking that the realm is usable.
     */
    @Override
    public String getCircleIdsListWithSentJoinCircleRequests() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.circleIdsListWithSentJoinCircleRequestsIndex);
    }

    /**
     * Writes the circleIdsListWithSentJoinCircleRequests column, the one the getter above reads.
     * During construction the call does nothing unless acceptDefaultValue is set, and copyOrUpdate
     * always builds proxies with it false. Otherwise a null value clears the column.
     */
    @Override
    public void setSentRequests(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) return;
            final Row row = proxyState.row;
            if (value == null) {
                row.getTable().setNull(columnInfo.circleIdsListWithSentJoinCircleRequestsIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.circleIdsListWithSentJoinCircleRequestsIndex, row.getIndex(), (String) value, true);
            }
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.circleIdsListWithSentJoinCircleRequestsIndex);
        } else {
            proxyState.row.setString(columnInfo.circleIdsListWithSentJoinCircleRequestsIndex, (String) value);
        }
    }

    @Override
    public String getUserId() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.userIndex);
    }

    /**
     * Skipped when proxyState is already set, so the state is bound only once. The values come
     * from the thread-local context.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (LocalSentJoinCircleRequestsListColumnInfo) context.columnInfo;

        this.proxyState = new ProxyState<>(this);
        proxyState.realm = context.realm;
        proxyState.row = context.row;
        proxyState.acceptDefaultValue = context.acceptDefaultValue;
        proxyState.excludeFields = context.excludeFields;
    }

    /**
     * Equality is the row's location: realm path, table name and row index. Field contents are not
     * compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (LocalSentJoinCircleRequestsListRealmProxy.class != o.getClass()) return false;

        LocalSentJoinCircleRequestsListRealmProxy aLocalSentJoinCircleRequestsList = (LocalSentJoinCircleRequestsListRealmProxy)o;

        String path = proxyState.realm.configuration.canonicalPath;
        String otherPath = aLocalSentJoinCircleRequestsList.proxyState.realm.configuration.canonicalPath;
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.row.getTable().getName();
        String otherTableName = aLocalSentJoinCircleRequestsList.proxyState.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.row.getIndex() != aLocalSentJoinCircleRequestsList.proxyState.row.getIndex()) return false;

        return true;
    }

    /**
     * Uses the same 17/31 combination of path, table name and folded row index as equals. A row
     * index of 7 contributes 7, since its high half is 0.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.realm.configuration.canonicalPath;
        String tableName = proxyState.row.getTable().getName();
        long rowIndex = proxyState.row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * For a valid object it prints, for example, LocalSentJoinCircleRequestsList =
     * proxy[{userId:u1},{circleIdsListWithSentJoinCircleRequests:null}].
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("LocalSentJoinCircleRequestsList = proxy[");
        stringBuilder.append("{userId:");
        stringBuilder.append(getUserId() != null ? getUserId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{circleIdsListWithSentJoinCircleRequests:");
        stringBuilder.append(getCircleIdsListWithSentJoinCircleRequests() != null ? getCircleIdsListWithSentJoinCircleRequests() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    public static LocalSentJoinCircleRequestsListColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new LocalSentJoinCircleRequestsListColumnInfo(schemaInfo);
    }

    /**
     * Returns a managed proxy for object. A proxy from a realm at the same path on this thread is
     * returned unchanged, and one from another thread throws. With update true, the userId key
     * finds an existing row, which is then overwritten with both fields. No match, or update
     * false, creates a new row. The cache keeps one proxy per source object within a single copy.
     */
    public static CircleRequestList copyOrUpdate(Realm realm, LocalSentJoinCircleRequestsListColumnInfo columnInfo, CircleRequestList object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Objects already managed by this Realm are returned as they are
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().realm != null) {
                final BaseRealm otherRealm = proxy.realmGet$proxyState().realm;
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cacheObject = cache.get(object);
        if (cacheObject != null) {
            return (CircleRequestList) cacheObject;
        }

        CircleRequestList realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.schema.getTable(CircleRequestList.class);
            final long pkColumnIndex = columnInfo.userIndex;
            String value = object.getUserId();
            final long realmObjectIndex;
            // findFirstNull handles a null key, which the nullable key column allows.
            if (value == null) {
                realmObjectIndex = table.findFirstNull(pkColumnIndex);
            } else {
                realmObjectIndex = table.findFirstString(pkColumnIndex, value);
            }
            if (realmObjectIndex == -1L) {
                canUpdate = false;
            } else {
                // The try/finally empties the thread's object context after the proxy is built,
                // even if building fails.
                try {
                    UncheckedRow row = table.getUncheckedRow(realmObjectIndex);
                    List<String> excludeFields = Collections.emptyList();
                    objectContext.realm = realm;
                    objectContext.row = row;
                    objectContext.columnInfo = columnInfo;
                    objectContext.acceptDefaultValue = false;
                    objectContext.excludeFields = excludeFields;
                    realmObject = new LocalSentJoinCircleRequestsListRealmProxy();
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }

        // Both fields are taken from the source, so a null circle id string there clears the
        // stored one.
        if (canUpdate) {
            // Overwrite every field of the existing row
            Table table = realm.schema.getTable(CircleRequestList.class);
            OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);
            builder.addString(columnInfo.userIndex, object.getUserId());
            builder.addString(columnInfo.circleIdsListWithSentJoinCircleRequestsIndex, object.getCircleIdsListWithSentJoinCircleRequests());
            builder.updateExistingObject();
        } else {
            RealmObjectProxy cachedRealmObject = cache.get(object);
            if (cachedRealmObject != null) {
                realmObject = (CircleRequestList) cachedRealmObject;
            } else {
                // Create a new row and wrap it in a proxy
                Table table = realm.schema.getTable(CircleRequestList.class);
                OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);
                builder.addString(columnInfo.userIndex, object.getUserId());
                builder.addString(columnInfo.circleIdsListWithSentJoinCircleRequestsIndex, object.getCircleIdsListWithSentJoinCircleRequests());

                // The new row is created first, then a proxy is bound to it through the context,
                // using column info fetched from the realm's schema.
                UncheckedRow row = builder.createNewObject();
                BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
                RealmSchema core = realm.getSchema();
                core.checkIndices();
                ColumnInfo columnInfo_ = core.columnIndices.getColumnInfo(CircleRequestList.class);
                List<String> excludeFields = Collections.emptyList();
                context.realm = realm;
                context.row = row;
                context.columnInfo = columnInfo_;
                context.acceptDefaultValue = false;
                context.excludeFields = excludeFields;
                LocalSentJoinCircleRequestsListRealmProxy realmObjectCopy = new LocalSentJoinCircleRequestsListRealmProxy();
                context.clear();
                cache.put(object, realmObjectCopy);
                realmObject = realmObjectCopy;
            }
        }
        return realmObject;
    }
}

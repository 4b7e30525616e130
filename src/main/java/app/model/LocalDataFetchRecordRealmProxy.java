/*
 * Maps a row of the LocalDataFetchRecord table onto the UserCircles model, with a nullable userId
 * key, five nullable dates and one string. The static block builds the table schema once.
 * LocalDataFetchRecordColumnInfo then looks up each property's column index in an opened schema,
 * and every getter and setter reads or writes the row through proxyState using those indices.
 * copyOrUpdate stores a plain object: it returns an already managed object as is, overwrites the
 * row that has the same userId, or inserts a new row. Proxies take their realm, row and column
 * info from the thread's object context, which copyOrUpdate fills just before building a proxy and
 * clears right after.
 */
package app.model;

import io.realm.RealmFieldType;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import app.data.realm.UserCircles;
import app.model.internal.ColumnInfo;
import app.model.internal.RealmObjectProxy;
import app.model.internal.Row;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalDataFetchRecordRealmProxy extends UserCircles implements RealmObjectProxy, LocalDataFetchRecordInterface {

    /**
     * Holds the column index of each of the seven properties, plus the table's highest column
     * index, looked up by property name when the schema is opened. The getters, setters and
     * copyOrUpdate reach columns only through these values.
     */
    public static final class LocalDataFetchRecordColumnInfo extends ColumnInfo {

        public long userIndex;
        public long latestPostCreatedAtIndex;
        public long latestPostChatMessageUpdatedAtIndex;
        public long latestRegularChatMessageUpdatedAtIndex;
        public long latestFriendUpdatedAtIndex;
        public long latestJoinedCircleUpdatedAtIndex;
        public long joinedCircleIdsListIndex;
        /**
         * Taken from the schema rather than from the seven indices above, and handed to every
         * OsObjectBuilder in copyOrUpdate together with the table.
         */
        public long maxColumnIndex;

        public LocalDataFetchRecordColumnInfo(OsSchemaInfo schemaInfo) {
            // Seven is the number of addColumnDetails calls below and of properties in the static
            // schema block.
            super(7, true);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("LocalDataFetchRecord");
            this.userIndex = addColumnDetails("userId", "userId", objectSchemaInfo);
            this.latestPostCreatedAtIndex = addColumnDetails("latestPostCreatedAt", "latestPostCreatedAt", objectSchemaInfo);
            this.latestPostChatMessageUpdatedAtIndex = addColumnDetails("latestPostChatMessageUpdatedAt", "latestPostChatMessageUpdatedAt", objectSchemaInfo);
            this.latestRegularChatMessageUpdatedAtIndex = addColumnDetails("latestRegularChatMessageUpdatedAt", "latestRegularChatMessageUpdatedAt", objectSchemaInfo);
            this.latestFriendUpdatedAtIndex = addColumnDetails("latestFriendUpdatedAt", "latestFriendUpdatedAt", objectSchemaInfo);
            this.latestJoinedCircleUpdatedAtIndex = addColumnDetails("latestJoinedCircleUpdatedAt", "latestJoinedCircleUpdatedAt", objectSchemaInfo);
            this.joinedCircleIdsListIndex = addColumnDetails("joinedCircleIdsList", "joinedCircleIdsList", objectSchemaInfo);
            this.maxColumnIndex = objectSchemaInfo.getMaxColumnIndex();
        }

        /**
         * Overwrites every index in dst with the one from src. Both arguments must be
         * LocalDataFetchRecordColumnInfo, or the casts throw ClassCastException. A new column must
         * be copied here as well, or copies keep a stale index.
         */
        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final LocalDataFetchRecordColumnInfo src = (LocalDataFetchRecordColumnInfo) rawSrc;
            final LocalDataFetchRecordColumnInfo dst = (LocalDataFetchRecordColumnInfo) rawDst;
            dst.userIndex = src.userIndex;
            dst.latestPostCreatedAtIndex = src.latestPostCreatedAtIndex;
            dst.latestPostChatMessageUpdatedAtIndex = src.latestPostChatMessageUpdatedAtIndex;
            dst.latestRegularChatMessageUpdatedAtIndex = src.latestRegularChatMessageUpdatedAtIndex;
            dst.latestFriendUpdatedAtIndex = src.latestFriendUpdatedAtIndex;
            dst.latestJoinedCircleUpdatedAtIndex = src.latestJoinedCircleUpdatedAtIndex;
            dst.joinedCircleIdsListIndex = src.joinedCircleIdsListIndex;
            dst.maxColumnIndex = src.maxColumnIndex;
        }
    }

    /**
     * Built once in the static block and shared by all instances.
     */
    public static final OsObjectSchemaInfo objectSchemaInfo;
    /**
     * Set by realm$injectObjectContext and null until then, so a getter called earlier throws
     * NullPointerException.
     */
    public LocalDataFetchRecordColumnInfo columnInfo;
    public ProxyState<UserCircles> proxyState;

    // Schema of the LocalDataFetchRecord table
    static {
        // Seven persisted properties and no computed ones. For each property the three flags are
        // primary key, indexed and required. userId is the indexed primary key, and since no
        // property is required, all seven accept null.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("LocalDataFetchRecord", 7, 0);
        builder.addPersistedProperty("userId", RealmFieldType.STRING, true, true, false);
        builder.addPersistedProperty("latestPostCreatedAt", RealmFieldType.DATE, false, false, false);
        builder.addPersistedProperty("latestPostChatMessageUpdatedAt", RealmFieldType.DATE, false, false, false);
        builder.addPersistedProperty("latestRegularChatMessageUpdatedAt", RealmFieldType.DATE, false, false, false);
        builder.addPersistedProperty("latestFriendUpdatedAt", RealmFieldType.DATE, false, false, false);
        builder.addPersistedProperty("latestJoinedCircleUpdatedAt", RealmFieldType.DATE, false, false, false);
        builder.addPersistedProperty("joinedCircleIdsList", RealmFieldType.STRING, false, false, false);
        objectSchemaInfo = builder.build();
    }

    /**
     * proxyState must already be set when this runs. copyOrUpdate fills the thread's object
     * context right before calling new and clears it right after, so the context is read during
     * construction. Marking construction finished switches the setters from their construction
     * branch to normal row writes.
     */
    public LocalDataFetchRecordRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Checks that the realm is still usable, then returns null for an empty column instead of
     * calling getDate on it.
     */
    @Override
    public Date getLatestPostCreatedAt() {
        proxyState.realm.checkIfValid();
        if (proxyState.row.isNull(columnInfo.latestPostCreatedAtIndex)) {
            return null;
        }
        return proxyState.row.getDate(columnInfo.latestPostCreatedAtIndex);
    }

    /**
     * Writes the latestPostCreatedAt column, the one getLatestPostCreatedAt reads. While the proxy
     * is under construction, the write goes straight to the table and is flagged as a default
     * value. It is skipped when acceptDefaultValue is false, which is how copyOrUpdate builds
     * proxies, so the row keeps its values.
     */
    @Override
    public void setLastSeenDate(Date value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) return;
            final Row row = proxyState.row;
            if (value == null) {
                row.getTable().setNull(columnInfo.latestPostCreatedAtIndex, row.getIndex(), true);
            } else {
                row.getTable().setDate(columnInfo.latestPostCreatedAtIndex, row.getIndex(), (Date) value, true);
            }
            return;
        }
        // Once construction is over, a write on a closed or invalid realm fails at this check,
        // before the row is touched.
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.latestPostCreatedAtIndex);
        } else {
            proxyState.row.setDate(columnInfo.latestPostCreatedAtIndex, (Date) value);
        }
    }

    /**
     * Reads the latestPostChatMessageUpdatedAt column, the one setLastUpdateDate writes.
     */
    @Override
    public Date getLatestPostChatMessageUpdatedAt() {
        proxyState.realm.checkIfValid();
        if (proxyState.row.isNull(columnInfo.latestPostChatMessageUpdatedAtIndex)) {
            return null;
        }
        return proxyState.row.getDate(columnInfo.latestPostChatMessageUpdatedAtIndex);
    }

    /**
     * Writes the latestPostChatMessageUpdatedAt column and follows the same construction rules as
     * setLastSeenDate.
     */
    @Override
    public void setLastUpdateDate(Date value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) return;
            final Row row = proxyState.row;
            if (value == null) {
                row.getTable().setNull(columnInfo.latestPostChatMessageUpdatedAtIndex, row.getIndex(), true);
            } else {
                row.getTable().setDate(columnInfo.latestPostChatMessageUpdatedAtIndex, row.getIndex(), (Date) value, true);
            }
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.latestPostChatMessageUpdatedAtIndex);
        } else {
            proxyState.row.setDate(columnInfo.latestPostChatMessageUpdatedAtIndex, (Date) value);
        }
    }

    @Override
    public Date getLatestRegularChatMessageUpdatedAt() {
        proxyState.realm.checkIfValid();
        if (proxyState.row.isNull(columnInfo.latestRegularChatMessageUpdatedAtIndex)) {
            return null;
        }
        return proxyState.row.getDate(columnInfo.latestRegularChatMessageUpdatedAtIndex);
    }

    /**
     * Writes the latestRegularChatMessageUpdatedAt column. A null value clears the column instead
     * of storing a date.
     */
    @Override
    public void setLastCircleSyncDate(Date value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) return;
            final Row row = proxyState.row;
            if (value == null) {
                row.getTable().setNull(columnInfo.latestRegularChatMessageUpdatedAtIndex, row.getIndex(), true);
            } else {
                row.getTable().setDate(columnInfo.latestRegularChatMessageUpdatedAtIndex, row.getIndex(), (Date) value, true);
            }
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.latestRegularChatMessageUpdatedAtIndex);
        } else {
            proxyState.row.setDate(columnInfo.latestRegularChatMessageUpdatedAtIndex, (Date) value);
        }
    }

    @Override
    public Date getLatestFriendUpdatedAt() {
        proxyState.realm.checkIfValid();
        if (proxyState.row.isNull(columnInfo.latestFriendUpdatedAtIndex)) {
            return null;
        }
        return proxyState.row.getDate(columnInfo.latestFriendUpdatedAtIndex);
    }

    /**
     * Writes the latestFriendUpdatedAt column, which getLatestFriendUpdatedAt reads back.
     */
    @Override
    public void setLastFetchDate(Date value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) return;
            final Row row = proxyState.row;
            if (value == null) {
                row.getTable().setNull(columnInfo.latestFriendUpdatedAtIndex, row.getIndex(), true);
            } else {
                row.getTable().setDate(columnInfo.latestFriendUpdatedAtIndex, row.getIndex(), (Date) value, true);
            }
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.latestFriendUpdatedAtIndex);
        } else {
            proxyState.row.setDate(columnInfo.latestFriendUpdatedAtIndex, (Date) value);
        }
    }

    @Override
    public Date getLatestJoinedCircleUpdatedAt() {
        proxyState.realm.checkIfValid();
        if (proxyState.row.isNull(columnInfo.latestJoinedCircleUpdatedAtIndex)) {
            return null;
        }
        return proxyState.row.getDate(columnInfo.latestJoinedCircleUpdatedAtIndex);
    }

    /**
     * Writes the latestJoinedCircleUpdatedAt column, which getLatestJoinedCircleUpdatedAt reads
     * back.
     */
    @Override
    public void setLastPostSeenDate(Date value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) return;
            final Row row = proxyState.row;
            if (value == null) {
                row.getTable().setNull(columnInfo.latestJoinedCircleUpdatedAtIndex, row.getIndex(), true);
            } else {
                row.getTable().setDate(columnInfo.latestJoinedCircleUpdatedAtIndex, row.getIndex(), (Date) value, true);
            }
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.latestJoinedCircleUpdatedAtIndex);
        } else {
            proxyState.row.setDate(columnInfo.latestJoinedCircleUpdatedAtIndex, (Date) value);
        }
    }

    /**
     * Returns the string column directly, without the isNull check that the date getters make.
     */
    @Override
    public String getJoinedCircleIdsList() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.joinedCircleIdsListIndex);
    }

    /**
     * Writes joinedCircleIdsList as one whole string. The column is nullable, so null clears it.
     */
    @Override
    public void setCircleIds(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) return;
            final Row row = proxyState.row;
            if (value == null) {
                row.getTable().setNull(columnInfo.joinedCircleIdsListIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.joinedCircleIdsListIndex, row.getIndex(), (String) value, true);
            }
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.joinedCircleIdsListIndex);
        } else {
            proxyState.row.setString(columnInfo.joinedCircleIdsListIndex, (String) value);
        }
    }

    /**
     * In this class the userId key is written only by the builders in copyOrUpdate.
     */
    @Override
    public String getUserId() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.userIndex);
    }

    /**
     * Runs at most once per proxy, because the early return on a non-null proxyState stops a
     * second call from replacing the state. It copies the realm, row, column info,
     * acceptDefaultValue and excludeFields from the thread-local object context, so that context
     * must be filled before the proxy is built.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (LocalDataFetchRecordColumnInfo) context.columnInfo;

        this.proxyState = new ProxyState<>(this);
        proxyState.realm = context.realm;
        proxyState.row = context.row;
        proxyState.acceptDefaultValue = context.acceptDefaultValue;
        proxyState.excludeFields = context.excludeFields;
    }

    /**
     * Two proxies are equal only when they point at the same row: the same realm file path, the
     * same table name and the same row index. Field values are never compared, so two rows with
     * identical contents are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Requires an exact class match, so a subclass or a plain UserCircles never equals a
        // proxy.
        if (LocalDataFetchRecordRealmProxy.class != o.getClass()) return false;

        LocalDataFetchRecordRealmProxy aLocalDataFetchRecord = (LocalDataFetchRecordRealmProxy)o;

        String path = proxyState.realm.configuration.canonicalPath;
        String otherPath = aLocalDataFetchRecord.proxyState.realm.configuration.canonicalPath;
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.row.getTable().getName();
        String otherTableName = aLocalDataFetchRecord.proxyState.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.row.getIndex() != aLocalDataFetchRecord.proxyState.row.getIndex()) return false;

        return true;
    }

    /**
     * Combines the same three keys as equals, using the 17/31 scheme, so equal proxies hash alike.
     * The long row index is folded by XOR of its high and low halves. For index 4294967299 (2^32 +
     * 3) the high half is 1, which gives 4294967298, and the int cast cuts that to 2.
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
     * An invalid object prints a fixed marker without touching the row. Otherwise each field
     * becomes a {name:value} group, with null shown as the text null, for example
     * LocalDataFetchRecord =
     * proxy[{userId:u1},{latestPostCreatedAt:null},...,{joinedCircleIdsList:null}].
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("LocalDataFetchRecord = proxy[");
        stringBuilder.append("{userId:");
        stringBuilder.append(getUserId() != null ? getUserId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{latestPostCreatedAt:");
        stringBuilder.append(getLatestPostCreatedAt() != null ? getLatestPostCreatedAt() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{latestPostChatMessageUpdatedAt:");
        stringBuilder.append(getLatestPostChatMessageUpdatedAt() != null ? getLatestPostChatMessageUpdatedAt() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{latestRegularChatMessageUpdatedAt:");
        stringBuilder.append(getLatestRegularChatMessageUpdatedAt() != null ? getLatestRegularChatMessageUpdatedAt() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{latestFriendUpdatedAt:");
        stringBuilder.append(getLatestFriendUpdatedAt() != null ? getLatestFriendUpdatedAt() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{latestJoinedCircleUpdatedAt:");
        stringBuilder.append(getLatestJoinedCircleUpdatedAt() != null ? getLatestJoinedCircleUpdatedAt() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{joinedCircleIdsList:");
        stringBuilder.append(getJoinedCircleIdsList() != null ? getJoinedCircleIdsList() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Takes the schema of an opened realm. The result is the columnInfo that copyOrUpdate expects.
     */
    public static LocalDataFetchRecordColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new LocalDataFetchRecordColumnInfo(schemaInfo);
    }

    /**
     * Stores object as a row in this realm and returns the managed proxy. With update true, it
     * searches the userId column for a match: a hit overwrites all seven fields of that row, and a
     * miss falls back to inserting. With update false, it inserts. The cache maps each source
     * object to its proxy for one copy pass, so an object reached twice maps to a single row.
     */
    public static UserCircles copyOrUpdate(Realm realm, LocalDataFetchRecordColumnInfo columnInfo, UserCircles object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Objects already managed by this Realm are returned as they are
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().realm != null) {
                final BaseRealm otherRealm = proxy.realmGet$proxyState().realm;
                // Throws when the source is managed by a realm on another thread. A source from a
                // different realm file on the same thread falls through and is copied.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // A source already copied in this pass returns its existing proxy instead of writing a
        // second row.
        RealmObjectProxy cacheObject = cache.get(object);
        if (cacheObject != null) {
            return (UserCircles) cacheObject;
        }

        UserCircles realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.schema.getTable(UserCircles.class);
            final long pkColumnIndex = columnInfo.userIndex;
            String value = object.getUserId();
            final long realmObjectIndex;
            // A null key is looked up with findFirstNull, since the userId column accepts null.
            if (value == null) {
                realmObjectIndex = table.findFirstNull(pkColumnIndex);
            } else {
                realmObjectIndex = table.findFirstString(pkColumnIndex, value);
            }
            // -1 means no row has this key. For example, with update true and userId u1 absent,
            // canUpdate turns false and the insert branch below runs.
            if (realmObjectIndex == -1L) {
                canUpdate = false;
            } else {
                // The proxy is built while the context holds the found row with acceptDefaultValue
                // false, so construction leaves the row as it is. The finally block clears the
                // context even if construction throws, so the next proxy on this thread cannot
                // pick up this row.
                try {
                    UncheckedRow row = table.getUncheckedRow(realmObjectIndex);
                    List<String> excludeFields = Collections.emptyList();
                    objectContext.realm = realm;
                    objectContext.row = row;
                    objectContext.columnInfo = columnInfo;
                    objectContext.acceptDefaultValue = false;
                    objectContext.excludeFields = excludeFields;
                    realmObject = new LocalDataFetchRecordRealmProxy();
                    // Cached before the fields are written below, so the proxy returned is the one
                    // in the cache.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }

        // Every field, the key included, is taken from the source, so a null date in the source
        // clears the stored date.
        if (canUpdate) {
            // Overwrite every field of the existing row
            Table table = realm.schema.getTable(UserCircles.class);
            OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);
            builder.addString(columnInfo.userIndex, object.getUserId());
            builder.addDate(columnInfo.latestPostCreatedAtIndex, object.getLatestPostCreatedAt());
            builder.addDate(columnInfo.latestPostChatMessageUpdatedAtIndex, object.getLatestPostChatMessageUpdatedAt());
            builder.addDate(columnInfo.latestRegularChatMessageUpdatedAtIndex, object.getLatestRegularChatMessageUpdatedAt());
            builder.addDate(columnInfo.latestFriendUpdatedAtIndex, object.getLatestFriendUpdatedAt());
            builder.addDate(columnInfo.latestJoinedCircleUpdatedAtIndex, object.getLatestJoinedCircleUpdatedAt());
            builder.addString(columnInfo.joinedCircleIdsListIndex, object.getJoinedCircleIdsList());
            builder.updateExistingObject();
        } else {
            RealmObjectProxy cachedRealmObject = cache.get(object);
            if (cachedRealmObject != null) {
                realmObject = (UserCircles) cachedRealmObject;
            } else {
                // Create a new row and wrap it in a proxy
                Table table = realm.schema.getTable(UserCircles.class);
                OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);
                builder.addString(columnInfo.userIndex, object.getUserId());
                builder.addDate(columnInfo.latestPostCreatedAtIndex, object.getLatestPostCreatedAt());
                builder.addDate(columnInfo.latestPostChatMessageUpdatedAtIndex, object.getLatestPostChatMessageUpdatedAt());
                builder.addDate(columnInfo.latestRegularChatMessageUpdatedAtIndex, object.getLatestRegularChatMessageUpdatedAt());
                builder.addDate(columnInfo.latestFriendUpdatedAtIndex, object.getLatestFriendUpdatedAt());
                builder.addDate(columnInfo.latestJoinedCircleUpdatedAtIndex, object.getLatestJoinedCircleUpdatedAt());
                builder.addString(columnInfo.joinedCircleIdsListIndex, object.getJoinedCircleIdsList());

                // createNewObject writes the builder's values as a new row, and the proxy is then
                // built over that row.
                UncheckedRow row = builder.createNewObject();
                BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
                RealmSchema core = realm.getSchema();
                core.checkIndices();
                // The proxy's column info comes from the realm's schema after checkIndices, not
                // from the columnInfo parameter.
                ColumnInfo columnInfo_ = core.columnIndices.getColumnInfo(UserCircles.class);
                List<String> excludeFields = Collections.emptyList();
                context.realm = realm;
                context.row = row;
                context.columnInfo = columnInfo_;
                context.acceptDefaultValue = false;
                context.excludeFields = excludeFields;
                LocalDataFetchRecordRealmProxy realmObjectCopy = new LocalDataFetchRecordRealmProxy();
                // The context is cleared as soon as the proxy exists, before the proxy is cached
                // and returned.
                context.clear();
                cache.put(object, realmObjectCopy);
                realmObject = realmObjectCopy;
            }
        }
        return realmObject;
    }
}

/*
 * Maps a Story onto a row of the "LocalLink" table, keyed by the objectId string. Getters call
 * checkIfValid on the stored realm and read one column of the row held in proxyState. Setters
 * write a column, taking a separate table-level route when proxyState.a is set, and objectId
 * cannot be changed at all. copyOrUpdate brings a Story into a Realm: it returns objects that
 * realm already owns, reuses proxies from the per-call cache, overwrites the row whose objectId
 * matches when update is set, or inserts a new row. Proxies receive their realm, row and column
 * info through the shared object context, which copyOrUpdate fills before construction.
 */
package app.model;

import io.realm.RealmFieldType;
import io.realm.exceptions.RealmException;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import app.data.realm.Story;
import app.model.internal.ColumnInfo;
import app.model.internal.RealmObjectProxy;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalLinkRealmProxy extends Story
        implements RealmObjectProxy, LocalLinkInterface {

    /**
     * Resolves all eight LocalLink column indexes by field name; accessors and copyOrUpdate
     * address columns only through these.
     */
    public static final class LocalLinkColumnInfo extends ColumnInfo {
        public long objectIdColumnIndex;
        public long postIdColumnIndex;
        public long titleColumnIndex;
        public long thumbnailURLStringColumnIndex;
        public long URLStringColumnIndex;
        public long createdAtColumnIndex;
        public long updatedAtColumnIndex;
        public long dataAvailableColumnIndex;
        public long maxColumnIndex;

        public LocalLinkColumnInfo(OsSchemaInfo schemaInfo) {
            // The 8 matches the number of columns registered below.
            super(8, true);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("LocalLink");
            this.objectIdColumnIndex = addColumnDetails("objectId", "objectId", objectSchemaInfo);
            this.postIdColumnIndex = addColumnDetails("postId", "postId", objectSchemaInfo);
            // The stored column is named title, and it backs both getTitle2 and setTitle.
            this.titleColumnIndex = addColumnDetails("title", "title", objectSchemaInfo);
            this.thumbnailURLStringColumnIndex = addColumnDetails("thumbnailURLString", "thumbnailURLString", objectSchemaInfo);
            this.URLStringColumnIndex = addColumnDetails("URLString", "URLString", objectSchemaInfo);
            this.createdAtColumnIndex = addColumnDetails("createdAt", "createdAt", objectSchemaInfo);
            this.updatedAtColumnIndex = addColumnDetails("updatedAt", "updatedAt", objectSchemaInfo);
            this.dataAvailableColumnIndex = addColumnDetails("dataAvailable", "dataAvailable", objectSchemaInfo);
            // The value is passed later as the second OsObjectBuilder constructor argument in
            // copyOrUpdate.
            this.maxColumnIndex = objectSchemaInfo.a();
        }

        @Override
        public final void copy(ColumnInfo src, ColumnInfo dst) {

            // The casts throw ClassCastException unless both arguments are LocalLinkColumnInfo.
            LocalLinkColumnInfo srcTyped = (LocalLinkColumnInfo) src;
            LocalLinkColumnInfo dstTyped = (LocalLinkColumnInfo) dst;

            // Every index, maxColumnIndex included, is copied so dst addresses the same columns as
            // src.
            dstTyped.objectIdColumnIndex = srcTyped.objectIdColumnIndex;
            dstTyped.postIdColumnIndex = srcTyped.postIdColumnIndex;
            dstTyped.titleColumnIndex = srcTyped.titleColumnIndex;
            dstTyped.thumbnailURLStringColumnIndex = srcTyped.thumbnailURLStringColumnIndex;
            dstTyped.URLStringColumnIndex = srcTyped.URLStringColumnIndex;
            dstTyped.createdAtColumnIndex = srcTyped.createdAtColumnIndex;
            dstTyped.updatedAtColumnIndex = srcTyped.updatedAtColumnIndex;
            dstTyped.dataAvailableColumnIndex = srcTyped.dataAvailableColumnIndex;
            dstTyped.maxColumnIndex = srcTyped.maxColumnIndex;

        }
    }

    /**
     * Null until realm$injectObjectContext runs; every accessor reads its indexes from it.
     */
    public LocalLinkColumnInfo columnInfo;
    /**
     * After injection, d holds the realm, b the row, e the flag copyOrUpdate sets to false, and f
     * the exclude list.
     */
    public ProxyState<Story> proxyState;

    public LocalLinkRealmProxy() {
        proxyState.setConstructionFinished();    }

    @Override
    public void realm$injectObjectContext() {
        // Once state exists it is kept, so a second call cannot rebind the proxy to another row.
        if (this.proxyState != null) {
            return;
        }

        // The realm, row and column info are handed over through the thread's object context.
        final BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) BaseRealm.j.get();
        // Requires a LocalLinkColumnInfo in the context. On the insert path, that is whatever
        // schema.f.a(Story.class) returned.
        this.columnInfo = (LocalLinkColumnInfo) context.c;
        this.proxyState = new ProxyState<>(this);
        proxyState.d = context.a;
        proxyState.b = context.b;
        proxyState.e = context.d;
        proxyState.f = context.e;
    }

    @Override
    @SuppressWarnings("cast")
    public String getObjectId() {
        // Every read first calls checkIfValid on the owning realm, then reads the row by column
        // index.
        proxyState.d.checkIfValid();
        return (java.lang.String) proxyState.b.getString(columnInfo.objectIdColumnIndex);
    }

    @Override
    public void setObjectId(String value) {
        if (proxyState.a) {
            // default value of the primary key is always ignored.
            return;
        }

        // Primary Key
        proxyState.d.checkIfValid();
        // Any call reaching here throws after checkIfValid, even when value equals the current
        // objectId.
        throw new RealmException("Primary key field 'objectId' cannot be changed after object was created.");
    }

    @Override
    @SuppressWarnings("cast")
    public String getPostId() {
        proxyState.d.checkIfValid();
        return (java.lang.String) proxyState.b.getString(columnInfo.postIdColumnIndex);
    }

    @Override
    public void setPostId(String value) {
        // When proxyState.a is set, the write goes through the table at the row's index, and only
        // if proxyState.e is true. Proxies built by copyOrUpdate get e from a context value of
        // false, so they return here without writing.
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            // A null value goes through the overload without a value argument; a string goes
            // through the one that takes it.
            if (value == null) {
                proxyState.b.getTable().a(columnInfo.postIdColumnIndex, proxyState.b.getIndex(), true);
            } else {
                proxyState.b.getTable().a(columnInfo.postIdColumnIndex, proxyState.b.getIndex(), value, true);
            }
            return;
        }
        // On the direct path the realm is checked first; then null clears the column through
        // setNull, and any other value is stored with setString.
        proxyState.d.checkIfValid();
        if (value == null) {
            proxyState.b.setNull(columnInfo.postIdColumnIndex);
            return;
        }
        proxyState.b.setString(columnInfo.postIdColumnIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getTitle2() {
        proxyState.d.checkIfValid();
        return (java.lang.String) proxyState.b.getString(columnInfo.titleColumnIndex);
    }

    @Override
    public void setTitle(String value) {
        // Same two-path write as setPostId, applied to the title column that getTitle2 reads.
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            if (value == null) {
                proxyState.b.getTable().a(columnInfo.titleColumnIndex, proxyState.b.getIndex(), true);
            } else {
                proxyState.b.getTable().a(columnInfo.titleColumnIndex, proxyState.b.getIndex(), value, true);
            }
            return;
        }
        proxyState.d.checkIfValid();
        if (value == null) {
            proxyState.b.setNull(columnInfo.titleColumnIndex);
            return;
        }
        proxyState.b.setString(columnInfo.titleColumnIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getThumbnailURLString() {
        proxyState.d.checkIfValid();
        return (java.lang.String) proxyState.b.getString(columnInfo.thumbnailURLStringColumnIndex);
    }

    @Override
    public void setThumbnailURLString(String value) {
        // Same pattern as setPostId; a null value clears the thumbnail column.
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            if (value == null) {
                proxyState.b.getTable().a(columnInfo.thumbnailURLStringColumnIndex, proxyState.b.getIndex(), true);
            } else {
                proxyState.b.getTable().a(columnInfo.thumbnailURLStringColumnIndex, proxyState.b.getIndex(), value, true);
            }
            return;
        }
        proxyState.d.checkIfValid();
        if (value == null) {
            proxyState.b.setNull(columnInfo.thumbnailURLStringColumnIndex);
            return;
        }
        proxyState.b.setString(columnInfo.thumbnailURLStringColumnIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getURLString() {
        proxyState.d.checkIfValid();
        return (java.lang.String) proxyState.b.getString(columnInfo.URLStringColumnIndex);
    }

    @Override
    public void setURLString(String value) {
        // Follows setPostId. An empty string is stored as given; only null clears the column.
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            if (value == null) {
                proxyState.b.getTable().a(columnInfo.URLStringColumnIndex, proxyState.b.getIndex(), true);
            } else {
                proxyState.b.getTable().a(columnInfo.URLStringColumnIndex, proxyState.b.getIndex(), value, true);
            }
            return;
        }
        proxyState.d.checkIfValid();
        if (value == null) {
            proxyState.b.setNull(columnInfo.URLStringColumnIndex);
            return;
        }
        proxyState.b.setString(columnInfo.URLStringColumnIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public Date getCreatedAt() {
        proxyState.d.checkIfValid();
        // A null column returns null before getDate is called, so callers must handle a null date.
        if (proxyState.b.isNull(columnInfo.createdAtColumnIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.b.getDate(columnInfo.createdAtColumnIndex);
    }

    @Override
    public void setCreatedAt(Date value) {
        // Dates use the same two paths: null clears the column, and any other Date goes to
        // setDate.
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            if (value == null) {
                proxyState.b.getTable().a(columnInfo.createdAtColumnIndex, proxyState.b.getIndex(), true);
            } else {
                proxyState.b.getTable().a(columnInfo.createdAtColumnIndex, proxyState.b.getIndex(), value, true);
            }
            return;
        }
        proxyState.d.checkIfValid();
        if (value == null) {
            proxyState.b.setNull(columnInfo.createdAtColumnIndex);
            return;
        }
        proxyState.b.setDate(columnInfo.createdAtColumnIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public Date getUpdatedAt() {
        proxyState.d.checkIfValid();
        // Same null check as getCreatedAt, applied to updatedAt.
        if (proxyState.b.isNull(columnInfo.updatedAtColumnIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.b.getDate(columnInfo.updatedAtColumnIndex);
    }

    @Override
    public void setUpdatedAt(Date value) {
        // Mirrors setCreatedAt for the updatedAt column.
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            if (value == null) {
                proxyState.b.getTable().a(columnInfo.updatedAtColumnIndex, proxyState.b.getIndex(), true);
            } else {
                proxyState.b.getTable().a(columnInfo.updatedAtColumnIndex, proxyState.b.getIndex(), value, true);
            }
            return;
        }
        proxyState.d.checkIfValid();
        if (value == null) {
            proxyState.b.setNull(columnInfo.updatedAtColumnIndex);
            return;
        }
        proxyState.b.setDate(columnInfo.updatedAtColumnIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public boolean getDataAvailable() {
        proxyState.d.checkIfValid();
        // There is no null check here; dataAvailable is read as a plain boolean.
        return (boolean) proxyState.b.getBoolean(columnInfo.dataAvailableColumnIndex);
    }

    @Override
    public void setDataAvailable(boolean value) {
        // No null branch is needed, because a primitive boolean cannot be null.
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            proxyState.b.getTable().a(columnInfo.dataAvailableColumnIndex, proxyState.b.getIndex(), value, true);
            return;
        }
        proxyState.d.checkIfValid();
        proxyState.b.setBoolean(columnInfo.dataAvailableColumnIndex, value);
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        // copyOrUpdate reads d from here to see whether an object already belongs to a realm.
        return proxyState;
    }

    @SuppressWarnings("all")
    public static Story copyOrUpdate(Realm realm, LocalLinkColumnInfo columnInfo, Story object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // A proxy bound to a realm is refused with IllegalArgumentException when the realms' a
        // values differ, and returned unchanged when their b.c strings match; anything else is
        // copied.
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
        // One proxy per source object per call: a Story seen twice through the cache maps to the
        // same row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Story) cachedRealmObject;
        }
        Story realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.k.b(Story.class);
            long pkColumnIndex = columnInfo.objectIdColumnIndex;
            long rowIndex = Table.NO_MATCH;
            // A null id goes to table.a(pkColumnIndex) and a non-null id to table.a(pkColumnIndex,
            // id); either result is then tested against NO_MATCH.
            Object primaryKeyValue = object.getObjectId();
            if (primaryKeyValue == null) {
                rowIndex = table.a(pkColumnIndex);
            } else {
                rowIndex = table.a(pkColumnIndex, (String) primaryKeyValue);
            }
            // Example: with update true and objectId "x" absent, the lookup gives NO_MATCH, so the
            // Story is inserted as a new row rather than updated.
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    // The proxy for the found row is created while the context holds this realm,
                    // row and columnInfo, and is cached at once.
                    UncheckedRow row = table.e(rowIndex);
                    List<String> excludeFields = Collections.emptyList();
                    objectContext.a = realm;
                    objectContext.b = row;
                    objectContext.c = columnInfo;
                    objectContext.d = false;
                    objectContext.e = excludeFields;
                    realmObject = new LocalLinkRealmProxy();
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    // The context is cleared even if construction throws.
                    objectContext.clear();
                }
            }
        }

        // When a row matched, all eight values, objectId included, are handed to the builder and
        // builder.k() is called; the proxy made above is the result.
        if (canUpdate) {
            Table table = realm.k.b(Story.class);
            OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);
            builder.a(columnInfo.objectIdColumnIndex, object.getObjectId());
            builder.a(columnInfo.postIdColumnIndex, object.getPostId());
            builder.a(columnInfo.titleColumnIndex, object.getTitle2());
            builder.a(columnInfo.thumbnailURLStringColumnIndex, object.getThumbnailURLString());
            builder.a(columnInfo.URLStringColumnIndex, object.getURLString());
            builder.a(columnInfo.createdAtColumnIndex, object.getCreatedAt());
            builder.a(columnInfo.updatedAtColumnIndex, object.getUpdatedAt());
            // The primitive boolean is boxed for the builder.
            builder.a(columnInfo.dataAvailableColumnIndex, Boolean.valueOf(object.getDataAvailable()));
            builder.k();
        } else {
            // With no row to update, a cached proxy is reused; otherwise a new row is built from
            // all eight values.
            RealmObjectProxy cachedCopy = cache.get(object);
            if (cachedCopy != null) {
                realmObject = (Story) cachedCopy;
            } else {
                Table table = realm.k.b(Story.class);
                OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);
                builder.a(columnInfo.objectIdColumnIndex, object.getObjectId());
                builder.a(columnInfo.postIdColumnIndex, object.getPostId());
                builder.a(columnInfo.titleColumnIndex, object.getTitle2());
                builder.a(columnInfo.thumbnailURLStringColumnIndex, object.getThumbnailURLString());
                builder.a(columnInfo.URLStringColumnIndex, object.getURLString());
                builder.a(columnInfo.createdAtColumnIndex, object.getCreatedAt());
                builder.a(columnInfo.updatedAtColumnIndex, object.getUpdatedAt());
                builder.a(columnInfo.dataAvailableColumnIndex, Boolean.valueOf(object.getDataAvailable()));

                // builder.j() returns the new row that the proxy below wraps.
                UncheckedRow uncheckedRow = builder.j();
                BaseRealm.RealmObjectContext localContext = (BaseRealm.RealmObjectContext) BaseRealm.j.get();
                // The new proxy takes its column info from the realm's schema.
                RealmSchema schema = realm.getSchema();
                schema.a();
                // Unlike the update path, the proxy's column info here comes from the schema for
                // Story rather than from the columnInfo argument.
                ColumnInfo schemaColumnInfo = schema.f.a(Story.class);
                List<String> excludeFields = Collections.emptyList();
                localContext.a = realm;
                localContext.b = uncheckedRow;
                localContext.c = schemaColumnInfo;
                localContext.d = false;
                localContext.e = excludeFields;
                LocalLinkRealmProxy realmObjectCopy = new LocalLinkRealmProxy();
                localContext.clear();
                // Caching before return lets later references to the same Story within this call
                // reuse this proxy.
                cache.put(object, realmObjectCopy);
                realmObject = realmObjectCopy;
            }
        }
        return realmObject;
    }

    @Override
    public String toString() {
        // An invalid object prints this fixed text, and no columns are read.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Example: LocalLink = proxy[{objectId:a1},{postId:null},...,{dataAvailable:false}]; null
        // strings and dates print as null.
        StringBuilder stringBuilder = new StringBuilder("LocalLink = proxy[");
        stringBuilder.append("{objectId:");
        stringBuilder.append(getObjectId() != null ? getObjectId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{postId:");
        stringBuilder.append(getPostId() != null ? getPostId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{title:");
        stringBuilder.append(getTitle2() != null ? getTitle2() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{thumbnailURLString:");
        stringBuilder.append(getThumbnailURLString() != null ? getThumbnailURLString() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{URLString:");
        stringBuilder.append(getURLString() != null ? getURLString() : "null");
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

    @Override
    public int hashCode() {
        // The hash is built from the realm's b.c string, the table name and the row index: start
        // at 17, then take 31 times the running value plus each part. A null string adds 0.
        String realmName = proxyState.d.b.c;
        String tableName = proxyState.b.getTable().c();
        long rowIndex = proxyState.b.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The long row index is folded by XORing its upper and lower 32 bits, so row 5 adds 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only an exact class match counts, so a Story that is not this proxy type is never equal.
        if (o == null || LocalLinkRealmProxy.class != o.getClass()) return false;

        LocalLinkRealmProxy aLocalLink = (LocalLinkRealmProxy)o;

        String path = proxyState.d.b.c;
        String otherPath = aLocalLink.proxyState.d.b.c;
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.b.getTable().c();
        String otherTableName = aLocalLink.proxyState.b.getTable().c();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Only location is compared; two rows with identical field values are still unequal.
        if (proxyState.b.getIndex() != aLocalLink.proxyState.b.getIndex()) return false;

        return true;
    }

    public static final OsObjectSchemaInfo SCHEMA_INFO;

    static {
        // Describes the LocalLink table with 8 fields, matching the column count in
        // LocalLinkColumnInfo.
        final OsObjectSchemaInfo.a_2 builder = new OsObjectSchemaInfo.a_2("LocalLink", 8, 0);
        // objectId alone has the first flag set, and it is the column copyOrUpdate searches;
        // postId shares only the second flag with it.
        builder.a("objectId", RealmFieldType.STRING, true, true, false);
        builder.a("postId", RealmFieldType.STRING, false, true, false);
        builder.a("title", RealmFieldType.STRING, false, false, false);
        builder.a("thumbnailURLString", RealmFieldType.STRING, false, false, false);
        builder.a("URLString", RealmFieldType.STRING, false, false, false);
        builder.a("createdAt", RealmFieldType.DATE, false, false, false);
        builder.a("updatedAt", RealmFieldType.DATE, false, false, false);
        // dataAvailable is the only field with the last flag set. The strings and dates, which
        // setters may clear to null, leave it false.
        builder.a("dataAvailable", RealmFieldType.BOOLEAN, false, false, true);
        SCHEMA_INFO = builder.a();
    }

    /**
     * Column indexes are resolved against whatever schema info is passed in.
     */
    public static LocalLinkColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new LocalLinkColumnInfo(schemaInfo);
    }
}

/*
 * Maps one stored chat-invite record of the "LocalChatInvite" schema onto a Notification2 object,
 * reading and writing each field through a row held in proxyState. ChatInviteColumnInfo resolves
 * the column index of each of the eight fields once, and every getter and setter then reads or
 * writes proxyState.row at those indexes. copyOrUpdate turns any Notification2 into a stored
 * proxy, either reusing the row whose objectId matches or building a new row, and copies the
 * linked post and sender through the LocalPost and LocalUser proxies. The proxy takes its realm,
 * row and column info from the thread-local context, so callers must fill that context before
 * calling the constructor and clear it afterwards.
 */
package app.model;

import app.data.realm.CachedUser;
import app.data.realm.Notification2;
import app.data.realm.LocalPost;
import app.model.internal.ColumnInfo;
import app.model.internal.RealmObjectProxy;
import app.model.internal.RealmRow;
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

public class ChatInviteProxy extends Notification2
        implements RealmObjectProxy, ChatInviteProxyInterface {

    /**
     * Expected schema for "LocalChatInvite", built once when the class loads; its field names must
     * match the names resolved in ChatInviteColumnInfo.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo;

    /**
     * Column indexes used by every getter and setter; set only by injectObjectContext.
     */
    public ChatInviteColumnInfo columnInfo;
    /**
     * Holds the realm, row and construction flags; stays null until injectObjectContext runs.
     */
    public ProxyState<Notification2> proxyState;

    static {
        // The builder gets the name "LocalChatInvite" and the count 8, then one call per field
        // with its name and RealmFieldType; the two OBJECT fields also get the target type names
        // "LocalPost" and "LocalUser".
        OsObjectSchemaInfo.a_2 builder = new OsObjectSchemaInfo.a_2("LocalChatInvite", 8, 0);
        builder.a("objectId", RealmFieldType.STRING, true, true, false);
        builder.a("post", RealmFieldType.OBJECT, "LocalPost");
        builder.a("sender", RealmFieldType.OBJECT, "LocalUser");
        builder.a("recipientId", RealmFieldType.STRING, false, false, false);
        builder.a("read", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("createdAt", RealmFieldType.DATE, false, false, false);
        builder.a("updatedAt", RealmFieldType.DATE, false, false, false);
        builder.a("dataAvailable", RealmFieldType.BOOLEAN, false, false, true);
        expectedObjectSchemaInfo = builder.a();
    }

    /**
     * Caches the column index of each field so that accessors don't look columns up by name on
     * every call.
     */
    public static final class ChatInviteColumnInfo extends ColumnInfo {
        public long maxColumnIndexValue;
        public long objectIdColumnIndex;
        public long postColumnIndex;
        public long senderColumnIndex;
        public long recipientIdColumnIndex;
        public long readColumnIndex;
        public long createdAtColumnIndex;
        public long updatedAtColumnIndex;
        public long dataAvailableColumnIndex;

        public ChatInviteColumnInfo(OsSchemaInfo schemaInfo) {
            // The 8 passed here matches the eight fields resolved below; a new field must raise
            // it.
            super(8, true);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("LocalChatInvite");
            this.objectIdColumnIndex = addColumnDetails("objectId", "objectId", objectSchemaInfo);
            this.postColumnIndex = addColumnDetails("post", "post", objectSchemaInfo);
            this.senderColumnIndex = addColumnDetails("sender", "sender", objectSchemaInfo);
            this.recipientIdColumnIndex = addColumnDetails("recipientId", "recipientId", objectSchemaInfo);
            this.readColumnIndex = addColumnDetails("read", "read", objectSchemaInfo);
            this.createdAtColumnIndex = addColumnDetails("createdAt", "createdAt", objectSchemaInfo);
            this.updatedAtColumnIndex = addColumnDetails("updatedAt", "updatedAt", objectSchemaInfo);
            this.dataAvailableColumnIndex = addColumnDetails("dataAvailable", "dataAvailable", objectSchemaInfo);
            // Passed as the size to each OsObjectBuilder in copyOrUpdate.
            this.maxColumnIndexValue = objectSchemaInfo.a();
        }

        @Override
        public final void copyColumnInfo(ColumnInfo other, ColumnInfo another) {
            ChatInviteColumnInfo src = (ChatInviteColumnInfo) other;
            ChatInviteColumnInfo dst = (ChatInviteColumnInfo) another;
            dst.objectIdColumnIndex = src.objectIdColumnIndex;
            dst.postColumnIndex = src.postColumnIndex;
            dst.senderColumnIndex = src.senderColumnIndex;
            dst.recipientIdColumnIndex = src.recipientIdColumnIndex;
            dst.readColumnIndex = src.readColumnIndex;
            dst.createdAtColumnIndex = src.createdAtColumnIndex;
            dst.updatedAtColumnIndex = src.updatedAtColumnIndex;
            dst.dataAvailableColumnIndex = src.dataAvailableColumnIndex;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    /**
     * Relies on proxyState already being set through injectObjectContext; the thread context must
     * be filled before this object is created.
     */
    public ChatInviteProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void injectObjectContext() {
        // A proxy that already has a state keeps it, so a second call never swaps its row.
        if (this.proxyState != null) {
            return;
        }

        // copyOrUpdate fills this context just before calling the constructor and clears it right
        // after, so the values read here belong to that call.
        final BaseRealm.RealmThreadContext context = BaseRealm.localContext.get();
        columnInfo = (ChatInviteColumnInfo) context.columnInfo;
        ProxyState<Notification2> proxyState = new ProxyState<>(this);
        this.proxyState = proxyState;
        proxyState.realm = context.realm;
        proxyState.row = context.row;
        proxyState.acceptDefaultValue = context.acceptDefaultValue;
        proxyState.excludeFields = context.excludeFields;
    }

    @Override
    public ProxyState<?> getProxyState() {
        return proxyState;
    }

    @Override
    public boolean getDataAvailable() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getBoolean(columnInfo.dataAvailableColumnIndex);
    }

    @Override
    public Post2 getMeta() {
        proxyState.realm.checkIfValid();
        if (proxyState.row.isNullLink(columnInfo.postColumnIndex)) {
            return null;
        }
        // Builds a new Post2 proxy for the linked row on each call, with no excluded fields.
        return proxyState.realm.get(Post2.class,
                proxyState.row.getLink(columnInfo.postColumnIndex), false, Collections.<String>emptyList());
    }

    @Override
    public void setPayload(Post2 payload) {
        if (proxyState.constructionFinished) {
            // With constructionFinished set, the write is dropped unless acceptDefaultValue is
            // true.
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            // A field named in excludeFields is left untouched on this path.
            if (proxyState.excludeFields.contains("post")) {
                return;
            }
            // An unmanaged payload is first stored through copyToRealmOrUpdate, so the row index
            // read below always belongs to a stored object.
            if (payload != null && !(payload instanceof RealmObjectProxy)) {
                payload = ((Realm) proxyState.realm).copyToRealmOrUpdate(payload, new ImportFlag[0]);
            }
            final RealmRow row = proxyState.row;
            if (payload == null) {
                row.nullifyLink(columnInfo.postColumnIndex);
            } else {
                proxyState.addLinkedObject(payload);
                // Links this row to the payload's row using both row indexes.
                row.getTable().a(columnInfo.postColumnIndex, row.getIndex(), ((RealmObjectProxy) payload).getProxyState().row.getIndex(), true);
            }
        } else {
            // This path stores the link right away and needs the payload to already be a
            // RealmObjectProxy, because the cast on the next lines fails otherwise.
            proxyState.realm.checkIfValid();
            if (payload == null) {
                proxyState.row.nullifyLink(columnInfo.postColumnIndex);
            } else {
                proxyState.addLinkedObject(payload);
                proxyState.row.setLink(columnInfo.postColumnIndex, ((RealmObjectProxy) payload).getProxyState().row.getIndex());
            }
        }
    }

    @Override
    public boolean isActive() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getBoolean(columnInfo.readColumnIndex);
    }

    @Override
    public void setRead(boolean active) {
        if (proxyState.constructionFinished) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final RealmRow row = proxyState.row;
            row.getTable().a(columnInfo.readColumnIndex, row.getIndex(), active, true);
        } else {
            proxyState.realm.checkIfValid();
            proxyState.row.setBoolean(columnInfo.readColumnIndex, active);
        }
    }

    @Override
    public String getObjectId2() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.objectIdColumnIndex);
    }

    @Override
    public void setObjectId(String objectId) {
        if (proxyState.constructionFinished) {
            // the primary key is ignored while the object is being built
            return;
        }
        proxyState.realm.checkIfValid();
        throw new RealmException("Primary key field 'objectId' cannot be changed after object was created.");
    }

    @Override
    public String getTitle() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.recipientIdColumnIndex);
    }

    @Override
    public void setRecipientId(String recipientId) {
        if (proxyState.constructionFinished) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final RealmRow row = proxyState.row;
            if (recipientId == null) {
                row.getTable().a(columnInfo.recipientIdColumnIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.recipientIdColumnIndex, row.getIndex(), recipientId, true);
            }
        } else {
            proxyState.realm.checkIfValid();
            if (recipientId == null) {
                proxyState.row.setNull(columnInfo.recipientIdColumnIndex);
            } else {
                proxyState.row.setString(columnInfo.recipientIdColumnIndex, recipientId);
            }
        }
    }

    @Override
    public Date getCreatedAt() {
        proxyState.realm.checkIfValid();
        // Checks for null first, because the column allows null and a null entry has no Date to
        // return.
        return proxyState.row.isNull(columnInfo.createdAtColumnIndex) ? null : (java.util.Date) proxyState.row.getDate(columnInfo.createdAtColumnIndex);
    }

    @Override
    public void setCreatedAt(Date createdAt) {
        if (proxyState.constructionFinished) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final RealmRow row = proxyState.row;
            if (createdAt == null) {
                row.getTable().a(columnInfo.createdAtColumnIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.createdAtColumnIndex, row.getIndex(), createdAt, true);
            }
        } else {
            proxyState.realm.checkIfValid();
            if (createdAt == null) {
                proxyState.row.setNull(columnInfo.createdAtColumnIndex);
            } else {
                proxyState.row.setDate(columnInfo.createdAtColumnIndex, createdAt);
            }
        }
    }

    @Override
    public Date getUpdatedAt() {
        proxyState.realm.checkIfValid();
        // Returns null for an empty column, the same way as getCreatedAt.
        return proxyState.row.isNull(columnInfo.updatedAtColumnIndex) ? null : (java.util.Date) proxyState.row.getDate(columnInfo.updatedAtColumnIndex);
    }

    @Override
    public void setUpdatedAt(Date updatedAt) {
        if (proxyState.constructionFinished) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final RealmRow row = proxyState.row;
            if (updatedAt == null) {
                row.getTable().a(columnInfo.updatedAtColumnIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.updatedAtColumnIndex, row.getIndex(), updatedAt, true);
            }
        } else {
            proxyState.realm.checkIfValid();
            if (updatedAt == null) {
                proxyState.row.setNull(columnInfo.updatedAtColumnIndex);
            } else {
                proxyState.row.setDate(columnInfo.updatedAtColumnIndex, updatedAt);
            }
        }
    }

    @Override
    public void setDataAvailable(boolean dataAvailable) {
        if (proxyState.constructionFinished) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final RealmRow row = proxyState.row;
            row.getTable().a(columnInfo.dataAvailableColumnIndex, row.getIndex(), dataAvailable, true);
        } else {
            proxyState.realm.checkIfValid();
            proxyState.row.setBoolean(columnInfo.dataAvailableColumnIndex, dataAvailable);
        }
    }

    @Override
    public CachedUser getOwner() {
        proxyState.realm.checkIfValid();
        if (proxyState.row.isNullLink(columnInfo.senderColumnIndex)) {
            return null;
        }
        return proxyState.realm.get(CachedUser.class,
                proxyState.row.getLink(columnInfo.senderColumnIndex), false, Collections.<String>emptyList());
    }

    @Override
    public void setSender(CachedUser sender) {
        if (proxyState.constructionFinished) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            if (proxyState.excludeFields.contains("sender")) {
                return;
            }
            if (sender != null && !(sender instanceof RealmObjectProxy)) {
                sender = ((Realm) proxyState.realm).copyToRealmOrUpdate(sender, new ImportFlag[0]);
            }
            final RealmRow row = proxyState.row;
            if (sender == null) {
                row.nullifyLink(columnInfo.senderColumnIndex);
            } else {
                proxyState.addLinkedObject(sender);
                row.getTable().a(columnInfo.senderColumnIndex, row.getIndex(), ((RealmObjectProxy) sender).getProxyState().row.getIndex(), true);
            }
        } else {
            proxyState.realm.checkIfValid();
            if (sender == null) {
                proxyState.row.nullifyLink(columnInfo.senderColumnIndex);
            } else {
                proxyState.addLinkedObject(sender);
                proxyState.row.setLink(columnInfo.senderColumnIndex, ((RealmObjectProxy) sender).getProxyState().row.getIndex());
            }
        }
    }

    /**
     * Used to build the column index cache from the open realm's schema.
     */
    public static ChatInviteColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new ChatInviteColumnInfo(schemaInfo);
    }

    /**
     * Returns a stored object for object: the object itself if it already belongs to this realm
     * file, a cached copy if this call tree already made one, the matching stored row when update
     * is true and objectId finds one, or else a new row.
     */
    public static Notification2 copyOrUpdate(Realm realm, ChatInviteColumnInfo columnInfo, Notification2 object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            if (realmObjectProxy.getProxyState().realm != null) {
                final BaseRealm otherRealm = realmObjectProxy.getProxyState().realm;
                // A proxy from a realm on another thread is refused outright rather than copied.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                            " threads cannot be copied into this Realm instance.");
                }
                // Same thread and same file path means the object is already stored here and needs
                // no copy.
                if (otherRealm.configuration.path.equals(realm.configuration.path)) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmThreadContext threadContext = BaseRealm.localContext.get();
        // cache maps source objects to their stored copies across the whole recursive copy, so an
        // object reached twice through links is copied once.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Notification2) cachedRealmObject;
        }

        Notification2 realmObject = null;
        boolean canUpdate = update;
        // Update mode looks up an existing row by primary key; if none is found it falls back to
        // creating one.
        if (canUpdate) {
            Table table = realm.core.getTable(Notification2.class);
            long pkColumnIndex = columnInfo.objectIdColumnIndex;
            long rowIndex;
            String value = object.getObjectId2();
            // A null key takes the one-argument lookup; a non-null key is searched by value.
            if (value == null) {
                rowIndex = table.a(pkColumnIndex);
            } else {
                rowIndex = table.a(pkColumnIndex, value);
            }
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    UncheckedRow existingRow = table.e(rowIndex);
                    List<String> excludeFields = Collections.emptyList();
                    threadContext.realm = realm;
                    threadContext.row = existingRow;
                    threadContext.columnInfo = columnInfo;
                    threadContext.acceptDefaultValue = false;
                    threadContext.excludeFields = excludeFields;
                    // Wraps the existing row with acceptDefaultValue false and no excluded fields,
                    // using the context filled just above.
                    realmObject = new ChatInviteProxy();
                    // Cached before the links are copied, so a link chain that leads back to this
                    // object resolves to this proxy instead of recursing forever.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    // Cleared in finally, so a failure while building the proxy doesn't leave this
                    // realm and row in the thread context for the next object.
                    threadContext.clear();
                }
            }
        }

        if (canUpdate) {
            Table table = realm.core.getTable(Notification2.class);
            // Every field of the existing row is rewritten from object, links included, through
            // one builder.
            OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

            builder.a(columnInfo.objectIdColumnIndex, object.getObjectId2());

            // An empty post link is written as an explicit null, so an earlier link on the
            // existing row is cleared.
            Post2 realmGet$meta = object.getMeta();
            if (realmGet$meta == null) {
                long objColKey = columnInfo.postColumnIndex;
                OsObjectBuilder.nativeAddNull(builder.d, objColKey);
            } else {
                // A post already copied in this call tree is reused; otherwise LocalPostProxy
                // copies it.
                Post2 cachemeta = (Post2) cache.get(realmGet$meta);
                if (cachemeta != null) {
                    builder.a(columnInfo.postColumnIndex, cachemeta);
                } else {
                    long objColKey = columnInfo.postColumnIndex;
                    RealmCore c = realm.core;
                    c.ensureLoaded();
                    // Linked objects are always copied with update set to true on this path,
                    // whatever update the caller passed.
                    builder.a(objColKey, LocalPostProxy.copyOrUpdate(realm, (LocalPostProxy.LocalPostColumnInfo) c.columnInfoMap.getColumnInfo(Post2.class), realmGet$meta, true, cache, flags));
                }
            }

            CachedUser realmGet$owner = object.getOwner();
            if (realmGet$owner == null) {
                long objColKey = columnInfo.senderColumnIndex;
                OsObjectBuilder.nativeAddNull(builder.d, objColKey);
            } else {
                CachedUser cachesender = (CachedUser) cache.get(realmGet$owner);
                if (cachesender != null) {
                    builder.a(columnInfo.senderColumnIndex, cachesender);
                } else {
                    long objColKey = columnInfo.senderColumnIndex;
                    RealmCore c = realm.core;
                    c.ensureLoaded();
                    builder.a(objColKey, LocalUserProxy.copyOrUpdate(realm, (LocalUserProxy.LocalUserColumnInfo) c.columnInfoMap.getColumnInfo(CachedUser.class), realmGet$owner, true, cache, flags));
                }
            }

            // getTitle supplies the recipientId column and isActive the read column, matching
            // those getters.
            builder.a(columnInfo.recipientIdColumnIndex, object.getTitle());
            builder.a(columnInfo.readColumnIndex, Boolean.valueOf(object.isActive()));
            builder.a(columnInfo.createdAtColumnIndex, object.getCreatedAt());
            builder.a(columnInfo.updatedAtColumnIndex, object.getUpdatedAt());
            builder.a(columnInfo.dataAvailableColumnIndex, Boolean.valueOf(object.getDataAvailable()));

            builder.k();
            return realmObject;
        }

        // Checks the cache again before a new row is created.
        cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Notification2) cachedRealmObject;
        }

        Table table = realm.core.getTable(Notification2.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        // Only the non-link fields go through the builder; post and sender are set after the proxy
        // exists.
        builder.a(columnInfo.objectIdColumnIndex, object.getObjectId2());
        builder.a(columnInfo.recipientIdColumnIndex, object.getTitle());
        builder.a(columnInfo.readColumnIndex, Boolean.valueOf(object.isActive()));
        builder.a(columnInfo.createdAtColumnIndex, object.getCreatedAt());
        builder.a(columnInfo.updatedAtColumnIndex, object.getUpdatedAt());
        builder.a(columnInfo.dataAvailableColumnIndex, Boolean.valueOf(object.getDataAvailable()));

        // The new row from the builder is wrapped in a proxy below through the thread context.
        UncheckedRow row = builder.j();
        final BaseRealm.RealmThreadContext copyContext = BaseRealm.localContext.get();
        RealmCore rSrc = realm.getSchema();
        rSrc.ensureLoaded();
        ColumnInfo columnInfoSource = rSrc.columnInfoMap.getColumnInfo(Notification2.class);
        List<String> excludeFields = Collections.emptyList();
        copyContext.realm = realm;
        copyContext.row = row;
        copyContext.columnInfo = columnInfoSource;
        copyContext.acceptDefaultValue = false;
        copyContext.excludeFields = excludeFields;
        ChatInviteProxy realmObjectCopy = new ChatInviteProxy();
        // Cleared as soon as the constructor returns; unlike the update path this is not in a
        // finally block.
        copyContext.clear();
        // Cached before the links are set, so a linked object that refers back here gets this
        // copy.
        cache.put(object, realmObjectCopy);

        Post2 metaObj = object.getMeta();
        if (metaObj == null) {
            realmObjectCopy.setPayload(null);
        } else {
            Post2 cachedMetaObj = (Post2) cache.get(metaObj);
            if (cachedMetaObj != null) {
                realmObjectCopy.setPayload(cachedMetaObj);
            } else {
                final RealmCore c = realm.core;
                c.ensureLoaded();
                // Linked objects on this path get the caller's update flag, so with update false a
                // linked post is created rather than matched.
                realmObjectCopy.setPayload(LocalPostProxy.copyOrUpdate(realm, (LocalPostProxy.LocalPostColumnInfo) c.columnInfoMap.getColumnInfo(Post2.class), metaObj, update, cache, flags));
            }
        }

        CachedUser senderObj = object.getOwner();
        if (senderObj == null) {
            realmObjectCopy.setSender(null);
        } else {
            CachedUser cachedSenderObj = (CachedUser) cache.get(senderObj);
            if (cachedSenderObj != null) {
                realmObjectCopy.setSender(cachedSenderObj);
            } else {
                final RealmCore c = realm.core;
                c.ensureLoaded();
                // The sender is copied with the same cache and flags as the post.
                realmObjectCopy.setSender(LocalUserProxy.copyOrUpdate(realm, (LocalUserProxy.LocalUserColumnInfo) c.columnInfoMap.getColumnInfo(CachedUser.class), senderObj, update, cache, flags));
            }
        }

        return realmObjectCopy;
    }

    @Override
    public String toString() {
        if (!RealmObjectValidity.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("LocalChatInvite = proxy[");
        stringBuilder.append("{objectId:");
        stringBuilder.append(getObjectId2() != null ? getObjectId2() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{post:");
        // Links print only their type name or "null", so printing never walks into the linked
        // objects.
        stringBuilder.append(getMeta() != null ? "LocalPost" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sender:");
        stringBuilder.append(getOwner() != null ? "LocalUser" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{recipientId:");
        stringBuilder.append(getTitle() != null ? getTitle() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{read:");
        stringBuilder.append(isActive());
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
        // The hash depends only on realm file path, table name and row index, matching what equals
        // compares.
        String realmName = proxyState.realm.configuration.path;
        String tableName = proxyState.row.getTable().c();
        long rowIndex = proxyState.row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into an int: index 5 gives 5, while index 2^32+1 gives (2^32+1)
        // XOR 1 = 2^32, which becomes 0 after the cast.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so a subclass instance is never equal to a ChatInviteProxy.
        if (o == null || ChatInviteProxy.class != o.getClass()) return false;

        ChatInviteProxy aChatInvite = (ChatInviteProxy)o;

        String path = proxyState.realm.configuration.path;
        String otherPath = aChatInvite.proxyState.realm.configuration.path;
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.row.getTable().c();
        String otherTableName = aChatInvite.proxyState.row.getTable().c();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Row indexes are compared last, once path and table are known to match.
        if (proxyState.row.getIndex() != aChatInvite.proxyState.row.getIndex()) return false;

        return true;
    }
}

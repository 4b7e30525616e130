/*
 * Maps a stored LocalFriendRequest record of eleven columns onto the ContactRequest accessors by
 * reading and writing one table row through resolved column indices. The static block declares the
 * expected schema, and LocalFriendRequestColumnInfo turns each property name into a column index.
 * f1 binds a proxy by copying the realm, row, column info, a flag and a field list out of the
 * context returned by a_2.j.get(); copyOrUpdate fills that context just before it constructs a
 * proxy and clears it just after. Accessors are tied to columns by index, not by name: for
 * example, getVersion reads source, getUserId reads message and isSynced reads expired. Copying a
 * request also copies its requester through LocalUserProxy.copyOrUpdate, and both copies share one
 * cache map.
 */
package app.model;

import app.data.realm.CachedUser;
import app.data.realm.ContactRequest;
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
import io.realm.RealmFieldType;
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
public class LocalFriendRequestProxy extends ContactRequest implements n_2, LocalFriendRequestProxyInterface {

    public static final OsObjectSchemaInfo expectedObjectSchemaInfo;

    static {
        // Declares eleven persisted properties, matching the eleven index fields in the column
        // info and the count passed to super(11, true); requester is a link column pointing at the
        // LocalUser type.
        OsObjectSchemaInfo.a_2 builder = new OsObjectSchemaInfo.a_2("LocalFriendRequest", 11, 0);
        // objectId carries the primary-key flag, and copyOrUpdate looks existing rows up by
        // objectIdIndex.
        builder.a("objectId", RealmFieldType.STRING, true, true, false);
        builder.a("requester", RealmFieldType.OBJECT, "LocalUser");
        builder.a("recipientId", RealmFieldType.STRING, false, true, false);
        builder.a("message", RealmFieldType.STRING, false, false, false);
        // The last flag is set only on source and the three boolean columns, whose setters have no
        // null branch; the string, date and link columns accept null.
        builder.a("source", RealmFieldType.INTEGER, false, false, true);
        builder.a("sourceId", RealmFieldType.STRING, false, false, false);
        builder.a("accepted", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("expired", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("read", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("createdAt", RealmFieldType.DATE, false, true, false);
        builder.a("updatedAt", RealmFieldType.DATE, false, false, false);
        // Built once when the class loads and shared by every instance through this final field.
        expectedObjectSchemaInfo = builder.a();
    }

    /**
     * Holds each property's column index as resolved against the schema that was actually opened,
     * so the accessors never hard-code column positions.
     */
    public static final class LocalFriendRequestColumnInfo extends c_2 {
        public long objectIdIndex;
        public long requesterIndex;
        public long recipientIdIndex;
        public long messageIndex;
        public long sourceIndex;
        public long sourceIdIndex;
        public long acceptedIndex;
        public long expiredIndex;
        public long readIndex;
        public long createdAtIndex;
        public long updatedAtIndex;
        /**
         * Read from the object schema after all lookups; copyOrUpdate passes it to OsObjectBuilder
         * as the builder's size.
         */
        public long maxColumnIndexValue;

        public LocalFriendRequestColumnInfo(OsSchemaInfo schemaInfo) {
            super(11, true);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("LocalFriendRequest");
            // Each lookup passes the property name twice and keeps the returned index, so renaming
            // a property means changing it here and in the static block.
            this.objectIdIndex = a("objectId", "objectId", objectSchemaInfo);
            this.requesterIndex = a("requester", "requester", objectSchemaInfo);
            this.recipientIdIndex = a("recipientId", "recipientId", objectSchemaInfo);
            this.messageIndex = a("message", "message", objectSchemaInfo);
            this.sourceIndex = a("source", "source", objectSchemaInfo);
            this.sourceIdIndex = a("sourceId", "sourceId", objectSchemaInfo);
            this.acceptedIndex = a("accepted", "accepted", objectSchemaInfo);
            this.expiredIndex = a("expired", "expired", objectSchemaInfo);
            this.readIndex = a("read", "read", objectSchemaInfo);
            this.createdAtIndex = a("createdAt", "createdAt", objectSchemaInfo);
            this.updatedAtIndex = a("updatedAt", "updatedAt", objectSchemaInfo);
            // Taken last, once every property has been resolved against the same objectSchemaInfo.
            this.maxColumnIndexValue = objectSchemaInfo.a();
        }

        /**
         * Copies every index, maxColumnIndexValue included, from src to dst; both arguments must
         * be LocalFriendRequestColumnInfo, or the casts throw ClassCastException.
         */
        @Override
        public final void a(c_2 src, c_2 dst) {
            final LocalFriendRequestColumnInfo srcInfo = (LocalFriendRequestColumnInfo) src;
            final LocalFriendRequestColumnInfo dstInfo = (LocalFriendRequestColumnInfo) dst;
            dstInfo.objectIdIndex = srcInfo.objectIdIndex;
            dstInfo.requesterIndex = srcInfo.requesterIndex;
            dstInfo.recipientIdIndex = srcInfo.recipientIdIndex;
            dstInfo.messageIndex = srcInfo.messageIndex;
            dstInfo.sourceIndex = srcInfo.sourceIndex;
            dstInfo.sourceIdIndex = srcInfo.sourceIdIndex;
            dstInfo.acceptedIndex = srcInfo.acceptedIndex;
            dstInfo.expiredIndex = srcInfo.expiredIndex;
            dstInfo.readIndex = srcInfo.readIndex;
            dstInfo.createdAtIndex = srcInfo.createdAtIndex;
            dstInfo.updatedAtIndex = srcInfo.updatedAtIndex;
            dstInfo.maxColumnIndexValue = srcInfo.maxColumnIndexValue;
        }
    }

    /**
     * Resolved column indices for the bound row; null until f1 assigns them.
     */
    public LocalFriendRequestColumnInfo columnInfo;
    /**
     * Per-instance binding: f1 puts the realm into d, the row into b, and the flag and field list
     * from the context into e and f; null until f1 runs.
     */
    public x<ContactRequest> proxyState;

    public LocalFriendRequestProxy() {
        proxyState.a();
    }

    // Binds this proxy to the realm, row and column info prepared in the thread context.
    @SuppressWarnings("cast")
    @Override
    public void f1() {
        // A proxy that is already bound keeps its first row, and later calls return at once.
        if (proxyState != null) {
            return;
        }
        // The caller must fill the context first; copyOrUpdate stores the realm, the row, the
        // column info, false and an empty field list.
        final a_2.c_2 context = a_2.j.get();
        columnInfo = (LocalFriendRequestColumnInfo) context.c;
        proxyState = new x<>(this);
        proxyState.d = context.a;
        proxyState.b = context.b;
        proxyState.e = context.d;
        proxyState.f = context.e;
    }

    /**
     * Exposes the binding; copyOrUpdate and setRequester call it on other objects to reach their
     * realm and row index.
     */
    @Override
    public x<?> D0() {
        return proxyState;
    }

    /**
     * Returns the boolean in the expired column. Every getter calls k() on proxyState.d before it
     * reads the bound row at the resolved index.
     */
    @Override
    public boolean isSynced() {
        proxyState.d.k();
        return proxyState.b.getBoolean(columnInfo.expiredIndex);
    }

    /**
     * Reads source as a long and narrows it to int; setSource only writes ints, so values written
     * through it survive the cast.
     */
    @Override
    public int getVersion() {
        proxyState.d.k();
        return (int) proxyState.b.getLong(columnInfo.sourceIndex);
    }

    /**
     * Returns the boolean stored in the accepted column.
     */
    @Override
    public boolean isDirty() {
        proxyState.d.k();
        return proxyState.b.getBoolean(columnInfo.acceptedIndex);
    }

    /**
     * Follows the requester link: an empty link gives null; otherwise proxyState.d.a builds a
     * CachedUser for the linked row index with an empty field list.
     */
    @Override
    public CachedUser getSyncState() {
        proxyState.d.k();
        if (proxyState.b.isNullLink(columnInfo.requesterIndex)) {
            return null;
        }
        return proxyState.d.a(CachedUser.class, proxyState.b.getLink(columnInfo.requesterIndex), false, Collections.<String>emptyList());
    }

    /**
     * Returns the string in the recipientId column.
     */
    @Override
    public String getDescription() {
        proxyState.d.k();
        return proxyState.b.getString(columnInfo.recipientIdIndex);
    }

    /**
     * Returns the objectId primary key, the value copyOrUpdate uses to find an existing row.
     */
    @Override
    public String getObjectId6() {
        proxyState.d.k();
        return proxyState.b.getString(columnInfo.objectIdIndex);
    }

    /**
     * Returns the boolean stored in the read column.
     */
    @Override
    public boolean isDeleted() {
        proxyState.d.k();
        return proxyState.b.getBoolean(columnInfo.readIndex);
    }

    /**
     * Checks isNull first, so an unset date comes back as null and is never read as a date.
     */
    @Override
    public Date getCreatedAt() {
        proxyState.d.k();
        if (proxyState.b.isNull(columnInfo.createdAtIndex)) {
            return null;
        }
        return proxyState.b.getDate(columnInfo.createdAtIndex);
    }

    /**
     * Returns the string in the sourceId column.
     */
    @Override
    public String getTitle() {
        proxyState.d.k();
        return proxyState.b.getString(columnInfo.sourceIdIndex);
    }

    /**
     * Same null check as getCreatedAt, applied to the updatedAt column.
     */
    @Override
    public Date getUpdatedAt() {
        proxyState.d.k();
        if (proxyState.b.isNull(columnInfo.updatedAtIndex)) {
            return null;
        }
        return proxyState.b.getDate(columnInfo.updatedAtIndex);
    }

    /**
     * Returns the string in the message column.
     */
    @Override
    public String getUserId() {
        proxyState.d.k();
        return proxyState.b.getString(columnInfo.messageIndex);
    }

    /**
     * Sets or clears the requester link. When proxyState.a is set, the write is skipped unless e
     * is set and requester is absent from the list f, and the write goes through the table with a
     * final true argument; otherwise k() is called and the row's link is set directly.
     */
    @Override
    public void setRequester(CachedUser value) {
        if (proxyState.a) {
            if (!proxyState.e || proxyState.f.contains("requester")) {
                return;
            }
            // An unmanaged object is copied into this Realm before it is linked.
            if (value != null && !(value instanceof n_2)) {
                final y realm = (y) this.proxyState.d;
                value = realm.a(value, new o_2[0]);
            }
            final x<ContactRequest> proxyState = this.proxyState;
            final p row = proxyState.b;
            // Null clears the link instead of writing a target row index.
            if (value == null) {
                row.nullifyLink(this.columnInfo.requesterIndex);
                return;
            }
            // Runs on the target before its row index is read through D0(); by this point an
            // unmanaged value has already been replaced by its copy.
            proxyState.a(value);
            row.getTable().a(this.columnInfo.requesterIndex, row.getIndex(), ((n_2) value).D0().b.getIndex(), true);
            return;
        }
        proxyState.d.k();
        if (value == null) {
            proxyState.b.nullifyLink(columnInfo.requesterIndex);
            return;
        }
        // On this path value is cast to n_2 without being copied, so it must already be a managed
        // object.
        proxyState.a(value);
        proxyState.b.setLink(columnInfo.requesterIndex, ((n_2) value).D0().b.getIndex());
    }

    /**
     * Writes the int into source. On the proxyState.a path only e gates the write; unlike
     * setRequester, the field list is not checked.
     */
    @Override
    public void setSource(int value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            proxyState.b.getTable().b(columnInfo.sourceIndex, proxyState.b.getIndex(), value, true);
        } else {
            proxyState.d.k();
            proxyState.b.setLong(columnInfo.sourceIndex, value);
        }
    }

    /**
     * Writes the message column; null goes to a separate table call or to setNull because the
     * column accepts null.
     */
    @Override
    public void setUserId(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            if (value == null) {
                proxyState.b.getTable().a(columnInfo.messageIndex, proxyState.b.getIndex(), true);
            } else {
                proxyState.b.getTable().a(columnInfo.messageIndex, proxyState.b.getIndex(), value, true);
            }
        } else {
            proxyState.d.k();
            if (value == null) {
                proxyState.b.setNull(columnInfo.messageIndex);
            } else {
                proxyState.b.setString(columnInfo.messageIndex, value);
            }
        }
    }


    /**
     * Writes the recipientId column, with the same two paths and null handling as setUserId.
     */
    @Override
    public void setDescription(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            if (value == null) {
                proxyState.b.getTable().a(columnInfo.recipientIdIndex, proxyState.b.getIndex(), true);
            } else {
                proxyState.b.getTable().a(columnInfo.recipientIdIndex, proxyState.b.getIndex(), value, true);
            }
        } else {
            proxyState.d.k();
            if (value == null) {
                proxyState.b.setNull(columnInfo.recipientIdIndex);
            } else {
                proxyState.b.setString(columnInfo.recipientIdIndex, value);
            }
        }
    }

    /**
     * Writes the updatedAt column; null goes to a separate table call or to setNull instead of
     * setDate.
     */
    @Override
    public void setUpdatedAt(Date value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            if (value == null) {
                proxyState.b.getTable().a(columnInfo.updatedAtIndex, proxyState.b.getIndex(), true);
            } else {
                proxyState.b.getTable().a(columnInfo.updatedAtIndex, proxyState.b.getIndex(), value, true);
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

    /**
     * Writes the createdAt column, with the same paths and null handling as setUpdatedAt.
     */
    @Override
    public void setCreatedAt(Date value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            if (value == null) {
                proxyState.b.getTable().a(columnInfo.createdAtIndex, proxyState.b.getIndex(), true);
            } else {
                proxyState.b.getTable().a(columnInfo.createdAtIndex, proxyState.b.getIndex(), value, true);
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

    /**
     * Writes the expired column; booleans have no null branch.
     */
    @Override
    public void setExpired(boolean value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            proxyState.b.getTable().a(columnInfo.expiredIndex, proxyState.b.getIndex(), value, true);
        } else {
            proxyState.d.k();
            proxyState.b.setBoolean(columnInfo.expiredIndex, value);
        }
    }

    /**
     * Writes the read column, with the same two paths as setExpired.
     */
    @Override
    public void setRead(boolean value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            proxyState.b.getTable().a(columnInfo.readIndex, proxyState.b.getIndex(), value, true);
        } else {
            proxyState.d.k();
            proxyState.b.setBoolean(columnInfo.readIndex, value);
        }
    }

    /**
     * Writes the accepted column, with the same two paths as setExpired.
     */
    @Override
    public void setAccepted(boolean value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            proxyState.b.getTable().a(columnInfo.acceptedIndex, proxyState.b.getIndex(), value, true);
        } else {
            proxyState.d.k();
            proxyState.b.setBoolean(columnInfo.acceptedIndex, value);
        }
    }

    /**
     * Writes the sourceId column, with the same two paths and null handling as the other string
     * setters.
     */
    @Override
    public void setTitle(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            if (value == null) {
                proxyState.b.getTable().a(columnInfo.sourceIdIndex, proxyState.b.getIndex(), true);
            } else {
                proxyState.b.getTable().a(columnInfo.sourceIdIndex, proxyState.b.getIndex(), value, true);
            }
        } else {
            proxyState.d.k();
            if (value == null) {
                proxyState.b.setNull(columnInfo.sourceIdIndex);
            } else {
                proxyState.b.setString(columnInfo.sourceIdIndex, value);
            }
        }
    }

    /**
     * Resolves this type's column indices against the given schema.
     */
    public static LocalFriendRequestColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new LocalFriendRequestColumnInfo(schemaInfo);
    }

    /**
     * Returns a managed ContactRequest for object by reusing it, updating the row with its key, or
     * inserting a new row. An object already managed by a realm with the same path (b.c) is
     * returned unchanged, and one whose realm has a different a value throws. The cache maps each
     * source object to its copy, so a repeated reference yields a single row.
     */
    @SuppressWarnings("cast")
    public static ContactRequest copyOrUpdate(y realm, LocalFriendRequestColumnInfo columnInfo, ContactRequest object, boolean update, Map<g0, n_2> cache, Set<o_2> flags) {
        if (object instanceof n_2 && ((n_2) object).D0().d != null) {
            final a_2 otherRealm = ((n_2) object).D0().d;
            if (otherRealm.a != realm.a) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            if (otherRealm.b.c.equals(realm.b.c)) {
                return object;
            }
        }
        final a_2.c_2 threadContext = a_2.j.get();
        // A source already copied during this call tree returns its earlier copy, so a request
        // reached twice does not create two rows.
        n_2 cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (ContactRequest) cachedRealmObject;
        }

        ContactRequest realmObject = null;
        boolean canUpdate = update;
        // With update set, look the row up by objectId; a null key uses the single-argument
        // lookup.
        if (canUpdate) {
            Table table = realm.k.b(ContactRequest.class);
            long pkColumnIndex = columnInfo.objectIdIndex;
            String value = object.getObjectId6();
            long rowIndex = value == null ? table.a(pkColumnIndex) : table.a(pkColumnIndex, value);
            // -1 means no row with this primary key exists yet
            if (rowIndex == -1L) {
                // For example, update true with an objectId that is not stored yet gives -1, so
                // canUpdate becomes false and the insert branch below runs.
                canUpdate = false;
            } else {
                try {
                    UncheckedRow row = table.e(rowIndex);
                    List<String> excludeFields = Collections.emptyList();
                    // The context is filled just before construction and cleared in finally even
                    // if construction throws, so no row is left behind for the next proxy.
                    threadContext.a = realm;
                    threadContext.b = row;
                    threadContext.c = columnInfo;
                    threadContext.d = false;
                    threadContext.e = excludeFields;
                    realmObject = new LocalFriendRequestProxy();
                    // Cached before the columns are rewritten, so a nested copy that meets object
                    // again receives this proxy.
                    cache.put(object, (n_2) realmObject);
                } finally {
                    threadContext.a();
                }
            }
        }

        // Update branch: rebuilds every column of the found row from object through
        // OsObjectBuilder, commits with k(), and returns the proxy created above.
        if (canUpdate) {
            Table table = realm.k.b(ContactRequest.class);
            OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);
            builder.a(columnInfo.objectIdIndex, object.getObjectId6());
            CachedUser requesterObj = object.getSyncState();
            if (requesterObj == null) {
                // A missing requester writes a null link into the builder.
                OsObjectBuilder.nativeAddNull(builder.d, columnInfo.requesterIndex);
            } else {
                CachedUser cachedlocalUser = (CachedUser) cache.get(requesterObj);
                if (cachedlocalUser != null) {
                    builder.a(columnInfo.requesterIndex, cachedlocalUser);
                } else {
                    m0 userSchema = realm.k;
                    userSchema.a();
                    // An uncached requester is copied or updated recursively with update fixed to
                    // true, sharing this cache and these flags.
                    builder.a(columnInfo.requesterIndex, LocalUserProxy.copyOrUpdate(realm, (LocalUserProxy.LocalUserColumnInfo) userSchema.f.a(CachedUser.class), requesterObj, true, cache, flags));
                }
            }
            builder.a(columnInfo.recipientIdIndex, object.getDescription());
            builder.a(columnInfo.messageIndex, object.getUserId());
            builder.a(columnInfo.sourceIndex, object.getVersion());
            builder.a(columnInfo.sourceIdIndex, object.getTitle());
            builder.a(columnInfo.acceptedIndex, object.isDirty());
            builder.a(columnInfo.expiredIndex, object.isSynced());
            builder.a(columnInfo.readIndex, object.isDeleted());
            builder.a(columnInfo.createdAtIndex, object.getCreatedAt());
            builder.a(columnInfo.updatedAtIndex, object.getUpdatedAt());

            builder.k();
            return realmObject;
        } else {
            // Insert branch: checks the cache again, then builds a new row from every scalar
            // column; the requester link is set only after the proxy exists.
            cachedRealmObject = cache.get(object);
            if (cachedRealmObject != null) {
                return (ContactRequest) cachedRealmObject;
            } else {
                Table table = realm.k.b(ContactRequest.class);
                OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);
                builder.a(columnInfo.objectIdIndex, object.getObjectId6());
                builder.a(columnInfo.recipientIdIndex, object.getDescription());
                builder.a(columnInfo.messageIndex, object.getUserId());
                builder.a(columnInfo.sourceIndex, object.getVersion());
                builder.a(columnInfo.sourceIdIndex, object.getTitle());
                builder.a(columnInfo.acceptedIndex, object.isDirty());
                builder.a(columnInfo.expiredIndex, object.isSynced());
                builder.a(columnInfo.readIndex, object.isDeleted());
                builder.a(columnInfo.createdAtIndex, object.getCreatedAt());
                builder.a(columnInfo.updatedAtIndex, object.getUpdatedAt());

                // j() returns the new row, which is then bound to a fresh proxy through the
                // context.
                UncheckedRow row = builder.j();
                final a_2.c_2 threadContext2 = a_2.j.get();
                m0 schema = realm.l();
                schema.a();
                // Column info on this path comes from realm.l()'s schema, not from the columnInfo
                // argument.
                c_2 columnInfo2 = schema.f.a(ContactRequest.class);
                List<String> excludeFields2 = Collections.emptyList();
                threadContext2.a = realm;
                threadContext2.b = row;
                threadContext2.c = columnInfo2;
                threadContext2.d = false;
                threadContext2.e = excludeFields2;
                LocalFriendRequestProxy localFriendRequestObj = new LocalFriendRequestProxy();
                // The context is cleared as soon as the proxy exists.
                threadContext2.a();
                // Cached before the requester is resolved, so a requester graph that leads back to
                // object links to this row instead of creating another.
                cache.put(object, localFriendRequestObj);
                CachedUser requesterObj = object.getSyncState();
                if (requesterObj == null) {
                    // Linking goes through setRequester; an uncached requester is copied with the
                    // caller's own update flag, unlike the update branch.
                    localFriendRequestObj.setRequester(null);
                } else {
                    CachedUser cachedlocalUser = (CachedUser) cache.get(requesterObj);
                    if (cachedlocalUser != null) {
                        localFriendRequestObj.setRequester(cachedlocalUser);
                    } else {
                        m0 userSchema = realm.k;
                        userSchema.a();
                        localFriendRequestObj.setRequester(LocalUserProxy.copyOrUpdate(realm, (LocalUserProxy.LocalUserColumnInfo) userSchema.f.a(CachedUser.class), requesterObj, update, cache, flags));
                    }
                }

                return localFriendRequestObj;
            }
        }
    }

    /**
     * Returns "Invalid object" when i0.a rejects this proxy; otherwise lists each column by its
     * schema name, printing nulls as "null" and the requester only as the type name LocalUser,
     * never its fields.
     */
    @Override
    public String toString() {
        if (!i0.a(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("LocalFriendRequest = proxy[");
        stringBuilder.append("{objectId:");
        stringBuilder.append(getObjectId6() != null ? getObjectId6() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{requester:");
        stringBuilder.append(getSyncState() != null ? "LocalUser" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{recipientId:");
        stringBuilder.append(getDescription() != null ? getDescription() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{message:");
        stringBuilder.append(getUserId() != null ? getUserId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{source:");
        stringBuilder.append(getVersion());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sourceId:");
        stringBuilder.append(getTitle() != null ? getTitle() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{accepted:");
        stringBuilder.append(isDirty());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{expired:");
        stringBuilder.append(isSynced());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{read:");
        stringBuilder.append(isDeleted());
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

    @Override
    public int hashCode() {
        // Combines realm path, table name and row index, the same three values equals compares, so
        // equal proxies hash alike.
        String realmName = proxyState.d.b.c;
        String tableName = proxyState.b.getTable().c();
        long rowIndex = proxyState.b.getIndex();

        // With both names null and row 5, result goes 17, 527, 16337, then 31 * 16337 + 5 =
        // 506452.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int: row 5 adds 5, and row 4294967296 has halves 1
        // and 0, which XOR to 1.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Equal only to another object of exactly LocalFriendRequestProxy with the same realm path,
     * table name and row index; column values are never compared, so two rows with identical
     * contents are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || LocalFriendRequestProxy.class != o.getClass()) return false;

        LocalFriendRequestProxy aLocalFriendRequest = (LocalFriendRequestProxy)o;

        String path = proxyState.d.b.c;
        String otherPath = aLocalFriendRequest.proxyState.d.b.c;
        // A null path equals only another null path; the table-name check below uses the same
        // rule.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.b.getTable().c();
        String otherTableName = aLocalFriendRequest.proxyState.b.getTable().c();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.b.getIndex() != aLocalFriendRequest.proxyState.b.getIndex()) return false;

        return true;
    }
}

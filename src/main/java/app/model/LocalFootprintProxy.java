/*
 * Maps objects of type CircleMember onto the LocalFootprint table schema built in the static
 * block, which has twelve columns, objectId as the primary key column and a link to a post object.
 * LocalFootprintColumnInfo holds each column's index, and every accessor reads or writes a cell of
 * the row held in proxyState.b through those indexes. copyOrUpdate fills the object context
 * returned by BaseRealm.j.get() with realm, row and column info before constructing a proxy.
 * realm$injectObjectContext copies those values into the proxy, and only on its first call.
 * copyOrUpdate either overwrites the row whose objectId matches or inserts a new one, copies the
 * linked post recursively, and uses the cache map so a source object seen twice yields one row.
 * equals and hashCode identify a proxy by the proxyState.d.b.c string, the table name and the row
 * index.
 */
package app.model;

import io.realm.RealmFieldType;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import app.data.realm.CircleMember;
import app.data.realm.LocalPost;
import app.model.internal.ColumnInfo;
import app.model.internal.RealmObjectProxy;
import app.model.internal.Row;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalFootprintProxy extends CircleMember
        implements RealmObjectProxy, LocalFootprintInterface {

    /**
     * Holds the column index of each of the twelve LocalFootprint fields, filled by field name
     * from the object schema in the constructor. Every getter, setter and copyOrUpdate addresses
     * cells through these values. A field added to the schema therefore needs an index field here,
     * a line in the constructor, a line in the copy method below and lines in copyOrUpdate.
     */
    public static final class LocalFootprintColumnInfo extends ColumnInfo {
        public long objectIdIndex;
        public long userIdIndex;
        public long refreshedAtIndex;
        public long postIdIndex;
        public long postIndex;
        public long joinedAtIndex;
        public long followedIndex;
        public long votedIndex;
        public long numberOfChatMessagesIndex;
        public long hiddenIndex;
        public long createdAtIndex;
        public long updatedAtIndex;
        /**
         * Taken from the object schema itself rather than from a field name, and passed to every
         * OsObjectBuilder that copyOrUpdate creates.
         */
        public long maxColumnIndexValue;

        public LocalFootprintColumnInfo(OsSchemaInfo schemaInfo) {
            // The 12 matches the number of index fields filled below and the number of properties
            // declared in the static block, so keep the three counts in step.
            super(12, true);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("LocalFootprint");
            this.objectIdIndex = a("objectId", "objectId", objectSchemaInfo);
            this.userIdIndex = a("userId", "userId", objectSchemaInfo);
            this.refreshedAtIndex = a("refreshedAt", "refreshedAt", objectSchemaInfo);
            this.postIdIndex = a("postId", "postId", objectSchemaInfo);
            this.postIndex = a("post", "post", objectSchemaInfo);
            this.joinedAtIndex = a("joinedAt", "joinedAt", objectSchemaInfo);
            this.followedIndex = a("followed", "followed", objectSchemaInfo);
            this.votedIndex = a("voted", "voted", objectSchemaInfo);
            this.numberOfChatMessagesIndex = a("numberOfChatMessages", "numberOfChatMessages", objectSchemaInfo);
            this.hiddenIndex = a("hidden", "hidden", objectSchemaInfo);
            this.createdAtIndex = a("createdAt", "createdAt", objectSchemaInfo);
            this.updatedAtIndex = a("updatedAt", "updatedAt", objectSchemaInfo);
            this.maxColumnIndexValue = objectSchemaInfo.a();
        }

        @Override
        public final void a(ColumnInfo src, ColumnInfo dst) {
            LocalFootprintColumnInfo srcInfo = (LocalFootprintColumnInfo) src;
            LocalFootprintColumnInfo dstInfo = (LocalFootprintColumnInfo) dst;
            dstInfo.objectIdIndex = srcInfo.objectIdIndex;
            dstInfo.userIdIndex = srcInfo.userIdIndex;
            dstInfo.refreshedAtIndex = srcInfo.refreshedAtIndex;
            dstInfo.postIdIndex = srcInfo.postIdIndex;
            dstInfo.postIndex = srcInfo.postIndex;
            dstInfo.joinedAtIndex = srcInfo.joinedAtIndex;
            dstInfo.followedIndex = srcInfo.followedIndex;
            dstInfo.votedIndex = srcInfo.votedIndex;
            dstInfo.numberOfChatMessagesIndex = srcInfo.numberOfChatMessagesIndex;
            dstInfo.hiddenIndex = srcInfo.hiddenIndex;
            dstInfo.createdAtIndex = srcInfo.createdAtIndex;
            dstInfo.updatedAtIndex = srcInfo.updatedAtIndex;
            dstInfo.maxColumnIndexValue = srcInfo.maxColumnIndexValue;
        }
    }
    public static final OsObjectSchemaInfo SCHEMA_INFO;
    /**
     * Both fields stay null until realm$injectObjectContext runs, and that method treats a
     * non-null proxyState as a sign that injection has already happened.
     */
    public LocalFootprintColumnInfo columnInfo;
    public ProxyState<CircleMember> proxyState;

    static {
        // Declares the twelve properties in the same order as the index fields. objectId is the
        // only property with the first flag set, and copyOrUpdate matches rows on its column as
        // the primary key. The four primitive-backed fields (followed, voted, numberOfChatMessages
        // and hidden) are the only ones with the last flag set.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("LocalFootprint", 12, 0);
        builder.a("objectId", RealmFieldType.STRING, true, true, false);
        builder.a("userId", RealmFieldType.STRING, false, true, false);
        builder.a("refreshedAt", RealmFieldType.DATE, false, false, false);
        builder.a("postId", RealmFieldType.STRING, false, false, false);
        // post is declared as a link to the LocalPost schema and carries no flags.
        builder.a("post", RealmFieldType.OBJECT, "LocalPost");
        builder.a("joinedAt", RealmFieldType.DATE, false, false, false);
        builder.a("followed", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("voted", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("numberOfChatMessages", RealmFieldType.INTEGER, false, false, true);
        builder.a("hidden", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("createdAt", RealmFieldType.DATE, false, false, false);
        builder.a("updatedAt", RealmFieldType.DATE, false, false, false);
        SCHEMA_INFO = builder.a();
    }

    public LocalFootprintProxy() {
        proxyState.a();
    }

    @Override
    public void realm$injectObjectContext() {
        if (proxyState != null) {
            return;
        }
        BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) BaseRealm.j.get();
        this.columnInfo = (LocalFootprintColumnInfo) context.c;
        this.proxyState = new ProxyState<>(this);
        proxyState.d = context.a;
        proxyState.b = context.b;
        proxyState.e = context.d;
        proxyState.f = context.e;
    }

    /**
     * Returns a managed object for newObject inside realm. When update is true and a row with the
     * same objectId exists, that row is overwritten. In every other unmanaged case a new row is
     * inserted. cache maps source objects to the proxies already made for them in this call tree,
     * so an object reached twice, for example back through its post, produces a single row.
     */
    public static CircleMember copyOrUpdate(Realm realm, LocalFootprintColumnInfo columnInfo, CircleMember newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // An object already managed by this Realm is returned as it is.
        if (newObject instanceof RealmObjectProxy) {
            final BaseRealm otherRealm = ((RealmObjectProxy) newObject).realmGet$proxyState().d;
            if (otherRealm != null) {
                // A managed object whose BaseRealm has a different a field from realm.a is
                // rejected with IllegalArgumentException before anything is read or written.
                if (otherRealm.a != realm.a) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // When the b.c strings match, newObject already belongs to this Realm and is
                // returned without copying and without consulting the cache.
                if (otherRealm.b.c.equals(realm.b.c)) {
                    return newObject;
                }
            }
        }

        BaseRealm.RealmObjectContext objectContext = (BaseRealm.RealmObjectContext) BaseRealm.j.get();
        // This check comes before any table lookup, so a source object already copied earlier in
        // the same call tree gets its existing proxy back and no row is touched.
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (CircleMember) cachedRealmObject;
        }

        CircleMember realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.k.b(CircleMember.class);
            long pkColumnIndex = columnInfo.objectIdIndex;
            String value = newObject.realmGet$objectId();
            long objKey;
            // A null objectId goes through the one-argument overload, since there is no value to
            // pass.
            if (value == null) {
                objKey = table.a(pkColumnIndex);
            } else {
                objKey = table.a(pkColumnIndex, value);
            }
            // -1 means no row has this objectId, so control falls to the insert branch. For
            // example, with update true, an absent objectId "abc" inserts a new row, while "abc"
            // found at key 7 binds the proxy to row 7 and overwrites it.
            if (objKey == -1L) {
                canUpdate = false;
            } else {
                try {
                    UncheckedRow row = table.e(objKey);
                    List<String> excludeFields = Collections.emptyList();
                    // The context is filled before the constructor runs because
                    // realm$injectObjectContext takes the proxy's realm, row and column info from
                    // this context, not from constructor arguments.
                    objectContext.a = realm;
                    objectContext.b = row;
                    objectContext.c = columnInfo;
                    objectContext.d = false;
                    objectContext.e = excludeFields;
                    realmObject = new LocalFootprintProxy();
                    // The proxy is cached before its columns are written, so a recursive copy of
                    // the post that leads back to newObject finds this proxy instead of copying
                    // the same source again.
                    cache.put(newObject, (RealmObjectProxy) realmObject);
                } finally {
                    // Placed in finally so that objectContext.a() runs even if constructing the
                    // proxy throws.
                    objectContext.a();
                }
            }
        }

        if (canUpdate) {
            // Overwrite the existing row with the values of the given object.
            Table table = realm.k.b(CircleMember.class);
            // Every column is set from newObject, objectId included, so values the caller left at
            // their defaults overwrite stored ones. builder.k() runs only after all twelve columns
            // are set.
            OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);
            builder.a(columnInfo.objectIdIndex, newObject.realmGet$objectId());
            builder.a(columnInfo.userIdIndex, newObject.realmGet$userId());
            builder.a(columnInfo.refreshedAtIndex, newObject.realmGet$refreshedAt());
            builder.a(columnInfo.postIdIndex, newObject.realmGet$postId());
            Post2 postObj = newObject.realmGet$post();
            // A null post writes a null link instead of skipping the column, so an update clears
            // any post already linked.
            if (postObj == null) {
                OsObjectBuilder.nativeAddNull(builder.d, columnInfo.postIndex);
            } else {
                // A post already copied in this call tree is linked as it is. Otherwise it is
                // copied or updated first, always with update true in this branch, whereas the
                // insert branch below passes on the caller's update flag.
                Post2 cachePost = (Post2) cache.get(postObj);
                if (cachePost != null) {
                    builder.a(columnInfo.postIndex, cachePost);
                } else {
                    RealmSchema schema = realm.k;
                    schema.a();
                    builder.a(columnInfo.postIndex, LocalPostRealmProxy.copyOrUpdate(realm, (LocalPostRealmProxy.LocalPostColumnInfo) schema.f.a(Post2.class), postObj, true, cache, flags));
                }
            }
            builder.a(columnInfo.joinedAtIndex, newObject.realmGet$joinedAt());
            builder.a(columnInfo.followedIndex, Boolean.valueOf(newObject.realmGet$followed()));
            builder.a(columnInfo.votedIndex, Boolean.valueOf(newObject.realmGet$voted()));
            // The int count and the booleans are boxed before they reach the builder.
            builder.a(columnInfo.numberOfChatMessagesIndex, Integer.valueOf(newObject.realmGet$numberOfChatMessages()));
            builder.a(columnInfo.hiddenIndex, Boolean.valueOf(newObject.realmGet$hidden()));
            builder.a(columnInfo.createdAtIndex, newObject.realmGet$createdAt());
            builder.a(columnInfo.updatedAtIndex, newObject.realmGet$updatedAt());
            builder.k();
        } else {
            RealmObjectProxy cachedObject = cache.get(newObject);
            if (cachedObject != null) {
                realmObject = (CircleMember) cachedObject;
            } else {
                // Create a new row and wrap it in a managed proxy.
                Table table = realm.k.b(CircleMember.class);
                // The post column is not set here. The link is written after the proxy exists,
                // through realmSet$post, so that newObject is already cached when the post is
                // copied.
                OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);
                builder.a(columnInfo.objectIdIndex, newObject.realmGet$objectId());
                builder.a(columnInfo.userIdIndex, newObject.realmGet$userId());
                builder.a(columnInfo.refreshedAtIndex, newObject.realmGet$refreshedAt());
                builder.a(columnInfo.postIdIndex, newObject.realmGet$postId());
                builder.a(columnInfo.joinedAtIndex, newObject.realmGet$joinedAt());
                builder.a(columnInfo.followedIndex, Boolean.valueOf(newObject.realmGet$followed()));
                builder.a(columnInfo.votedIndex, Boolean.valueOf(newObject.realmGet$voted()));
                builder.a(columnInfo.numberOfChatMessagesIndex, Integer.valueOf(newObject.realmGet$numberOfChatMessages()));
                builder.a(columnInfo.hiddenIndex, Boolean.valueOf(newObject.realmGet$hidden()));
                builder.a(columnInfo.createdAtIndex, newObject.realmGet$createdAt());
                builder.a(columnInfo.updatedAtIndex, newObject.realmGet$updatedAt());
                // builder.j() yields the new row, and the proxy is bound to it through the same
                // object context as in the update branch. The column info here comes from
                // realm.l() rather than from the columnInfo argument.
                UncheckedRow row = builder.j();
                BaseRealm.RealmObjectContext newObjectContext = (BaseRealm.RealmObjectContext) BaseRealm.j.get();
                RealmSchema schema = realm.l();
                schema.a();
                ColumnInfo rowColumnInfo = schema.f.a(CircleMember.class);
                List<String> excludeFields = Collections.emptyList();
                newObjectContext.a = realm;
                newObjectContext.b = row;
                newObjectContext.c = rowColumnInfo;
                newObjectContext.d = false;
                newObjectContext.e = excludeFields;
                LocalFootprintProxy proxy = new LocalFootprintProxy();
                newObjectContext.a();
                // Caching before the post is copied means a post graph that leads back to
                // newObject reuses this proxy instead of inserting a second row.
                cache.put(newObject, proxy);
                Post2 postObj = newObject.realmGet$post();
                if (postObj == null) {
                    proxy.realmSet$post((Post2) null);
                } else {
                    Post2 cachePost = (Post2) cache.get(postObj);
                    if (cachePost != null) {
                        proxy.realmSet$post(cachePost);
                    } else {
                        RealmSchema postSchema = realm.k;
                        postSchema.a();
                        // The link is written through realmSet$post on the new proxy, so that
                        // setter's rules apply, including its exclude-list check when proxyState.a
                        // is set.
                        proxy.realmSet$post(LocalPostRealmProxy.copyOrUpdate(realm, (LocalPostRealmProxy.LocalPostColumnInfo) postSchema.f.a(Post2.class), postObj, update, cache, flags));
                    }
                }
                realmObject = proxy;
            }
        }

        return realmObject;
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$objectId() {
        // Like every getter here, this calls proxyState.d.k() first and then reads its column from
        // the row in proxyState.b. A String column is returned directly, null included.
        proxyState.d.k();
        return (java.lang.String) proxyState.b.getString(columnInfo.objectIdIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$userId() {
        proxyState.d.k();
        return (java.lang.String) proxyState.b.getString(columnInfo.userIdIndex);
    }

    /**
     * Every setter takes one of two paths, chosen by proxyState.a. When proxyState.a is set,
     * nothing is written unless proxyState.e is true, and the write goes through the row's table
     * by row index with a final true argument. Otherwise proxyState.d.k() is called first and the
     * row's own setter stores the value, with null turned into setNull. The remaining setters
     * repeat this shape.
     */
    @Override
    public void realmSet$userId(String value) {
        if (proxyState.a) {
            // proxyState.e is copied from context.d, which both construction sites in copyOrUpdate
            // set to false.
            if (!proxyState.e) {
                return;
            }
            if (value == null) {
                proxyState.b.getTable().a(columnInfo.userIdIndex, proxyState.b.getIndex(), true);
            } else {
                proxyState.b.getTable().a(columnInfo.userIdIndex, proxyState.b.getIndex(), value, true);
            }
            return;
        }
        proxyState.d.k();
        if (value == null) {
            proxyState.b.setNull(columnInfo.userIdIndex);
        } else {
            proxyState.b.setString(columnInfo.userIdIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public Date realmGet$refreshedAt() {
        proxyState.d.k();
        // Date columns are nullable, so isNull is checked first and null is returned instead of
        // calling getDate.
        if (proxyState.b.isNull(columnInfo.refreshedAtIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.b.getDate(columnInfo.refreshedAtIndex);
    }

    @Override
    public void realmSet$refreshedAt(Date value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            if (value == null) {
                proxyState.b.getTable().a(columnInfo.refreshedAtIndex, proxyState.b.getIndex(), true);
            } else {
                proxyState.b.getTable().a(columnInfo.refreshedAtIndex, proxyState.b.getIndex(), value, true);
            }
            return;
        }
        proxyState.d.k();
        if (value == null) {
            proxyState.b.setNull(columnInfo.refreshedAtIndex);
        } else {
            proxyState.b.setDate(columnInfo.refreshedAtIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$postId() {
        proxyState.d.k();
        return (java.lang.String) proxyState.b.getString(columnInfo.postIdIndex);
    }

    @Override
    public void realmSet$postId(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            if (value == null) {
                proxyState.b.getTable().a(columnInfo.postIdIndex, proxyState.b.getIndex(), true);
            } else {
                proxyState.b.getTable().a(columnInfo.postIdIndex, proxyState.b.getIndex(), value, true);
            }
            return;
        }
        proxyState.d.k();
        if (value == null) {
            proxyState.b.setNull(columnInfo.postIdIndex);
        } else {
            proxyState.b.setString(columnInfo.postIdIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public Post2 realmGet$post() {
        proxyState.d.k();
        // A null link returns null. Otherwise the Post2 is obtained through proxyState.d using the
        // row key from getLink, with an empty excluded-field list.
        if (proxyState.b.isNullLink(columnInfo.postIndex)) {
            return null;
        }
        return (Post2) proxyState.d.a(Post2.class, proxyState.b.getLink(columnInfo.postIndex), false, Collections.<String>emptyList());
    }

    @Override
    public void realmSet$post(Post2 value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            // proxyState.f is the excluded field list taken from the object context, and when it
            // contains "post" the link is left as it is. copyOrUpdate always passes an empty list.
            if (proxyState.f.contains("post")) {
                return;
            }
            // An unmanaged post is copied into the Realm before it is linked.
            if (value != null && !(value instanceof RealmObjectProxy)) {
                value = ((Realm)proxyState.d).a(value, new ImportFlag[] {});
            }
            Row row = proxyState.b;
            if (value == null) {
                row.nullifyLink(columnInfo.postIndex);
            } else {
                // The link stores the target's row index, read through its proxyState, so the
                // value has to be a RealmObjectProxy by this point. That is why an unmanaged post
                // is copied in above.
                proxyState.a((RealmModel) value);
                row.getTable().a(columnInfo.postIndex, row.getIndex(), ((RealmObjectProxy)value).realmGet$proxyState().b.getIndex(), true);
            }
            return;
        }
        proxyState.d.k();
        if (value == null) {
            // A null value clears the link with nullifyLink rather than setNull.
            proxyState.b.nullifyLink(columnInfo.postIndex);
        } else {
            proxyState.a((RealmModel) value);
            // Unlike the branch above, this path does not copy an unmanaged value first.
            proxyState.b.setLink(columnInfo.postIndex, ((RealmObjectProxy)value).realmGet$proxyState().b.getIndex());
        }
    }

    @Override
    @SuppressWarnings("cast")
    public Date realmGet$joinedAt() {
        proxyState.d.k();
        if (proxyState.b.isNull(columnInfo.joinedAtIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.b.getDate(columnInfo.joinedAtIndex);
    }

    @Override
    public void realmSet$joinedAt(Date value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            if (value == null) {
                proxyState.b.getTable().a(columnInfo.joinedAtIndex, proxyState.b.getIndex(), true);
            } else {
                proxyState.b.getTable().a(columnInfo.joinedAtIndex, proxyState.b.getIndex(), value, true);
            }
            return;
        }
        proxyState.d.k();
        if (value == null) {
            proxyState.b.setNull(columnInfo.joinedAtIndex);
        } else {
            proxyState.b.setDate(columnInfo.joinedAtIndex, value);
        }
    }

    @Override
    public boolean realmGet$followed() {
        proxyState.d.k();
        // Primitive columns get no null check, and the stored boolean is returned as it is.
        return (boolean) proxyState.b.getBoolean(columnInfo.followedIndex);
    }

    @Override
    public void realmSet$followed(boolean value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            proxyState.b.getTable().a(columnInfo.followedIndex, proxyState.b.getIndex(), value, true);
            return;
        }
        proxyState.d.k();
        proxyState.b.setBoolean(columnInfo.followedIndex, value);
    }

    @Override
    public boolean realmGet$voted() {
        proxyState.d.k();
        return (boolean) proxyState.b.getBoolean(columnInfo.votedIndex);
    }

    @Override
    public void realmSet$voted(boolean value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            proxyState.b.getTable().a(columnInfo.votedIndex, proxyState.b.getIndex(), value, true);
            return;
        }
        proxyState.d.k();
        proxyState.b.setBoolean(columnInfo.votedIndex, value);
    }

    @Override
    public int realmGet$numberOfChatMessages() {
        proxyState.d.k();
        // The column is read as a long and narrowed to int, which keeps only the low 32 bits, so a
        // stored 4294967299 reads back as 3.
        return (int) proxyState.b.getLong(columnInfo.numberOfChatMessagesIndex);
    }

    @Override
    public void realmSet$numberOfChatMessages(int value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            // Unlike the boolean setters, this path calls getTable().b, and in both paths the int
            // is widened to long.
            proxyState.b.getTable().b(columnInfo.numberOfChatMessagesIndex, proxyState.b.getIndex(), value, true);
            return;
        }
        proxyState.d.k();
        proxyState.b.setLong(columnInfo.numberOfChatMessagesIndex, value);
    }

    @Override
    public boolean realmGet$hidden() {
        proxyState.d.k();
        return (boolean) proxyState.b.getBoolean(columnInfo.hiddenIndex);
    }

    @Override
    public void realmSet$hidden(boolean value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            proxyState.b.getTable().a(columnInfo.hiddenIndex, proxyState.b.getIndex(), value, true);
            return;
        }
        proxyState.d.k();
        proxyState.b.setBoolean(columnInfo.hiddenIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public Date realmGet$createdAt() {
        proxyState.d.k();
        if (proxyState.b.isNull(columnInfo.createdAtIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.b.getDate(columnInfo.createdAtIndex);
    }

    @Override
    public void realmSet$createdAt(Date value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            if (value == null) {
                proxyState.b.getTable().a(columnInfo.createdAtIndex, proxyState.b.getIndex(), true);
            } else {
                proxyState.b.getTable().a(columnInfo.createdAtIndex, proxyState.b.getIndex(), value, true);
            }
            return;
        }
        proxyState.d.k();
        if (value == null) {
            proxyState.b.setNull(columnInfo.createdAtIndex);
        } else {
            proxyState.b.setDate(columnInfo.createdAtIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public Date realmGet$updatedAt() {
        proxyState.d.k();
        if (proxyState.b.isNull(columnInfo.updatedAtIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.b.getDate(columnInfo.updatedAtIndex);
    }

    @Override
    public void realmSet$updatedAt(Date value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            if (value == null) {
                proxyState.b.getTable().a(columnInfo.updatedAtIndex, proxyState.b.getIndex(), true);
            } else {
                proxyState.b.getTable().a(columnInfo.updatedAtIndex, proxyState.b.getIndex(), value, true);
            }
            return;
        }
        proxyState.d.k();
        if (value == null) {
            proxyState.b.setNull(columnInfo.updatedAtIndex);
        } else {
            proxyState.b.setDate(columnInfo.updatedAtIndex, value);
        }
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public int hashCode() {
        String realmName = proxyState.d.b.c;
        String tableName = proxyState.b.getTable().c();
        long rowIndex = proxyState.b.getIndex();

        int result = 17;
        // A null name or table name contributes 0, which matches equals treating two nulls as
        // equal.
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Requires exactly this class, so a subclass instance is never equal even if it points at
        // the same row. Field values are never compared, only location.
        if (LocalFootprintProxy.class != obj.getClass()) return false;

        LocalFootprintProxy other = (LocalFootprintProxy) obj;

        String path = proxyState.d.b.c;
        String otherPath = other.proxyState.d.b.c;
        // A null-safe comparison in which two null strings count as equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.b.getTable().c();
        String otherTableName = other.proxyState.b.getTable().c();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Same Realm string and table but a different row index means a different object, even if
        // every field value matches.
        if (proxyState.b.getIndex() != other.proxyState.b.getIndex()) return false;

        return true;
    }

    @Override
    public String toString() {
        // When RealmObject.a(this) is false, only "Invalid object" is returned and no getter runs.
        if (!RealmObject.a(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("LocalFootprint = proxy[");
        stringBuilder.append("{objectId:");
        // Each nullable getter is called twice, once for the null test and once for the value, so
        // every such field is read from the row twice.
        stringBuilder.append(realmGet$objectId() != null ? realmGet$objectId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{userId:");
        stringBuilder.append(realmGet$userId() != null ? realmGet$userId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{refreshedAt:");
        stringBuilder.append(realmGet$refreshedAt() != null ? realmGet$refreshedAt() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{postId:");
        stringBuilder.append(realmGet$postId() != null ? realmGet$postId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{post:");
        // The linked post is printed only as "LocalPost" or "null" and is never expanded, so
        // printing does not recurse into the post.
        stringBuilder.append(realmGet$post() != null ? "LocalPost" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{joinedAt:");
        stringBuilder.append(realmGet$joinedAt() != null ? realmGet$joinedAt() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{followed:");
        stringBuilder.append(realmGet$followed());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{voted:");
        stringBuilder.append(realmGet$voted());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{numberOfChatMessages:");
        stringBuilder.append(realmGet$numberOfChatMessages());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{hidden:");
        stringBuilder.append(realmGet$hidden());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{createdAt:");
        stringBuilder.append(realmGet$createdAt() != null ? realmGet$createdAt() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{updatedAt:");
        stringBuilder.append(realmGet$updatedAt() != null ? realmGet$updatedAt() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Builds new column info from the given schema without needing a proxy instance.
     */
    public static LocalFootprintColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new LocalFootprintColumnInfo(schemaInfo);
    }
}

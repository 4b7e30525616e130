/*
 * Binds a Post subclass to one row of the "LocalPoll" table. Every getter first calls
 * proxyState.d.k(), then reads a column through an index held in LocalPollColumnInfo. Setters
 * either write straight to the row or, when proxyState.a is set, write through the row's Table; in
 * that mode they do nothing unless proxyState.e is true. f1 fills proxyState and columnInfo from
 * the thread-local context BaseRealm.j, which copyOrUpdate fills before it builds a proxy.
 * copyOrUpdate copies a Post into a Realm, reusing a row found by objectId or inserting one, and
 * shares one cache with LocalPollOptionProxy for the options. equals and hashCode identify an
 * object by the string d.b.c, its table name and its row index.
 */
package app.model;

import app.data.realm.Post;
import app.data.realm.PostItem;
import app.model.internal.ColumnInfo;
import app.model.internal.RealmObjectProxy;
import io.realm.RealmFieldType;
import io.realm.internal.OsList;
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

public class LocalPollProxy extends Post
        implements RealmObjectProxy, LocalPollAccessors {

    /**
     * Column indices are looked up by property name, not by position, so the order of the
     * assignments below does not change any index. Adding a property means adding a field here, a
     * lookup in the constructor and a line in the copy method.
     */
    public static final class LocalPollColumnInfo extends ColumnInfo {
        public long objectIdIndex;
        public long postIdIndex;
        public long questionIndex;
        public long optionsIndex;
        public long allowMultipleSelectionIndex;
        public long isAnonymousIndex;
        public long overallVotersCountIndex;
        public long createdAtIndex;
        public long updatedAtIndex;
        public long dataAvailableIndex;
        public long votedPollOptionIdsListIndex;
        public long maxColumnIndex;

        public LocalPollColumnInfo(OsSchemaInfo schemaInfo) {
            // 11 matches the eleven lookups below and the count given to the builder of
            // expectedObjectSchemaInfo.
            super(11, true);
            // The schema is found under "LocalPoll", not under the Java class name; the static
            // builder and toString use the same name.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("LocalPoll");
            this.objectIdIndex = a("objectId", "objectId", objectSchemaInfo);
            this.postIdIndex = a("postId", "postId", objectSchemaInfo);
            this.questionIndex = a("question", "question", objectSchemaInfo);
            this.optionsIndex = a("options", "options", objectSchemaInfo);
            this.allowMultipleSelectionIndex = a("allowMultipleSelection", "allowMultipleSelection", objectSchemaInfo);
            this.isAnonymousIndex = a("isAnonymous", "isAnonymous", objectSchemaInfo);
            this.overallVotersCountIndex = a("overallVotersCount", "overallVotersCount", objectSchemaInfo);
            this.createdAtIndex = a("createdAt", "createdAt", objectSchemaInfo);
            this.updatedAtIndex = a("updatedAt", "updatedAt", objectSchemaInfo);
            this.dataAvailableIndex = a("dataAvailable", "dataAvailable", objectSchemaInfo);
            this.votedPollOptionIdsListIndex = a("votedPollOptionIdsList", "votedPollOptionIdsList", objectSchemaInfo);
            // Read after the eleven lookups; copyOrUpdate passes it as the size argument of each
            // OsObjectBuilder.
            this.maxColumnIndex = objectSchemaInfo.a();
        }

        @Override
        public final void a(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final LocalPollColumnInfo src = (LocalPollColumnInfo) rawSrc;
            final LocalPollColumnInfo dst = (LocalPollColumnInfo) rawDst;
            dst.objectIdIndex = src.objectIdIndex;
            dst.postIdIndex = src.postIdIndex;
            dst.questionIndex = src.questionIndex;
            dst.optionsIndex = src.optionsIndex;
            dst.allowMultipleSelectionIndex = src.allowMultipleSelectionIndex;
            dst.isAnonymousIndex = src.isAnonymousIndex;
            dst.overallVotersCountIndex = src.overallVotersCountIndex;
            dst.createdAtIndex = src.createdAtIndex;
            dst.updatedAtIndex = src.updatedAtIndex;
            dst.dataAvailableIndex = src.dataAvailableIndex;
            dst.votedPollOptionIdsListIndex = src.votedPollOptionIdsListIndex;
            dst.maxColumnIndex = src.maxColumnIndex;
        }
    }

    public static final OsObjectSchemaInfo expectedObjectSchemaInfo;

    static {
        // Built once when the class loads. Of the three booleans, the first is true only for
        // objectId and the second only for objectId and postId. The last is true exactly for the
        // BOOLEAN and INTEGER properties, whose setters take primitives, and false for the String
        // and Date ones, whose setters accept null.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("LocalPoll", 11, 0);
        builder.a("objectId", RealmFieldType.STRING, true, true, false);
        builder.a("postId", RealmFieldType.STRING, false, true, false);
        builder.a("question", RealmFieldType.STRING, false, false, false);
        // The list property links to "LocalPollOption", while the Java side types its elements as
        // PostItem.
        builder.a("options", RealmFieldType.LIST, "LocalPollOption");
        builder.a("allowMultipleSelection", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("isAnonymous", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("overallVotersCount", RealmFieldType.INTEGER, false, false, true);
        builder.a("createdAt", RealmFieldType.DATE, false, false, false);
        builder.a("updatedAt", RealmFieldType.DATE, false, false, false);
        builder.a("dataAvailable", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("votedPollOptionIdsList", RealmFieldType.STRING, false, false, false);
        expectedObjectSchemaInfo = builder.a();
    }

    /**
     * Set by f1 from the thread context. All getters and setters read column positions from it.
     */
    public LocalPollColumnInfo columnInfo;
    /**
     * Set by f1. Fields used here: d is the owning realm, b is the row, a selects the table-write
     * setter path, e permits writes on that path, and f lists field names that setOptions skips.
     */
    public ProxyState<Post> proxyState;
    /**
     * Filled by the first getOptions call and returned by every later one, so all callers share
     * one RealmList instance.
     */
    public RealmList<PostItem> optionsCache;

    public LocalPollProxy() {
        proxyState.a();
    }

    /**
     * Returns early once proxyState exists, so a second call keeps the original state. Otherwise
     * it must run while a caller has filled BaseRealm.j, as copyOrUpdate does before its
     * threadContext.a() call. In both of copyOrUpdate's paths context.d is false, so proxyState.e
     * ends up false.
     */
    @Override
    public void f1() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) BaseRealm.j.get();
        this.columnInfo = (LocalPollColumnInfo)context.c;
        this.proxyState = new ProxyState<>(this);
        proxyState.d = context.a;
        proxyState.b = context.b;
        proxyState.e = context.d;
        proxyState.f = context.e;
    }

    @Override
    @SuppressWarnings("cast")
    public String getObjectId() {
        proxyState.d.k();
        return (java.lang.String) proxyState.b.getString(columnInfo.objectIdIndex);
    }

    /**
     * The setter never writes the column. With proxyState.a false it always throws after the d.k()
     * call; with proxyState.a true it returns without doing anything.
     */
    @Override
    public void setObjectId(String value) {
        if (!proxyState.a) {
            // The primary key cannot be changed once the object exists.
            proxyState.d.k();

            throw new io.realm.exceptions.RealmException("Primary key field 'objectId' cannot be changed after object was created.");
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String getPostId() {
        proxyState.d.k();
        return (java.lang.String) proxyState.b.getString(columnInfo.postIdIndex);
    }

    @Override
    public void setPostId(String value) {
        // Table path: returns without writing when proxyState.e is false. Otherwise the row index
        // comes from proxyState.b, and null goes through the overload that has no value argument.
        // Every later setter follows this pattern.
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

        // Direct path: null needs setNull because setString only takes a value. For example,
        // setPostId(null) clears the column and setPostId("p1") stores "p1".
        proxyState.d.k();
        if (value == null) {
            proxyState.b.setNull(columnInfo.postIdIndex);
            return;
        }
        proxyState.b.setString(columnInfo.postIdIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getQuestion() {
        proxyState.d.k();
        return (java.lang.String) proxyState.b.getString(columnInfo.questionIndex);
    }

    @Override
    public void setQuestion(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            if (value == null) {
                proxyState.b.getTable().a(columnInfo.questionIndex, proxyState.b.getIndex(), true);
            } else {
                proxyState.b.getTable().a(columnInfo.questionIndex, proxyState.b.getIndex(), value, true);
            }
            return;
        }

        proxyState.d.k();
        if (value == null) {
            proxyState.b.setNull(columnInfo.questionIndex);
            return;
        }
        proxyState.b.setString(columnInfo.questionIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public RealmList<PostItem> getOptions() {
        // The first call wraps the row's model list in a RealmList bound to proxyState.d. Later
        // calls return that same wrapper, which stays valid because it is backed by the row's
        // native list.
        proxyState.d.k();
        // use the cached value if available
        if (optionsCache != null) {
            return optionsCache;
        } else {
            OsList osList = proxyState.b.getModelList(columnInfo.optionsIndex);
            optionsCache = new RealmList<>(PostItem.class, osList, proxyState.d);
            return optionsCache;
        }
    }

    @Override
    public void setOptions(RealmList<PostItem> value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            // A field named in proxyState.f, such as the excluded-fields list set in copyOrUpdate,
            // is left untouched.
            if (proxyState.f.contains("options")) {
                return;
            }
            // When value.c() is false, a new list is built and the caller's list is left
            // unchanged. Nulls and existing proxies are kept as they are; every other item is
            // replaced by realm.a(item) with no import flags. The method then falls through to the
            // write below.
            if (value != null && !value.c()) {
                Realm realm = (Realm) proxyState.d;
                RealmList<PostItem> original = value;
                value = new RealmList<>();
                for (PostItem item : original) {
                    if (item == null || item instanceof RealmObjectProxy) {
                        value.add(item);
                    } else {
                        value.add(realm.a(item, new ImportFlag[0]));
                    }
                }
            }
        }

        proxyState.d.k();
        OsList osList = proxyState.b.getModelList(columnInfo.optionsIndex);
        // With equal sizes, each slot is overwritten in place: 3 old and 3 new elements give three
        // set calls. Otherwise the list is emptied first: 3 old and 2 new give a clear and then
        // two appends. A null value gives a clear only. Each element passes through proxyState.a
        // and is then cast to RealmObjectProxy to reach its row index.
        if (value != null && value.size() == osList.a()) {
            int size = value.size();
            for (int i = 0; i < size; i++) {
                PostItem linkedObject = value.get(i);
                proxyState.a(linkedObject);
                osList.a(i, ((RealmObjectProxy) linkedObject).D0().b.getIndex());
            }
        } else {
            OsList.nativeRemoveAll(osList.a);
            if (value == null) {
                return;
            }
            int size = value.size();
            for (int i = 0; i < size; i++) {
                PostItem linkedObject = value.get(i);
                proxyState.a(linkedObject);
                OsList.nativeAddRow(osList.a, ((RealmObjectProxy) linkedObject).D0().b.getIndex());
            }
        }
    }

    @Override
    public boolean getAllowMultipleSelection() {
        proxyState.d.k();
        return (boolean) proxyState.b.getBoolean(columnInfo.allowMultipleSelectionIndex);
    }

    @Override
    public void setAllowMultipleSelection(boolean value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            proxyState.b.getTable().a(columnInfo.allowMultipleSelectionIndex, proxyState.b.getIndex(), value, true);
            return;
        }

        proxyState.d.k();
        proxyState.b.setBoolean(columnInfo.allowMultipleSelectionIndex, value);
    }

    @Override
    public boolean getIsAnonymous() {
        proxyState.d.k();
        return (boolean) proxyState.b.getBoolean(columnInfo.isAnonymousIndex);
    }

    @Override
    public void setIsAnonymous(boolean value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            proxyState.b.getTable().a(columnInfo.isAnonymousIndex, proxyState.b.getIndex(), value, true);
            return;
        }

        proxyState.d.k();
        proxyState.b.setBoolean(columnInfo.isAnonymousIndex, value);
    }

    @Override
    public int getOverallVotersCount() {
        proxyState.d.k();
        // The stored long is narrowed to int, so only the low 32 bits survive: a stored 4294967297
        // reads as 1.
        return (int) proxyState.b.getLong(columnInfo.overallVotersCountIndex);
    }

    @Override
    public void setOverallVotersCount(int value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            // Integers go through Table.b rather than a, and the int value widens to long.
            proxyState.b.getTable().b(columnInfo.overallVotersCountIndex, proxyState.b.getIndex(), value, true);
            return;
        }

        proxyState.d.k();
        proxyState.b.setLong(columnInfo.overallVotersCountIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public Date getCreatedAt() {
        proxyState.d.k();
        // A null column is checked first, so null comes back instead of a call to getDate on an
        // empty cell. String getters skip this check and return getString's result directly.
        if (proxyState.b.isNull(columnInfo.createdAtIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.b.getDate(columnInfo.createdAtIndex);
    }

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
            return;
        }

        proxyState.d.k();
        if (value == null) {
            proxyState.b.setNull(columnInfo.createdAtIndex);
            return;
        }
        proxyState.b.setDate(columnInfo.createdAtIndex, value);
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
            return;
        }

        proxyState.d.k();
        if (value == null) {
            proxyState.b.setNull(columnInfo.updatedAtIndex);
            return;
        }
        proxyState.b.setDate(columnInfo.updatedAtIndex, value);
    }

    @Override
    public boolean getDataAvailable() {
        proxyState.d.k();
        return (boolean) proxyState.b.getBoolean(columnInfo.dataAvailableIndex);
    }

    @Override
    public void setDataAvailable(boolean value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            proxyState.b.getTable().a(columnInfo.dataAvailableIndex, proxyState.b.getIndex(), value, true);
            return;
        }

        proxyState.d.k();
        proxyState.b.setBoolean(columnInfo.dataAvailableIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getVotedPollOptionIdsList() {
        proxyState.d.k();
        return (java.lang.String) proxyState.b.getString(columnInfo.votedPollOptionIdsListIndex);
    }

    @Override
    public void setVotedPollOptionIdsList(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            if (value == null) {
                proxyState.b.getTable().a(columnInfo.votedPollOptionIdsListIndex, proxyState.b.getIndex(), true);
            } else {
                proxyState.b.getTable().a(columnInfo.votedPollOptionIdsListIndex, proxyState.b.getIndex(), value, true);
            }
            return;
        }

        proxyState.d.k();
        if (value == null) {
            proxyState.b.setNull(columnInfo.votedPollOptionIdsListIndex);
            return;
        }
        proxyState.b.setString(columnInfo.votedPollOptionIdsListIndex, value);
    }

    /**
     * Builds a new LocalPollColumnInfo on every call, which repeats the eleven schema lookups.
     */
    public static LocalPollColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new LocalPollColumnInfo(schemaInfo);
    }

    public static Post copyOrUpdate(Realm realm, LocalPollColumnInfo columnInfo, Post object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy cachedRealmObject = ((RealmObjectProxy) object);
            // A proxy that already has a realm is checked first. It throws when that realm's a
            // differs from realm.a, and it is returned unchanged when the two d.b.c strings match.
            // A proxy whose string differs falls through and gets copied.
            if (cachedRealmObject.D0().d != null) {
                final BaseRealm otherRealm = cachedRealmObject.D0().d;
                if (otherRealm.a != realm.a) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.b.c.equals(realm.b.c)) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext threadContext = (BaseRealm.RealmObjectContext) BaseRealm.j.get();
        // The cache is keyed by the source object. A hit returns the earlier copy, so an object
        // reached twice in one copy is written once and reference cycles stop.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Post) cachedRealmObject;
        }

        Post realmObject = null;
        boolean canUpdate = update;
        // Looks up a row by objectId, with a separate lookup for a null key. -1 means no row was
        // found, and the method switches to inserting.
        if (canUpdate) {
            Table table = realm.k.b(Post.class);
            long pkColumnIndex = columnInfo.objectIdIndex;
            String value = object.getObjectId();
            long rowIndex;
            if (value == null) {
                rowIndex = table.a(pkColumnIndex);
            } else {
                rowIndex = table.a(pkColumnIndex, value);
            }
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                // Fills the thread context that f1 copies into a new proxy's state, then caches
                // the proxy for the found row. The finally block runs threadContext.a() even when
                // construction throws.
                try {
                    UncheckedRow row = table.e(rowIndex);
                    List<String> excludeFields = Collections.emptyList();
                    threadContext.a = realm;
                    threadContext.b = row;
                    threadContext.c = columnInfo;
                    threadContext.d = false;
                    threadContext.e = excludeFields;
                    realmObject = new LocalPollProxy();
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    threadContext.a();
                }
            }
        }

        // Update path: every field, options included, goes into one OsObjectBuilder and is applied
        // by builder.k(). The proxy returned is the one built for the existing row.
        if (canUpdate) {
            Table table = realm.k.b(Post.class);
            OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);
            builder.a(columnInfo.objectIdIndex, object.getObjectId());
            builder.a(columnInfo.postIdIndex, object.getPostId());
            builder.a(columnInfo.questionIndex, object.getQuestion());

            // Add all elements of the list
            RealmList<PostItem> optionsList = object.getOptions();
            // Each option comes from the cache or from LocalPollOptionProxy.copyOrUpdate with
            // update fixed to true. A null source list is written as an empty list, which clears
            // the stored options.
            if (optionsList != null) {
                RealmList<PostItem> optionsManagedCopy = new RealmList<>();
                for (int i = 0; i < optionsList.size(); i++) {
                    PostItem optionsItem = optionsList.get(i);
                    PostItem cacheoptions = (PostItem) cache.get(optionsItem);
                    if (cacheoptions != null) {
                        optionsManagedCopy.add(cacheoptions);
                    } else {
                        RealmSchema realmCore = realm.k;
                        realmCore.a();
                        PostItem copyoptions = LocalPollOptionProxy.copyOrUpdate(realm, (LocalPollOptionProxy.LocalPollOptionColumnInfo) realmCore.f.a(PostItem.class), optionsItem, true, cache, flags);
                        optionsManagedCopy.add(copyoptions);
                    }
                }
                builder.a(columnInfo.optionsIndex, optionsManagedCopy);
            } else {
                builder.a(columnInfo.optionsIndex, new RealmList<PostItem>());
            }
            builder.a(columnInfo.allowMultipleSelectionIndex, Boolean.valueOf(object.getAllowMultipleSelection()));
            builder.a(columnInfo.isAnonymousIndex, Boolean.valueOf(object.getIsAnonymous()));
            builder.a(columnInfo.overallVotersCountIndex, Integer.valueOf(object.getOverallVotersCount()));
            builder.a(columnInfo.createdAtIndex, object.getCreatedAt());
            builder.a(columnInfo.updatedAtIndex, object.getUpdatedAt());
            builder.a(columnInfo.dataAvailableIndex, Boolean.valueOf(object.getDataAvailable()));
            builder.a(columnInfo.votedPollOptionIdsListIndex, object.getVotedPollOptionIdsList());

            builder.k();
            return realmObject;
        } else {
            // Insert path: the cache is checked again before the row is built. builder.j() creates
            // the row from the scalar fields only; options are added after the proxy exists.
            RealmObjectProxy cachedRealmObject2 = cache.get(object);
            if (cachedRealmObject2 != null) {
                return (Post) cachedRealmObject2;
            }
            Table table = realm.k.b(Post.class);
            OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

            // Add all non-"object reference" fields
            builder.a(columnInfo.objectIdIndex, object.getObjectId());
            builder.a(columnInfo.postIdIndex, object.getPostId());
            builder.a(columnInfo.questionIndex, object.getQuestion());
            builder.a(columnInfo.allowMultipleSelectionIndex, Boolean.valueOf(object.getAllowMultipleSelection()));
            builder.a(columnInfo.isAnonymousIndex, Boolean.valueOf(object.getIsAnonymous()));
            builder.a(columnInfo.overallVotersCountIndex, Integer.valueOf(object.getOverallVotersCount()));
            builder.a(columnInfo.createdAtIndex, object.getCreatedAt());
            builder.a(columnInfo.updatedAtIndex, object.getUpdatedAt());
            builder.a(columnInfo.dataAvailableIndex, Boolean.valueOf(object.getDataAvailable()));
            builder.a(columnInfo.votedPollOptionIdsListIndex, object.getVotedPollOptionIdsList());

            // Create the underlying object and cache it before setting the options list
            UncheckedRow row = builder.j();
            BaseRealm.RealmObjectContext copyContext = (BaseRealm.RealmObjectContext) BaseRealm.j.get();
            RealmSchema realmCore = realm.l();
            realmCore.a();
            // The proxy's column info is fetched from the schema for Post.class, not taken from
            // the columnInfo argument.
            ColumnInfo columnInfo2 = realmCore.f.a(Post.class);
            List<String> excludeFields = Collections.emptyList();
            copyContext.a = realm;
            copyContext.b = row;
            copyContext.c = columnInfo2;
            copyContext.d = false;
            copyContext.e = excludeFields;
            LocalPollProxy realmObjectCopy = new LocalPollProxy();
            copyContext.a();
            // Because the copy is cached before its options are copied, a nested copyOrUpdate that
            // meets this same source object gets this copy back instead of inserting a second row.
            cache.put(object, realmObjectCopy);

            // 'options' references a 'RealmList<PostItem>' object
            RealmList<PostItem> optionsList = object.getOptions();
            if (optionsList != null) {
                // The new row's list is cleared and then filled in source order. Options not yet
                // cached are copied with the caller's update flag.
                RealmList<PostItem> optionsRealmList = realmObjectCopy.getOptions();
                optionsRealmList.clear();
                for (int i = 0; i < optionsList.size(); i++) {
                    PostItem optionsItem = optionsList.get(i);
                    PostItem cacheoptions = (PostItem) cache.get(optionsItem);
                    if (cacheoptions != null) {
                        optionsRealmList.add(cacheoptions);
                    } else {
                        RealmSchema realmCore2 = realm.k;
                        realmCore2.a();
                        PostItem copyoptions = LocalPollOptionProxy.copyOrUpdate(realm, (LocalPollOptionProxy.LocalPollOptionColumnInfo) realmCore2.f.a(PostItem.class), optionsItem, update, cache, flags);
                        optionsRealmList.add(copyoptions);
                    }
                }
            }
            return realmObjectCopy;
        }
    }

    @Override
    public String toString() {
        // Returns "Invalid object" when RealmObject.a(this) is false. Otherwise it gives output
        // such as LocalPoll =
        // proxy[{objectId:p1},{postId:null},…,{options:RealmList<LocalPollOption>[2]},…]. For
        // options, only the list size is printed.
        if (!RealmObject.a(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("LocalPoll = proxy[");
        stringBuilder.append("{objectId:");
        stringBuilder.append(getObjectId() != null ? getObjectId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{postId:");
        stringBuilder.append(getPostId() != null ? getPostId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{question:");
        stringBuilder.append(getQuestion() != null ? getQuestion() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{options:");
        stringBuilder.append("RealmList<LocalPollOption>[").append(this.getOptions().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{allowMultipleSelection:");
        stringBuilder.append(getAllowMultipleSelection());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isAnonymous:");
        stringBuilder.append(getIsAnonymous());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{overallVotersCount:");
        stringBuilder.append(getOverallVotersCount());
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
        stringBuilder.append(",");
        stringBuilder.append("{votedPollOptionIdsList:");
        stringBuilder.append(getVotedPollOptionIdsList() != null ? getVotedPollOptionIdsList() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> D0() {
        // copyOrUpdate and setOptions call this on other objects to reach their realm and row.
        return proxyState;
    }

    @Override
    public int hashCode() {
        // Hashes the same three inputs that equals compares, so equal proxies get equal hashes.
        // The long row index is folded by XOR of its high and low halves: row 5 contributes 5.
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
        if (o == null) return false;
        // The classes must match exactly, so a subclass instance is never equal. The d.b.c strings
        // and table names are compared in a null-tolerant way, then the row indices are compared.
        if (LocalPollProxy.class != o.getClass()) return false;

        LocalPollProxy aLocalPoll = (LocalPollProxy)o;

        String path = proxyState.d.b.c;
        String otherPath = aLocalPoll.proxyState.d.b.c;
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.b.getTable().c();
        String otherTableName = aLocalPoll.proxyState.b.getTable().c();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.b.getIndex() != aLocalPoll.proxyState.b.getIndex()) return false;

        return true;
    }

}

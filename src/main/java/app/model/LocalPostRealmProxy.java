/*
 * Maps the LocalPost table onto the Post2 model. The static block describes 31 columns, and
 * ColumnInfo resolves the runtime index of each one. Every getter and setter reads or writes a
 * single column of the row held in proxyState. f1 copies columnInfo and the row state from the
 * context object that copyOrUpdate fills just before constructing each proxy, so that context must
 * be set before the proxy reads it. copyOrUpdate writes a Post2 into a Realm, either onto the row
 * found by objectId or as a new row, and recurses into the poster, circles, links and poll through
 * their own proxies and a shared cache.
 */
package app.model;

import io.realm.RealmFieldType;
import io.realm.exceptions.RealmException;
import io.realm.internal.OsList;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import app.data.realm.CachedUser;
import app.data.realm.Circle;
import app.data.realm.Post;
import app.data.realm.LocalPost;
import app.data.realm.Story;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Accessor names come from Post2 and LocalPostInterface, not from the columns they touch. For
 * example, getAuthorName reads words, isPinned reads hiddenFromWall and getReplyCount reads
 * outboundSharingRecord. Before changing a method, check which ColumnInfo index it uses rather
 * than trusting its name. The same index-to-accessor pairing is repeated in copyOrUpdate and
 * toString, so all three places must change together.
 */
public class LocalPostRealmProxy extends Post2 implements g.b.r0.n_2, LocalPostInterface {

    /**
     * Built once in the static block below. Its 31 property entries must stay in step with the 31
     * index fields of ColumnInfo, the count passed to super in the ColumnInfo constructor, and the
     * columns staged in copyOrUpdate. Adding or removing a column means touching all of these.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo;
    /**
     * Column indices for this proxy's table, assigned in f1 from the shared context. Every
     * accessor dereferences it, so none of them can run before f1 has filled it.
     */
    public ColumnInfo columnInfo;
    /**
     * Holds the row (proxyState.b), the owning instance (proxyState.d) and the values copied in
     * f1. Every getter calls proxyState.d.k() before reading through proxyState.b.
     */
    public x<Post2> proxyState;
    /**
     * Created lazily by getLinks2 and then returned on every later call. As a result, one list
     * object wraps the circles column for the life of this proxy.
     */
    public e0<Circle> circlesRealmList;
    /**
     * Created lazily by getAttachments2 and reused afterwards, in the same way circlesRealmList is
     * for circles.
     */
    public e0<Story> linksRealmList;

    static {
        // "LocalPost" must match the name the ColumnInfo constructor looks up. The 31 passed here
        // equals the number of properties added below.
        OsObjectSchemaInfo.a_2 builder = new OsObjectSchemaInfo.a_2("LocalPost", 31, 0);
        builder.a("objectId", RealmFieldType.STRING, true, true, false);
        // Link and list properties name their target tables: poster points at LocalUser, circles
        // at LocalCircle, links at LocalLink and poll at LocalPoll. In Java these are read as
        // CachedUser, Circle, Story and Post respectively, which is why toString prints the table
        // names rather than the class names.
        builder.a("poster", RealmFieldType.OBJECT, "LocalUser");
        builder.a("circles", RealmFieldType.LIST, "LocalCircle");
        builder.a("circleIdsList", RealmFieldType.STRING, false, false, false);
        builder.a("deviceName", RealmFieldType.STRING, false, false, false);
        builder.a("words", RealmFieldType.STRING, false, false, false);
        builder.a("videoThumbnailURLString", RealmFieldType.STRING, false, false, false);
        builder.a("videoURLString", RealmFieldType.STRING, false, false, false);
        builder.a("imageURLStringsList", RealmFieldType.STRING, false, false, false);
        builder.a("links", RealmFieldType.LIST, "LocalLink");
        builder.a("cachedLinkTitlesList", RealmFieldType.STRING, false, false, false);
        builder.a("poll", RealmFieldType.OBJECT, "LocalPoll");
        builder.a("hashtagsList", RealmFieldType.STRING, false, false, false);
        builder.a("joinedUserIdsList", RealmFieldType.STRING, false, false, false);
        builder.a("includedUserIdsList", RealmFieldType.STRING, false, false, false);
        builder.a("invitedUserIdsList", RealmFieldType.STRING, false, false, false);
        builder.a("notificationMutedUserIdsList", RealmFieldType.STRING, false, false, false);
        builder.a("leftUserIdsList", RealmFieldType.STRING, false, false, false);
        builder.a("languageFilterCode", RealmFieldType.STRING, false, true, false);
        builder.a("hiddenFromWall", RealmFieldType.BOOLEAN, false, true, true);
        builder.a("isPrivate", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("isLocked", RealmFieldType.BOOLEAN, false, true, true);
        builder.a("isDeleted", RealmFieldType.BOOLEAN, false, true, true);
        builder.a("searchId", RealmFieldType.STRING, false, false, false);
        builder.a("newsId", RealmFieldType.STRING, false, false, false);
        builder.a("newsSourceName", RealmFieldType.STRING, false, false, false);
        builder.a("curatedAt", RealmFieldType.DATE, false, false, false);
        builder.a("createdAt", RealmFieldType.DATE, false, true, false);
        builder.a("updatedAt", RealmFieldType.DATE, false, false, false);
        builder.a("outboundSharingRecord", RealmFieldType.INTEGER, false, false, true);
        builder.a("dataAvailable", RealmFieldType.BOOLEAN, false, false, true);
        expectedObjectSchemaInfo = builder.a();
    }

    public LocalPostRealmProxy() {
        proxyState.a();
    }

    /**
     * The body runs only while proxyState is null, so a second call keeps the first state. It
     * takes the context from g.b.a_2.j.get() and copies fields across: c becomes columnInfo, a
     * becomes proxyState.d, b becomes the row, d becomes proxyState.e and e becomes proxyState.f.
     * In copyOrUpdate those context fields hold the realm, the row, the column info, false and an
     * empty list. A proxy built there therefore gets proxyState.e false and an empty proxyState.f.
     */
    @Override
    public void f1() {
        if (proxyState == null) {
            final g.b.a_2.c_2 realmLocal = (g.b.a_2.c_2) g.b.a_2.j.get();
            columnInfo = (ColumnInfo) realmLocal.c;
            proxyState = new x<Post2>(this);
            proxyState.d = realmLocal.a;
            proxyState.b = realmLocal.b;
            proxyState.e = realmLocal.d;
            proxyState.f = realmLocal.e;
        }
    }

    /**
     * Caches the index of every LocalPost column so that accessors never look columns up by name.
     * copyOrUpdate also passes maxColumnIndexValue to each OsObjectBuilder it creates.
     */
    public static final class ColumnInfo extends g.b.r0.c_2 {

        public long maxColumnIndexValue;
        public long objectIdIndex;
        public long posterIndex;
        public long circlesIndex;
        public long circleIdsListIndex;
        public long deviceNameIndex;
        public long wordsIndex;
        public long videoThumbnailURLStringIndex;
        public long videoURLStringIndex;
        public long imageURLStringsListIndex;
        public long linksIndex;
        public long cachedLinkTitlesListIndex;
        public long pollIndex;
        public long hashtagsListIndex;
        public long joinedUserIdsListIndex;
        public long includedUserIdsListIndex;
        public long invitedUserIdsListIndex;
        public long notificationMutedUserIdsListIndex;
        public long leftUserIdsListIndex;
        public long languageFilterCodeIndex;
        public long hiddenFromWallIndex;
        public long isPrivateIndex;
        public long isLockedIndex;
        public long isDeletedIndex;
        public long searchIdIndex;
        public long newsIdIndex;
        public long newsSourceNameIndex;
        public long curatedAtIndex;
        public long createdAtIndex;
        public long updatedAtIndex;
        public long outboundSharingRecordIndex;
        public long dataAvailableIndex;

        public ColumnInfo(OsSchemaInfo schemaInfo) {
            // The 31 passed to super equals the number of index fields assigned below, and the
            // number of properties in the static schema block.
            super(31, true);
            // Looks up the table description under the same "LocalPost" name used in the static
            // block. Each following call resolves one column by name, passing that name twice, and
            // stores the result in the matching field.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("LocalPost");
            this.objectIdIndex = a("objectId", "objectId", objectSchemaInfo);
            this.posterIndex = a("poster", "poster", objectSchemaInfo);
            this.circlesIndex = a("circles", "circles", objectSchemaInfo);
            this.circleIdsListIndex = a("circleIdsList", "circleIdsList", objectSchemaInfo);
            this.deviceNameIndex = a("deviceName", "deviceName", objectSchemaInfo);
            this.wordsIndex = a("words", "words", objectSchemaInfo);
            this.videoThumbnailURLStringIndex = a("videoThumbnailURLString", "videoThumbnailURLString", objectSchemaInfo);
            this.videoURLStringIndex = a("videoURLString", "videoURLString", objectSchemaInfo);
            this.imageURLStringsListIndex = a("imageURLStringsList", "imageURLStringsList", objectSchemaInfo);
            this.linksIndex = a("links", "links", objectSchemaInfo);
            this.cachedLinkTitlesListIndex = a("cachedLinkTitlesList", "cachedLinkTitlesList", objectSchemaInfo);
            this.pollIndex = a("poll", "poll", objectSchemaInfo);
            this.hashtagsListIndex = a("hashtagsList", "hashtagsList", objectSchemaInfo);
            this.joinedUserIdsListIndex = a("joinedUserIdsList", "joinedUserIdsList", objectSchemaInfo);
            this.includedUserIdsListIndex = a("includedUserIdsList", "includedUserIdsList", objectSchemaInfo);
            this.invitedUserIdsListIndex = a("invitedUserIdsList", "invitedUserIdsList", objectSchemaInfo);
            this.notificationMutedUserIdsListIndex = a("notificationMutedUserIdsList", "notificationMutedUserIdsList", objectSchemaInfo);
            this.leftUserIdsListIndex = a("leftUserIdsList", "leftUserIdsList", objectSchemaInfo);
            this.languageFilterCodeIndex = a("languageFilterCode", "languageFilterCode", objectSchemaInfo);
            this.hiddenFromWallIndex = a("hiddenFromWall", "hiddenFromWall", objectSchemaInfo);
            this.isPrivateIndex = a("isPrivate", "isPrivate", objectSchemaInfo);
            this.isLockedIndex = a("isLocked", "isLocked", objectSchemaInfo);
            this.isDeletedIndex = a("isDeleted", "isDeleted", objectSchemaInfo);
            this.searchIdIndex = a("searchId", "searchId", objectSchemaInfo);
            this.newsIdIndex = a("newsId", "newsId", objectSchemaInfo);
            this.newsSourceNameIndex = a("newsSourceName", "newsSourceName", objectSchemaInfo);
            this.curatedAtIndex = a("curatedAt", "curatedAt", objectSchemaInfo);
            this.createdAtIndex = a("createdAt", "createdAt", objectSchemaInfo);
            this.updatedAtIndex = a("updatedAt", "updatedAt", objectSchemaInfo);
            this.outboundSharingRecordIndex = a("outboundSharingRecord", "outboundSharingRecord", objectSchemaInfo);
            this.dataAvailableIndex = a("dataAvailable", "dataAvailable", objectSchemaInfo);
            // Taken only after all 31 columns are resolved. copyOrUpdate uses it when sizing each
            // OsObjectBuilder.
            this.maxColumnIndexValue = objectSchemaInfo.a();
        }

        /**
         * Overwrites every index in dst with the one from src, including maxColumnIndexValue. Both
         * arguments must be LocalPostRealmProxy.ColumnInfo, or the casts throw ClassCastException.
         * A newly added column field must be copied here too, otherwise dst keeps its old index
         * for that column.
         */
        @Override
        public final void a(g.b.r0.c_2 src, g.b.r0.c_2 dst) {
            final LocalPostRealmProxy.ColumnInfo srcInfo = (LocalPostRealmProxy.ColumnInfo) src;
            final LocalPostRealmProxy.ColumnInfo dstInfo = (LocalPostRealmProxy.ColumnInfo) dst;
            dstInfo.objectIdIndex = srcInfo.objectIdIndex;
            dstInfo.posterIndex = srcInfo.posterIndex;
            dstInfo.circlesIndex = srcInfo.circlesIndex;
            dstInfo.circleIdsListIndex = srcInfo.circleIdsListIndex;
            dstInfo.deviceNameIndex = srcInfo.deviceNameIndex;
            dstInfo.wordsIndex = srcInfo.wordsIndex;
            dstInfo.videoThumbnailURLStringIndex = srcInfo.videoThumbnailURLStringIndex;
            dstInfo.videoURLStringIndex = srcInfo.videoURLStringIndex;
            dstInfo.imageURLStringsListIndex = srcInfo.imageURLStringsListIndex;
            dstInfo.linksIndex = srcInfo.linksIndex;
            dstInfo.cachedLinkTitlesListIndex = srcInfo.cachedLinkTitlesListIndex;
            dstInfo.pollIndex = srcInfo.pollIndex;
            dstInfo.hashtagsListIndex = srcInfo.hashtagsListIndex;
            dstInfo.joinedUserIdsListIndex = srcInfo.joinedUserIdsListIndex;
            dstInfo.includedUserIdsListIndex = srcInfo.includedUserIdsListIndex;
            dstInfo.invitedUserIdsListIndex = srcInfo.invitedUserIdsListIndex;
            dstInfo.notificationMutedUserIdsListIndex = srcInfo.notificationMutedUserIdsListIndex;
            dstInfo.leftUserIdsListIndex = srcInfo.leftUserIdsListIndex;
            dstInfo.languageFilterCodeIndex = srcInfo.languageFilterCodeIndex;
            dstInfo.hiddenFromWallIndex = srcInfo.hiddenFromWallIndex;
            dstInfo.isPrivateIndex = srcInfo.isPrivateIndex;
            dstInfo.isLockedIndex = srcInfo.isLockedIndex;
            dstInfo.isDeletedIndex = srcInfo.isDeletedIndex;
            dstInfo.searchIdIndex = srcInfo.searchIdIndex;
            dstInfo.newsIdIndex = srcInfo.newsIdIndex;
            dstInfo.newsSourceNameIndex = srcInfo.newsSourceNameIndex;
            dstInfo.curatedAtIndex = srcInfo.curatedAtIndex;
            dstInfo.createdAtIndex = srcInfo.createdAtIndex;
            dstInfo.updatedAtIndex = srcInfo.updatedAtIndex;
            dstInfo.outboundSharingRecordIndex = srcInfo.outboundSharingRecordIndex;
            dstInfo.dataAvailableIndex = srcInfo.dataAvailableIndex;
            dstInfo.maxColumnIndexValue = srcInfo.maxColumnIndexValue;
        }
    }

    /**
     * Reads the objectId column, which copyOrUpdate uses as the lookup key when searching for an
     * existing row. Like every getter in this class, it calls proxyState.d.k() before touching the
     * row.
     */
    @Override
    @SuppressWarnings("cast")
    public String getObjectIdField() {
        proxyState.d.k();
        return proxyState.b.getString(columnInfo.objectIdIndex);
    }

    /**
     * Never writes the column. When proxyState.a is set the call returns silently. Otherwise it
     * calls proxyState.d.k() and then always throws RealmException, whatever value is passed, even
     * one equal to the stored id.
     */
    @Override
    public void setObjectId(String value) {
        if (proxyState.a) {
            return;
        }

        proxyState.d.k();
        throw new RealmException("Primary key field 'objectId' cannot be changed after object was created.");
    }

    /**
     * Reads the poster link column and returns null when the link is empty. Otherwise it passes
     * the linked row key from getLink, together with CachedUser.class, false and an empty string
     * list, to proxyState.d.a, and returns that call's result.
     */
    @Override
    @SuppressWarnings("cast")
    public CachedUser getFeedSettings() {
        proxyState.d.k();
        if (proxyState.b.isNullLink(columnInfo.posterIndex)) {
            return null;
        }
        return proxyState.d.a(CachedUser.class,
                proxyState.b.getLink(columnInfo.posterIndex),
                false, Collections.<String>emptyList());
    }

    /**
     * Has two write paths. When proxyState.a is set, the call returns without writing if
     * proxyState.e is false or proxyState.f contains "poster". Otherwise it writes the link
     * through the table, using the row index and a trailing true. When proxyState.a is clear, it
     * calls proxyState.d.k() and writes through the row's setLink or nullifyLink.
     */
    @Override
    public void setFeedSettings(CachedUser value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            if (proxyState.f.contains("poster")) {
                return;
            }
            // A value that doesn't implement g.b.r0.n_2 has no D0() from which to read a row
            // index. It is therefore replaced by the result of the a call on proxyState.d before
            // the link is written.
            if (value != null && !(value instanceof g.b.r0.n_2)) {
                value = ((y) proxyState.d).a(value, new o_2[0]);
            }

            final g.b.r0.p row = proxyState.b;
            if (value == null) {
                row.nullifyLink(columnInfo.posterIndex);
            } else {
                proxyState.a(value);
                row.getTable().a(columnInfo.posterIndex, row.getIndex(),
                        ((g.b.r0.n_2) value).D0().b.getIndex(), true);
            }
            return;
        }

        // This path also calls proxyState.a(value) before taking the target's row index from
        // D0().b; a null value clears the link instead.
        proxyState.d.k();
        if (value == null) {
            proxyState.b.nullifyLink(columnInfo.posterIndex);
        } else {
            proxyState.a(value);
            proxyState.b.setLink(columnInfo.posterIndex, ((g.b.r0.n_2) value).D0().b.getIndex());
        }
    }

    /**
     * Builds the circles list from the row's model list on the first call and caches it in
     * circlesRealmList. proxyState.d.k() still runs on every call, including calls that return the
     * cached list.
     */
    @Override
    @SuppressWarnings("cast")
    public e0<Circle> getLinks2() {
        proxyState.d.k();
        if (circlesRealmList != null) {
            return circlesRealmList;
        } else {
            e0<Circle> links = new e0<Circle>(Circle.class,
                    proxyState.b.getModelList(columnInfo.circlesIndex),
                    proxyState.d);
            circlesRealmList = links;
            return circlesRealmList;
        }
    }

    /**
     * Replaces the contents of the circles column with value, and a null value only empties the
     * column. In the proxyState.a branch, the call returns early under the same proxyState.e and
     * proxyState.f checks as setFeedSettings, with "circles" as the key.
     */
    @Override
    public void setCircles(e0<Circle> value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            if (proxyState.f.contains("circles")) {
                return;
            }
            // Unmanaged elements are copied into the Realm first
            if (value != null && !value.c()) {
                y realm = (y) proxyState.d;
                e0<Circle> managedList = new e0<Circle>();
                for (Circle linkedObj : value) {
                    if (linkedObj != null && !(linkedObj instanceof g.b.r0.n_2)) {
                        managedList.add(realm.a(linkedObj, new o_2[0]));
                    } else {
                        managedList.add(linkedObj);
                    }
                }

                value = managedList;
            }
        }

        proxyState.d.k();
        OsList links = proxyState.b.getModelList(columnInfo.circlesIndex);

        // Chooses between rebuilding the list and overwriting it in place. For example, with three
        // new elements and links.a() returning 3, the else branch sets positions 0, 1 and 2. If
        // links.a() returns 5 instead, all five entries are removed and three rows are appended in
        // order.
        if (value == null || value.size() != links.a()) {
            OsList.nativeRemoveAll(links.a);
            if (value == null) {
                return;
            }
            // Each element goes through proxyState.a and is then appended by the row index read
            // from D0().b. Every element must therefore implement g.b.r0.n_2 by this point,
            // because the cast would fail otherwise.
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                Circle linkedObject = value.get(i);
                proxyState.a(linkedObject);
                OsList.nativeAddRow(links.a, ((g.b.r0.n_2) linkedObject).D0().b.getIndex());
            }
        } else {
            // Same-size case: each position is set to its new element's row index, and no entry is
            // removed first. Positions keep the order of value.
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                Circle linkedObject = value.get(i);
                proxyState.a(linkedObject);
                links.a(i, ((g.b.r0.n_2) linkedObject).D0().b.getIndex());
            }
        }
    }

    /**
     * Returns the whole circleIdsList column as one string. setCircleIds writes the same column.
     */
    @Override
    @SuppressWarnings("cast")
    public String getCircleIdsText() {
        proxyState.d.k();
        return proxyState.b.getString(columnInfo.circleIdsListIndex);
    }

    /**
     * Writes circleIdsList. With proxyState.a set, it returns if proxyState.e is false; otherwise
     * it writes through the table at row.getIndex() with a trailing true, using the shorter
     * overload for null. Without proxyState.a, it calls proxyState.d.k() and uses setNull or
     * setString. Unlike the link and list setters, no proxyState.f check is made. The string
     * setters below follow this pattern on their own columns.
     */
    @Override
    public void setCircleIds(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            final g.b.r0.p row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.circleIdsListIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.circleIdsListIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.d.k();
        if (value == null) {
            proxyState.b.setNull(columnInfo.circleIdsListIndex);
        } else {
            proxyState.b.setString(columnInfo.circleIdsListIndex, value);
        }
    }

    /**
     * Reads the words column, the one setAuthorName writes.
     */
    @Override
    @SuppressWarnings("cast")
    public String getAuthorName() {
        proxyState.d.k();
        return proxyState.b.getString(columnInfo.wordsIndex);
    }

    /**
     * Writes the words column through the same two paths as setCircleIds.
     */
    @Override
    public void setAuthorName(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            final g.b.r0.p row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.wordsIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.wordsIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.d.k();
        if (value == null) {
            proxyState.b.setNull(columnInfo.wordsIndex);
        } else {
            proxyState.b.setString(columnInfo.wordsIndex, value);
        }
    }

    /**
     * Reads the videoThumbnailURLString column, the one setTitle writes.
     */
    @Override
    @SuppressWarnings("cast")
    public String getTitle() {
        proxyState.d.k();
        return proxyState.b.getString(columnInfo.videoThumbnailURLStringIndex);
    }

    /**
     * Writes videoThumbnailURLString. A null value stores null instead of a string.
     */
    @Override
    public void setTitle(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            final g.b.r0.p row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.videoThumbnailURLStringIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.videoThumbnailURLStringIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.d.k();
        if (value == null) {
            proxyState.b.setNull(columnInfo.videoThumbnailURLStringIndex);
        } else {
            proxyState.b.setString(columnInfo.videoThumbnailURLStringIndex, value);
        }
    }

    /**
     * Reads the cachedLinkTitlesList column as a single string. setSubtitle writes it.
     */
    @Override
    @SuppressWarnings("cast")
    public String getSubtitle() {
        proxyState.d.k();
        return proxyState.b.getString(columnInfo.cachedLinkTitlesListIndex);
    }

    /**
     * Writes cachedLinkTitlesList through the same two paths as the other string setters.
     */
    @Override
    public void setSubtitle(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            final g.b.r0.p row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.cachedLinkTitlesListIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.cachedLinkTitlesListIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.d.k();
        if (value == null) {
            proxyState.b.setNull(columnInfo.cachedLinkTitlesListIndex);
        } else {
            proxyState.b.setString(columnInfo.cachedLinkTitlesListIndex, value);
        }
    }

    /**
     * Reads the videoURLString column, the one setSummary writes.
     */
    @Override
    @SuppressWarnings("cast")
    public String getSummary2() {
        proxyState.d.k();
        return proxyState.b.getString(columnInfo.videoURLStringIndex);
    }

    /**
     * Writes videoURLString. A null value becomes an explicit null on either path.
     */
    @Override
    public void setSummary(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            final g.b.r0.p row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.videoURLStringIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.videoURLStringIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.d.k();
        if (value == null) {
            proxyState.b.setNull(columnInfo.videoURLStringIndex);
        } else {
            proxyState.b.setString(columnInfo.videoURLStringIndex, value);
        }
    }

    /**
     * Reads the deviceName column, the one setText writes.
     */
    @Override
    @SuppressWarnings("cast")
    public String getText() {
        proxyState.d.k();
        return proxyState.b.getString(columnInfo.deviceNameIndex);
    }

    /**
     * Writes deviceName through the shared string-setter pattern.
     */
    @Override
    public void setText(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            final g.b.r0.p row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.deviceNameIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.deviceNameIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.d.k();
        if (value == null) {
            proxyState.b.setNull(columnInfo.deviceNameIndex);
        } else {
            proxyState.b.setString(columnInfo.deviceNameIndex, value);
        }
    }

    /**
     * Reads the imageURLStringsList column as a single string. setMentionIds writes it.
     */
    @Override
    @SuppressWarnings("cast")
    public String getMentionIdsText() {
        proxyState.d.k();
        return proxyState.b.getString(columnInfo.imageURLStringsListIndex);
    }

    /**
     * Writes imageURLStringsList. The column holds one string, not a list.
     */
    @Override
    public void setMentionIds(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            final g.b.r0.p row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.imageURLStringsListIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.imageURLStringsListIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.d.k();
        if (value == null) {
            proxyState.b.setNull(columnInfo.imageURLStringsListIndex);
        } else {
            proxyState.b.setString(columnInfo.imageURLStringsListIndex, value);
        }
    }

    /**
     * Builds the links list from the row's model list on the first call and caches it in
     * linksRealmList. Later calls return the same object after calling proxyState.d.k().
     */
    @Override
    @SuppressWarnings("cast")
    public e0<Story> getAttachments2() {
        proxyState.d.k();
        if (linksRealmList != null) {
            return linksRealmList;
        } else {
            e0<Story> links = new e0<Story>(Story.class,
                    proxyState.b.getModelList(columnInfo.linksIndex),
                    proxyState.d);
            linksRealmList = links;
            return linksRealmList;
        }
    }

    /**
     * Mirrors setCircles on the links column, using "links" as the proxyState.f key. A null value
     * empties the column. A list of the same size is overwritten by position, and any other size
     * is cleared and refilled in order.
     */
    @Override
    public void setLinks(e0<Story> value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            if (proxyState.f.contains("links")) {
                return;
            }
            // Unmanaged elements are copied into the Realm first
            if (value != null && !value.c()) {
                y realm = (y) proxyState.d;
                e0<Story> managedList = new e0<Story>();
                for (Story linkedObj : value) {
                    if (linkedObj != null && !(linkedObj instanceof g.b.r0.n_2)) {
                        managedList.add(realm.a(linkedObj, new o_2[0]));
                    } else {
                        managedList.add(linkedObj);
                    }
                }

                value = managedList;
            }
        }

        proxyState.d.k();
        OsList links = proxyState.b.getModelList(columnInfo.linksIndex);

        if (value == null || value.size() != links.a()) {
            OsList.nativeRemoveAll(links.a);
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                Story linkedObject = value.get(i);
                proxyState.a(linkedObject);
                OsList.nativeAddRow(links.a, ((g.b.r0.n_2) linkedObject).D0().b.getIndex());
            }
        } else {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                Story linkedObject = value.get(i);
                proxyState.a(linkedObject);
                links.a(i, ((g.b.r0.n_2) linkedObject).D0().b.getIndex());
            }
        }
    }

    /**
     * Reads the hashtagsList column, the one setAttachmentIds writes.
     */
    @Override
    @SuppressWarnings("cast")
    public String getAttachmentIdsText() {
        proxyState.d.k();
        return proxyState.b.getString(columnInfo.hashtagsListIndex);
    }

    /**
     * Writes hashtagsList through the shared string-setter pattern.
     */
    @Override
    public void setAttachmentIds(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            final g.b.r0.p row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.hashtagsListIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.hashtagsListIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.d.k();
        if (value == null) {
            proxyState.b.setNull(columnInfo.hashtagsListIndex);
        } else {
            proxyState.b.setString(columnInfo.hashtagsListIndex, value);
        }
    }

    /**
     * Reads the poll link column. An empty link gives null; otherwise the linked row key is
     * resolved through proxyState.d.a with Post.class, false and an empty list.
     */
    @Override
    @SuppressWarnings("cast")
    public Post getPoll() {
        proxyState.d.k();
        if (proxyState.b.isNullLink(columnInfo.pollIndex)) {
            return null;
        }
        return proxyState.d.a(Post.class,
                proxyState.b.getLink(columnInfo.pollIndex),
                false, Collections.<String>emptyList());
    }

    /**
     * Mirrors setFeedSettings on the poll column, using "poll" as the proxyState.f key. A value
     * that isn't a g.b.r0.n_2 is first passed through the a call on proxyState.d, and null clears
     * the link.
     */
    @Override
    public void setPoll(Post value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            if (proxyState.f.contains("poll")) {
                return;
            }
            if (value != null && !(value instanceof g.b.r0.n_2)) {
                value = ((y) proxyState.d).a(value, new o_2[0]);
            }

            final g.b.r0.p row = proxyState.b;
            if (value == null) {
                row.nullifyLink(columnInfo.pollIndex);
            } else {
                proxyState.a(value);
                row.getTable().a(columnInfo.pollIndex, row.getIndex(), ((g.b.r0.n_2) value).D0().b.getIndex(), true);
            }
            return;
        }

        proxyState.d.k();
        if (value == null) {
            proxyState.b.nullifyLink(columnInfo.pollIndex);
        } else {
            proxyState.a(value);
            proxyState.b.setLink(columnInfo.pollIndex, ((g.b.r0.n_2) value).D0().b.getIndex());
        }
    }

    /**
     * Reads the joinedUserIdsList column. setHashtagIds writes the same column.
     */
    @Override
    @SuppressWarnings("cast")
    public String getHashtagIdsText() {
        proxyState.d.k();
        return proxyState.b.getString(columnInfo.joinedUserIdsListIndex);
    }

    /**
     * Writes joinedUserIdsList, the column getHashtagIdsText reads.
     */
    @Override
    public void setHashtagIds(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            final g.b.r0.p row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.joinedUserIdsListIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.joinedUserIdsListIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.d.k();
        if (value == null) {
            proxyState.b.setNull(columnInfo.joinedUserIdsListIndex);
        } else {
            proxyState.b.setString(columnInfo.joinedUserIdsListIndex, value);
        }
    }

    /**
     * Reads the includedUserIdsList column, the one setMutedUserIds writes.
     */
    @Override
    @SuppressWarnings("cast")
    public String getJoinedUserIdsText() {
        proxyState.d.k();
        return proxyState.b.getString(columnInfo.includedUserIdsListIndex);
    }

    /**
     * Writes includedUserIdsList, which is the column getJoinedUserIdsText reads rather than the
     * joinedUserIdsList column.
     */
    @Override
    public void setMutedUserIds(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            final g.b.r0.p row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.includedUserIdsListIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.includedUserIdsListIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.d.k();
        if (value == null) {
            proxyState.b.setNull(columnInfo.includedUserIdsListIndex);
        } else {
            proxyState.b.setString(columnInfo.includedUserIdsListIndex, value);
        }
    }

    /**
     * Reads the invitedUserIdsList column. setReactionIds writes it.
     */
    @Override
    @SuppressWarnings("cast")
    public String getReactionIdsText() {
        proxyState.d.k();
        return proxyState.b.getString(columnInfo.invitedUserIdsListIndex);
    }

    /**
     * Writes invitedUserIdsList through the shared string-setter pattern.
     */
    @Override
    public void setReactionIds(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            final g.b.r0.p row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.invitedUserIdsListIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.invitedUserIdsListIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.d.k();
        if (value == null) {
            proxyState.b.setNull(columnInfo.invitedUserIdsListIndex);
        } else {
            proxyState.b.setString(columnInfo.invitedUserIdsListIndex, value);
        }
    }

    /**
     * Reads the notificationMutedUserIdsList column, the one setHiddenIds writes.
     */
    @Override
    @SuppressWarnings("cast")
    public String getHiddenIdsText() {
        proxyState.d.k();
        return proxyState.b.getString(columnInfo.notificationMutedUserIdsListIndex);
    }

    /**
     * Writes notificationMutedUserIdsList. A null value becomes an explicit null.
     */
    @Override
    public void setHiddenIds(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            final g.b.r0.p row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.notificationMutedUserIdsListIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.notificationMutedUserIdsListIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.d.k();
        if (value == null) {
            proxyState.b.setNull(columnInfo.notificationMutedUserIdsListIndex);
        } else {
            proxyState.b.setString(columnInfo.notificationMutedUserIdsListIndex, value);
        }
    }

    /**
     * Reads the leftUserIdsList column. setLikedUserIds writes it.
     */
    @Override
    @SuppressWarnings("cast")
    public String getLikedUserIdsText() {
        proxyState.d.k();
        return proxyState.b.getString(columnInfo.leftUserIdsListIndex);
    }

    /**
     * Writes leftUserIdsList through the shared string-setter pattern.
     */
    @Override
    public void setLikedUserIds(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            final g.b.r0.p row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.leftUserIdsListIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.leftUserIdsListIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.d.k();
        if (value == null) {
            proxyState.b.setNull(columnInfo.leftUserIdsListIndex);
        } else {
            proxyState.b.setString(columnInfo.leftUserIdsListIndex, value);
        }
    }

    /**
     * Reads the languageFilterCode column, the one setShareUrl writes.
     */
    @Override
    @SuppressWarnings("cast")
    public String getShareUrl() {
        proxyState.d.k();
        return proxyState.b.getString(columnInfo.languageFilterCodeIndex);
    }

    /**
     * Writes languageFilterCode. A null value becomes an explicit null on either path.
     */
    @Override
    public void setShareUrl(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            final g.b.r0.p row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.languageFilterCodeIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.languageFilterCodeIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.d.k();
        if (value == null) {
            proxyState.b.setNull(columnInfo.languageFilterCodeIndex);
        } else {
            proxyState.b.setString(columnInfo.languageFilterCodeIndex, value);
        }
    }

    /**
     * Reads the hiddenFromWall boolean directly; unlike the Date getters, there is no isNull check
     * first.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean isPinned() {
        proxyState.d.k();
        return (boolean) proxyState.b.getBoolean(columnInfo.hiddenFromWallIndex);
    }

    /**
     * Writes hiddenFromWall. Boolean setters have no null branch, but they keep the same
     * proxyState.a / proxyState.e paths as the string setters.
     */
    @Override
    public void setPinned(boolean value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            final g.b.r0.p row = proxyState.b;
            row.getTable().a(columnInfo.hiddenFromWallIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.d.k();
        proxyState.b.setBoolean(columnInfo.hiddenFromWallIndex, value);
    }

    /**
     * Reads the isPrivate column, the one setFeatured writes.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean isFeatured() {
        proxyState.d.k();
        return (boolean) proxyState.b.getBoolean(columnInfo.isPrivateIndex);
    }

    /**
     * Writes isPrivate, either through the table with a trailing true or through setBoolean.
     */
    @Override
    public void setFeatured(boolean value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            final g.b.r0.p row = proxyState.b;
            row.getTable().a(columnInfo.isPrivateIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.d.k();
        proxyState.b.setBoolean(columnInfo.isPrivateIndex, value);
    }

    /**
     * Reads the isLocked column, the one setHidden writes.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean isHidden2() {
        proxyState.d.k();
        return (boolean) proxyState.b.getBoolean(columnInfo.isLockedIndex);
    }

    /**
     * Writes isLocked through the same two paths as the other boolean setters.
     */
    @Override
    public void setHidden(boolean value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            final g.b.r0.p row = proxyState.b;
            row.getTable().a(columnInfo.isLockedIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.d.k();
        proxyState.b.setBoolean(columnInfo.isLockedIndex, value);
    }

    /**
     * Reads the isDeleted column, the one setAnonymous writes.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean isAnonymous() {
        proxyState.d.k();
        return (boolean) proxyState.b.getBoolean(columnInfo.isDeletedIndex);
    }

    /**
     * Writes isDeleted through the same two paths as the other boolean setters.
     */
    @Override
    public void setAnonymous(boolean value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            final g.b.r0.p row = proxyState.b;
            row.getTable().a(columnInfo.isDeletedIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.d.k();
        proxyState.b.setBoolean(columnInfo.isDeletedIndex, value);
    }

    /**
     * Reads the searchId column, the one setGroupId writes.
     */
    @Override
    @SuppressWarnings("cast")
    public String getGroupId() {
        proxyState.d.k();
        return proxyState.b.getString(columnInfo.searchIdIndex);
    }

    /**
     * Writes searchId through the shared string-setter pattern.
     */
    @Override
    public void setGroupId(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            final g.b.r0.p row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.searchIdIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.searchIdIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.d.k();
        if (value == null) {
            proxyState.b.setNull(columnInfo.searchIdIndex);
        } else {
            proxyState.b.setString(columnInfo.searchIdIndex, value);
        }
    }

    /**
     * Reads the newsId column, the one setLocation writes.
     */
    @Override
    @SuppressWarnings("cast")
    public String getLocation() {
        proxyState.d.k();
        return proxyState.b.getString(columnInfo.newsIdIndex);
    }

    /**
     * Writes newsId. A null value becomes an explicit null.
     */
    @Override
    public void setLocation(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            final g.b.r0.p row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.newsIdIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.newsIdIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.d.k();
        if (value == null) {
            proxyState.b.setNull(columnInfo.newsIdIndex);
        } else {
            proxyState.b.setString(columnInfo.newsIdIndex, value);
        }
    }

    /**
     * Reads the newsSourceName column, which setNewsSourceName writes.
     */
    @Override
    @SuppressWarnings("cast")
    public String getNewsSourceName() {
        proxyState.d.k();
        return proxyState.b.getString(columnInfo.newsSourceNameIndex);
    }

    @Override
    public void setNewsSourceName(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            final g.b.r0.p row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.newsSourceNameIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.newsSourceNameIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.d.k();
        if (value == null) {
            proxyState.b.setNull(columnInfo.newsSourceNameIndex);
        } else {
            proxyState.b.setString(columnInfo.newsSourceNameIndex, value);
        }
    }

    /**
     * Reads curatedAt. isNull is checked first, so a null column returns null without calling
     * getDate.
     */
    @Override
    @SuppressWarnings("cast")
    public Date getLastActivityAt() {
        proxyState.d.k();
        if (proxyState.b.isNull(columnInfo.curatedAtIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.b.getDate(columnInfo.curatedAtIndex);
    }

    /**
     * Writes curatedAt. null becomes an explicit null, and any other Date goes through the table
     * or setDate.
     */
    @Override
    public void setLastActivityAt(Date value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            final g.b.r0.p row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.curatedAtIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.curatedAtIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.d.k();
        if (value == null) {
            proxyState.b.setNull(columnInfo.curatedAtIndex);
        } else {
            proxyState.b.setDate(columnInfo.curatedAtIndex, value);
        }
    }

    /**
     * Reads createdAt with the same isNull-first check as the other Date getters.
     */
    @Override
    @SuppressWarnings("cast")
    public Date getCreatedAtField() {
        proxyState.d.k();
        if (proxyState.b.isNull(columnInfo.createdAtIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.b.getDate(columnInfo.createdAtIndex);
    }

    /**
     * Writes createdAt through the same two paths as setLastActivityAt.
     */
    @Override
    public void setCreatedAt(Date value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            final g.b.r0.p row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.createdAtIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.createdAtIndex, row.getIndex(), value, true);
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

    /**
     * Reads updatedAt; a null column returns null.
     */
    @Override
    @SuppressWarnings("cast")
    public Date getUpdatedAt() {
        proxyState.d.k();
        if (proxyState.b.isNull(columnInfo.updatedAtIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.b.getDate(columnInfo.updatedAtIndex);
    }

    /**
     * Writes updatedAt, using setDate for non-null values on the row path.
     */
    @Override
    public void setUpdatedAt(Date value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            final g.b.r0.p row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.updatedAtIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.updatedAtIndex, row.getIndex(), value, true);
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

    /**
     * Reads outboundSharingRecord as a long and narrows it to int, keeping only the low 32 bits. A
     * stored 4294967297 (2^32 + 1) therefore reads back as 1.
     */
    @Override
    @SuppressWarnings("cast")
    public int getReplyCount() {
        proxyState.d.k();
        return (int) proxyState.b.getLong(columnInfo.outboundSharingRecordIndex);
    }

    /**
     * Writes outboundSharingRecord. The int is widened to long on the row path, and the table path
     * calls b instead of a.
     */
    @Override
    public void setReplyCount(int value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            final g.b.r0.p row = proxyState.b;
            row.getTable().b(columnInfo.outboundSharingRecordIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.d.k();
        proxyState.b.setLong(columnInfo.outboundSharingRecordIndex, (long) value);
    }

    /**
     * Reads the dataAvailable boolean, the one setLoaded writes.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean isLoaded() {
        proxyState.d.k();
        return (boolean) proxyState.b.getBoolean(columnInfo.dataAvailableIndex);
    }

    /**
     * Writes dataAvailable through the same two paths as the other boolean setters.
     */
    @Override
    public void setLoaded(boolean value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }

            final g.b.r0.p row = proxyState.b;
            row.getTable().a(columnInfo.dataAvailableIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.d.k();
        proxyState.b.setBoolean(columnInfo.dataAvailableIndex, value);
    }

    /**
     * Returns proxyState. Code in this class reads a managed object's row index through D0().b and
     * its owning instance through D0().d, for this type and for linked types alike.
     */
    @Override
    public x<?> D0() {
        return proxyState;
    }

    /**
     * Builds a fresh ColumnInfo whose indices are resolved against the "LocalPost" entry of
     * schemaInfo.
     */
    public static ColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new ColumnInfo(schemaInfo);
    }

    /**
     * Returns the managed counterpart of object. An object already in this realm is returned as
     * is, and an object already in cache returns its cached proxy. With update set and a row found
     * by objectId, every column of that row is overwritten. Otherwise a new row is created from
     * the scalar columns, and its links and lists are filled afterwards. Linked objects recurse
     * through their own proxies with the same cache and flags.
     */
    public static Post2 copyOrUpdate(y realm, ColumnInfo columnInfo, Post2 object, boolean update, Map<g0, g.b.r0.n_2> cache, Set<o_2> flags) {
        if (object instanceof g.b.r0.n_2) {
            g.b.r0.n_2 cachedRealmObject = (g.b.r0.n_2) object;
            // Only an object that is already attached to an instance is checked here. A proxy
            // whose D0().d is null falls through to the copy below.
            if (cachedRealmObject.D0().d != null) {
                g.b.a_2 otherRealm = cachedRealmObject.D0().d;
                // A mismatch in the a fields throws IllegalArgumentException, whose message
                // reports that the object belongs to a Realm on another thread.
                if (otherRealm.a != realm.a) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // A matching b.c string (the same value that hashCode and equals compare) means
                // the object already lives in this instance, so it is returned unchanged and no
                // copy is made.
                if (otherRealm.b.c.equals(realm.b.c)) {
                    return object;
                }
            }
        }
        final g.b.a_2.c_2 threadContext = (g.b.a_2.c_2) g.b.a_2.j.get();
        // A source object already copied earlier in this call tree maps to its proxy in cache.
        // Shared or cyclic references therefore resolve to a single row.
        g.b.r0.n_2 cachedRealmObjectp = cache.get(object);
        if (cachedRealmObjectp != null) {
            return (Post2) cachedRealmObjectp;
        }

        boolean canUpdate;
        LocalPostRealmProxy realmObject;
        if (update) {
            // Look for an existing row with the same primary key
            Table table = realm.k.b(Post2.class);
            long pkColumnIndex = columnInfo.objectIdIndex;
            String objectId = object.getObjectIdField();
            long objKey;
            // A null objectId uses the one-argument lookup. A result of -1 means no matching row
            // exists, and the update then falls back to the insert path below.
            if (objectId == null) {
                objKey = table.a(pkColumnIndex);
            } else {
                objKey = table.a(pkColumnIndex, objectId);
            }
            if (objKey != -1L) {
                try {
                    UncheckedRow row = table.e(objKey);
                    List<String> excludeFields = Collections.emptyList();
                    // The context fields are filled before the constructor runs, so that f1 can
                    // copy them into the new proxy. threadContext.a() sits in a finally block, so
                    // it runs even if construction or cache.put throws.
                    threadContext.a = realm;
                    threadContext.b = row;
                    threadContext.c = columnInfo;
                    threadContext.d = false;
                    threadContext.e = excludeFields;
                    realmObject = new LocalPostRealmProxy();
                    // Caching the proxy before any nested copy lets children that point back at
                    // this post reuse realmObject instead of recursing again.
                    cache.put(object, realmObject);
                } finally {
                    threadContext.a();
                }
                canUpdate = update;
            } else {
                canUpdate = false;
                realmObject = null;
            }
        } else {
            canUpdate = update;
            realmObject = null;
        }

        Post2 result;
        // Update path: every column, links and lists included, is staged in one OsObjectBuilder
        // and applied by builder.k(). The result is the proxy constructed during the lookup, not a
        // new one.
        if (canUpdate) {
            Table table = realm.k.b(Post2.class);
            OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);
            builder.a(columnInfo.objectIdIndex, object.getObjectIdField());

            // For the poster, a cached copy is reused when present. Otherwise
            // CachedUserRealmProxy.copyOrUpdate is called with update forced to true, and its
            // result is staged.
            CachedUser posterObj = object.getFeedSettings();
            if (posterObj == null) {
                OsObjectBuilder.nativeAddNull(builder.d, columnInfo.posterIndex);
            } else {
                CachedUser cachedposterObj = (CachedUser) cache.get(posterObj);
                if (cachedposterObj != null) {
                    builder.a(columnInfo.posterIndex, cachedposterObj);
                } else {
                    long posterIndex = columnInfo.posterIndex;
                    m0 schema = realm.k;
                    schema.a();
                    builder.a(posterIndex, CachedUserRealmProxy.copyOrUpdate(realm, (CachedUserRealmProxy.ColumnInfo) schema.f.a(CachedUser.class), posterObj, true, cache, flags));
                }
            }

            // A null circles list is staged as a new empty list rather than skipped. Elements keep
            // their source order, and each one is taken from cache or copied with update true.
            e0<Circle> circlesList = object.getLinks2();
            if (circlesList != null) {
                e0<Circle> circlesManagedCopy = new e0<Circle>();
                for (int i = 0; i < circlesList.size(); i++) {
                    Circle circlesItem = circlesList.get(i);
                    Circle cachedcirclesItem = (Circle) cache.get(circlesItem);
                    if (cachedcirclesItem != null) {
                        circlesManagedCopy.add(cachedcirclesItem);
                    } else {
                        m0 schema = realm.k;
                        schema.a();
                        circlesManagedCopy.add(CircleRealmProxy.copyOrUpdate(realm, (CircleRealmProxy.ColumnInfo) schema.f.a(Circle.class), circlesItem, true, cache, flags));
                    }
                }
                builder.a(columnInfo.circlesIndex, circlesManagedCopy);
            } else {
                builder.a(columnInfo.circlesIndex, new e0<Circle>());
            }

            // Each scalar column is paired with the accessor mapped to it, for example
            // deviceNameIndex with getText and wordsIndex with getAuthorName. Keep these pairs
            // identical to the getters above.
            builder.a(columnInfo.circleIdsListIndex, object.getCircleIdsText());
            builder.a(columnInfo.deviceNameIndex, object.getText());
            builder.a(columnInfo.wordsIndex, object.getAuthorName());
            builder.a(columnInfo.videoThumbnailURLStringIndex, object.getTitle());
            builder.a(columnInfo.videoURLStringIndex, object.getSummary2());
            builder.a(columnInfo.imageURLStringsListIndex, object.getMentionIdsText());

            // The links list follows the circles handling: null becomes an empty list, and each
            // Story comes from cache or from StoryRealmProxy.copyOrUpdate with update true.
            e0<Story> linksList = object.getAttachments2();
            if (linksList != null) {
                e0<Story> linksManagedCopy = new e0<Story>();
                for (int i = 0; i < linksList.size(); i++) {
                    Story linksItem = linksList.get(i);
                    Story cachedlinksItem = (Story) cache.get(linksItem);
                    if (cachedlinksItem != null) {
                        linksManagedCopy.add(cachedlinksItem);
                    } else {
                        m0 schema = realm.k;
                        schema.a();
                        linksManagedCopy.add(StoryRealmProxy.copyOrUpdate(realm, (StoryRealmProxy.ColumnInfo) schema.f.a(Story.class), linksItem, true, cache, flags));
                    }
                }
                builder.a(columnInfo.linksIndex, linksManagedCopy);
            } else {
                builder.a(columnInfo.linksIndex, new e0<Story>());
            }

            builder.a(columnInfo.cachedLinkTitlesListIndex, object.getSubtitle());

            // poll follows the poster handling: null is added through nativeAddNull, and otherwise
            // the cached copy or a PostRealmProxy copy made with update true is staged.
            Post pollObj = object.getPoll();
            if (pollObj == null) {
                OsObjectBuilder.nativeAddNull(builder.d, columnInfo.pollIndex);
            } else {
                Post cachedpollObj = (Post) cache.get(pollObj);
                if (cachedpollObj != null) {
                    builder.a(columnInfo.pollIndex, cachedpollObj);
                } else {
                    long pollIndex = columnInfo.pollIndex;
                    m0 schema = realm.k;
                    schema.a();
                    builder.a(pollIndex, PostRealmProxy.copyOrUpdate(realm, (PostRealmProxy.ColumnInfo) schema.f.a(Post.class), pollObj, true, cache, flags));
                }
            }

            builder.a(columnInfo.hashtagsListIndex, object.getAttachmentIdsText());
            builder.a(columnInfo.joinedUserIdsListIndex, object.getHashtagIdsText());
            builder.a(columnInfo.includedUserIdsListIndex, object.getJoinedUserIdsText());
            builder.a(columnInfo.invitedUserIdsListIndex, object.getReactionIdsText());
            builder.a(columnInfo.notificationMutedUserIdsListIndex, object.getHiddenIdsText());
            builder.a(columnInfo.leftUserIdsListIndex, object.getLikedUserIdsText());
            builder.a(columnInfo.languageFilterCodeIndex, object.getShareUrl());
            // Primitive values are boxed for the builder, and the int reply count is passed as an
            // Integer into outboundSharingRecord.
            builder.a(columnInfo.hiddenFromWallIndex, Boolean.valueOf(object.isPinned()));
            builder.a(columnInfo.isPrivateIndex, Boolean.valueOf(object.isFeatured()));
            builder.a(columnInfo.isLockedIndex, Boolean.valueOf(object.isHidden2()));
            builder.a(columnInfo.isDeletedIndex, Boolean.valueOf(object.isAnonymous()));
            builder.a(columnInfo.searchIdIndex, object.getGroupId());
            builder.a(columnInfo.newsIdIndex, object.getLocation());
            builder.a(columnInfo.newsSourceNameIndex, object.getNewsSourceName());
            builder.a(columnInfo.curatedAtIndex, object.getLastActivityAt());
            builder.a(columnInfo.createdAtIndex, object.getCreatedAtField());
            builder.a(columnInfo.updatedAtIndex, object.getUpdatedAt());
            builder.a(columnInfo.outboundSharingRecordIndex, Integer.valueOf(object.getReplyCount()));
            builder.a(columnInfo.dataAvailableIndex, Boolean.valueOf(object.isLoaded()));
            builder.k();
            result = realmObject;
        } else {
            // The cache is checked again here, and a hit returns the earlier proxy without
            // creating a row.
            g.b.r0.n_2 cachedObject = cache.get(object);
            if (cachedObject != null) {
                result = (Post2) cachedObject;
            } else {
                final Table table = realm.k.b(Post2.class);
                OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

                // Only scalar columns are staged before the row is created. poster, circles, links
                // and poll are written afterwards through the new proxy's own setters.
                builder.a(columnInfo.objectIdIndex, object.getObjectIdField());
                builder.a(columnInfo.circleIdsListIndex, object.getCircleIdsText());
                builder.a(columnInfo.deviceNameIndex, object.getText());
                builder.a(columnInfo.wordsIndex, object.getAuthorName());
                builder.a(columnInfo.videoThumbnailURLStringIndex, object.getTitle());
                builder.a(columnInfo.videoURLStringIndex, object.getSummary2());
                builder.a(columnInfo.imageURLStringsListIndex, object.getMentionIdsText());
                builder.a(columnInfo.cachedLinkTitlesListIndex, object.getSubtitle());
                builder.a(columnInfo.hashtagsListIndex, object.getAttachmentIdsText());
                builder.a(columnInfo.joinedUserIdsListIndex, object.getHashtagIdsText());
                builder.a(columnInfo.includedUserIdsListIndex, object.getJoinedUserIdsText());
                builder.a(columnInfo.invitedUserIdsListIndex, object.getReactionIdsText());
                builder.a(columnInfo.notificationMutedUserIdsListIndex, object.getHiddenIdsText());
                builder.a(columnInfo.leftUserIdsListIndex, object.getLikedUserIdsText());
                builder.a(columnInfo.languageFilterCodeIndex, object.getShareUrl());
                builder.a(columnInfo.hiddenFromWallIndex, Boolean.valueOf(object.isPinned()));
                builder.a(columnInfo.isPrivateIndex, Boolean.valueOf(object.isFeatured()));
                builder.a(columnInfo.isLockedIndex, Boolean.valueOf(object.isHidden2()));
                builder.a(columnInfo.isDeletedIndex, Boolean.valueOf(object.isAnonymous()));
                builder.a(columnInfo.searchIdIndex, object.getGroupId());
                builder.a(columnInfo.newsIdIndex, object.getLocation());
                builder.a(columnInfo.newsSourceNameIndex, object.getNewsSourceName());
                builder.a(columnInfo.curatedAtIndex, object.getLastActivityAt());
                builder.a(columnInfo.createdAtIndex, object.getCreatedAtField());
                builder.a(columnInfo.updatedAtIndex, object.getUpdatedAt());
                builder.a(columnInfo.outboundSharingRecordIndex, Integer.valueOf(object.getReplyCount()));
                builder.a(columnInfo.dataAvailableIndex, Boolean.valueOf(object.isLoaded()));

                // builder.j() returns the new row. The context is then filled with this realm,
                // that row and the column info taken from realm.l()'s schema, so the proxy
                // constructed next picks them up in f1.
                UncheckedRow row = builder.j();
                final g.b.a_2.c_2 threadContext2 = (g.b.a_2.c_2) g.b.a_2.j.get();
                m0 schema = realm.l();
                schema.a();
                g.b.r0.c_2 rowColumnInfo = schema.f.a(Post2.class);
                List<String> excludeFields = Collections.emptyList();
                threadContext2.a = realm;
                threadContext2.b = row;
                threadContext2.c = rowColumnInfo;
                threadContext2.d = false;
                threadContext2.e = excludeFields;
                LocalPostRealmProxy objProxy = new LocalPostRealmProxy();
                result = objProxy;
                threadContext2.a();
                // The proxy is cached before any link is copied. Nested objects that refer back to
                // this post therefore resolve to it instead of producing a second row.
                cache.put(object, objProxy);

                // Links and lists are set after the row exists
                CachedUser posterObj = object.getFeedSettings();
                if (posterObj == null) {
                    objProxy.setFeedSettings((CachedUser) null);
                } else {
                    CachedUser cachedposterObj = (CachedUser) cache.get(posterObj);
                    if (cachedposterObj != null) {
                        objProxy.setFeedSettings(cachedposterObj);
                    } else {
                        m0 schema2 = realm.k;
                        schema2.a();
                        // Unlike the update path, nested copies here pass the caller's update flag
                        // through rather than forcing true.
                        objProxy.setFeedSettings(CachedUserRealmProxy.copyOrUpdate(realm, (CachedUserRealmProxy.ColumnInfo) schema2.f.a(CachedUser.class), posterObj, update, cache, flags));
                    }
                }

                // A null source list leaves the new row's circles list as it is. Otherwise the
                // managed list from getLinks2 is cleared and refilled in source order, each
                // element taken from cache or copied.
                e0<Circle> circlesList = object.getLinks2();
                if (circlesList != null) {
                    e0<Circle> circlesManagedCopy = objProxy.getLinks2();
                    circlesManagedCopy.clear();
                    for (int i = 0; i < circlesList.size(); i++) {
                        Circle circlesItem = circlesList.get(i);
                        Circle cachedcirclesItem = (Circle) cache.get(circlesItem);
                        if (cachedcirclesItem != null) {
                            circlesManagedCopy.add(cachedcirclesItem);
                        } else {
                            m0 schema3 = realm.k;
                            schema3.a();
                            circlesManagedCopy.add(CircleRealmProxy.copyOrUpdate(realm, (CircleRealmProxy.ColumnInfo) schema3.f.a(Circle.class), circlesItem, update, cache, flags));
                        }
                    }
                }

                // The links list is handled the same way through getAttachments2 and
                // StoryRealmProxy.copyOrUpdate.
                e0<Story> linksList = object.getAttachments2();
                if (linksList != null) {
                    e0<Story> linksManagedCopy = objProxy.getAttachments2();
                    linksManagedCopy.clear();
                    for (int i = 0; i < linksList.size(); i++) {
                        Story linksItem = linksList.get(i);
                        Story cachedlinksItem = (Story) cache.get(linksItem);
                        if (cachedlinksItem != null) {
                            linksManagedCopy.add(cachedlinksItem);
                        } else {
                            m0 schema4 = realm.k;
                            schema4.a();
                            linksManagedCopy.add(StoryRealmProxy.copyOrUpdate(realm, (StoryRealmProxy.ColumnInfo) schema4.f.a(Story.class), linksItem, update, cache, flags));
                        }
                    }
                }

                // A null poll is written as an explicit null through setPoll. A cached poll is
                // linked directly, and any other poll is copied first.
                Post pollObj = object.getPoll();
                if (pollObj == null) {
                    objProxy.setPoll((Post) null);
                } else {
                    Post cachedpollObj = (Post) cache.get(pollObj);
                    if (cachedpollObj != null) {
                        objProxy.setPoll(cachedpollObj);
                    } else {
                        m0 schema5 = realm.k;
                        schema5.a();
                        objProxy.setPoll(PostRealmProxy.copyOrUpdate(realm, (PostRealmProxy.ColumnInfo) schema5.f.a(Post.class), pollObj, update, cache, flags));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns "Invalid object" when i0.a(this) is false. Otherwise each column is printed as
     * {name:value} under its schema name, joined by commas inside "LocalPost = proxy[...]". Links
     * print only their target table name or null, and lists print their size, for example
     * {circles:RealmList<LocalCircle>[2]}. Non-null values call their getter twice.
     */
    @Override
    public String toString() {
        if (!i0.a(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("LocalPost = proxy[");
        stringBuilder.append("{objectId:");
        stringBuilder.append(getObjectIdField() != null ? getObjectIdField() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{poster:");
        stringBuilder.append(getFeedSettings() != null ? "LocalUser" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{circles:");
        stringBuilder.append("RealmList<LocalCircle>[");
        stringBuilder.append(getLinks2().size());
        stringBuilder.append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{circleIdsList:");
        stringBuilder.append(getCircleIdsText() != null ? getCircleIdsText() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{deviceName:");
        stringBuilder.append(getText() != null ? getText() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{words:");
        stringBuilder.append(getAuthorName() != null ? getAuthorName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{videoThumbnailURLString:");
        stringBuilder.append(getTitle() != null ? getTitle() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{videoURLString:");
        stringBuilder.append(getSummary2() != null ? getSummary2() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{imageURLStringsList:");
        stringBuilder.append(getMentionIdsText() != null ? getMentionIdsText() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{links:");
        stringBuilder.append("RealmList<LocalLink>[");
        stringBuilder.append(getAttachments2().size());
        stringBuilder.append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cachedLinkTitlesList:");
        stringBuilder.append(getSubtitle() != null ? getSubtitle() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{poll:");
        stringBuilder.append(getPoll() != null ? "LocalPoll" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{hashtagsList:");
        stringBuilder.append(getAttachmentIdsText() != null ? getAttachmentIdsText() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{joinedUserIdsList:");
        stringBuilder.append(getHashtagIdsText() != null ? getHashtagIdsText() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{includedUserIdsList:");
        stringBuilder.append(getJoinedUserIdsText() != null ? getJoinedUserIdsText() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{invitedUserIdsList:");
        stringBuilder.append(getReactionIdsText() != null ? getReactionIdsText() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{notificationMutedUserIdsList:");
        stringBuilder.append(getHiddenIdsText() != null ? getHiddenIdsText() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{leftUserIdsList:");
        stringBuilder.append(getLikedUserIdsText() != null ? getLikedUserIdsText() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{languageFilterCode:");
        stringBuilder.append(getShareUrl() != null ? getShareUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{hiddenFromWall:");
        stringBuilder.append(isPinned());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isPrivate:");
        stringBuilder.append(isFeatured());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isLocked:");
        stringBuilder.append(isHidden2());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isDeleted:");
        stringBuilder.append(isAnonymous());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{searchId:");
        stringBuilder.append(getGroupId() != null ? getGroupId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{newsId:");
        stringBuilder.append(getLocation() != null ? getLocation() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{newsSourceName:");
        stringBuilder.append(getNewsSourceName() != null ? getNewsSourceName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{curatedAt:");
        stringBuilder.append(getLastActivityAt() != null ? (Object) getLastActivityAt() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{createdAt:");
        stringBuilder.append(getCreatedAtField() != null ? (Object) getCreatedAtField() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{updatedAt:");
        stringBuilder.append(getUpdatedAt() != null ? (Object) getUpdatedAt() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{outboundSharingRecord:");
        stringBuilder.append(getReplyCount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{dataAvailable:");
        stringBuilder.append(isLoaded());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Combines the b.c string of proxyState.d, the table name from c() and the row index, using
     * the 17/31 scheme, with the index folded as rowIndex ^ (rowIndex >>> 32). With both strings
     * null and row index 5, the result is 31*(31*(31*17)) + 5 = 506452. It uses the same three
     * values as equals, so equal proxies hash alike.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.d.b.c;
        String tableName = proxyState.b.getTable().c();
        long rowIndex = proxyState.b.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Requires the exact class LocalPostRealmProxy, so a subclass instance is never equal to one.
     * It then compares, null-safely, the b.c strings and the table names, and finally the row
     * indices. Two distinct proxy objects on the same row therefore compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || LocalPostRealmProxy.class != o.getClass()) {
            return false;
        }
        LocalPostRealmProxy other = (LocalPostRealmProxy) o;

        String path = proxyState.d.b.c;
        String otherPath = other.proxyState.d.b.c;
        if (path != null ? !path.equals(otherPath) : otherPath != null) {
            return false;
        }

        String tableName = proxyState.b.getTable().c();
        String otherTableName = other.proxyState.b.getTable().c();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) {
            return false;
        }

        return proxyState.b.getIndex() == other.proxyState.b.getIndex();
    }
}

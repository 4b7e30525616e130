/*
 * Maps a Chat model onto one row of the "LocalChatRecord" table of a Realm database, so its
 * getters and setters read or write that row instead of Java fields. ColumnInfo resolves each
 * property's column index by name once. The accessors use those indices through proxyState, whose
 * realm, row, flag and excluded-field list f1 copies from a shared construction context.
 * copyOrUpdate stores a plain Chat: it either finds an existing row by chatId and overwrites it or
 * builds a new row, then fills the post and user links, recursing through a cache shared with the
 * linked types. Equality and hashing follow the row's location, not its values.
 */
package app.model;

import app.data.realm.CachedUser;
import app.data.realm.Chat;
import app.data.realm.LocalPost;
import app.model.internal.RealmObjectProxy;
import app.model.internal.Row;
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

/**
 * Extends Chat so a stored record can stand wherever a Chat is expected; each overridden accessor
 * reads or writes the bound row rather than an inherited field.
 */
public class LocalChatRecordRealmProxy extends Chat implements RealmObjectProxy, ChatRecordInterface {

    /**
     * Column indices for the bound table, taken in f1 from the construction context and read by
     * every accessor, so they must be set before any getter or setter runs.
     */
    public ColumnInfo columnInfo;
    /**
     * Holds the realm (d), the row (b), a flag (e) and the excluded field list (f) that f1 copies
     * in; it stays null until f1 runs, and f1 treats that null as its signal to bind.
     */
    public ProxyState<Chat> proxyState;

    /**
     * Caches the column index of each LocalChatRecord property so accessors don't search by name
     * on every call; there are 17 properties, the count passed to super here and to the expected
     * schema builder.
     */
    public static final class ColumnInfo extends app.model.internal.ColumnInfo {
        public long chatIdIndex;
        public long chatTypeIndex;
        public long firstChatMessageIdIndex;
        public long lastReplierIdIndex;
        public long lastReplierDisplayNameIndex;
        public long lastChatMessageIdIndex;
        public long lastChatMessageIndex;
        public long lastUpdatedAtIndex;
        public long unreadCountIndex;
        public long mutedIndex;
        public long currentUserMentionedIndex;
        public long draftIndex;
        public long chatMessagesNotFetchedIndex;
        public long chatMessageFailedToSendIndex;
        public long stickyIndex;
        public long postIndex;
        public long userIndex;
        public long maxColumnIndexValue;

        /**
         * Looks up each index by property name in the "LocalChatRecord" object schema, passing the
         * name for both name arguments of a. maxColumnIndexValue comes from the schema and later
         * sizes the OsObjectBuilder in copyOrUpdate.
         */
        public ColumnInfo(OsSchemaInfo schemaInfo) {
            super(17, true);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("LocalChatRecord");
            this.chatIdIndex = a("chatId", "chatId", objectSchemaInfo);
            this.chatTypeIndex = a("chatType", "chatType", objectSchemaInfo);
            this.firstChatMessageIdIndex = a("firstChatMessageId", "firstChatMessageId", objectSchemaInfo);
            this.lastReplierIdIndex = a("lastReplierId", "lastReplierId", objectSchemaInfo);
            this.lastReplierDisplayNameIndex = a("lastReplierDisplayName", "lastReplierDisplayName", objectSchemaInfo);
            this.lastChatMessageIdIndex = a("lastChatMessageId", "lastChatMessageId", objectSchemaInfo);
            this.lastChatMessageIndex = a("lastChatMessage", "lastChatMessage", objectSchemaInfo);
            this.lastUpdatedAtIndex = a("lastUpdatedAt", "lastUpdatedAt", objectSchemaInfo);
            this.unreadCountIndex = a("unreadCount", "unreadCount", objectSchemaInfo);
            this.mutedIndex = a("muted", "muted", objectSchemaInfo);
            this.currentUserMentionedIndex = a("currentUserMentioned", "currentUserMentioned", objectSchemaInfo);
            this.draftIndex = a("draft", "draft", objectSchemaInfo);
            this.chatMessagesNotFetchedIndex = a("chatMessagesNotFetched", "chatMessagesNotFetched", objectSchemaInfo);
            this.chatMessageFailedToSendIndex = a("chatMessageFailedToSend", "chatMessageFailedToSend", objectSchemaInfo);
            this.stickyIndex = a("sticky", "sticky", objectSchemaInfo);
            this.postIndex = a("post", "post", objectSchemaInfo);
            this.userIndex = a("user", "user", objectSchemaInfo);
            this.maxColumnIndexValue = objectSchemaInfo.a();
        }

        /**
         * Copies all 18 stored values, the 17 indices plus maxColumnIndexValue, from src into dst;
         * both must be this ColumnInfo subclass or the casts throw ClassCastException. A column
         * field added to this class must also be copied here, or dst keeps its old index for it.
         */
        @Override
        public final void a(app.model.internal.ColumnInfo src, app.model.internal.ColumnInfo dst) {
            final ColumnInfo srcInfo = (ColumnInfo) src;
            final ColumnInfo dstInfo = (ColumnInfo) dst;
            dstInfo.chatIdIndex = srcInfo.chatIdIndex;
            dstInfo.chatTypeIndex = srcInfo.chatTypeIndex;
            dstInfo.firstChatMessageIdIndex = srcInfo.firstChatMessageIdIndex;
            dstInfo.lastReplierIdIndex = srcInfo.lastReplierIdIndex;
            dstInfo.lastReplierDisplayNameIndex = srcInfo.lastReplierDisplayNameIndex;
            dstInfo.lastChatMessageIdIndex = srcInfo.lastChatMessageIdIndex;
            dstInfo.lastChatMessageIndex = srcInfo.lastChatMessageIndex;
            dstInfo.lastUpdatedAtIndex = srcInfo.lastUpdatedAtIndex;
            dstInfo.unreadCountIndex = srcInfo.unreadCountIndex;
            dstInfo.mutedIndex = srcInfo.mutedIndex;
            dstInfo.currentUserMentionedIndex = srcInfo.currentUserMentionedIndex;
            dstInfo.draftIndex = srcInfo.draftIndex;
            dstInfo.chatMessagesNotFetchedIndex = srcInfo.chatMessagesNotFetchedIndex;
            dstInfo.chatMessageFailedToSendIndex = srcInfo.chatMessageFailedToSendIndex;
            dstInfo.stickyIndex = srcInfo.stickyIndex;
            dstInfo.postIndex = srcInfo.postIndex;
            dstInfo.userIndex = srcInfo.userIndex;
            dstInfo.maxColumnIndexValue = srcInfo.maxColumnIndexValue;
        }
    }

    // OsObjectSchemaInfo
    // chatId (STRING)
    // chatType (INTEGER)
    // firstChatMessageId (STRING)
    // lastReplierId (STRING)
    // lastReplierDisplayName (STRING)
    // lastChatMessageId (STRING)
    // lastChatMessage (STRING)
    // lastUpdatedAt (DATE)
    // unreadCount (INTEGER)
    // muted (BOOLEAN)
    // currentUserMentioned (BOOLEAN)
    // draft (STRING)
    // chatMessagesNotFetched (BOOLEAN)
    // chatMessageFailedToSend (BOOLEAN)
    // sticky (BOOLEAN)
    // post (OBJECT, LocalPost)
    // user (OBJECT, LocalUser)

    public static final OsObjectSchemaInfo SCHEMA_INFO = createExpectedObjectSchemaInfo();

    public LocalChatRecordRealmProxy() {
        proxyState.a();
    }

    /**
     * Binds this proxy to the context that copyOrUpdate fills just before calling the constructor:
     * columnInfo comes from context.c, the realm from context.a, the row from context.b, the e
     * flag from context.d and the excluded field list from context.e.
     */
    @Override
    @SuppressWarnings("cast")
    public void f1() {
        // A non-null proxyState means the proxy is already bound, so a repeated call keeps the
        // first binding instead of rereading a context that may by then describe another row.
        if (proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.j.get();
        this.columnInfo = (ColumnInfo) context.c;
        this.proxyState = new ProxyState<>(this);
        proxyState.d = context.a;
        proxyState.b = context.b;
        proxyState.e = context.d;
        proxyState.f = context.e;
    }

    /**
     * Reads chatId, the column copyOrUpdate searches as the primary key; as in every getter here,
     * k() runs on the realm before the row is read.
     */
    @Override
    public String getChatId() {
        proxyState.d.k();
        return proxyState.b.getString(columnInfo.chatIdIndex);
    }


    /**
     * Writes the lastChatMessageId column. When proxyState.a is set, a false e turns the call into
     * a no-op; otherwise the value goes through the row's Table with the row index and a trailing
     * true. When a is clear, the realm's k() runs first and the value is set on the Row itself. A
     * null value picks the null-writing overload on either path.
     */
    @Override
    public void setOwnerId(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            Row row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.lastChatMessageIdIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.lastChatMessageIdIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.d.k();
            if (value == null) {
                proxyState.b.setNull(columnInfo.lastChatMessageIdIndex);
            } else {
                proxyState.b.setString(columnInfo.lastChatMessageIdIndex, value);
            }
        }
    }

    /**
     * Reads lastReplierId, the same column setImageUrl writes; no isNull check is made, so the
     * row's own result is returned as is.
     */
    @Override
    public String getLastReplierId() {
        proxyState.d.k();
        return proxyState.b.getString(columnInfo.lastReplierIdIndex);
    }


    /**
     * Writes the lastReplierDisplayName column with the same two write paths and null handling as
     * setOwnerId, so getLastReplierDisplayName returns what this stores.
     */
    @Override
    public void setLastMessage(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            Row row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.lastReplierDisplayNameIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.lastReplierDisplayNameIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.d.k();
            if (value == null) {
                proxyState.b.setNull(columnInfo.lastReplierDisplayNameIndex);
            } else {
                proxyState.b.setString(columnInfo.lastReplierDisplayNameIndex, value);
            }
        }
    }


    /**
     * Stores into the lastChatMessage column, read back by getLastChatMessage; the
     * lastChatMessageId column is written by setOwnerId instead.
     */
    @Override
    public void setLastMessageId(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            Row row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.lastChatMessageIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.lastChatMessageIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.d.k();
            if (value == null) {
                proxyState.b.setNull(columnInfo.lastChatMessageIndex);
            } else {
                proxyState.b.setString(columnInfo.lastChatMessageIndex, value);
            }
        }
    }


    /**
     * Writes the firstChatMessageId column, read back by getFirstChatMessageId.
     */
    @Override
    public void setName(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            Row row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.firstChatMessageIdIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.firstChatMessageIdIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.d.k();
            if (value == null) {
                proxyState.b.setNull(columnInfo.firstChatMessageIdIndex);
            } else {
                proxyState.b.setString(columnInfo.firstChatMessageIdIndex, value);
            }
        }
    }

    /**
     * Reads firstChatMessageId, the column setName writes.
     */
    @Override
    public String getFirstChatMessageId() {
        proxyState.d.k();
        return proxyState.b.getString(columnInfo.firstChatMessageIdIndex);
    }


    /**
     * Writes the lastReplierId column, with the same null handling as the other string setters.
     */
    @Override
    public void setImageUrl(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            Row row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.lastReplierIdIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.lastReplierIdIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.d.k();
            if (value == null) {
                proxyState.b.setNull(columnInfo.lastReplierIdIndex);
            } else {
                proxyState.b.setString(columnInfo.lastReplierIdIndex, value);
            }
        }
    }

    /**
     * The column holds a long, so the cast keeps only the low 32 bits: a stored 4294967297 would
     * come back as 1. setType and copyOrUpdate write int values, so values stored through them
     * come back unchanged.
     */
    @Override
    public int getChatType() {
        proxyState.d.k();
        return (int) proxyState.b.getLong(columnInfo.chatTypeIndex);
    }


    /**
     * Writes the currentUserMentioned column, read by getCurrentUserMentioned; booleans have no
     * null branch, so each path is a single write.
     */
    @Override
    public void setPinned(boolean value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            Row row = proxyState.b;
            row.getTable().a(columnInfo.currentUserMentionedIndex, row.getIndex(), value, true);
        } else {
            proxyState.d.k();
            proxyState.b.setBoolean(columnInfo.currentUserMentionedIndex, value);
        }
    }

    @Override
    public boolean getCurrentUserMentioned() {
        proxyState.d.k();
        return proxyState.b.getBoolean(columnInfo.currentUserMentionedIndex);
    }


    /**
     * Writes chatType; on the proxyState.a path integer columns go through the Table's b method,
     * while string, boolean and date columns use overloads of a.
     */
    @Override
    public void setType(int value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            Row row = proxyState.b;
            row.getTable().b(columnInfo.chatTypeIndex, row.getIndex(), value, true);
        } else {
            proxyState.d.k();
            proxyState.b.setLong(columnInfo.chatTypeIndex, value);
        }
    }

    /**
     * Reads lastReplierDisplayName, the column setLastMessage writes.
     */
    @Override
    public String getLastReplierDisplayName() {
        proxyState.d.k();
        return proxyState.b.getString(columnInfo.lastReplierDisplayNameIndex);
    }


    /**
     * Writes chatMessageFailedToSend, read by getChatMessageFailedToSend.
     */
    @Override
    public void setArchived(boolean value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            Row row = proxyState.b;
            row.getTable().a(columnInfo.chatMessageFailedToSendIndex, row.getIndex(), value, true);
        } else {
            proxyState.d.k();
            proxyState.b.setBoolean(columnInfo.chatMessageFailedToSendIndex, value);
        }
    }

    @Override
    public boolean getChatMessageFailedToSend() {
        proxyState.d.k();
        return proxyState.b.getBoolean(columnInfo.chatMessageFailedToSendIndex);
    }


    /**
     * Links the post column to a stored object. On the proxyState.a path it returns early when e
     * is false or when "post" is in the excluded field list. Null clears the link; otherwise
     * proxyState.a(value) runs before the link is written from the target's row index, read
     * through its D0().
     */
    @Override
    public void setContent(Post2 value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            if (proxyState.f.contains("post")) {
                return;
            }
            // A link needs a row index, which only a proxy has, so a plain Post2 is first passed
            // to the realm's a with no import flags and the object it returns is linked instead.
            if (value != null && !(value instanceof RealmObjectProxy)) {
                value = ((Realm) proxyState.d).a(value, new ImportFlag[]{});
            }
            Row row = proxyState.b;
            if (value == null) {
                row.nullifyLink(columnInfo.postIndex);
            } else {
                proxyState.a(value);
                row.getTable().a(columnInfo.postIndex, row.getIndex(), ((RealmObjectProxy) value).D0().b.getIndex(), true);
            }
        } else {
            proxyState.d.k();
            if (value == null) {
                proxyState.b.nullifyLink(columnInfo.postIndex);
            } else {
                proxyState.a(value);
                proxyState.b.setLink(columnInfo.postIndex, ((RealmObjectProxy) value).D0().b.getIndex());
            }
        }
    }

    /**
     * Returns null when the link is cleared; otherwise asks the realm's a for a Post2 at the
     * linked row index, passing false and an empty exclusion list.
     */
    @Override
    public Post2 getPost() {
        proxyState.d.k();
        if (proxyState.b.isNullLink(columnInfo.postIndex)) {
            return null;
        }
        return proxyState.d.a(Post2.class, proxyState.b.getLink(columnInfo.postIndex), false, Collections.<String>emptyList());
    }


    /**
     * Writes sticky, read by getSticky.
     */
    @Override
    public void setStarred(boolean value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            Row row = proxyState.b;
            row.getTable().a(columnInfo.stickyIndex, row.getIndex(), value, true);
        } else {
            proxyState.d.k();
            proxyState.b.setBoolean(columnInfo.stickyIndex, value);
        }
    }

    @Override
    public boolean getSticky() {
        proxyState.d.k();
        return proxyState.b.getBoolean(columnInfo.stickyIndex);
    }


    /**
     * Writes chatMessagesNotFetched, read by getChatMessagesNotFetched.
     */
    @Override
    public void setHidden(boolean value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            Row row = proxyState.b;
            row.getTable().a(columnInfo.chatMessagesNotFetchedIndex, row.getIndex(), value, true);
        } else {
            proxyState.d.k();
            proxyState.b.setBoolean(columnInfo.chatMessagesNotFetchedIndex, value);
        }
    }

    @Override
    public boolean getChatMessagesNotFetched() {
        proxyState.d.k();
        return proxyState.b.getBoolean(columnInfo.chatMessagesNotFetchedIndex);
    }


    /**
     * Writes lastUpdatedAt as a date; null goes through the null overload or setNull, which
     * getLastUpdatedAt detects with isNull.
     */
    @Override
    public void setLastActivityAt(Date value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            Row row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.lastUpdatedAtIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.lastUpdatedAtIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.d.k();
            if (value == null) {
                proxyState.b.setNull(columnInfo.lastUpdatedAtIndex);
            } else {
                proxyState.b.setDate(columnInfo.lastUpdatedAtIndex, value);
            }
        }
    }

    /**
     * Checks isNull before calling getDate, so a cleared column yields null instead of reaching
     * getDate.
     */
    @Override
    public Date getLastUpdatedAt() {
        proxyState.d.k();
        if (proxyState.b.isNull(columnInfo.lastUpdatedAtIndex)) {
            return null;
        }
        return proxyState.b.getDate(columnInfo.lastUpdatedAtIndex);
    }


    /**
     * Writes unreadCount through the integer writers, as setType does; the int widens to the
     * stored long without loss.
     */
    @Override
    public void setUnreadCount(int value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            Row row = proxyState.b;
            row.getTable().b(columnInfo.unreadCountIndex, row.getIndex(), value, true);
        } else {
            proxyState.d.k();
            proxyState.b.setLong(columnInfo.unreadCountIndex, value);
        }
    }

    /**
     * Narrows the stored long to int the same way getChatType does.
     */
    @Override
    public int getUnreadCount2() {
        proxyState.d.k();
        return (int) proxyState.b.getLong(columnInfo.unreadCountIndex);
    }


    /**
     * Writes muted, read by getMuted.
     */
    @Override
    public void setMuted(boolean value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            Row row = proxyState.b;
            row.getTable().a(columnInfo.mutedIndex, row.getIndex(), value, true);
        } else {
            proxyState.d.k();
            proxyState.b.setBoolean(columnInfo.mutedIndex, value);
        }
    }

    @Override
    public boolean getMuted() {
        proxyState.d.k();
        return proxyState.b.getBoolean(columnInfo.mutedIndex);
    }


    /**
     * Links the user column, mirroring setContent: the excluded-field check looks for "user", a
     * plain CachedUser is passed through the realm's a first, and null clears the link.
     */
    @Override
    public void setPartner(CachedUser value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            if (proxyState.f.contains("user")) {
                return;
            }
            if (value != null && !(value instanceof RealmObjectProxy)) {
                value = ((Realm) proxyState.d).a(value, new ImportFlag[]{});
            }
            Row row = proxyState.b;
            if (value == null) {
                row.nullifyLink(columnInfo.userIndex);
            } else {
                proxyState.a(value);
                row.getTable().a(columnInfo.userIndex, row.getIndex(), ((RealmObjectProxy) value).D0().b.getIndex(), true);
            }
        } else {
            proxyState.d.k();
            if (value == null) {
                proxyState.b.nullifyLink(columnInfo.userIndex);
            } else {
                proxyState.a(value);
                proxyState.b.setLink(columnInfo.userIndex, ((RealmObjectProxy) value).D0().b.getIndex());
            }
        }
    }

    /**
     * Same null-link check as getPost, then asks the realm's a for a CachedUser at the linked row
     * index.
     */
    @Override
    public CachedUser getUser() {
        proxyState.d.k();
        if (proxyState.b.isNullLink(columnInfo.userIndex)) {
            return null;
        }
        return proxyState.d.a(CachedUser.class, proxyState.b.getLink(columnInfo.userIndex), false, Collections.<String>emptyList());
    }


    /**
     * Writes draft; null clears the column, and getDraft returns what the row holds.
     */
    @Override
    public void setDraft(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            Row row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.draftIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.draftIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.d.k();
            if (value == null) {
                proxyState.b.setNull(columnInfo.draftIndex);
            } else {
                proxyState.b.setString(columnInfo.draftIndex, value);
            }
        }
    }

    @Override
    public String getDraft() {
        proxyState.d.k();
        return proxyState.b.getString(columnInfo.draftIndex);
    }

    /**
     * Reads lastChatMessage, the column setLastMessageId writes.
     */
    @Override
    public String getLastChatMessage() {
        proxyState.d.k();
        return proxyState.b.getString(columnInfo.lastChatMessageIndex);
    }

    /**
     * Reads lastChatMessageId, the column setOwnerId writes.
     */
    @Override
    public String getLastChatMessageId() {
        proxyState.d.k();
        return proxyState.b.getString(columnInfo.lastChatMessageIdIndex);
    }

    /**
     * Builds a one-line dump of every column in schema order, such as "LocalChatRecord =
     * proxy[{chatId:c1},{chatType:0},...]". When RealmObject.a(this) is false it returns "Invalid
     * object" without reading the row. Nullable strings and the date print as "null", and the post
     * and user links print only the type names LocalPost and LocalUser, never their contents, so
     * printing never walks into linked records.
     */
    @Override
    public String toString() {
        if (!RealmObject.a(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("LocalChatRecord = proxy[");
        stringBuilder.append("{chatId:");
        // Each nullable getter is called twice, once for the null test and once for the value, so
        // each such column is read from the row twice.
        stringBuilder.append(getChatId() != null ? getChatId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{chatType:");
        stringBuilder.append(getChatType());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{firstChatMessageId:");
        stringBuilder.append(getFirstChatMessageId() != null ? getFirstChatMessageId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastReplierId:");
        stringBuilder.append(getLastReplierId() != null ? getLastReplierId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastReplierDisplayName:");
        stringBuilder.append(getLastReplierDisplayName() != null ? getLastReplierDisplayName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastChatMessageId:");
        stringBuilder.append(getLastChatMessageId() != null ? getLastChatMessageId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastChatMessage:");
        stringBuilder.append(getLastChatMessage() != null ? getLastChatMessage() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastUpdatedAt:");
        stringBuilder.append(getLastUpdatedAt() != null ? getLastUpdatedAt() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{unreadCount:");
        stringBuilder.append(getUnreadCount2());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{muted:");
        stringBuilder.append(getMuted());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{currentUserMentioned:");
        stringBuilder.append(getCurrentUserMentioned());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{draft:");
        stringBuilder.append(getDraft() != null ? getDraft() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{chatMessagesNotFetched:");
        stringBuilder.append(getChatMessagesNotFetched());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{chatMessageFailedToSend:");
        stringBuilder.append(getChatMessageFailedToSend());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sticky:");
        stringBuilder.append(getSticky());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{post:");
        stringBuilder.append(getPost() != null ? "LocalPost" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{user:");
        stringBuilder.append(getUser() != null ? "LocalUser" : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Returns the proxyState holding this record's realm and row; copyOrUpdate and the link
     * setters read a linked object's row index through this method.
     */
    @Override
    public ProxyState<?> D0() {
        return proxyState;
    }

    /**
     * Combines the realm's b.c string, the table name and the row index with the usual 31
     * multiplier, so two proxies on the same row hash alike. With both strings null and row 5: 17
     * becomes 527, then 16337, then 31 × 16337 + 5 = 506452. The row index is folded into an int
     * by XORing its high and low 32-bit halves.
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
     * Two proxies are equal only when both are exactly this class and share the realm's b.c
     * string, the table name and the row index; column values are never compared, so two rows with
     * identical contents are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || LocalChatRecordRealmProxy.class != o.getClass()) return false;

        LocalChatRecordRealmProxy aLocalChat = (LocalChatRecordRealmProxy)o;

        String path = proxyState.d.b.c;
        String otherPath = aLocalChat.proxyState.d.b.c;
        // Null-safe comparison: two null paths match, while one null and one non-null path do not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.b.getTable().c();
        String otherTableName = aLocalChat.proxyState.b.getTable().c();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        return proxyState.b.getIndex() == aLocalChat.proxyState.b.getIndex();
    }


    /**
     * Builds a new ColumnInfo for the given schema on each call.
     */
    public static ColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new ColumnInfo(schemaInfo);
    }

    /**
     * Stores a Chat in realm and returns the stored object. An object already bound to a realm
     * with the same b.c comes back unchanged, and one bound to a realm whose a differs makes it
     * throw. Otherwise, with update true, chatId is looked up as the primary key: a match wraps
     * that row and overwrites every column, and no match falls through to creating a row. cache
     * maps each source object to its copy, so an object met twice in one graph is copied once.
     */
    public static Chat copyOrUpdate(Realm realm, ColumnInfo columnInfo, Chat object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Only a RealmObjectProxy is checked for an owning realm; any other Chat goes straight on
        // to copying.
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy objectProxy = (RealmObjectProxy) object;
            if (objectProxy.D0().d != null) {
                BaseRealm otherRealm = objectProxy.D0().d;
                // A differing a is refused with an exception before the b.c comparison is reached.
                if (otherRealm.a != realm.a) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // A matching b.c returns the object itself, without touching the cache or writing
                // any column.
                if (otherRealm.b.c.equals(realm.b.c)) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.j.get();
        // An object already copied earlier in this same copy tree returns that copy, so shared or
        // cyclic references end up on one row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Chat) cachedRealmObject;
        }

        LocalChatRecordRealmProxy realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.k.b(Chat.class);
            long pkColumnIndex = columnInfo.chatIdIndex;

            // A null chatId is searched with the one-argument a and a non-null one with the value,
            // so a row keyed by null can also be matched. For chatId "c1" stored at row 4,
            // rowIndex becomes 4 and that row is wrapped below.
            long rowIndex;
            String value = object.getChatId();
            if (value == null) {
                rowIndex = table.a(pkColumnIndex);
            } else {
                rowIndex = table.a(pkColumnIndex, value);
            }
            // -1 means no row has this primary key yet
            if (rowIndex == -1L) {
                // Switching to false sends the object down the insert branch even though update
                // was requested.
                canUpdate = false;
            } else {
                // The context is filled only for the constructor, which binds the proxy to it in
                // f1; the finally calls a() on the context whether or not construction throws.
                try {
                    UncheckedRow uncheckedRow = table.e(rowIndex);
                    List<String> excludeFields = Collections.emptyList();
                    realmObjectContext.a = realm;
                    realmObjectContext.b = uncheckedRow;
                    realmObjectContext.c = columnInfo;
                    realmObjectContext.d = false;
                    realmObjectContext.e = excludeFields;
                    realmObject = new LocalChatRecordRealmProxy();
                    // Caching here, before the linked post and user are copied, means any lookup
                    // of this object in the shared cache during those copies finds this proxy.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    realmObjectContext.a();
                }
            }
        }

        // Update branch: every column is collected in an OsObjectBuilder over the table and k() is
        // called on it; the proxy built above already wraps the matched row, so that proxy is
        // returned.
        if (canUpdate) {
            Table table = realm.k.b(Chat.class);
            // The builder is sized by maxColumnIndexValue and carries the caller's import flags.
            OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

            // Every scalar column is taken from the source's getters, chatId included, so the
            // matched row is rewritten with the key it was found by.
            builder.a(columnInfo.chatIdIndex, object.getChatId());
            builder.a(columnInfo.chatTypeIndex, object.getChatType());
            builder.a(columnInfo.firstChatMessageIdIndex, object.getFirstChatMessageId());
            builder.a(columnInfo.lastReplierIdIndex, object.getLastReplierId());
            builder.a(columnInfo.lastReplierDisplayNameIndex, object.getLastReplierDisplayName());
            builder.a(columnInfo.lastChatMessageIdIndex, object.getLastChatMessageId());
            builder.a(columnInfo.lastChatMessageIndex, object.getLastChatMessage());
            builder.a(columnInfo.lastUpdatedAtIndex, object.getLastUpdatedAt());
            builder.a(columnInfo.unreadCountIndex, object.getUnreadCount2());
            builder.a(columnInfo.mutedIndex, object.getMuted());
            builder.a(columnInfo.currentUserMentionedIndex, object.getCurrentUserMentioned());
            builder.a(columnInfo.draftIndex, object.getDraft());
            builder.a(columnInfo.chatMessagesNotFetchedIndex, object.getChatMessagesNotFetched());
            builder.a(columnInfo.chatMessageFailedToSendIndex, object.getChatMessageFailedToSend());
            builder.a(columnInfo.stickyIndex, object.getSticky());

            // For the post link, null adds a null entry, a cached copy is reused, and an uncached
            // post is copied through LocalPostProxy.copyOrUpdate with update passed as true
            // regardless of this call's argument; the insert branch below passes update instead.
            Post2 postObj = object.getPost();
            if (postObj == null) {
                OsObjectBuilder.nativeAddNull(builder.d, columnInfo.postIndex);
            } else {
                Post2 cachepost = (Post2) cache.get(postObj);
                if (cachepost != null) {
                    builder.a(columnInfo.postIndex, cachepost);
                } else {
                    RealmSchema schemaPost = realm.k;
                    schemaPost.a();
                    builder.a(columnInfo.postIndex, LocalPostProxy.copyOrUpdate(realm, (LocalPostProxy.LocalPostColumnInfo)schemaPost.f.a(Post2.class), postObj, true, cache, flags));
                }
            }

            // Same three cases for the user link, copied through LocalUserProxy.copyOrUpdate,
            // again with update passed as true.
            CachedUser userObj = object.getUser();
            if (userObj == null) {
                OsObjectBuilder.nativeAddNull(builder.d, columnInfo.userIndex);
            } else {
                CachedUser cacheuser = (CachedUser) cache.get(userObj);
                if (cacheuser != null) {
                    builder.a(columnInfo.userIndex, cacheuser);
                } else {
                    RealmSchema schemaUser = realm.k;
                    schemaUser.a();
                    builder.a(columnInfo.userIndex, LocalUserProxy.copyOrUpdate(realm, (LocalUserProxy.LocalUserColumnInfo)schemaUser.f.a(CachedUser.class), userObj, true, cache, flags));
                }
            }

            builder.k();
            return realmObject;
        } else {
            // The cache is checked a second time before inserting; a hit returns the earlier copy
            // instead of adding another row.
            RealmObjectProxy cachedRealmObject2 = cache.get(object);
            if (cachedRealmObject2 != null) {
                return (Chat) cachedRealmObject2;
            } else {
                // Only scalar columns go into this builder; j() yields the new row, and the links
                // are set afterwards through the new proxy's setContent and setPartner, which
                // write through that row.
                Table table = realm.k.b(Chat.class);
                OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

                builder.a(columnInfo.chatIdIndex, object.getChatId());
                builder.a(columnInfo.chatTypeIndex, object.getChatType());
                builder.a(columnInfo.firstChatMessageIdIndex, object.getFirstChatMessageId());
                builder.a(columnInfo.lastReplierIdIndex, object.getLastReplierId());
                builder.a(columnInfo.lastReplierDisplayNameIndex, object.getLastReplierDisplayName());
                builder.a(columnInfo.lastChatMessageIdIndex, object.getLastChatMessageId());
                builder.a(columnInfo.lastChatMessageIndex, object.getLastChatMessage());
                builder.a(columnInfo.lastUpdatedAtIndex, object.getLastUpdatedAt());
                builder.a(columnInfo.unreadCountIndex, object.getUnreadCount2());
                builder.a(columnInfo.mutedIndex, object.getMuted());
                builder.a(columnInfo.currentUserMentionedIndex, object.getCurrentUserMentioned());
                builder.a(columnInfo.draftIndex, object.getDraft());
                builder.a(columnInfo.chatMessagesNotFetchedIndex, object.getChatMessagesNotFetched());
                builder.a(columnInfo.chatMessageFailedToSendIndex, object.getChatMessageFailedToSend());
                builder.a(columnInfo.stickyIndex, object.getSticky());

                UncheckedRow newRow = builder.j();
                // Unlike the update path, the column info here comes from realm.l()'s schema for
                // Chat rather than the columnInfo argument, and a() runs on the context right
                // after construction without a finally.
                final BaseRealm.RealmObjectContext newObjectContext = BaseRealm.j.get();
                RealmSchema schema = realm.l();
                schema.a();
                app.model.internal.ColumnInfo newColumnInfo = schema.f.a(Chat.class);
                List<String> excludeFields = Collections.emptyList();
                newObjectContext.a = realm;
                newObjectContext.b = newRow;
                newObjectContext.c = newColumnInfo;
                newObjectContext.d = false;
                newObjectContext.e = excludeFields;
                LocalChatRecordRealmProxy newObject = new LocalChatRecordRealmProxy();
                newObjectContext.a();
                // The new proxy is cached before its links are copied, so any cache lookup of this
                // object during the link copies below finds the new proxy.
                cache.put(object, newObject);

                // Post link: null clears it, a cached copy is reused, and otherwise the post is
                // copied with this call's update flag and then linked.
                Post2 postObj = object.getPost();
                if (postObj == null) {
                    newObject.setContent(null);
                } else {
                    Post2 cachepost = (Post2) cache.get(postObj);
                    if (cachepost != null) {
                        newObject.setContent(cachepost);
                    } else {
                        RealmSchema schemaPost = realm.k;
                        schemaPost.a();
                        newObject.setContent(LocalPostProxy.copyOrUpdate(realm, (LocalPostProxy.LocalPostColumnInfo)schemaPost.f.a(Post2.class), postObj, update, cache, flags));
                    }
                }

                // Same three cases for the user link, set through setPartner.
                CachedUser userObj = object.getUser();
                if (userObj == null) {
                    newObject.setPartner(null);
                } else {
                    CachedUser cacheuser = (CachedUser) cache.get(userObj);
                    if (cacheuser != null) {
                        newObject.setPartner(cacheuser);
                    } else {
                        RealmSchema schemaUser = realm.k;
                        schemaUser.a();
                        newObject.setPartner(LocalUserProxy.copyOrUpdate(realm, (LocalUserProxy.LocalUserColumnInfo)schemaUser.f.a(CachedUser.class), userObj, update, cache, flags));
                    }
                }

                return newObject;
            }
        }
    }

    /**
     * Describes the expected LocalChatRecord schema: 15 scalar properties, each given a name, a
     * type and three flags, then post and user as OBJECT links to LocalPost and LocalUser. chatId
     * is the only property with its first flag set, and it is the column copyOrUpdate searches as
     * the primary key. The second flag is set for chatId, chatType, lastReplierId and
     * lastUpdatedAt; the third is set for every INTEGER and BOOLEAN property and for no STRING or
     * DATE one.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.a_2 builder = new OsObjectSchemaInfo.a_2("LocalChatRecord", 17, 0);
        builder.a("chatId", RealmFieldType.STRING, true, true, false);
        builder.a("chatType", RealmFieldType.INTEGER, false, true, true);
        builder.a("firstChatMessageId", RealmFieldType.STRING, false, false, false);
        builder.a("lastReplierId", RealmFieldType.STRING, false, true, false);
        builder.a("lastReplierDisplayName", RealmFieldType.STRING, false, false, false);
        builder.a("lastChatMessageId", RealmFieldType.STRING, false, false, false);
        builder.a("lastChatMessage", RealmFieldType.STRING, false, false, false);
        builder.a("lastUpdatedAt", RealmFieldType.DATE, false, true, false);
        builder.a("unreadCount", RealmFieldType.INTEGER, false, false, true);
        builder.a("muted", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("currentUserMentioned", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("draft", RealmFieldType.STRING, false, false, false);
        builder.a("chatMessagesNotFetched", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("chatMessageFailedToSend", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("sticky", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("post", RealmFieldType.OBJECT, "LocalPost");
        builder.a("user", RealmFieldType.OBJECT, "LocalUser");
        return builder.a();
    }
}

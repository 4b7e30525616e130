/*
 * Maps ChatMessage objects onto rows of the "LocalChatMessage" table: each getter reads one column
 * of the row held in proxyState, each setter writes it, and the gift list is read and rewritten
 * through an OsList on the awards column. Column keys come from ChatMessageColumnInfo, which
 * resolves them by name from the schema, while createExpectedObjectSchemaInfo declares the 15
 * properties the table is expected to have. copyOrUpdate is the entry point for storing an object:
 * it returns objects already in the same Realm, reuses entries of the shared cache, and otherwise
 * copies into a new row or overwrites the row with the same objectId. Proxies are created only
 * after the thread-local BaseRealm.objectContext is filled, whose fields realm$injectObjectContext
 * then copies into a new ProxyState. equals and hashCode identify a proxy by Realm string, table
 * name and row index, not by field values.
 */
package app.model;

import app.data.realm.ChatMessage;
import app.data.realm.Gift;
import app.model.BaseRealm;
import io.realm.ImportFlag;
import io.realm.ProxyState;
import io.realm.Realm;
import io.realm.RealmFieldType;
import app.model.RealmList;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.RealmSchema;
import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/** Realm proxy for {@link ChatMessage}, stored as "LocalChatMessage". */
public class LocalChatMessageRealmProxy extends ChatMessage
    implements RealmObjectProxy, LocalChatMessageRealmProxyInterface {

    /**
     * Column keys for every property; getters and setters index the row with these, so they must
     * match the table the row belongs to.
     */
    public ChatMessageColumnInfo columnInfo;
    /**
     * Filled by realm$injectObjectContext: b holds the row, d the Realm whose checkIfValid guards
     * every access, e and f the values taken from the object context.
     */
    public ProxyState<ChatMessage> proxyState;
    /**
     * Lazily built wrapper over the awards column; getItems creates it once and returns the same
     * instance afterwards.
     */
    public RealmList<Gift> itemsRealmList;
    /**
     * Built once at class load; it lists the same 15 property names that ChatMessageColumnInfo
     * later looks up.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    public LocalChatMessageRealmProxy() {
        proxyState.a();
    }


    /**
     * Exposes the ProxyState so other code, such as copyOrUpdate and setItems, can reach the Realm
     * and row behind any proxy.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }


    /**
     * Reads the "type" column. The stored long is narrowed with an int cast that keeps the low 32
     * bits, so a stored 4294967297 (2^32 + 1) comes back as 1.
     */
    @Override
    public int getCount() {
        proxyState.d.checkIfValid();
        return (int) proxyState.b.getLong(columnInfo.typeIndex);
    }

    /**
     * Writes the "type" column. When proxyState.a is set, the write is skipped unless proxyState.e
     * is true and then goes through the row's table with the row index; otherwise the Realm is
     * validated first and the row is written directly.
     */
    @Override
    public void setCount(int value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            final Row row = proxyState.b;
            row.getTable().b(columnInfo.typeIndex, row.getIndex(), value, true);
        } else {
            proxyState.d.checkIfValid();
            proxyState.b.setLong(columnInfo.typeIndex, value);
        }
    }


    /**
     * Reads the "senderId" column of the current row; a null column yields null.
     */
    @Override
    public String getAuthorName() {
        proxyState.d.checkIfValid();
        return proxyState.b.getString(columnInfo.senderIdIndex);
    }

    /**
     * Writes the "senderId" column; a null value stores a null cell instead of a string, in both
     * the table-level and the direct-row branch.
     */
    @Override
    public void setAuthorName(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            final Row row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.senderIdIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.senderIdIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.d.checkIfValid();
            if (value == null) {
                proxyState.b.setNull(columnInfo.senderIdIndex);
            } else {
                proxyState.b.setString(columnInfo.senderIdIndex, value);
            }
        }
    }


    /**
     * Reads the "senderDisplayName" column after validating the Realm.
     */
    @Override
    public String getTitle() {
        proxyState.d.checkIfValid();
        return proxyState.b.getString(columnInfo.senderDisplayNameIndex);
    }

    /**
     * Writes the "senderDisplayName" column, following the same two-branch rule as the other
     * string setters: skipped when proxyState.a is set and proxyState.e is false, null mapped to a
     * null cell.
     */
    @Override
    public void setTitle(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            final Row row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.senderDisplayNameIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.senderDisplayNameIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.d.checkIfValid();
            if (value == null) {
                proxyState.b.setNull(columnInfo.senderDisplayNameIndex);
            } else {
                proxyState.b.setString(columnInfo.senderDisplayNameIndex, value);
            }
        }
    }


    /**
     * Reads the "receiverId" column after validating the Realm.
     */
    @Override
    public String getSubtitle() {
        proxyState.d.checkIfValid();
        return proxyState.b.getString(columnInfo.receiverIdIndex);
    }

    /**
     * Writes the "receiverId" column; the same skip rule and null handling apply as for the other
     * string setters.
     */
    @Override
    public void setSubtitle(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            final Row row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.receiverIdIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.receiverIdIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.d.checkIfValid();
            if (value == null) {
                proxyState.b.setNull(columnInfo.receiverIdIndex);
            } else {
                proxyState.b.setString(columnInfo.receiverIdIndex, value);
            }
        }
    }

    /**
     * Reads "objectId", the only property whose first flag is set in
     * createExpectedObjectSchemaInfo and the column copyOrUpdate searches when update is
     * requested.
     */
    @Override
    public String getId() {
        proxyState.d.checkIfValid();
        return proxyState.b.getString(columnInfo.objectIdIndex);
    }

    /**
     * When proxyState.a is set the call does nothing; otherwise it validates the Realm and then
     * always throws, so a stored row's objectId can never be changed through this proxy.
     */
    @Override
    public void setId(String value) {
        if (proxyState.a) {
            // Do nothing
        } else {
            proxyState.d.checkIfValid();
            throw new RealmException("Primary key field 'objectId' cannot be changed after object was created.");
        }
    }

    /**
     * Reads the "mentionedUserIdsList" column, which is a single string column, not a list.
     */
    @Override
    public String getDescription() {
        proxyState.d.checkIfValid();
        return proxyState.b.getString(columnInfo.mentionedUserIdsListIndex);
    }

    /**
     * Writes the "mentionedUserIdsList" string column; null stores a null cell.
     */
    @Override
    public void setDescription(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            final Row row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.mentionedUserIdsListIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.mentionedUserIdsListIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.d.checkIfValid();
            if (value == null) {
                proxyState.b.setNull(columnInfo.mentionedUserIdsListIndex);
            } else {
                proxyState.b.setString(columnInfo.mentionedUserIdsListIndex, value);
            }
        }
    }

    /**
     * Reads the "message" column after validating the Realm.
     */
    @Override
    public String getLabel() {
        proxyState.d.checkIfValid();
        return proxyState.b.getString(columnInfo.messageIndex);
    }

    /**
     * Writes the "message" column, with the same skip rule and null handling as the other string
     * setters.
     */
    @Override
    public void setLabel(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            final Row row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.messageIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.messageIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.d.checkIfValid();
            if (value == null) {
                proxyState.b.setNull(columnInfo.messageIndex);
            } else {
                proxyState.b.setString(columnInfo.messageIndex, value);
            }
        }
    }

    /**
     * Reads the "searchableText" column after validating the Realm.
     */
    @Override
    public String getUrl() {
        proxyState.d.checkIfValid();
        return proxyState.b.getString(columnInfo.searchableTextIndex);
    }

    /**
     * Writes the "searchableText" column; null stores a null cell.
     */
    @Override
    public void setUrl(String value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            final Row row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.searchableTextIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.searchableTextIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.d.checkIfValid();
            if (value == null) {
                proxyState.b.setNull(columnInfo.searchableTextIndex);
            } else {
                proxyState.b.setString(columnInfo.searchableTextIndex, value);
            }
        }
    }


    /**
     * Reads the "isMediaMessage" boolean column.
     */
    @Override
    public boolean isEnabled() {
        proxyState.d.checkIfValid();
        return (boolean) proxyState.b.getBoolean(columnInfo.isMediaMessageIndex);
    }

    /**
     * Writes the "isMediaMessage" column; a primitive boolean is never null, so no null branch is
     * needed.
     */
    @Override
    public void setEnabled(boolean value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            final Row row = proxyState.b;
            row.getTable().a(columnInfo.isMediaMessageIndex, row.getIndex(), value, true);
        } else {
            proxyState.d.checkIfValid();
            proxyState.b.setBoolean(columnInfo.isMediaMessageIndex, value);
        }
    }


    /**
     * Reads the "isRecalled" boolean column.
     */
    @Override
    public boolean isPinned() {
        proxyState.d.checkIfValid();
        return (boolean) proxyState.b.getBoolean(columnInfo.isRecalledIndex);
    }

    /**
     * Writes the "isRecalled" column, skipped when proxyState.a is set and proxyState.e is false.
     */
    @Override
    public void setPinned(boolean value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            final Row row = proxyState.b;
            row.getTable().a(columnInfo.isRecalledIndex, row.getIndex(), value, true);
        } else {
            proxyState.d.checkIfValid();
            proxyState.b.setBoolean(columnInfo.isRecalledIndex, value);
        }
    }


    /**
     * Returns the cached list when present; otherwise wraps the OsList of the awards column with
     * the proxy's Realm and keeps it, so later calls and edits share one list object.
     */
    @SuppressWarnings("cast")
    @Override
    public RealmList<Gift> getItems() {
        proxyState.d.checkIfValid();
        // use the cached value if available
        if (itemsRealmList != null) {
            return itemsRealmList;
        } else {
            OsList osList = proxyState.b.getModelList(columnInfo.awardsIndex);
            itemsRealmList = new RealmList<Gift>(Gift.class, osList, proxyState.d);
            return itemsRealmList;
        }
    }

    /**
     * Replaces the awards link list. When proxyState.a is set, the call returns early if
     * proxyState.e is false or the field name "awards" is in proxyState.f. An unmanaged input list
     * is rebuilt so that null entries and existing proxies are kept while plain Gift objects are
     * first copied into the Realm, because the link step below casts each element to
     * RealmObjectProxy.
     */
    @Override
    public void setItems(RealmList<Gift> value) {
        if (proxyState.a) {
            if (!proxyState.e || proxyState.f.contains("awards")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.d;
                final RealmList<Gift> original = value;
                value = new RealmList<Gift>();

                for (Gift item : original) {
                    if (item == null || item instanceof RealmObjectProxy) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        // The same validation and link step runs in both branches, including after the rebuild
        // above.
        proxyState.d.checkIfValid();
        OsList osList = proxyState.b.getModelList(columnInfo.awardsIndex);
        int index = 0;
        // With equal sizes each slot is overwritten in place: old 3 links, new 3 gifts gives three
        // set calls. Any other size clears the list and appends: old 3, new 2 gives a clear and
        // two appends.
        if (value != null && value.size() == osList.a()) {
            // Lists of equal length are updated element by element
            int objects = value.size();
            for (index = 0; index < objects; index++) {
                Gift linkedObject = value.get(index);
                proxyState.a(linkedObject);
                osList.a(index, ((RealmObjectProxy) linkedObject).realmGet$proxyState().b.getIndex());
            }
        } else {
            // Clearing happens before the null check, so passing null empties the stored list and
            // leaves it empty.
            OsList.nativeRemoveAll(osList.a);
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (index = 0; index < objects; index++) {
                Gift linkedObject = value.get(index);
                proxyState.a(linkedObject);
                OsList.nativeAddRow(osList.a, ((RealmObjectProxy) linkedObject).realmGet$proxyState().b.getIndex());
            }
        }
    }

    /**
     * Reads the "sendStatus" column; like getCount, the long is cast to int and keeps only its low
     * 32 bits.
     */
    @Override
    public int getPriority() {
        proxyState.d.checkIfValid();
        return (int) proxyState.b.getLong(columnInfo.sendStatusIndex);
    }

    /**
     * Writes the "sendStatus" column through the same two branches as setCount.
     */
    @Override
    public void setPriority(int value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            final Row row = proxyState.b;
            row.getTable().b(columnInfo.sendStatusIndex, row.getIndex(), value, true);
        } else {
            proxyState.d.checkIfValid();
            proxyState.b.setLong(columnInfo.sendStatusIndex, value);
        }
    }


    /**
     * Reads the "deprecated" boolean column.
     */
    @Override
    public boolean isActive() {
        proxyState.d.checkIfValid();
        return (boolean) proxyState.b.getBoolean(columnInfo.deprecatedIndex);
    }

    /**
     * Writes the "deprecated" boolean column, skipped when proxyState.a is set and proxyState.e is
     * false.
     */
    @Override
    public void setActive(boolean value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            final Row row = proxyState.b;
            row.getTable().a(columnInfo.deprecatedIndex, row.getIndex(), value, true);
        } else {
            proxyState.d.checkIfValid();
            proxyState.b.setBoolean(columnInfo.deprecatedIndex, value);
        }
    }

    /**
     * Runs its body only once per instance: if proxyState already exists it returns, so a later
     * context cannot rebind the proxy. It copies the thread-local context fields into a new
     * ProxyState, so copyOrUpdate and copy fill that context before constructing a proxy.
     */
    @Override
    public void realm$injectObjectContext() {
        if (proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        columnInfo = (ChatMessageColumnInfo) context.c;
        ProxyState<ChatMessage> realmObjectContext = new ProxyState<ChatMessage>(this);
        proxyState = realmObjectContext;
        realmObjectContext.d = context.a;
        realmObjectContext.b = context.b;
        realmObjectContext.e = context.d;
        realmObjectContext.f = context.e;
    }

    /**
     * Checks for a null cell first and returns null for it; otherwise returns the stored Date of
     * the "updatedAt" column.
     */
    @Override
    public Date getUpdatedAt() {
        proxyState.d.checkIfValid();
        if (proxyState.b.isNull(columnInfo.updatedAtIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.b.getDate(columnInfo.updatedAtIndex);
    }

    /**
     * Writes the "updatedAt" column; null stores a null cell, any other Date is stored as given.
     */
    @Override
    public void setUpdatedAt(Date value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            final Row row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.updatedAtIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.updatedAtIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.d.checkIfValid();
            if (value == null) {
                proxyState.b.setNull(columnInfo.updatedAtIndex);
            } else {
                proxyState.b.setDate(columnInfo.updatedAtIndex, value);
            }
        }
    }


    /**
     * Same null-first read as getUpdatedAt, for the "createdAt" column.
     */
    @Override
    public Date getCreatedAt() {
        proxyState.d.checkIfValid();
        if (proxyState.b.isNull(columnInfo.createdAtIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.b.getDate(columnInfo.createdAtIndex);
    }

    /**
     * Writes the "createdAt" column; null stores a null cell.
     */
    @Override
    public void setCreatedAt(Date value) {
        if (proxyState.a) {
            if (!proxyState.e) {
                return;
            }
            final Row row = proxyState.b;
            if (value == null) {
                row.getTable().a(columnInfo.createdAtIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.createdAtIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.d.checkIfValid();
            if (value == null) {
                proxyState.b.setNull(columnInfo.createdAtIndex);
            } else {
                proxyState.b.setDate(columnInfo.createdAtIndex, value);
            }
        }
    }

    /**
     * Declares 15 properties, matching the 15 passed to the builder and to ChatMessageColumnInfo.
     * objectId is the only property with its first flag set, and awards is the only LIST, linked
     * to "LocalContentAward"; changing names here requires the same change in
     * ChatMessageColumnInfo and toString.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        final OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("LocalChatMessage", 15, 0);
        builder.a("objectId", RealmFieldType.STRING, true, true, false);
        builder.a("type", RealmFieldType.INTEGER, false, true, true);
        builder.a("senderId", RealmFieldType.STRING, false, true, false);
        builder.a("senderDisplayName", RealmFieldType.STRING, false, false, false);
        builder.a("receiverId", RealmFieldType.STRING, false, true, false);
        builder.a("message", RealmFieldType.STRING, false, false, false);
        builder.a("searchableText", RealmFieldType.STRING, false, false, false);
        builder.a("isMediaMessage", RealmFieldType.BOOLEAN, false, true, true);
        builder.a("isRecalled", RealmFieldType.BOOLEAN, false, true, true);
        builder.a("mentionedUserIdsList", RealmFieldType.STRING, false, false, false);
        builder.a("awards", RealmFieldType.LIST, "LocalContentAward");
        builder.a("createdAt", RealmFieldType.DATE, false, true, false);
        builder.a("updatedAt", RealmFieldType.DATE, false, false, false);
        builder.a("sendStatus", RealmFieldType.INTEGER, false, true, true);
        builder.a("deprecated", RealmFieldType.BOOLEAN, false, true, true);
        return builder.a();
    }

    /**
     * Resolves column keys against the given schema; the schema must contain "LocalChatMessage"
     * for the lookups to succeed.
     */
    public static ChatMessageColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new ChatMessageColumnInfo(schemaInfo);
    }

    /**
     * Objects already bound to a Realm are checked first: a different value in field a throws,
     * while an equal string at b.c returns the object unchanged. Next the cache is consulted, so
     * an object reached twice in one graph maps to one stored row.
     */
    @SuppressWarnings("cast")
    public static ChatMessage copyOrUpdate(Realm realm, ChatMessageColumnInfo columnInfo, ChatMessage object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().d != null) {
                final BaseRealm otherRealm = proxy.realmGet$proxyState().d;
                if (otherRealm.a != realm.a) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.b.c.equals(realm.b.c)) {
                    return object;
                }
            }
        }
        // The thread-local context is fetched once and is only written below when a matching row
        // exists.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (ChatMessage) cachedRealmObject;
        }

        ChatMessage realmObject = null;
        boolean canUpdate = update;
        // A null objectId uses the null lookup on the key column and any other value the value
        // lookup; NO_MATCH falls back to copy, so update=true with an unknown key still inserts a
        // new row.
        if (canUpdate) {
            Table table = realm.k.b(ChatMessage.class);
            long pkColumnIndex = columnInfo.objectIdIndex;
            String value = object.getId();
            long rowIndex = (value == null) ? table.a(pkColumnIndex) : table.a(pkColumnIndex, value);
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    // The context fields are set before the proxy is constructed, since
                    // realm$injectObjectContext reads exactly these values.
                    UncheckedRow row = table.e(rowIndex);
                    objectContext.a = realm;
                    objectContext.b = row;
                    objectContext.c = columnInfo;
                    objectContext.d = false;
                    objectContext.e = Collections.<String>emptyList();
                    realmObject = new LocalChatMessageRealmProxy();
                    // The proxy is cached before update runs, so links back to the same object
                    // inside the gift list resolve to this proxy.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    // In a finally block so the context call runs even if proxy construction
                    // throws.
                    objectContext.a();
                }
            }
        }

        // canUpdate is true only when update was requested and a row with the same key was found.
        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Checks the cache again because copy is also reached from nested copies, where the object may
     * already have been stored.
     */
    private static ChatMessage copy(Realm realm, ChatMessageColumnInfo columnInfo, ChatMessage newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (ChatMessage) cachedRealmObject;
        }

        // All 14 scalar columns go into the builder first; the row is created only by the call
        // that follows them.
        Table table = realm.k.b(ChatMessage.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

        // Add all non-"object reference" fields
        builder.a(columnInfo.objectIdIndex, newObject.getId());
        builder.a(columnInfo.typeIndex, newObject.getCount());
        builder.a(columnInfo.senderIdIndex, newObject.getAuthorName());
        builder.a(columnInfo.senderDisplayNameIndex, newObject.getTitle());
        builder.a(columnInfo.receiverIdIndex, newObject.getSubtitle());
        builder.a(columnInfo.messageIndex, newObject.getLabel());
        builder.a(columnInfo.searchableTextIndex, newObject.getUrl());
        builder.a(columnInfo.isMediaMessageIndex, newObject.isEnabled());
        builder.a(columnInfo.isRecalledIndex, newObject.isPinned());
        builder.a(columnInfo.mentionedUserIdsListIndex, newObject.getDescription());
        builder.a(columnInfo.createdAtIndex, newObject.getCreatedAt());
        builder.a(columnInfo.updatedAtIndex, newObject.getUpdatedAt());
        builder.a(columnInfo.sendStatusIndex, newObject.getPriority());
        builder.a(columnInfo.deprecatedIndex, newObject.isActive());

        // Create the underlying object and cache it before setting any object/objectlist references
        UncheckedRow row = builder.j();
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmSchema realmSchema = realm.getSchema();
        realmSchema.a();
        // Column info for the proxy is taken from the Realm schema rather than the columnInfo
        // parameter.
        ColumnInfo superColumnInfo = realmSchema.f.a(ChatMessage.class);
        objectContext.a = realm;
        objectContext.b = row;
        objectContext.c = superColumnInfo;
        objectContext.d = false;
        objectContext.e = Collections.<String>emptyList();
        LocalChatMessageRealmProxy realmObjectCopy = new LocalChatMessageRealmProxy();
        objectContext.a();

        cache.put(newObject, realmObjectCopy);

        // Finally add the list of linked objects
        RealmList<Gift> awardsList = newObject.getItems();
        if (awardsList != null) {
            RealmList<Gift> awardsRealmList = realmObjectCopy.getItems();
            awardsRealmList.clear();
            for (int i = 0; i < awardsList.size(); i++) {
                // Each gift is reused from the cache when already handled in this call, else
                // copied with the same update flag that was passed in.
                Gift awardsItem = awardsList.get(i);
                Gift cacheitem = (Gift) cache.get(awardsItem);
                if (cacheitem != null) {
                    awardsRealmList.add(cacheitem);
                } else {
                    RealmSchema schemaColInfo = realm.k;
                    schemaColInfo.a();
                    GiftRealmProxy.GiftColumnInfo colInfo = (GiftRealmProxy.GiftColumnInfo) schemaColInfo.f.a(Gift.class);
                    awardsRealmList.add(GiftRealmProxy.copyOrUpdate(realm, colInfo, awardsItem, update, cache, flags));
                }
            }
        }

        return realmObjectCopy;
    }

    /**
     * Overwrites the found row with every field of newObject, including the key, and returns the
     * proxy built in copyOrUpdate.
     */
    private static ChatMessage update(Realm realm, ChatMessageColumnInfo columnInfo, ChatMessage realmObject, ChatMessage newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        Table table = realm.k.b(ChatMessage.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

        // Add all non-"object reference" fields
        builder.a(columnInfo.objectIdIndex, newObject.getId());
        builder.a(columnInfo.typeIndex, newObject.getCount());
        builder.a(columnInfo.senderIdIndex, newObject.getAuthorName());
        builder.a(columnInfo.senderDisplayNameIndex, newObject.getTitle());
        builder.a(columnInfo.receiverIdIndex, newObject.getSubtitle());
        builder.a(columnInfo.messageIndex, newObject.getLabel());
        builder.a(columnInfo.searchableTextIndex, newObject.getUrl());
        builder.a(columnInfo.isMediaMessageIndex, newObject.isEnabled());
        builder.a(columnInfo.isRecalledIndex, newObject.isPinned());
        builder.a(columnInfo.mentionedUserIdsListIndex, newObject.getDescription());

        // Add the list of linked objects
        RealmList<Gift> awardsList = newObject.getItems();
        if (awardsList != null) {
            RealmList<Gift> awardsManagedCopy = new RealmList<Gift>();
            for (int i = 0; i < awardsList.size(); i++) {
                Gift awardsItem = awardsList.get(i);
                Gift cacheItem = (Gift) cache.get(awardsItem);
                if (cacheItem != null) {
                    awardsManagedCopy.add(cacheItem);
                } else {
                    RealmSchema schema = realm.k;
                    schema.a();
                    GiftRealmProxy.GiftColumnInfo colInfo = (GiftRealmProxy.GiftColumnInfo) schema.f.a(Gift.class);
                    awardsManagedCopy.add(GiftRealmProxy.copyOrUpdate(realm, colInfo,
                        awardsItem, true, cache, flags));
                }
            }
            builder.a(columnInfo.awardsIndex, awardsManagedCopy);
        } else {
            builder.a(columnInfo.awardsIndex, new RealmList<Gift>());
        }

        // Add all non-"object reference" fields

        builder.a(columnInfo.createdAtIndex, newObject.getCreatedAt());
        builder.a(columnInfo.updatedAtIndex, newObject.getUpdatedAt());
        builder.a(columnInfo.sendStatusIndex, newObject.getPriority());
        builder.a(columnInfo.deprecatedIndex, newObject.isActive());
        // The builder is applied only after all columns and the list have been added; the returned
        // proxy reads the row, so it shows the new values.
        builder.k();
        return realmObject;
    }

    /**
     * Returns "Invalid object" for an invalid proxy. Otherwise each property appears as
     * {name:value}, null strings as "null", and the list only as its size, for example
     * {awards:RealmList<LocalContentAward>[2]}.
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("LocalChatMessage = proxy[");
        stringBuilder.append("{objectId:");
        String title = getId();
        stringBuilder.append(title != null ? getId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{type:");
        stringBuilder.append(getCount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{senderId:");
        String title2 = getAuthorName();
        stringBuilder.append(title2 != null ? getAuthorName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{senderDisplayName:");
        String title3 = getTitle();
        stringBuilder.append(title3 != null ? getTitle() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{receiverId:");
        String title4 = getSubtitle();
        stringBuilder.append(title4 != null ? getSubtitle() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{message:");
        String title5 = getLabel();
        stringBuilder.append(title5 != null ? getLabel() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{searchableText:");
        String title6 = getUrl();
        stringBuilder.append(title6 != null ? getUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isMediaMessage:");
        stringBuilder.append(isEnabled());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isRecalled:");
        stringBuilder.append(isPinned());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mentionedUserIdsList:");
        String title7 = getDescription();
        stringBuilder.append(title7 != null ? getDescription() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{awards:");
        stringBuilder.append("RealmList<LocalContentAward>[").append(getItems().size()).append("]");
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
        stringBuilder.append("{sendStatus:");
        stringBuilder.append(getPriority());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{deprecated:");
        stringBuilder.append(isActive());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Combines the string at proxyState.d.b.c, the table name and the row index. With both strings
     * null and row index 5: (0 + (0 + 527) * 31) * 31 + 5 = 506452. The last term folds the long
     * index into an int by XORing its high and low halves.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.d.b.c;
        String tableName = proxyState.b.getTable().c();
        long rowIndex = proxyState.b.getIndex();
        return ((tableName != null ? tableName.hashCode() : 0) + ((realmName != null ? realmName.hashCode() : 0) + 527) * 31) * 31 + (int) (rowIndex ^ (rowIndex >>> 32));
    }

    /**
     * Two proxies are equal only when both are exactly this class and share the Realm string,
     * table name and row index, so equal field values in different rows compare unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || LocalChatMessageRealmProxy.class != o.getClass()) {
            return false;
        }
        LocalChatMessageRealmProxy otherObj = (LocalChatMessageRealmProxy) o;

        String path = proxyState.d.b.c;
        String otherPath = otherObj.proxyState.d.b.c;
        if (path != null ? !path.equals(otherPath) : otherPath != null) {
            return false;
        }

        String tableName = proxyState.b.getTable().c();
        String otherTableName = otherObj.proxyState.b.getTable().c();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) {
            return false;
        }

        if (proxyState.b.getIndex() != otherObj.proxyState.b.getIndex()) {
            return false;
        }

        return true;
    }

    /**
     * Holds the column key of each property plus maxColumnIndex, which sizes the OsObjectBuilder
     * in copy and update.
     */
    public static final class ChatMessageColumnInfo extends ColumnInfo {

        public long objectIdIndex;
        public long typeIndex;
        public long senderIdIndex;
        public long senderDisplayNameIndex;
        public long receiverIdIndex;
        public long messageIndex;
        public long searchableTextIndex;
        public long isMediaMessageIndex;
        public long isRecalledIndex;
        public long mentionedUserIdsListIndex;
        public long awardsIndex;
        public long createdAtIndex;
        public long updatedAtIndex;
        public long sendStatusIndex;
        public long deprecatedIndex;
        public long maxColumnIndex;

        /**
         * Looks up each key by property name in the "LocalChatMessage" schema; the 15 lookups
         * match the count passed to super.
         */
        public ChatMessageColumnInfo(OsSchemaInfo schemaInfo) {
            super(15, true);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("LocalChatMessage");
            this.objectIdIndex = addColumnDetails("objectId", "objectId", objectSchemaInfo);
            this.typeIndex = addColumnDetails("type", "type", objectSchemaInfo);
            this.senderIdIndex = addColumnDetails("senderId", "senderId", objectSchemaInfo);
            this.senderDisplayNameIndex = addColumnDetails("senderDisplayName", "senderDisplayName", objectSchemaInfo);
            this.receiverIdIndex = addColumnDetails("receiverId", "receiverId", objectSchemaInfo);
            this.messageIndex = addColumnDetails("message", "message", objectSchemaInfo);
            this.searchableTextIndex = addColumnDetails("searchableText", "searchableText", objectSchemaInfo);
            this.isMediaMessageIndex = addColumnDetails("isMediaMessage", "isMediaMessage", objectSchemaInfo);
            this.isRecalledIndex = addColumnDetails("isRecalled", "isRecalled", objectSchemaInfo);
            this.mentionedUserIdsListIndex = addColumnDetails("mentionedUserIdsList", "mentionedUserIdsList", objectSchemaInfo);
            this.awardsIndex = addColumnDetails("awards", "awards", objectSchemaInfo);
            this.createdAtIndex = addColumnDetails("createdAt", "createdAt", objectSchemaInfo);
            this.updatedAtIndex = addColumnDetails("updatedAt", "updatedAt", objectSchemaInfo);
            this.sendStatusIndex = addColumnDetails("sendStatus", "sendStatus", objectSchemaInfo);
            this.deprecatedIndex = addColumnDetails("deprecated", "deprecated", objectSchemaInfo);
            this.maxColumnIndex = objectSchemaInfo.a();
        }

        /**
         * Copies all 16 longs from src to dst; both must be ChatMessageColumnInfo, or the casts
         * throw ClassCastException.
         */
        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final ChatMessageColumnInfo src = (ChatMessageColumnInfo) rawSrc;
            final ChatMessageColumnInfo dst = (ChatMessageColumnInfo) rawDst;
            dst.objectIdIndex = src.objectIdIndex;
            dst.typeIndex = src.typeIndex;
            dst.senderIdIndex = src.senderIdIndex;
            dst.senderDisplayNameIndex = src.senderDisplayNameIndex;
            dst.receiverIdIndex = src.receiverIdIndex;
            dst.messageIndex = src.messageIndex;
            dst.searchableTextIndex = src.searchableTextIndex;
            dst.isMediaMessageIndex = src.isMediaMessageIndex;
            dst.isRecalledIndex = src.isRecalledIndex;
            dst.mentionedUserIdsListIndex = src.mentionedUserIdsListIndex;
            dst.awardsIndex = src.awardsIndex;
            dst.createdAtIndex = src.createdAtIndex;
            dst.updatedAtIndex = src.updatedAtIndex;
            dst.sendStatusIndex = src.sendStatusIndex;
            dst.deprecatedIndex = src.deprecatedIndex;
            dst.maxColumnIndex = src.maxColumnIndex;
        }

    }
}

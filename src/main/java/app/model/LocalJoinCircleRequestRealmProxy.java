/*
 * Maps a CircleInvitation onto one row of the LocalJoinCircleRequest Realm table, reading and
 * writing its twelve columns through indexes held in LocalJoinCircleRequestColumnInfo. A proxy
 * takes its Realm, row and column indexes from the thread-local object context, which callers fill
 * before construction and clear afterwards, as copyOrUpdate does. Each setter has two paths: under
 * construction it writes through the Table only when defaults are accepted, and once built it
 * checks the Realm and writes to the row. copyOrUpdate turns a source object into a managed one,
 * overwriting the row with the same objectId or creating one.
 */
package app.model;

import app.model.BaseRealm;
import io.realm.ImportFlag;
import io.realm.ProxyState;
import io.realm.Realm;
import io.realm.RealmFieldType;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.RealmSchema;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import app.data.realm.CachedUser;
import app.data.realm.CircleInvitation;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalJoinCircleRequestRealmProxy
  extends CircleInvitation
  implements RealmObjectProxy, CatalogItemInterface {
  
  /**
   * Expected shape of the table, built once in the static block below from twelve persisted
   * properties.
   */
  public static final OsObjectSchemaInfo expectedObjectSchemaInfo;
  
  /**
   * Column indexes of this table; set only by realm$injectObjectContext, and every accessor reads
   * through it.
   */
  public LocalJoinCircleRequestColumnInfo columnInfo;
  
  /**
   * Realm, row and construction flags of this proxy; null until realm$injectObjectContext runs,
   * and every accessor dereferences it.
   */
  public ProxyState<CircleInvitation> proxyState;
  
  static {
    // Arguments are class name, persisted property count and computed property count: 12 persisted
    // and 0 computed properties follow.
    final OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("LocalJoinCircleRequest", 12, 0);
    // Flags after the type are primary key, indexed and required: objectId is a nullable primary
    // key, circleId is indexed, and only source and the four booleans are required and cannot hold
    // null.
    builder.addPersistedProperty("objectId", RealmFieldType.STRING, true, true, false);
    // requester links to a single LocalUser object and may be empty.
    builder.addPersistedLinkProperty("requester", RealmFieldType.OBJECT, "LocalUser");
    builder.addPersistedProperty("circleId", RealmFieldType.STRING, false, true, false);
    builder.addPersistedProperty("message", RealmFieldType.STRING, false, false, false);
    builder.addPersistedProperty("source", RealmFieldType.INTEGER, false, false, true);
    builder.addPersistedProperty("sourceId", RealmFieldType.STRING, false, false, false);
    builder.addPersistedProperty("accepted", RealmFieldType.BOOLEAN, false, false, true);
    builder.addPersistedProperty("expired", RealmFieldType.BOOLEAN, false, false, true);
    builder.addPersistedProperty("autoApproved", RealmFieldType.BOOLEAN, false, false, true);
    builder.addPersistedProperty("read", RealmFieldType.BOOLEAN, false, false, true);
    builder.addPersistedProperty("createdAt", RealmFieldType.DATE, false, false, false);
    builder.addPersistedProperty("updatedAt", RealmFieldType.DATE, false, false, false);
    expectedObjectSchemaInfo = builder.build();
  }
  
  /**
   * proxyState must already be set by realm$injectObjectContext when this body runs, or this line
   * throws NullPointerException; afterwards setters take the managed path instead of the
   * default-value path.
   */
  public LocalJoinCircleRequestRealmProxy() {
    this.proxyState.setConstructionFinished();
  }
  
  /**
   * Reads the circleId column; checkIfValid first throws if the Realm is closed or used from
   * another thread.
   */
  @SuppressWarnings("all")
  public String getLabel() {
    this.proxyState.realm.checkIfValid();
    return this.proxyState.row.getString(this.columnInfo.circleIdColumnIndex);
  }
  
  /**
   * Reads the source column as a long and narrows it to int, so a stored 4294967297 would come
   * back as 1; values written by setSource always fit.
   */
  @SuppressWarnings("all")
  public int getCount() {
    this.proxyState.realm.checkIfValid();
    return ((int)this.proxyState.row.getLong(this.columnInfo.sourceColumnIndex));
  }
  
  /**
   * Stores the requester link. Under construction it acts only when defaults are accepted and the
   * field is not excluded, and copies an unmanaged user into the Realm first; on the managed path
   * no copy is made.
   */
  @SuppressWarnings("all")
  public void setRequester(CachedUser value) {
    if (this.proxyState.underConstruction) {
      // copyOrUpdate builds proxies with acceptDefaultValue false, so calls made during that
      // construction do nothing.
      if (!this.proxyState.acceptDefaultValue) {
        return;
      }
      // if the field has been ignored, then, we must not manipulate it
      if (this.proxyState.excludeFields.contains("requester")) {
        return;
      }
      // An unmanaged value is copied into the Realm before it is linked.
      if (value != null && !(value instanceof RealmObjectProxy)) {
        value = (CachedUser) ((Realm) this.proxyState.realm).copyToRealm(value, new ImportFlag[0]);
      }
      final Row row = this.proxyState.row;
      if (value == null) {
        row.nullifyLink(columnInfo.requesterColumnIndex);
        return;
      }
      this.proxyState.checkValidObject(value);
      // Links by the target's row index; the final true marks the write as a default value.
      row.getTable().setLink(columnInfo.requesterColumnIndex, row.getIndex(), ((RealmObjectProxy) value).realmGet$proxyState().row.getIndex(), true);
      return;
    }
    this.proxyState.realm.checkIfValid();
    if (value == null) {
      this.proxyState.row.nullifyLink(this.columnInfo.requesterColumnIndex);
      return;
    }
    // The value is checked and then cast to RealmObjectProxy to read its row index, so it must
    // already be a managed proxy.
    this.proxyState.checkValidObject(value);
    this.proxyState.row.setLink(this.columnInfo.requesterColumnIndex, ((RealmObjectProxy) value).realmGet$proxyState().row.getIndex());
  }
  
  /**
   * Returns the expired column.
   */
  @SuppressWarnings("all")
  public boolean isEnabled() {
    this.proxyState.realm.checkIfValid();
    return this.proxyState.row.getBoolean(this.columnInfo.expiredColumnIndex);
  }
  
  /**
   * Boolean setters have no null branch because the column is required; under construction the
   * write goes through the Table flagged as a default.
   */
  @SuppressWarnings("all")
  public void setAutoApproved(boolean value) {
    if (this.proxyState.underConstruction) {
      if (!this.proxyState.acceptDefaultValue) {
        return;
      }
      final Row row = this.proxyState.row;
      row.getTable().setBoolean(this.columnInfo.autoApprovedColumnIndex, row.getIndex(), value, true);
      return;
    }
    this.proxyState.realm.checkIfValid();
    this.proxyState.row.setBoolean(this.columnInfo.autoApprovedColumnIndex, value);
  }
  
  /**
   * Reads objectId, the primary key that copyOrUpdate searches on; may return null because the key
   * is nullable.
   */
  @SuppressWarnings("all")
  public String getIdentifier() {
    this.proxyState.realm.checkIfValid();
    return this.proxyState.row.getString(this.columnInfo.objectIdColumnIndex);
  }
  
  /**
   * Nullable string column: a null value clears the cell with setNull instead of storing a string.
   */
  @SuppressWarnings("all")
  public void setCircleId(String value) {
    if (this.proxyState.underConstruction) {
      if (!this.proxyState.acceptDefaultValue) {
        return;
      }
      final Row row = this.proxyState.row;
      if (value == null) {
        row.getTable().setNull(this.columnInfo.circleIdColumnIndex, row.getIndex(), true);
      }
      else {
        row.getTable().setString(this.columnInfo.circleIdColumnIndex, row.getIndex(), value, true);
      }
      return;
    }
    this.proxyState.realm.checkIfValid();
    if (value == null) {
      this.proxyState.row.setNull(this.columnInfo.circleIdColumnIndex);
    }
    else {
      this.proxyState.row.setString(this.columnInfo.circleIdColumnIndex, value);
    }
  }
  
  /**
   * Returns the autoApproved column.
   */
  @SuppressWarnings("all")
  public boolean isVisible() {
    this.proxyState.realm.checkIfValid();
    return this.proxyState.row.getBoolean(this.columnInfo.autoApprovedColumnIndex);
  }
  
  /**
   * Writes the message column with the same null handling and two paths as setCircleId.
   */
  @SuppressWarnings("all")
  public void setMessage(String value) {
    if (this.proxyState.underConstruction) {
      if (!this.proxyState.acceptDefaultValue) {
        return;
      }
      final Row row = this.proxyState.row;
      if (value == null) {
        row.getTable().setNull(this.columnInfo.messageColumnIndex, row.getIndex(), true);
      }
      else {
        row.getTable().setString(this.columnInfo.messageColumnIndex, row.getIndex(), value, true);
      }
      return;
    }
    this.proxyState.realm.checkIfValid();
    if (value == null) {
      this.proxyState.row.setNull(this.columnInfo.messageColumnIndex);
    }
    else {
      this.proxyState.row.setString(this.columnInfo.messageColumnIndex, value);
    }
  }
  
  /**
   * Writes the sourceId column, which getSubtitle reads back.
   */
  @SuppressWarnings("all")
  public void setSourceId(String value) {
    if (this.proxyState.underConstruction) {
      if (!this.proxyState.acceptDefaultValue) {
        return;
      }
      final Row row = this.proxyState.row;
      if (value == null) {
        row.getTable().setNull(this.columnInfo.sourceIdColumnIndex, row.getIndex(), true);
      }
      else {
        row.getTable().setString(this.columnInfo.sourceIdColumnIndex, row.getIndex(), value, true);
      }
      return;
    }
    this.proxyState.realm.checkIfValid();
    if (value == null) {
      this.proxyState.row.setNull(this.columnInfo.sourceIdColumnIndex);
    }
    else {
      this.proxyState.row.setString(this.columnInfo.sourceIdColumnIndex, value);
    }
  }
  
  /**
   * Copies the context the caller set up for this thread into a new ProxyState; the early return
   * keeps a second call from replacing the row this proxy points at.
   */
  @Override public void realm$injectObjectContext() {
        if(proxyState!=null)
            return; //already injected
		final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
		// The cast throws if the context carries column info for another class.
		columnInfo = (LocalJoinCircleRequestColumnInfo)objectContext.columnInfo;
		proxyState = new ProxyState<CircleInvitation>(this);
		// set Realm, Row, default value accept flag and ignored field names to proxy state
		proxyState.realm = objectContext.realm;
		proxyState.row = objectContext.row;
		proxyState.acceptDefaultValue = objectContext.acceptDefaultValue;
		proxyState.excludeFields = objectContext.excludeFields;
    }
  
  /**
   * Returns the sourceId column.
   */
  @SuppressWarnings("all")
  public String getSubtitle() {
    this.proxyState.realm.checkIfValid();
    return this.proxyState.row.getString(this.columnInfo.sourceIdColumnIndex);
  }
  
  /**
   * Returns the message column.
   */
  @SuppressWarnings("all")
  public String getKind() {
    this.proxyState.realm.checkIfValid();
    return this.proxyState.row.getString(this.columnInfo.messageColumnIndex);
  }
  
  /**
   * Returns the read column.
   */
  @SuppressWarnings("all")
  public boolean isHidden() {
    this.proxyState.realm.checkIfValid();
    return this.proxyState.row.getBoolean(this.columnInfo.readColumnIndex);
  }
  
  /**
   * Two proxies are equal only when both are exactly this class, their Realms have the same file
   * path, and they point at the same row index of the same table; field values are not compared.
   */
  @Override
  public boolean equals(final Object other) {
    if (this == other) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if (LocalJoinCircleRequestRealmProxy.class != other.getClass()) {
      return false;
    }
    final LocalJoinCircleRequestRealmProxy aCircleInvitation = (LocalJoinCircleRequestRealmProxy) other;
    final String path = this.proxyState.realm.configuration.getPath();
    final String path1 = aCircleInvitation.proxyState.realm.configuration.getPath();
    // Path and table name checks treat two nulls as equal.
    if ((path != null ? !path.equals(path1) : path1 != null)) {
      return false;
    }
    final String name = this.proxyState.row.getTable().getName();
    final String name1 = aCircleInvitation.proxyState.row.getTable().getName();
    if ((name != null ? !name.equals(name1) : name1 != null)) {
      return false;
    }
    return this.proxyState.row.getIndex() == aCircleInvitation.proxyState.row.getIndex();
  }
  
  /**
   * Writes the expired column, which isEnabled reads.
   */
  @SuppressWarnings("all")
  public void setExpired(boolean value) {
    if (this.proxyState.underConstruction) {
      if (!this.proxyState.acceptDefaultValue) {
        return;
      }
      final Row row = this.proxyState.row;
      row.getTable().setBoolean(this.columnInfo.expiredColumnIndex, row.getIndex(), value, true);
      return;
    }
    this.proxyState.realm.checkIfValid();
    this.proxyState.row.setBoolean(this.columnInfo.expiredColumnIndex, value);
  }
  
  /**
   * Writes the read column, which isHidden reads.
   */
  @SuppressWarnings("all")
  public void setRead(boolean value) {
    if (this.proxyState.underConstruction) {
      if (!this.proxyState.acceptDefaultValue) {
        return;
      }
      final Row row = this.proxyState.row;
      row.getTable().setBoolean(this.columnInfo.readColumnIndex, row.getIndex(), value, true);
      return;
    }
    this.proxyState.realm.checkIfValid();
    this.proxyState.row.setBoolean(this.columnInfo.readColumnIndex, value);
  }
  
  /**
   * Combines the same path, table name and row index that equals compares, so equal proxies hash
   * alike; with null path and name and row index 5, the result is 31 * (31 * 527) + 5 = 506452.
   */
  @Override
  public int hashCode() {
    final String path = this.proxyState.realm.configuration.getPath();
    final String name = this.proxyState.row.getTable().getName();
    final long index = this.proxyState.row.getIndex();
    // index ^ index >>> 32 folds the high 32 bits into the low ones before the int cast, as
    // Long.hashCode does.
    return 31 * (31 * (527 + (path != null ? path.hashCode() : 0)) + (name != null ? name.hashCode() : 0)) + (int)(index ^ index >>> 32);
  }
  
  @Override
  public String toString() {
    // A deleted object, or one whose Realm is closed, prints a fixed text without touching its
    // row.
    if (!RealmObject.isValid(this)) {
      return "Invalid object";
    }
    // Output reads LocalJoinCircleRequest = proxy[{objectId:...},{requester:...},...] with columns
    // in schema order.
    final StringBuilder sb = new StringBuilder("LocalJoinCircleRequest");
    sb.append(" = proxy[");
    sb.append("{");
    sb.append("objectId:").append((this.getIdentifier() != null) ? this.getIdentifier() : "null").append("}").append(",");
    sb.append("{");
    // Only the text LocalUser or null is printed for the link, so printing never walks into the
    // linked object's fields.
    sb.append("requester:").append((this.getSettings() != null) ? "LocalUser" : "null").append("}").append(",");
    sb.append("{");
    sb.append("circleId:").append((this.getLabel() != null) ? this.getLabel() : "null").append("}").append(",");
    sb.append("{");
    sb.append("message:").append((this.getKind() != null) ? this.getKind() : "null").append("}").append(",");
    sb.append("{");
    sb.append("source:").append(this.getCount()).append("}").append(",");
    sb.append("{");
    sb.append("sourceId:").append((this.getSubtitle() != null) ? this.getSubtitle() : "null").append("}").append(",");
    sb.append("{");
    sb.append("accepted:").append(this.isPinned()).append("}").append(",");
    sb.append("{");
    sb.append("expired:").append(this.isEnabled()).append("}").append(",");
    sb.append("{");
    sb.append("autoApproved:").append(this.isVisible()).append("}").append(",");
    sb.append("{");
    sb.append("read:").append(this.isHidden()).append("}").append(",");
    sb.append("{");
    sb.append("createdAt:").append((this.getExpiresAt() != null) ? this.getExpiresAt() : "null").append("}").append(",");
    sb.append("{");
    sb.append("updatedAt:").append((this.getUpdatedAt() != null) ? this.getUpdatedAt() : "null").append("}");
    sb.append("]");
    return sb.toString();
  }
  
  /**
   * Returns the accepted column.
   */
  @SuppressWarnings("all")
  public boolean isPinned() {
    this.proxyState.realm.checkIfValid();
    return this.proxyState.row.getBoolean(this.columnInfo.acceptedColumnIndex);
  }
  
  /**
   * Returns the requester link, or null when it is empty; otherwise realm.get builds a CachedUser
   * proxy over the linked row, refusing defaults and excluding no fields.
   */
  @SuppressWarnings("all")
  public CachedUser getSettings() {
    this.proxyState.realm.checkIfValid();
    if (this.proxyState.row.isNullLink(this.columnInfo.requesterColumnIndex)) {
      return null;
    }
    return (CachedUser)this.proxyState.realm.get(CachedUser.class, this.proxyState.row.getLink(this.columnInfo.requesterColumnIndex), false, Collections.<String>emptyList());
  }
  
  /**
   * Returns the createdAt column; the isNull test comes first because the column is nullable.
   */
  @SuppressWarnings("all")
  public Date getExpiresAt() {
    this.proxyState.realm.checkIfValid();
    if (this.proxyState.row.isNull(this.columnInfo.createdAtColumnIndex)) {
      return null;
    }
    return this.proxyState.row.getDate(this.columnInfo.createdAtColumnIndex);
  }
  
  /**
   * Reads updatedAt with the same null test as getExpiresAt.
   */
  @SuppressWarnings("all")
  public Date getUpdatedAt() {
    this.proxyState.realm.checkIfValid();
    if (this.proxyState.row.isNull(this.columnInfo.updatedAtColumnIndex)) {
      return null;
    }
    return this.proxyState.row.getDate(this.columnInfo.updatedAtColumnIndex);
  }
  
  /**
   * Writes updatedAt; null clears the date.
   */
  @SuppressWarnings("all")
  public void setUpdatedAt(Date value) {
    if (this.proxyState.underConstruction) {
      if (!this.proxyState.acceptDefaultValue) {
        return;
      }
      final Row row = this.proxyState.row;
      if (value == null) {
        row.getTable().setNull(this.columnInfo.updatedAtColumnIndex, row.getIndex(), true);
      }
      else {
        row.getTable().setDate(this.columnInfo.updatedAtColumnIndex, row.getIndex(), value, true);
      }
      return;
    }
    this.proxyState.realm.checkIfValid();
    if (value == null) {
      this.proxyState.row.setNull(this.columnInfo.updatedAtColumnIndex);
    }
    else {
      this.proxyState.row.setDate(this.columnInfo.updatedAtColumnIndex, value);
    }
  }
  
  /**
   * The int widens to long for the integer column, so getCount returns it unchanged.
   */
  @SuppressWarnings("all")
  public void setSource(int value) {
    if (this.proxyState.underConstruction) {
      if (!this.proxyState.acceptDefaultValue) {
        return;
      }
      final Row row = this.proxyState.row;
      row.getTable().setLong(this.columnInfo.sourceColumnIndex, row.getIndex(), value, true);
      return;
    }
    this.proxyState.realm.checkIfValid();
    this.proxyState.row.setLong(this.columnInfo.sourceColumnIndex, value);
  }
  
  /**
   * Writes the accepted column, which isPinned reads.
   */
  @SuppressWarnings("all")
  public void setAccepted(boolean value) {
    if (this.proxyState.underConstruction) {
      if (!this.proxyState.acceptDefaultValue) {
        return;
      }
      final Row row = this.proxyState.row;
      row.getTable().setBoolean(this.columnInfo.acceptedColumnIndex, row.getIndex(), value, true);
      return;
    }
    this.proxyState.realm.checkIfValid();
    this.proxyState.row.setBoolean(this.columnInfo.acceptedColumnIndex, value);
  }
  
  /**
   * Writes createdAt, the column getExpiresAt reads.
   */
  @SuppressWarnings("all")
  public void setCreatedAt(Date value) {
    if (this.proxyState.underConstruction) {
      if (!this.proxyState.acceptDefaultValue) {
        return;
      }
      final Row row = this.proxyState.row;
      if (value == null) {
        row.getTable().setNull(this.columnInfo.createdAtColumnIndex, row.getIndex(), true);
      }
      else {
        row.getTable().setDate(this.columnInfo.createdAtColumnIndex, row.getIndex(), value, true);
      }
      return;
    }
    this.proxyState.realm.checkIfValid();
    if (value == null) {
      this.proxyState.row.setNull(this.columnInfo.createdAtColumnIndex);
    }
    else {
      this.proxyState.row.setDate(this.columnInfo.createdAtColumnIndex, value);
    }
  }
  
  @Override
  public ProxyState<?> realmGet$proxyState() {
    return this.proxyState;
  }
  
  /**
   * Resolves this table's column indexes from the given schema.
   */
  public static LocalJoinCircleRequestColumnInfo createColumnInfo(final OsSchemaInfo schemaInfo) {
    return new LocalJoinCircleRequestColumnInfo(schemaInfo);
  }
  
  /**
   * Returns a managed CircleInvitation for object. The cache maps each source object to its
   * managed copy, so an object reached twice, for example through a link, yields one row.
   */
  public static CircleInvitation copyOrUpdate(final Realm realm, final LocalJoinCircleRequestColumnInfo columnInfo, final CircleInvitation object, final boolean update, final Map<RealmModel, RealmObjectProxy> cache, final Set<ImportFlag> flags) {
    // An object already managed by a Realm on this thread with the same file path is returned as
    // is; one from another thread's Realm throws.
    if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().realm != null) {
      final BaseRealm otherRealm = ((RealmObjectProxy)object).realmGet$proxyState().realm;
      if (otherRealm.threadId != realm.threadId) {
        throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
      }
      if (otherRealm.configuration.getPath().equals(realm.configuration.getPath())) {
        return object;
      }
    }
    final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
    final RealmObjectProxy cachedRealmObject = cache.get(object);
    if (cachedRealmObject != null) {
      return (CircleInvitation)cachedRealmObject;
    }
    CircleInvitation realmObject = null;
    boolean canUpdate = false;
    // With update set, an existing row is looked up by objectId; a null key searches for the row
    // whose key is null, and -1 means no match, so the object is created instead.
    if (update) {
      final Table table = realm.schema.getTable(CircleInvitation.class);
      final long pkColumnIndex = columnInfo.objectIdColumnIndex;
      final String value = object.getIdentifier();
      long rowIndex;
      if (value == null) {
        rowIndex = table.findFirstNull(pkColumnIndex);
      }
      else {
        rowIndex = table.findFirstString(pkColumnIndex, value);
      }
      if (rowIndex != -1L) {
        try {
          final UncheckedRow row = table.getUncheckedRow(rowIndex);
          final List<String> list = Collections.<String>emptyList();
          // The constructor reads Realm, row and column info from this context; finally clears it
          // so a later construction on this thread cannot pick up these values.
          objectContext.realm = realm;
          objectContext.row = row;
          objectContext.columnInfo = columnInfo;
          objectContext.acceptDefaultValue = false;
          objectContext.excludeFields = list;
          final LocalJoinCircleRequestRealmProxy proxyObject = new LocalJoinCircleRequestRealmProxy();
          realmObject = proxyObject;
          // The proxy is cached before the row is overwritten, so a link cycle back to this object
          // reuses it.
          cache.put(object, proxyObject);
        }
        finally {
          objectContext.clear();
        }
        canUpdate = update;
      }
    }
    if (canUpdate) {
      // Overwrite the existing row with the values of the given object.
      final Table table = realm.schema.getTable(CircleInvitation.class);
      // maxColumnIndex sizes the builder; all twelve columns, the requester link included, are
      // written and then applied to the found row.
      final OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);
      builder.addString(columnInfo.objectIdColumnIndex, object.getIdentifier());
      final CachedUser settingsObj = object.getSettings();
      if (settingsObj == null) {
        OsObjectBuilder.nativeAddNull(builder.builderPtr, columnInfo.requesterColumnIndex);
      } else {
        final CachedUser cached_settings = (CachedUser) cache.get(settingsObj);
        if (cached_settings != null) {
          builder.addObject(columnInfo.requesterColumnIndex, cached_settings);
        }
        else {
          final RealmSchema schema = realm.schema;
          schema.checkColumnInfo();
          // Linked users are copied with update forced to true on this path.
          builder.addObject(columnInfo.requesterColumnIndex, LocalUserRealmProxy.copyOrUpdate(realm, (LocalUserRealmProxy.LocalUserColumnInfo)schema.columnIndices.getColumnInfo(CachedUser.class), settingsObj, true, cache, flags));
        }
      }
      builder.addString(columnInfo.circleIdColumnIndex, object.getLabel());
      builder.addString(columnInfo.messageColumnIndex, object.getKind());
      builder.addInteger(columnInfo.sourceColumnIndex, object.getCount());
      builder.addString(columnInfo.sourceIdColumnIndex, object.getSubtitle());
      builder.addBoolean(columnInfo.acceptedColumnIndex, object.isPinned());
      builder.addBoolean(columnInfo.expiredColumnIndex, object.isEnabled());
      builder.addBoolean(columnInfo.autoApprovedColumnIndex, object.isVisible());
      builder.addBoolean(columnInfo.readColumnIndex, object.isHidden());
      builder.addDate(columnInfo.createdAtColumnIndex, object.getExpiresAt());
      builder.addDate(columnInfo.updatedAtColumnIndex, object.getUpdatedAt());
      builder.updateExistingObject();
    }
    else {
      final RealmObjectProxy cachedCopy = cache.get(object);
      if (cachedCopy != null) {
        realmObject = (CircleInvitation)cachedCopy;
      }
      else {
        // A new row gets every column but requester from the builder, because the link is set
        // through the new row's proxy afterwards.
        final OsObjectBuilder builder = new OsObjectBuilder(realm.schema.getTable(CircleInvitation.class), columnInfo.maxColumnIndex, flags);
        builder.addString(columnInfo.objectIdColumnIndex, object.getIdentifier());
        builder.addString(columnInfo.circleIdColumnIndex, object.getLabel());
        builder.addString(columnInfo.messageColumnIndex, object.getKind());
        builder.addInteger(columnInfo.sourceColumnIndex, object.getCount());
        builder.addString(columnInfo.sourceIdColumnIndex, object.getSubtitle());
        builder.addBoolean(columnInfo.acceptedColumnIndex, object.isPinned());
        builder.addBoolean(columnInfo.expiredColumnIndex, object.isEnabled());
        builder.addBoolean(columnInfo.autoApprovedColumnIndex, object.isVisible());
        builder.addBoolean(columnInfo.readColumnIndex, object.isHidden());
        builder.addDate(columnInfo.createdAtColumnIndex, object.getExpiresAt());
        builder.addDate(columnInfo.updatedAtColumnIndex, object.getUpdatedAt());
        final UncheckedRow row = builder.createNewObject();
        // Context is filled and cleared around the constructor as in the update path, here with
        // column info fetched from the schema.
        final BaseRealm.RealmObjectContext copyContext = BaseRealm.objectContext.get();
        final RealmSchema copySchema = realm.getSchema();
        copySchema.checkColumnInfo();
        final ColumnInfo copyColumnInfo = copySchema.columnIndices.getColumnInfo(CircleInvitation.class);
        final List<String> list = Collections.<String>emptyList();
        copyContext.realm = realm;
        copyContext.row = row;
        copyContext.columnInfo = copyColumnInfo;
        copyContext.acceptDefaultValue = false;
        copyContext.excludeFields = list;
        final LocalJoinCircleRequestRealmProxy realmObjectCopy = new LocalJoinCircleRequestRealmProxy();
        copyContext.clear();
        // Cached before the requester is copied, so a user linking back to this invitation finds
        // the copy instead of recursing.
        cache.put(object, realmObjectCopy);
        final CachedUser settingsObj = object.getSettings();
        if (settingsObj == null) {
          // Construction has finished, so setRequester takes the managed path and each value
          // passed must already be in this Realm, which the cache or copyOrUpdate supplies.
          realmObjectCopy.setRequester(null);
        } else {
          final CachedUser cached_settings = (CachedUser) cache.get(settingsObj);
          if (cached_settings != null) {
            realmObjectCopy.setRequester(cached_settings);
          }
          else {
            final RealmSchema schema = realm.schema;
            schema.checkColumnInfo();
            // The caller's update flag is passed on here, while the update path always passes
            // true.
            realmObjectCopy.setRequester(LocalUserRealmProxy.copyOrUpdate(realm, (LocalUserRealmProxy.LocalUserColumnInfo)schema.columnIndices.getColumnInfo(CachedUser.class), settingsObj, update, cache, flags));
          }
        }
        realmObject = realmObjectCopy;
      }
    }
    return realmObject;
  }
  
  /**
   * Holds the index of each LocalJoinCircleRequest column, resolved by name from the live schema
   * so accessors do not depend on column positions.
   */
  public static final class LocalJoinCircleRequestColumnInfo extends ColumnInfo
  {
    public long objectIdColumnIndex;
    public long requesterColumnIndex;
    public long circleIdColumnIndex;
    public long messageColumnIndex;
    public long sourceColumnIndex;
    public long sourceIdColumnIndex;
    public long acceptedColumnIndex;
    public long expiredColumnIndex;
    public long autoApprovedColumnIndex;
    public long readColumnIndex;
    public long createdAtColumnIndex;
    public long updatedAtColumnIndex;
    public long maxColumnIndex;
    
    public LocalJoinCircleRequestColumnInfo(final OsSchemaInfo schemaInfo) {
      // 12 is the column count; addColumnDetails records each Java field name against its Realm
      // column name and returns that column's index.
      super(12,true);
      final OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("LocalJoinCircleRequest");
      this.objectIdColumnIndex = this.addColumnDetails("objectId", "objectId", objectSchemaInfo);
      this.requesterColumnIndex = this.addColumnDetails("requester", "requester", objectSchemaInfo);
      this.circleIdColumnIndex = this.addColumnDetails("circleId", "circleId", objectSchemaInfo);
      this.messageColumnIndex = this.addColumnDetails("message", "message", objectSchemaInfo);
      this.sourceColumnIndex = this.addColumnDetails("source", "source", objectSchemaInfo);
      this.sourceIdColumnIndex = this.addColumnDetails("sourceId", "sourceId", objectSchemaInfo);
      this.acceptedColumnIndex = this.addColumnDetails("accepted", "accepted", objectSchemaInfo);
      this.expiredColumnIndex = this.addColumnDetails("expired", "expired", objectSchemaInfo);
      this.autoApprovedColumnIndex = this.addColumnDetails("autoApproved", "autoApproved", objectSchemaInfo);
      this.readColumnIndex = this.addColumnDetails("read", "read", objectSchemaInfo);
      this.createdAtColumnIndex = this.addColumnDetails("createdAt", "createdAt", objectSchemaInfo);
      this.updatedAtColumnIndex = this.addColumnDetails("updatedAt", "updatedAt", objectSchemaInfo);
      // Taken from the schema, not counted here; copyOrUpdate uses it to size OsObjectBuilder.
      this.maxColumnIndex = objectSchemaInfo.getMaxColumnIndex();
    }
    
    /**
     * Overwrites every index in dst with those of other; both must be this class or the casts
     * throw.
     */
    @Override
    public final void copy(final ColumnInfo other, final ColumnInfo dst) {
      final LocalJoinCircleRequestColumnInfo src = (LocalJoinCircleRequestColumnInfo) other;
      final LocalJoinCircleRequestColumnInfo dest = (LocalJoinCircleRequestColumnInfo) dst;
      dest.objectIdColumnIndex = src.objectIdColumnIndex;
      dest.requesterColumnIndex = src.requesterColumnIndex;
      dest.circleIdColumnIndex = src.circleIdColumnIndex;
      dest.messageColumnIndex = src.messageColumnIndex;
      dest.sourceColumnIndex = src.sourceColumnIndex;
      dest.sourceIdColumnIndex = src.sourceIdColumnIndex;
      dest.acceptedColumnIndex = src.acceptedColumnIndex;
      dest.expiredColumnIndex = src.expiredColumnIndex;
      dest.autoApprovedColumnIndex = src.autoApprovedColumnIndex;
      dest.readColumnIndex = src.readColumnIndex;
      dest.createdAtColumnIndex = src.createdAtColumnIndex;
      dest.updatedAtColumnIndex = src.updatedAtColumnIndex;
      dest.maxColumnIndex = src.maxColumnIndex;
    }
  }
}

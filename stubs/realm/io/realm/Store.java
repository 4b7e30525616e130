// Part of a small in-memory stand-in for Realm (whose native library can't load on the JVM).
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The data of one realm file name, kept in memory for the life of the process. Every Realm opened
 * on the same path shares it.
 * <p>
 * Managed objects: the instance stored in a table is the managed object. copyToRealm and the like
 * store a new instance (or update the stored one that has the same primary key) and return it;
 * the object passed in stays unmanaged. Fields are read and written by reflection, named by
 * {@link RealmField} when present. Field writes on a managed object go straight to the store, so
 * cancelTransaction restores the values every row had when the transaction began. A deleted object
 * stays "managed" but is no longer valid. Closing a Realm does not invalidate its objects.
 */
final class Store {
    /** Guards every store, table and the managed-object registry. */
    static final Object LOCK = new Object();
    private static final Map<String, Store> STORES = new HashMap<>();
    /** Managed object -> its table, or null once deleted. */
    private static final Map<Object, Table> MANAGED = new IdentityHashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new HashMap<>();

    final String path;
    long schemaVersion;
    int openCount;
    /** Counts commits and rollbacks, so results know when to run their query again. */
    long commits;
    final ReentrantLock writeLock = new ReentrantLock();
    final Map<String, Table> tables = new LinkedHashMap<>();
    private Map<Table, List<Object>> savedRows;
    private Map<Object, Object[]> savedValues;

    private Store(String path, long schemaVersion) {
        this.path = path;
        this.schemaVersion = schemaVersion;
    }

    /** Opens the store of the configuration, creating it or running its migration as needed. */
    static Store open(RealmConfiguration config) {
        Store store;
        synchronized (LOCK) {
            store = STORES.get(config.getPath());
            if (store == null) {
                store = new Store(config.getPath(), config.getSchemaVersion());
                STORES.put(config.getPath(), store);
            } else if (config.getSchemaVersion() < store.schemaVersion) {
                throw new IllegalArgumentException(String.format("Provided schema version %d is less than last set version %d.",
                        config.getSchemaVersion(), store.schemaVersion));
            } else if (config.getSchemaVersion() > store.schemaVersion && config.shouldDeleteRealmIfMigrationNeeded()) {
                // Only a higher schema version triggers this deletion in the stub. Realm also
                // deletes the file when the model classes no longer match its stored schema at the
                // same version.
                store.drop();
                store = new Store(config.getPath(), config.getSchemaVersion());
                STORES.put(config.getPath(), store);
            }
            store.openCount++;
        }
        if (config.getSchemaVersion() > store.schemaVersion) {
            store.migrate(config);
        }
        return store;
    }

    private void migrate(RealmConfiguration config) {
        DynamicRealm realm = new DynamicRealm(config, this);
        try {
            realm.beginTransaction();
            if (schemaVersion < config.getSchemaVersion()) {
                if (config.getMigration() == null) {
                    throw new io.realm.exceptions.RealmMigrationNeededException(path,
                            "Migration is required due to schema version change, but no migration is set.");
                }
                config.getMigration().migrate(realm, schemaVersion, config.getSchemaVersion());
                schemaVersion = config.getSchemaVersion();
            }
            realm.commitTransaction();
        } catch (RuntimeException e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            release();
            throw e;
        } finally {
            realm.closeWithoutRelease();
        }
    }

    void release() {
        synchronized (LOCK) {
            openCount--;
        }
    }

    /** Forgets the store of this path; false when there was none. */
    static boolean delete(RealmConfiguration config) {
        synchronized (LOCK) {
            Store store = STORES.get(config.getPath());
            if (store == null) {
                return false;
            }
            if (store.openCount > 0) {
                throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm. Remember to close() all the instances of the Realm before deleting its file: " + config.getPath());
            }
            store.drop();
            STORES.remove(config.getPath());
            return true;
        }
    }

    private void drop() {
        for (Table table : tables.values()) {
            for (Object row : table.rows) {
                MANAGED.put(row, null);
            }
        }
        tables.clear();
    }

    // ---- transactions ----

    /** Remembers rows and field values so that {@link #rollback()} can restore them. */
    void snapshot() {
        synchronized (LOCK) {
            savedRows = new HashMap<>();
            savedValues = new IdentityHashMap<>();
            for (Table table : tables.values()) {
                savedRows.put(table, new ArrayList<>(table.rows));
                for (Object row : table.rows) {
                    Collection<Field> fields = fields(row.getClass()).values();
                    Object[] values = new Object[fields.size() * 2];
                    int i = 0;
                    for (Field f : fields) {
                        Object value = read(f, row);
                        values[i++] = value;
                        values[i++] = value instanceof RealmList ? new ArrayList<>(((RealmList<?>) value).items) : null;
                    }
                    savedValues.put(row, values);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    void rollback() {
        synchronized (LOCK) {
            for (Table table : tables.values()) {
                for (Object row : table.rows) {
                    // Rows created during the cancelled transaction are taken out of the registry
                    // entirely, so isManaged gives false for them afterwards. In Realm such an
                    // object stays managed and only becomes invalid.
                    MANAGED.remove(row);
                }
                table.rows.clear();
                List<Object> rows = savedRows.get(table);
                if (rows != null) {
                    table.rows.addAll(rows);
                }
                for (Object row : table.rows) {
                    MANAGED.put(row, table);
                }
            }
            for (Map.Entry<Object, Object[]> entry : savedValues.entrySet()) {
                int i = 0;
                Object[] values = entry.getValue();
                for (Field f : fields(entry.getKey().getClass()).values()) {
                    Object value = values[i++];
                    List<Object> items = (List<Object>) values[i++];
                    write(f, entry.getKey(), value);
                    if (items != null) {
                        ((RealmList<Object>) value).items.clear();
                        ((RealmList<Object>) value).items.addAll(items);
                    }
                }
            }
            savedRows = null;
            savedValues = null;
            commits++;
        }
    }

    static void checkWrite(Store store) {
        if (!store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    void committed() {
        synchronized (LOCK) {
            manageListsSetOnRows();
            savedRows = null;
            savedValues = null;
            commits++;
        }
    }

    /**
     * A list set on a managed object (in Realm, through its proxy's setter, which copies it) is
     * made the object's managed list at commit: its model objects are copied into the realm.
     */
    @SuppressWarnings("unchecked")
    private void manageListsSetOnRows() {
        List<Object[]> pending = new ArrayList<>();
        for (Table table : tables.values()) {
            for (Object row : table.rows) {
                for (Field f : fields(row.getClass()).values()) {
                    if (RealmList.class.isAssignableFrom(f.getType())) {
                        Object value = read(f, row);
                        if (value == null || ((RealmList<?>) value).store == null) {
                            pending.add(new Object[]{row, f, value});
                        }
                    }
                }
            }
        }
        for (Object[] p : pending) {
            RealmList<Object> list = new RealmList<>();
            list.store = this;
            if (p[2] != null) {
                for (Object item : ((RealmList<Object>) p[2]).items) {
                    list.items.add(item instanceof RealmModel
                            ? copy(item, table(item.getClass()).primaryKey != null, new IdentityHashMap<>()) : item);
                }
            }
            write((Field) p[1], p[0], list);
        }
    }

    // ---- tables ----

    Table table(Class<?> type) {
        synchronized (LOCK) {
            Table table = table(className(type));
            if (table.type == null) {
                table.type = type;
                for (Map.Entry<String, Field> e : fields(type).entrySet()) {
                    table.schema.putIfAbsent(e.getKey(), e.getValue().getType());
                    if (e.getValue().isAnnotationPresent(PrimaryKey.class)) {
                        table.primaryKey = e.getKey();
                        table.indexed.add(e.getKey());
                    }
                    if (e.getValue().isAnnotationPresent(io.realm.annotations.Index.class)) {
                        table.indexed.add(e.getKey());
                    }
                    if (e.getValue().isAnnotationPresent(io.realm.annotations.Required.class) || e.getValue().getType().isPrimitive()) {
                        table.required.add(e.getKey());
                    }
                }
            }
            return table;
        }
    }

    /** The table of a class name, created empty when the store has none yet. */
    Table table(String name) {
        synchronized (LOCK) {
            return tables.computeIfAbsent(name, n -> new Table(this, n));
        }
    }

    static String className(Class<?> type) {
        RealmClass realmClass = type.getAnnotation(RealmClass.class);
        if (realmClass != null) {
            String name = !realmClass.name().isEmpty() ? realmClass.name() : realmClass.value();
            if (!name.isEmpty()) {
                return name;
            }
        }
        return type.getSimpleName();
    }

    static Table tableOf(Object object) {
        synchronized (LOCK) {
            return MANAGED.get(object);
        }
    }

    static boolean isManaged(Object object) {
        synchronized (LOCK) {
            return MANAGED.containsKey(object);
        }
    }

    /** One class's stored objects and what its schema holds. */
    static final class Table {
        final Store store;
        String name;
        Class<?> type;
        final List<Object> rows = new ArrayList<>();
        final Map<String, Class<?>> schema = new LinkedHashMap<>();
        String primaryKey;
        final Set<String> indexed = new java.util.LinkedHashSet<>();
        final Set<String> required = new java.util.LinkedHashSet<>();

        Table(Store store, String name) {
            this.store = store;
            this.name = name;
        }

        Object find(Object key) {
            synchronized (LOCK) {
                for (Object row : rows) {
                    Object value = get(row, primaryKey);
                    if (value == null ? key == null : value.equals(key)) {
                        return row;
                    }
                }
                return null;
            }
        }

        void add(Object row) {
            synchronized (LOCK) {
                rows.add(row);
                MANAGED.put(row, this);
            }
        }

        List<Object> rows() {
            synchronized (LOCK) {
                return new ArrayList<>(rows);
            }
        }
    }

    /**
     * Deletes managed objects. As in Realm, they also leave every list that holds them, and links
     * to them become null.
     */
    static void delete(Collection<?> objects) {
        synchronized (LOCK) {
            Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
            Set<Store> stores = Collections.newSetFromMap(new IdentityHashMap<>());
            for (Object object : objects) {
                Table table = MANAGED.get(object);
                if (table != null) {
                    gone.add(object);
                    stores.add(table.store);
                    table.rows.removeIf(row -> row == object);
                    MANAGED.put(object, null);
                }
            }
            if (gone.isEmpty()) {
                return;
            }
            for (Store s : stores) {
                for (Table table : s.tables.values()) {
                    for (Object row : table.rows) {
                        for (Field f : fields(row.getClass()).values()) {
                            Object value = read(f, row);
                            if (value instanceof RealmList) {
                                ((RealmList<?>) value).items.removeIf(gone::contains);
                            } else if (value != null && gone.contains(value)) {
                                write(f, row, null);
                            }
                        }
                    }
                }
            }
        }
    }

    // ---- copying ----

    /** Copies an object and what it links to into this store; see the class comment. */
    @SuppressWarnings("unchecked")
    <E> E copy(E object, boolean update, Map<Object, Object> done) {
        if (object == null) {
            return null;
        }
        Table own = tableOf(object);
        if (own != null && own.store == this) {
            return object;
        }
        Object copied = done.get(object);
        if (copied != null) {
            return (E) copied;
        }
        Table table = table(object.getClass());
        Object target = null;
        if (table.primaryKey != null) {
            Object key = get(object, table.primaryKey);
            target = table.find(key);
            if (target != null && !update) {
                throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + key + " .");
            }
        }
        boolean isNew = target == null;
        if (isNew) {
            target = newInstance(object.getClass());
        }
        done.put(object, target);
        for (Field f : fields(object.getClass()).values()) {
            Object value = read(f, object);
            if (value instanceof RealmModel) {
                value = copy(value, update, done);
            } else if (RealmList.class.isAssignableFrom(f.getType())) {
                RealmList<Object> list = new RealmList<>();
                list.store = this;
                if (value != null) {
                    for (Object item : (List<?>) value) {
                        list.items.add(item instanceof RealmModel ? copy(item, update, done) : item);
                    }
                }
                value = list;
            } else {
                value = copyValue(value);
            }
            write(f, target, value);
        }
        if (isNew) {
            table.add(target);
        }
        return (E) target;
    }

    /** A new managed object with default values and, when given, its primary key. */
    <E> E create(Class<E> type, Object key, boolean withKey) {
        Table table = table(type);
        if (table.primaryKey != null && !withKey) {
            throw new RealmException("'" + table.name + "' has a primary key, use 'createObject(Class<E>, Object)' instead.");
        }
        if (table.primaryKey == null && withKey) {
            throw new IllegalStateException(table.name + " does not have a primary key defined.");
        }
        if (withKey && table.find(key) != null) {
            throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + key + " .");
        }
        E object = newInstance(type);
        // Every persisted field is overwritten with zero, false, null or an empty managed list.
        // Values set by the model's constructor or field initializers are therefore lost, whereas
        // Realm's createObject keeps such defaults.
        for (Map.Entry<String, Field> e : fields(type).entrySet()) {
            write(e.getValue(), object, defaultValue(e.getValue()));
        }
        if (withKey) {
            set(object, table.primaryKey, key);
        }
        table.add(object);
        return object;
    }

    /** An unmanaged deep copy, links followed down to maxDepth. */
    @SuppressWarnings("unchecked")
    static <E> E detach(E object, int depth, int maxDepth, Map<Object, Object> done) {
        if (object == null || depth > maxDepth) {
            return null;
        }
        Object copied = done.get(object);
        if (copied != null) {
            return (E) copied;
        }
        Object target = newInstance(object.getClass());
        done.put(object, target);
        for (Field f : fields(object.getClass()).values()) {
            Object value = read(f, object);
            if (value instanceof RealmModel) {
                value = detach(value, depth + 1, maxDepth, done);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                if (depth < maxDepth) {
                    for (Object item : (List<?>) value) {
                        list.items.add(item instanceof RealmModel ? detach(item, depth + 1, maxDepth, done) : item);
                    }
                }
                value = list;
            } else {
                value = copyValue(value);
            }
            write(f, target, value);
        }
        return (E) target;
    }

    private static Object copyValue(Object value) {
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        return value;
    }

    Object defaultValue(Field f) {
        Class<?> type = f.getType();
        if (RealmList.class.isAssignableFrom(type)) {
            RealmList<Object> list = new RealmList<>();
            list.store = this;
            return list;
        }
        if (!type.isPrimitive()) {
            return null;
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == char.class) {
            return '\0';
        }
        if (type == float.class || type == double.class) {
            return type == float.class ? (Object) 0f : (Object) 0d;
        }
        return type == long.class ? (Object) 0L : type == int.class ? (Object) 0 : type == short.class ? (Object) (short) 0 : (Object) (byte) 0;
    }

    @SuppressWarnings("unchecked")
    static <E> E newInstance(Class<E> type) {
        try {
            java.lang.reflect.Constructor<E> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Could not create an instance of " + type.getName(), e);
        }
    }

    // ---- fields ----

    /** The persisted fields of a model class by their Realm names, superclass fields first. */
    static Map<String, Field> fields(Class<?> type) {
        synchronized (FIELDS) {
            Map<String, Field> fields = FIELDS.get(type);
            if (fields == null) {
                fields = new LinkedHashMap<>();
                List<Class<?>> chain = new ArrayList<>();
                for (Class<?> c = type; c != null && c != Object.class && c != RealmObject.class; c = c.getSuperclass()) {
                    chain.add(0, c);
                }
                for (Class<?> c : chain) {
                    for (Field f : c.getDeclaredFields()) {
                        int mods = f.getModifiers();
                        if (Modifier.isStatic(mods) || Modifier.isTransient(mods) || f.isSynthetic()
                                || f.isAnnotationPresent(Ignore.class) || f.isAnnotationPresent(LinkingObjects.class)) {
                            continue;
                        }
                        f.setAccessible(true);
                        RealmField realmField = f.getAnnotation(RealmField.class);
                        String name = realmField == null ? f.getName() : !realmField.name().isEmpty() ? realmField.name() : realmField.value();
                        fields.put(name, f);
                    }
                }
                FIELDS.put(type, fields);
            }
            return fields;
        }
    }

    static Field field(Object row, String name) {
        Field f = fields(row.getClass()).get(name);
        if (f == null) {
            throw new IllegalArgumentException("Invalid field name: '" + name + "' in class '" + className(row.getClass()) + "'.");
        }
        return f;
    }

    static Object get(Object row, String name) {
        return read(field(row, name), row);
    }

    static void set(Object row, String name, Object value) {
        write(field(row, name), row, value);
    }

    static Object read(Field f, Object row) {
        try {
            return f.get(row);
        } catch (IllegalAccessException e) {
            throw new RealmException(e.getMessage(), e);
        }
    }

    static void write(Field f, Object row, Object value) {
        try {
            f.set(row, value);
        } catch (IllegalAccessException e) {
            throw new RealmException(e.getMessage(), e);
        }
    }
}

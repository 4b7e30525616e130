// Part of a small in-memory stand-in for Realm (whose native library can't load on the JVM).
package io.realm;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * One class of a realm, as a migration changes it. The schema record is kept, and the stored
 * objects are changed through their model fields of the same name: a field added or removed gets
 * its default value (0, false, null, an empty list), a renamed field takes the old field's value.
 * The stand-in keeps no past schema, so adding a field the model class already has just resets
 * it, and removing or renaming a field the record lacks changes only the objects.
 */
public class RealmObjectSchema {
    private final Store.Table table;

    RealmObjectSchema(Store.Table table) {
        this.table = table;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    public String getClassName() {
        return table.name;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        synchronized (Store.LOCK) {
            // A name already in the schema record is overwritten and its stored values reset here,
            // where Realm throws IllegalArgumentException for a field that already exists.
            table.schema.put(fieldName, fieldType);
            reset(fieldName);
            for (FieldAttribute attribute : attributes) {
                if (attribute == FieldAttribute.PRIMARY_KEY) {
                    addPrimaryKey(fieldName);
                } else if (attribute == FieldAttribute.INDEXED) {
                    addIndex(fieldName);
                } else {
                    setRequired(fieldName, true);
                }
            }
        }
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        synchronized (Store.LOCK) {
            // The target schema argument is ignored: the record keeps only RealmModel as the type,
            // whereas Realm links the new field to that class.
            table.schema.put(fieldName, RealmModel.class);
            reset(fieldName);
        }
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        // The element schema is dropped here, unlike Realm, which links the list to that class.
        return addRealmListField(fieldName, RealmList.class);
    }

    public RealmObjectSchema addRealmListField(String fieldName, Class<?> primitiveType) {
        synchronized (Store.LOCK) {
            // The element type argument is ignored, so the record holds RealmList whatever the
            // elements are, where Realm keeps the primitive element type.
            table.schema.put(fieldName, RealmList.class);
            reset(fieldName);
        }
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        synchronized (Store.LOCK) {
            table.schema.remove(fieldName);
            table.indexed.remove(fieldName);
            table.required.remove(fieldName);
            if (fieldName.equals(table.primaryKey)) {
                table.primaryKey = null;
            }
            reset(fieldName);
        }
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        synchronized (Store.LOCK) {
            if (table.schema.containsKey(newFieldName)) {
                throw new IllegalArgumentException("Field already exists in '" + table.name + "': " + newFieldName);
            }
            Map<String, Class<?>> renamed = new LinkedHashMap<>();
            table.schema.forEach((name, type) -> renamed.put(name.equals(currentFieldName) ? newFieldName : name, type));
            table.schema.clear();
            table.schema.putAll(renamed);
            if (table.indexed.remove(currentFieldName)) {
                table.indexed.add(newFieldName);
            }
            if (table.required.remove(currentFieldName)) {
                table.required.add(newFieldName);
            }
            if (currentFieldName.equals(table.primaryKey)) {
                table.primaryKey = newFieldName;
            }
            for (Object row : table.rows) {
                Field from = Store.fields(row.getClass()).get(currentFieldName);
                Field to = Store.fields(row.getClass()).get(newFieldName);
                if (from != null && to != null) {
                    Store.write(to, row, Store.read(from, row));
                    Store.write(from, row, table.store.defaultValue(from));
                }
            }
        }
        return this;
    }

    /** Gives the field its default value in every stored object whose class has it. */
    private void reset(String fieldName) {
        for (Object row : table.rows) {
            Field f = Store.fields(row.getClass()).get(fieldName);
            if (f != null) {
                Store.write(f, row, table.store.defaultValue(f));
            }
        }
    }

    public boolean hasField(String fieldName) {
        synchronized (Store.LOCK) {
            return table.schema.containsKey(fieldName);
        }
    }

    public Set<String> getFieldNames() {
        synchronized (Store.LOCK) {
            return new java.util.LinkedHashSet<>(table.schema.keySet());
        }
    }

    public RealmObjectSchema addIndex(String fieldName) {
        checkField(fieldName);
        if (!table.indexed.add(fieldName)) {
            throw new IllegalStateException(fieldName + " already has an index.");
        }
        return this;
    }

    public boolean hasIndex(String fieldName) {
        return table.indexed.contains(fieldName);
    }

    public RealmObjectSchema removeIndex(String fieldName) {
        if (!table.indexed.remove(fieldName)) {
            throw new IllegalStateException("Field is not indexed: " + fieldName);
        }
        return this;
    }

    /** Makes the field the primary key; its values must be unique. */
    public RealmObjectSchema addPrimaryKey(String fieldName) {
        checkField(fieldName);
        if (table.primaryKey != null) {
            throw new IllegalStateException("A primary key is already defined");
        }
        java.util.Set<Object> seen = new java.util.HashSet<>();
        for (Object row : table.rows) {
            Field f = Store.fields(row.getClass()).get(fieldName);
            if (f != null && !seen.add(Store.read(f, row))) {
                throw new IllegalArgumentException("Field \"" + fieldName + "\" cannot be a primary key, it already contains duplicate values: " + Store.read(f, row));
            }
        }
        table.primaryKey = fieldName;
        table.indexed.add(fieldName);
        return this;
    }

    public RealmObjectSchema removePrimaryKey() {
        if (table.primaryKey == null) {
            throw new IllegalStateException(table.name + " doesn't have a primary key.");
        }
        table.indexed.remove(table.primaryKey);
        table.primaryKey = null;
        return this;
    }

    public boolean hasPrimaryKey() {
        return table.primaryKey != null;
    }

    public String getPrimaryKey() {
        if (table.primaryKey == null) {
            throw new IllegalStateException(table.name + " doesn't have a primary key.");
        }
        return table.primaryKey;
    }

    /** A field made required turns its null values into empty strings, zeros or false. */
    public RealmObjectSchema setRequired(String fieldName, boolean required) {
        checkField(fieldName);
        if (!required) {
            table.required.remove(fieldName);
            return this;
        }
        table.required.add(fieldName);
        for (Object row : table.rows) {
            Field f = Store.fields(row.getClass()).get(fieldName);
            if (f != null && Store.read(f, row) == null) {
                Class<?> type = f.getType();
                Object value = type == String.class ? "" : type == Boolean.class ? Boolean.FALSE : type == Integer.class ? (Object) 0
                        : type == Long.class ? (Object) 0L : type == Double.class ? (Object) 0d : type == Float.class ? (Object) 0f
                        : type == Short.class ? (Object) (short) 0 : type == Byte.class ? (Object) (byte) 0 : null;
                Store.write(f, row, value);
            }
        }
        return this;
    }

    public boolean isRequired(String fieldName) {
        return table.required.contains(fieldName);
    }

    public RealmObjectSchema setNullable(String fieldName, boolean nullable) {
        return setRequired(fieldName, !nullable);
    }

    public boolean isNullable(String fieldName) {
        return !isRequired(fieldName);
    }

    /** Calls the function with every stored object of the class. */
    public RealmObjectSchema transform(Function function) {
        for (Object row : table.rows()) {
            function.apply(new DynamicRealmObject(row));
        }
        return this;
    }

    private void checkField(String fieldName) {
        if (!hasField(fieldName)) {
            throw new IllegalArgumentException("Field name doesn't exist on object '" + table.name + "': " + fieldName);
        }
    }
}

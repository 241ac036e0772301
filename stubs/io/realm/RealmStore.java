// Stand-in for the Realm Java database (io.realm): the objects of one Realm file, shared by every
// Realm opened on that file in this process. The file holds the schema version, each class's
// field names and types, and each object's field values; it is rewritten on every commit.
package io.realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();

    final ReentrantLock writeLock = new ReentrantLock();
    private final RealmConfiguration configuration;
    /** Live objects per class name. */
    private final Map<String, List<RealmObject>> objects = new LinkedHashMap<>();
    /** Stored classes this configuration does not name; kept as they are. */
    private final Map<String, List<Map<String, Object>>> otherRows = new LinkedHashMap<>();
    private final Map<String, LinkedHashMap<String, String>> otherSchema = new LinkedHashMap<>();

    private RealmStore(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    static synchronized RealmStore get(RealmConfiguration configuration) {
        String path = configuration.getFile().getAbsolutePath();
        RealmStore store = STORES.get(path);
        if (store == null) {
            store = new RealmStore(configuration);
            store.load();
            STORES.put(path, store);
        }
        return store;
    }

    synchronized List<RealmObject> list(Class<?> type) {
        String name = type.getSimpleName();
        if (!objects.containsKey(name)) {
            throw new IllegalArgumentException(name + " is not part of the schema for this Realm");
        }
        return objects.get(name);
    }

    /** Reads the file, migrating older versions, into live objects. */
    @SuppressWarnings("unchecked")
    synchronized void load() {
        long version = -1;
        Map<String, LinkedHashMap<String, String>> schema = new LinkedHashMap<>();
        Map<String, List<Map<String, Object>>> rows = new LinkedHashMap<>();
        File file = configuration.getFile();
        if (file.exists() && file.length() > 0) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                version = in.readLong();
                schema = (Map<String, LinkedHashMap<String, String>>) in.readObject();
                rows = (Map<String, List<Map<String, Object>>>) in.readObject();
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                throw new IllegalStateException("Realm file " + file + " cannot be read", e);
            }
        }
        if (version > configuration.getSchemaVersion()) {
            throw new IllegalArgumentException("Provided schema version " + configuration.getSchemaVersion()
                    + " is less than last set version " + version + ".");
        }
        // An older file with no migration set is loaded and rewritten at the new version without
        // error, whereas Realm throws RealmMigrationNeededException.
        if (version >= 0 && version < configuration.getSchemaVersion() && configuration.getMigration() != null) {
            configuration.getMigration().migrate(new DynamicRealm(schema, rows), version,
                    configuration.getSchemaVersion());
        }
        objects.clear();
        for (Class<? extends RealmObject> type : configuration.getClasses()) {
            List<RealmObject> live = new ArrayList<>();
            List<Map<String, Object>> stored = rows.remove(type.getSimpleName());
            schema.remove(type.getSimpleName());
            if (stored != null) {
                for (Map<String, Object> row : stored) {
                    live.add(fromRow(type, row));
                }
            }
            objects.put(type.getSimpleName(), live);
        }
        otherRows.clear();
        otherRows.putAll(rows);
        otherSchema.clear();
        otherSchema.putAll(schema);
        if (version < configuration.getSchemaVersion()) {
            save();
        }
    }

    /** Writes every object to the file; on failure the old file stays. */
    synchronized void save() {
        Map<String, LinkedHashMap<String, String>> schema = new LinkedHashMap<>(otherSchema);
        Map<String, List<Map<String, Object>>> rows = new LinkedHashMap<>(otherRows);
        for (Class<? extends RealmObject> type : configuration.getClasses()) {
            LinkedHashMap<String, String> fields = new LinkedHashMap<>();
            for (Field field : storedFields(type)) {
                fields.put(field.getName(), field.getType().getName());
            }
            schema.put(type.getSimpleName(), fields);
            List<Map<String, Object>> stored = new ArrayList<>();
            for (RealmObject object : objects.get(type.getSimpleName())) {
                stored.add(toRow(object));
            }
            rows.put(type.getSimpleName(), stored);
        }
        File file = configuration.getFile();
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        File temp = new File(file.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp))) {
            out.writeLong(configuration.getSchemaVersion());
            out.writeObject(schema);
            out.writeObject(rows);
        } catch (IOException e) {
            temp.delete();
            throw new IllegalStateException("Realm file " + file + " cannot be written", e);
        }
        if (!temp.renameTo(file)) {
            file.delete();
            if (!temp.renameTo(file)) {
                throw new IllegalStateException("Realm file " + file + " cannot be replaced");
            }
        }
    }

    static List<Field> storedFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Object read(Object object, String fieldName) {
        if (object instanceof DynamicRealmObject) {
            return ((DynamicRealmObject) object).values.get(fieldName);
        }
        for (Field field : storedFields(object.getClass())) {
            if (field.getName().equals(fieldName)) {
                try {
                    return field.get(object);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "'");
    }

    private static Map<String, Object> toRow(RealmObject object) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (Field field : storedFields(object.getClass())) {
            try {
                Object value = field.get(object);
                if (value != null && !(value instanceof Serializable)) {
                    throw new IllegalStateException("Field " + field.getName() + " cannot be stored");
                }
                row.put(field.getName(), value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return row;
    }

    static <E extends RealmObject> E newObject(Class<E> type) {
        try {
            java.lang.reflect.Constructor<E> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an instance of " + type.getName(), e);
        }
    }

    private static RealmObject fromRow(Class<? extends RealmObject> type, Map<String, Object> row) {
        RealmObject object = newObject(type);
        for (Field field : storedFields(type)) {
            // A field missing from the stored row keeps the value its constructor gave it, with no
            // migration required, whereas Realm demands a migration for a changed schema.
            if (!row.containsKey(field.getName())) {
                continue;
            }
            Object value = row.get(field.getName());
            try {
                Class<?> fieldType = field.getType();
                if (value == null) {
                    if (!fieldType.isPrimitive()) {
                        field.set(object, null);
                    }
                } else if (value instanceof Number && !fieldType.isInstance(value)) {
                    Number number = (Number) value;
                    if (fieldType == int.class || fieldType == Integer.class) {
                        field.set(object, number.intValue());
                    } else if (fieldType == long.class || fieldType == Long.class) {
                        field.set(object, number.longValue());
                    } else if (fieldType == double.class || fieldType == Double.class) {
                        field.set(object, number.doubleValue());
                    } else if (fieldType == float.class || fieldType == Float.class) {
                        field.set(object, number.floatValue());
                    } else if (fieldType == short.class || fieldType == Short.class) {
                        field.set(object, number.shortValue());
                    }
                } else {
                    field.set(object, value);
                }
            } catch (IllegalAccessException | IllegalArgumentException e) {
                // a value of another type than the field keeps the field's default
            }
        }
        return object;
    }
}

// A small stand-in for Realm's Java API: the rows, schema and schema version of one named store.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class RealmStore {

    /**
     * Stores live only in this process's memory, keyed by name, whereas Realm keeps each one in a
     * file on disk.
     */
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    private long version;
    private final RealmSchema schema = new RealmSchema();
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private boolean inTransaction;

    /** A new name gets a store at the configured version; an older store runs the configured migration. */
    static synchronized RealmStore open(RealmConfiguration configuration) {
        RealmStore store = STORES.get(configuration.name);
        if (store == null) {
            store = new RealmStore();
            store.version = configuration.schemaVersion;
            STORES.put(configuration.name, store);
        } else if (store.version < configuration.schemaVersion) {
            if (configuration.migration == null) {
                throw new IllegalStateException("Migration is required from version " + store.version
                        + " to " + configuration.schemaVersion);
            }
            synchronized (store) {
                configuration.migration.migrate(new DynamicRealm(store.schema), store.version, configuration.schemaVersion);
                store.version = configuration.schemaVersion;
            }
        }
        return store;
    }

    synchronized void transact(Realm realm, Realm.Transaction transaction) {
        Map<Class<?>, List<RealmObject>> rows = new LinkedHashMap<>();
        Map<RealmObject, Object[]> values = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
            rows.put(table.getKey(), new ArrayList<>(table.getValue()));
            for (RealmObject object : table.getValue()) {
                List<Field> fields = fields(object.getClass());
                Object[] copy = new Object[fields.size()];
                for (int i = 0; i < copy.length; i++) {
                    copy[i] = get(fields.get(i), object);
                }
                values.put(object, copy);
            }
        }
        inTransaction = true;
        try {
            transaction.execute(realm);
        } catch (RuntimeException | Error e) {
            tables.clear();
            tables.putAll(rows);
            for (Map.Entry<RealmObject, Object[]> row : values.entrySet()) {
                List<Field> fields = fields(row.getKey().getClass());
                for (int i = 0; i < fields.size(); i++) {
                    set(fields.get(i), row.getKey(), row.getValue()[i]);
                }
                row.getKey().realmStore = this;
            }
            throw e;
        } finally {
            inTransaction = false;
        }
    }

    synchronized <E extends RealmObject> E create(Class<E> clazz, boolean withKey, Object key) {
        requireTransaction();
        List<RealmObject> table = table(clazz);
        E object;
        try {
            java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName() + " needs a constructor without arguments", e);
        }
        // Without a key the object is still made when the class has a primary key, which Realm
        // refuses with IllegalArgumentException.
        if (withKey) {
            Field primaryKey = null;
            for (Field field : fields(clazz)) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    primaryKey = field;
                }
            }
            if (primaryKey == null) {
                throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key");
            }
            for (RealmObject row : table) {
                if (Objects.equals(get(primaryKey, row), key)) {
                    throw new IllegalArgumentException("Primary key value already exists: " + key);
                }
            }
            set(primaryKey, object, key);
        }
        object.realmStore = this;
        table.add(object);
        return object;
    }

    synchronized void delete(RealmObject object) {
        requireTransaction();
        List<RealmObject> table = tables.get(object.getClass());
        if (table != null) {
            table.removeIf(row -> row == object);
        }
        object.realmStore = null;
        object.deleted = true;
    }

    /** A copy of the rows of one class, in insertion order. */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> rows(Class<E> clazz) {
        return new ArrayList<>((List<E>) table(clazz));
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
            schema.register(clazz.getSimpleName(), fields(clazz));
        }
        return table;
    }

    private void requireTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
        }
    }

    /** The stored fields of a RealmObject class: every non-static field it and its superclasses declare. */
    static synchronized List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != RealmObject.class && c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name '" + name + "' in " + clazz.getSimpleName());
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

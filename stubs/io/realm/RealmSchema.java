// A small stand-in for Realm's Java API: the classes of a store, by simple name, with their fields.
package io.realm;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Holds each class the store has held rows of, with its fields, and the classes migrations created. */
public class RealmSchema {

    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    public boolean contains(String className) {
        return classes.containsKey(className);
    }

    public RealmObjectSchema create(String className) {
        if (contains(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema objectSchema = new RealmObjectSchema();
        classes.put(className, objectSchema);
        return objectSchema;
    }

    void register(String className, List<Field> fields) {
        RealmObjectSchema objectSchema = contains(className) ? get(className) : create(className);
        for (Field field : fields) {
            if (!objectSchema.hasField(field.getName())) {
                objectSchema.addField(field.getName(), field.getType());
            }
        }
    }
}

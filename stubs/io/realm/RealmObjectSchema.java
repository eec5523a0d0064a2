// A small stand-in for Realm's Java API: one class's fields in a store's schema.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmObjectSchema {

    private final Map<String, Class<?>> fields = new LinkedHashMap<>();

    public boolean hasField(String fieldName) {
        return fields.containsKey(fieldName);
    }

    /** Attributes are taken as given; this in-memory store enforces none of them. */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        fields.put(fieldName, fieldType);
        return this;
    }
}

// Part of the Firebase Realtime Database stand-in: turns Java values into the stored tree and back, Gson doing the object mapping.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

final class Values {
    private static final Gson GSON = new Gson();

    /** Keys that are array indexes sort first, by number; the others by text. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long x = index(a), y = index(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private Values() {
    }

    static Long index(String key) {
        return key.matches("0|[1-9][0-9]{0,9}") ? Long.valueOf(key) : null;
    }

    /** The stored form: String, Boolean, Long, Double, or a sorted map of children; null for nothing. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) return number((Number) value);
        if (value instanceof Character) return value.toString();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        // Takes the time from this device's clock when the write is made, where Firebase's server
        // puts in its own time.
        if (ServerValue.TIMESTAMP.equals(value)) return System.currentTimeMillis();
        if (value instanceof Map) {
            TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = toTree(e.getValue());
                if (child != null) node.put(String.valueOf(e.getKey()), child);
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof Collection) {
            Map<String, Object> byIndex = new HashMap<>();
            int i = 0;
            for (Object item : (Collection<?>) value) byIndex.put(Integer.toString(i++), item);
            return toTree(byIndex);
        }
        // Other objects are mapped by Gson, which reads every field, private ones too, and ignores
        // getters and annotations such as @PropertyName and @Exclude; Firebase maps a class by its
        // public getters and fields.
        return fromJson(value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
    }

    private static Object fromJson(JsonElement json) {
        if (json.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : ((JsonObject) json).entrySet()) map.put(e.getKey(), e.getValue());
            return toTree(map);
        }
        if (json.isJsonArray()) {
            ArrayList<Object> list = new ArrayList<>();
            for (JsonElement e : (JsonArray) json) list.add(e);
            return toTree(list);
        }
        if (json.isJsonNull()) return null;
        JsonPrimitive p = (JsonPrimitive) json;
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) return number(p.getAsNumber());
        return p.getAsString();
    }

    /** Whole numbers are kept as Long, others as Double. */
    private static Object number(Number n) {
        if (n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte) return n.longValue();
        double d = n.doubleValue();
        if (d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15) return (long) d;
        return d;
    }

    /** The Java form: a node whose keys are mostly dense indexes 0..n reads as a list, other nodes as maps. */
    static Object fromTree(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        long max = -1;
        for (Object key : map.keySet()) {
            Long i = index((String) key);
            if (i == null) {
                max = Long.MAX_VALUE;
                break;
            }
            max = Math.max(max, i);
        }
        if (max < 2L * map.size()) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(fromTree(map.get(Integer.toString(i))));
            return list;
        }
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), fromTree(e.getValue()));
        return out;
    }

    static <T> T convert(Object node, Type type) {
        if (node == null) return null;
        // Gson builds the object without needing a no-argument constructor, where Firebase's
        // mapper throws for a class that lacks one.
        return GSON.fromJson(GSON.toJsonTree(fromTree(node)), type);
    }

    /** Sorts by the given child's value (missing, false, true, numbers, text, nodes), then by key. */
    static int compareChildValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}

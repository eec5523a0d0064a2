// Stand-in for Firebase Realtime Database's DataSnapshot: a node of the in-process tree as it was when read.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;
    private final String orderBy;

    DataSnapshot(DatabaseReference ref, Object node, String orderBy) {
        this.ref = ref;
        this.node = node;
        this.orderBy = orderBy;
    }

    public String getKey() {
        return ref.getKey();
    }

    public Object getValue() {
        return Values.fromTree(node);
    }

    public <T> T getValue(Class<T> valueType) {
        return Values.convert(node, valueType);
    }

    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        return Values.convert(node, typeIndicator.type());
    }

    /**
     * Keys are not checked here; the library's DataSnapshot.child throws a DatabaseException for a
     * path holding '.', '#', '$', '[' or ']'.
     */
    public DataSnapshot child(String path) {
        Object child = node;
        for (String key : path.split("/")) {
            if (!key.isEmpty()) child = FirebaseDatabase.children(child).get(key);
        }
        return new DataSnapshot(ref.child(path), child, null);
    }

    public long getChildrenCount() {
        return FirebaseDatabase.children(node).size();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (String key : new Query(ref.db, ref.path, orderBy).order(FirebaseDatabase.children(node))) {
            children.add(new DataSnapshot(ref.child(key), FirebaseDatabase.children(node).get(key), null));
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}

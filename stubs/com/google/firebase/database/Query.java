// Stand-in for Firebase Realtime Database's Query: a location, optionally ordered by a child's value.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    final String orderBy;

    Query(FirebaseDatabase db, List<String> path, String orderBy) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
    }

    public Query orderByChild(String child) {
        // A second orderByChild replaces the order here; Firebase throws instead.
        return new Query(db, path, child);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.register(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.register(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.register(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unregister(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unregister(this, listener);
    }

    boolean sameAs(Query other) {
        return path.equals(other.path) && Objects.equals(orderBy, other.orderBy);
    }

    DatabaseReference ref() {
        return new DatabaseReference(db, path);
    }

    DataSnapshot snapshot(Object node) {
        return new DataSnapshot(ref(), node, orderBy);
    }

    /** Child keys in this query's order. */
    List<String> order(Map<String, Object> children) {
        List<String> keys = new ArrayList<>(children.keySet());
        if (orderBy == null) {
            keys.sort(Values.KEY_ORDER);
        } else {
            keys.sort((a, b) -> {
                int byValue = Values.compareChildValues(childValue(children.get(a)), childValue(children.get(b)));
                return byValue != 0 ? byValue : Values.KEY_ORDER.compare(a, b);
            });
        }
        return keys;
    }

    private Object childValue(Object node) {
        // Only a direct child is looked up, so "a/b" sorts as missing; Firebase follows such paths
        // into nested children.
        return FirebaseDatabase.children(node).get(orderBy);
    }
}

// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-process tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null);
    }

    public DatabaseReference child(String path) {
        List<String> childPath = new ArrayList<>(this.path);
        for (String key : path.split("/")) {
            if (!key.isEmpty()) childPath.add(key);
        }
        return new DatabaseReference(db, Collections.unmodifiableList(childPath));
    }

    public DatabaseReference push() {
        return child(db.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    /** A null value removes the node. The listener hears of the write after the events it causes. */
    public void setValue(Object value, CompletionListener listener) {
        db.write(path, Values.toTree(value));
        if (listener != null) db.post(() -> listener.onComplete(null, this));
    }

    public void removeValue() {
        setValue(null);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(this);
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}

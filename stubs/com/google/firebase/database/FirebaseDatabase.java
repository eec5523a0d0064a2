// Stand-in for Firebase Realtime Database: an in-process tree; listeners get their events on the main thread, as from the server.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    /** The ".info" node: this database is in the process, so it is always connected. */
    private final Object info = Collections.singletonMap(".info", Collections.singletonMap("connected", true));
    private Object root;
    private long lastPushTime;
    private int pushCount;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    Object read(List<String> path) {
        // Here .info/connected always reads true. The library reports false until it reaches the
        // server, and false again whenever the connection drops.
        Object node = !path.isEmpty() && path.get(0).equals(".info") ? info : root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Stored nodes are never changed in place: a write copies the maps along its path. */
    void write(List<String> path, Object tree) {
        root = with(root, path, 0, tree);
        handler.post(this::deliver);
    }

    private static Object with(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> copy = new TreeMap<>(Values.KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) copy.put((String) e.getKey(), e.getValue());
        }
        Object child = with(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) copy.remove(path.get(i));
        else copy.put(path.get(i), child);
        return copy.isEmpty() ? null : copy;
    }

    /** Keys that sort in the order they were made. */
    String pushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        pushCount = now == lastPushTime ? pushCount + 1 : 0;
        lastPushTime = now;
        // Keys here are 14 characters: a dash, the time in base 36 and a counter. The library's
        // push IDs are 20 characters, 8 from the time and 12 random.
        return "-" + pad(Long.toString(now, 36), 9) + pad(Integer.toString(pushCount, 36), 4);
    }

    private static String pad(String s, int width) {
        StringBuilder b = new StringBuilder();
        for (int i = s.length(); i < width; i++) b.append('0');
        return b.append(s).toString();
    }

    void post(Runnable task) {
        handler.post(task);
    }

    void register(Query query, ValueEventListener value, ChildEventListener child, boolean once) {
        registrations.add(new Registration(query, value, child, once));
        handler.post(this::deliver);
    }

    void unregister(Query query, Object listener) {
        registrations.removeIf(r -> r.query.sameAs(query) && (r.value == listener || r.child == listener));
    }

    /** Sends each listener what changed since it last heard: deeper locations first, and at one location child events before values. */
    private void deliver() {
        List<Registration> order = new ArrayList<>(registrations);
        order.sort(Comparator.comparingInt((Registration r) -> -r.query.path.size()).thenComparing(r -> r.value != null));
        for (Registration r : order) {
            if (!registrations.contains(r)) continue;
            if (r.child != null) deliverChildren(r);
            else deliverValue(r);
        }
    }

    private void deliverValue(Registration r) {
        Object now = read(r.query.path);
        if (r.heard && Objects.equals(now, r.last)) return;
        r.heard = true;
        r.last = now;
        if (r.once) registrations.remove(r);
        r.value.onDataChange(r.query.snapshot(now));
    }

    private void deliverChildren(Registration r) {
        Object now = read(r.query.path);
        Map<String, Object> before = children(r.heard ? r.last : null), after = children(now);
        r.heard = true;
        r.last = now;
        DatabaseReference ref = r.query.ref();
        List<String> oldOrder = r.query.order(before), newOrder = r.query.order(after);
        List<String> shown = new ArrayList<>();
        for (String key : oldOrder) {
            if (!after.containsKey(key)) {
                r.child.onChildRemoved(new DataSnapshot(ref.child(key), before.get(key), null));
            } else {
                shown.add(key);
            }
        }
        // A changed child whose neighbour before it is another than it was has moved.
        List<String> kept = new ArrayList<>(newOrder);
        kept.retainAll(shown);
        List<String> moving = new ArrayList<>();
        for (String key : kept) {
            if (!Objects.equals(before.get(key), after.get(key)) && !Objects.equals(previous(shown, key), previous(kept, key))) {
                moving.add(key);
            }
        }
        shown.removeAll(moving);
        for (int i = 0; i < newOrder.size(); i++) {
            String key = newOrder.get(i), previous = i == 0 ? null : newOrder.get(i - 1);
            DataSnapshot snapshot = new DataSnapshot(ref.child(key), after.get(key), null);
            if (!before.containsKey(key)) {
                shown.add(i, key);
                r.child.onChildAdded(snapshot, previous);
                continue;
            }
            if (!Objects.equals(before.get(key), after.get(key))) r.child.onChildChanged(snapshot, previous);
            if (moving.contains(key) || shown.indexOf(key) != i) {
                shown.remove(key);
                shown.add(i, key);
                r.child.onChildMoved(snapshot, previous);
            }
        }
    }

    private static String previous(List<String> keys, String key) {
        int i = keys.indexOf(key);
        return i > 0 ? keys.get(i - 1) : null;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        final boolean once;
        boolean heard;
        Object last;

        Registration(Query query, ValueEventListener value, ChildEventListener child, boolean once) {
            this.query = query;
            this.value = value;
            this.child = child;
            this.once = once;
        }
    }
}

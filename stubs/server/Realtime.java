// Stand-in for the realtime database as the app's backend sees it: a tree of maps and lists addressed by slash paths.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tree that live mocks (current_question, time_left, user_answers) and classrooms read and write. The server
 * seeds a mock's node when the mock starts and reads its user_answers on submission. Memory keeps the tree in the
 * server; a run whose app writes to another tree (the Firebase stand-in of the same process) plugs that in with
 * StubServer.setRealtime. Values are maps, lists, strings, numbers and booleans.
 */
public interface Realtime {
    Object get(String path);

    void set(String path, Object value);

    /** The tree held in memory. */
    class Memory implements Realtime {
        private final Map<String, Object> root = new LinkedHashMap<>();

        @Override
        public synchronized Object get(String path) {
            Object node = root;
            for (String key : path.split("/")) {
                if (node instanceof Map)
                    node = ((Map<?, ?>) node).get(key);
                else if (node instanceof List && key.matches("\\d+") && Integer.parseInt(key) < ((List<?>) node).size())
                    node = ((List<?>) node).get(Integer.parseInt(key));
                else
                    return null;
            }
            return node;
        }

        @Override
        @SuppressWarnings("unchecked")
        public synchronized void set(String path, Object value) {
            String[] keys = path.split("/");
            Object node = root;
            for (int i = 0; i < keys.length - 1; i++) {
                Object next = node instanceof Map ? ((Map<String, Object>) node).get(keys[i])
                        : ((List<Object>) node).get(Integer.parseInt(keys[i]));
                if (!(next instanceof Map) && !(next instanceof List)) {
                    next = new LinkedHashMap<String, Object>();
                    if (node instanceof Map)
                        ((Map<String, Object>) node).put(keys[i], next);
                    else
                        ((List<Object>) node).set(Integer.parseInt(keys[i]), next);
                }
                node = next;
            }
            String last = keys[keys.length - 1];
            if (node instanceof Map)
                ((Map<String, Object>) node).put(last, value);
            else {
                List<Object> l = (List<Object>) node;
                while (l.size() <= Integer.parseInt(last))
                    l.add(null);
                l.set(Integer.parseInt(last), value);
            }
        }
    }

    static List<Object> asList(Object node) {
        List<Object> list = new ArrayList<>();
        if (node instanceof List)
            list.addAll((List<?>) node);
        else if (node instanceof Map)
            list.addAll(((Map<?, ?>) node).values());
        return list;
    }
}

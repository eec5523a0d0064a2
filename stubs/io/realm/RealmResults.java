// A small stand-in for Realm's Java API: the rows a query found, as a list.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> rows;

    RealmResults(List<E> rows) {
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** Deletes every row from its store (inside a transaction); false when there was none. */
    public boolean deleteAllFromRealm() {
        if (rows.isEmpty()) {
            return false;
        }
        for (E row : rows) {
            row.deleteFromRealm();
        }
        rows.clear();
        return true;
    }

    /** The same rows ordered by one field; nulls come first in ascending order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        List<E> sorted = new ArrayList<>(rows);
        if (!sorted.isEmpty()) {
            Field field = RealmStore.field(sorted.get(0).getClass(), fieldName);
            sorted.sort((a, b) -> {
                Comparable x = (Comparable) RealmStore.get(field, a);
                Comparable y = (Comparable) RealmStore.get(field, b);
                int order = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                return sortOrder == Sort.ASCENDING ? order : -order;
            });
        }
        return new RealmResults<>(sorted);
    }
}

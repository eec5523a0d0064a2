// A small stand-in for Realm's Java API: a query over one class's stored fields.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean matches(Object value);
    }

    private final RealmStore store;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    /**
     * A field of another type simply matches no row here, where Realm throws
     * IllegalArgumentException.
     */
    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        return add(fieldName, v -> v != null && ((Date) v).before(value));
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E row : store.rows(clazz)) {
            boolean matches = true;
            for (int i = 0; i < conditions.size() && matches; i++) {
                matches = conditions.get(i).matches(RealmStore.get(fields.get(i), row));
            }
            if (matches) {
                found.add(row);
            }
        }
        // These results are a fixed copy, unlike Realm's live results, which follow later changes
        // to the store.
        return new RealmResults<>(found);
    }

    /** The first match in insertion order, or null. */
    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    private RealmQuery<E> add(String fieldName, Condition condition) {
        fields.add(RealmStore.field(clazz, fieldName));
        conditions.add(condition);
        return this;
    }
}

/** Stand-in for the Cloud Firestore client's query: equality filters, one order and a limit over the in-process store. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Ties in the order keep insertion order here; Cloud Firestore breaks them by document id.
 */
public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String path;
    private final List<Object[]> filters;
    private final String orderField;
    private final Direction direction;
    private final long limit;

    Query(FirebaseFirestore db, String path, List<Object[]> filters, String orderField, Direction direction, long limit) {
        this.db = db;
        this.path = path;
        this.filters = filters;
        this.orderField = orderField;
        this.direction = direction;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Object[]> f = new ArrayList<>(filters);
        f.add(new Object[]{field, DocumentReference.toStored(value)});
        return new Query(db, path, f, orderField, direction, limit);
    }

    public Query orderBy(String field, Direction direction) {
        return new Query(db, path, filters, field, direction, limit);
    }

    public Query limit(long limit) {
        return new Query(db, path, filters, orderField, direction, limit);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        synchronized (db) {
            for (Map.Entry<String, Map<String, Object>> e : db.documents(path).entrySet()) {
                Map<String, Object> data = e.getValue();
                boolean match = orderField == null || data.get(orderField) != null;
                for (Object[] f : filters) {
                    // Long 1 and Double 1.0 differ here; Firestore treats them as equal.
                    match &= Objects.equals(data.get((String) f[0]), f[1]);
                }
                if (match) result.add(new QueryDocumentSnapshot(e.getKey(), DocumentReference.copy(data)));
            }
        }
        if (orderField != null) {
            result.sort((a, b) -> {
                int c = compare(a.get(orderField), b.get(orderField));
                return direction == Direction.DESCENDING ? -c : c;
            });
        }
        // A limit of 0 means none here; Firestore throws on it.
        if (limit > 0 && result.size() > limit) {
            result = new ArrayList<>(result.subList(0, (int) limit));
        }
        return Tasks.forResult(new QuerySnapshot(result));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date && b instanceof Date || a instanceof String && b instanceof String) {
            return ((Comparable) a).compareTo(b);
        }
        // Mixed types order by class name and booleans tie; Firestore has a fixed type order.
        return a.getClass().getName().compareTo(b.getClass().getName());
    }
}

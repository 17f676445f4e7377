/**
 * Stand-in for the Cloud Firestore client's document reference. Stored values: String, Boolean, Date,
 * Long (any integral type), Double (Float/Double), and Maps / Lists of these.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * No update, delete or snapshot listeners are offered here, unlike Cloud Firestore's
 * DocumentReference.
 */
public class DocumentReference {
    private final FirebaseFirestore db;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collectionPath, String id) {
        this.db = db;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(db, this.collectionPath + "/" + id + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (db) {
            return Tasks.forResult(new DocumentSnapshot(id, copy(db.documents(collectionPath).get(id))));
        }
    }

    /** Replaces the document with the given field map. */
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        synchronized (db) {
            // Anything but a Map, such as a plain object, fails this cast; Cloud Firestore would
            // map its fields.
            db.documents(collectionPath).put(id, (Map<String, Object>) toStored(data));
        }
        return Tasks.forResult(null);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copy(Map<String, Object> data) {
        return (Map<String, Object>) toStored(data);
    }

    static Object toStored(Object v) {
        if (v instanceof Float || v instanceof Double) return ((Number) v).doubleValue();
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) map.put(String.valueOf(e.getKey()), toStored(e.getValue()));
            return map;
        }
        if (v instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) v) list.add(toStored(item));
            return list;
        }
        return v;
    }
}

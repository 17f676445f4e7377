/** Stand-in for the Cloud Firestore client's document snapshot: a copy of one document's fields (null if absent). */
package com.google.firebase.firestore;

import com.google.firebase.database.ValueMapper;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getData() {
        return DocumentReference.copy(data);
    }

    Object get(String field) {
        return data == null ? null : data.get(field);
    }

    /** Fields go onto public fields or setters of the same name; numbers take the member's number type. */
    public <T> T toObject(Class<T> valueType) {
        return valueType.cast(ValueMapper.fromTree(data, valueType));
    }
}

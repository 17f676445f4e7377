/** Stand-in for the Firebase Realtime Database client's snapshot: a copy of one node's value taken at event time. */
package com.google.firebase.database;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    /** Maps (String keys), Lists, Long, Double, String or Boolean; null when the node is absent. */
    public Object getValue() {
        return value;
    }

    /** Maps the value onto a class with public fields / setters; keys without a member are skipped. */
    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(ValueMapper.fromTree(value, valueType));
    }
}

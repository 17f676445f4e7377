/** Stand-in for the Cloud Firestore client's document snapshot: a copy of one document's fields (null if absent). */
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Date;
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
        if (data == null) return null;
        try {
            Constructor<T> ctor = valueType.getDeclaredConstructor();
            ctor.setAccessible(true);
            T bean = ctor.newInstance();
            for (Map.Entry<String, Object> e : data.entrySet()) {
                String name = e.getKey();
                for (Field f : valueType.getFields()) {
                    if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers())
                            && (e.getValue() != null || !f.getType().isPrimitive())) {
                        f.set(bean, convert(e.getValue(), f.getType()));
                    }
                }
                String setName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                for (Method m : valueType.getMethods()) {
                    if (m.getName().equals(setName) && m.getParameterCount() == 1
                            && (e.getValue() != null || !m.getParameterTypes()[0].isPrimitive())) {
                        m.invoke(bean, convert(e.getValue(), m.getParameterTypes()[0]));
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of " + valueType.getName(), e);
        }
    }

    private static Object convert(Object v, Class<?> type) {
        if (v instanceof Number) {
            Number n = (Number) v;
            if (type == Double.class || type == double.class) return n.doubleValue();
            if (type == Long.class || type == long.class) return n.longValue();
            if (type == Integer.class || type == int.class) return n.intValue();
            if (type == Float.class || type == float.class) return n.floatValue();
            if (type == Date.class) return new Date(n.longValue());
        }
        if (v != null && !type.isPrimitive() && !type.isInstance(v)) {
            throw new RuntimeException("Failed to convert value of type " + v.getClass().getName() + " to " + type.getSimpleName());
        }
        return v;
    }
}

/**
 * Stand-in for the Firebase Realtime Database client's class mapping. Writing: Maps, Lists, Strings,
 * Booleans and numbers (integral -> Long, else Double), java.util.Date as its epoch milliseconds (Long),
 * other objects by their public fields and getters (minus @Exclude); nulls and empty nodes are dropped.
 * Reading: onto public fields or setters of a class with a no-arg constructor; unknown keys are skipped.
 * The Firestore stand-in reads its documents through fromTree as well.
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ValueMapper {
    private ValueMapper() {
    }

    /** Java value -> stored node (HashMaps keyed by String; lists as maps keyed "0", "1", ...). */
    static Object toTree(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Number) return number((Number) v);
        if (v instanceof Date) return ((Date) v).getTime();
        if (v instanceof Enum) return ((Enum<?>) v).name();
        Map<String, Object> map = new HashMap<>();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) putChild(map, String.valueOf(e.getKey()), e.getValue());
        } else if (v instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) v) putChild(map, String.valueOf(i++), item);
        } else {
            // Arrays and Characters also land here and, having no getters or instance fields, come
            // out empty and are dropped, so a top-level setValue of one removes the node; the
            // Firebase client instead throws, saying arrays and characters are not supported.
            writeBean(map, v);
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(Map<String, Object> map, String key, Object value) {
        Object child = toTree(value);
        if (child != null) map.put(key, child);
    }

    private static Object number(Number n) {
        double d = n.doubleValue();
        if (n instanceof Double || n instanceof Float) {
            if (d == Math.rint(d) && Math.abs(d) < 9.0E18) return (long) d;
            return d;
        }
        return n.longValue();
    }

    private static void writeBean(Map<String, Object> map, Object bean) {
        for (Method m : bean.getClass().getMethods()) {
            String name = m.getName();
            if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0 || m.getDeclaringClass() == Object.class
                    || m.isAnnotationPresent(Exclude.class)) continue;
            String prop = name.startsWith("get") && name.length() > 3 ? name.substring(3)
                    : name.startsWith("is") && name.length() > 2 ? name.substring(2) : null;
            if (prop == null) continue;
            try {
                putChild(map, Character.toLowerCase(prop.charAt(0)) + prop.substring(1), m.invoke(bean));
            } catch (Exception e) {
                throw new RuntimeException("Failed to read property " + name + " of " + bean.getClass().getName(), e);
            }
        }
        for (Field f : bean.getClass().getFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isAnnotationPresent(Exclude.class)) continue;
            try {
                putChild(map, f.getName(), f.get(bean));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Stored node -> fresh plain value: maps whose keys are 0..n (mostly filled) come back as Lists. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        for (Object key : map.keySet()) {
            String k = (String) key;
            if (!k.matches("0|[1-9][0-9]{0,8}")) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, Integer.parseInt(k));
        }
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(toPlain(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) copy.put((String) e.getKey(), toPlain(e.getValue()));
        return copy;
    }

    /** Plain value -> an instance of type (numbers converted to the declared number type). */
    public static Object fromTree(Object v, Type type) {
        Class<?> c = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
        if (v == null || c == Object.class) return v;
        if (c == String.class || c == Boolean.class || c == boolean.class) return check(v, c == String.class ? String.class : Boolean.class);
        if (c == Long.class || c == long.class) return ((Number) check(v, Number.class)).longValue();
        // Unlike the Firebase client, which throws when the number is outside the 32-bit range,
        // intValue wraps silently here: 3000000000 read as an int gives -1294967296.
        if (c == Integer.class || c == int.class) return ((Number) check(v, Number.class)).intValue();
        if (c == Double.class || c == double.class) return ((Number) check(v, Number.class)).doubleValue();
        if (c == Float.class || c == float.class) return ((Number) check(v, Number.class)).floatValue();
        if (c == Date.class) return v instanceof Date ? v : new Date(((Number) check(v, Number.class)).longValue());
        if (c.isEnum()) return enumValue(c, (String) check(v, String.class));
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
        if (c == List.class || c == Collection.class || c == ArrayList.class) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) check(v, List.class)) list.add(fromTree(item, args != null ? args[0] : Object.class));
            return list;
        }
        if (c == Map.class || c == HashMap.class) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) check(v, Map.class)).entrySet())
                map.put((String) e.getKey(), fromTree(e.getValue(), args != null ? args[1] : Object.class));
            return map;
        }
        return readBean((Map<?, ?>) check(v, Map.class), c);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> c, String name) {
        return Enum.valueOf((Class<Enum>) c, name);
    }

    private static Object check(Object v, Class<?> c) {
        if (!c.isInstance(v)) {
            throw new RuntimeException("Failed to convert value of type " + v.getClass().getName() + " to " + c.getSimpleName());
        }
        return v;
    }

    private static Object readBean(Map<?, ?> map, Class<?> c) {
        try {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object bean = ctor.newInstance();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                String key = (String) e.getKey();
                // A matching public field is used before a setter here, while the Firebase client
                // calls a matching setter first.
                Field f = field(c, key);
                if (f != null) {
                    Object value = fromTree(e.getValue(), f.getGenericType());
                    if (value != null || !f.getType().isPrimitive()) f.set(bean, value);
                    continue;
                }
                Method setter = setter(c, key);
                if (setter != null) {
                    Object value = fromTree(e.getValue(), setter.getGenericParameterTypes()[0]);
                    if (value != null || !setter.getParameterTypes()[0].isPrimitive()) setter.invoke(bean, value);
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Failed to map a value onto " + c.getName(), e);
        }
    }

    private static Field field(Class<?> c, String name) {
        for (Field f : c.getFields()) {
            int mod = f.getModifiers();
            if (f.getName().equals(name) && !Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !f.isAnnotationPresent(Exclude.class)) return f;
        }
        return null;
    }

    private static Method setter(Class<?> c, String name) {
        String setName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method m : c.getMethods()) {
            if (m.getName().equals(setName) && m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers())
                    && !m.isAnnotationPresent(Exclude.class)) return m;
        }
        return null;
    }
}

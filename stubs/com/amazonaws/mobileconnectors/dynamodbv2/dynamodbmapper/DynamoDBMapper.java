package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDB;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the DynamoDB object mapper (no DynamoDB server here). Items live in one
 * process-wide in-memory store: table name (@DynamoDBTable) -> hash key -> attribute name ->
 * value. Attributes are read through the annotated getters and written back through the
 * matching setters. Thread safe, as saves run on background threads.
 */
public class DynamoDBMapper {
    private static final Map<String, Map<String, Map<String, Object>>> TABLES = new HashMap<>();

    private DynamoDBMapper() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * UPDATE_SKIP_NULL_ATTRIBUTES (the only behaviour the app uses): the item's non-null
     * attributes are merged into the stored item with the same hash key, or start a new one.
     */
    public void save(Object item, DynamoDBMapperConfig config) {
        String table = tableName(item.getClass());
        Object hashKey = null;
        Map<String, Object> values = new HashMap<>();
        try {
            for (Method getter : item.getClass().getMethods()) {
                String name = attributeName(getter);
                if (name == null) {
                    continue;
                }
                Object value = getter.invoke(item);
                if (getter.isAnnotationPresent(DynamoDBHashKey.class)) {
                    hashKey = value;
                }
                if (value != null) {
                    values.put(name, value);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("Could not read item of " + item.getClass().getName(), e);
        }
        if (hashKey == null) {
            throw new IllegalArgumentException("Hash key of " + item.getClass().getName() + " is null");
        }
        synchronized (TABLES) {
            TABLES.computeIfAbsent(table, t -> new HashMap<>())
                    .computeIfAbsent(String.valueOf(hashKey), k -> new HashMap<>()).putAll(values);
        }
    }

    /** Reads back the item stored under hashKey as a new T, or null when there is none. */
    public <T> T load(Class<T> clazz, Object hashKey) {
        Map<String, Object> stored;
        synchronized (TABLES) {
            Map<String, Map<String, Object>> items = TABLES.get(tableName(clazz));
            stored = items == null ? null : items.get(String.valueOf(hashKey));
            if (stored == null) {
                return null;
            }
            stored = new HashMap<>(stored);
        }
        try {
            T item = clazz.getConstructor().newInstance();
            for (Method getter : clazz.getMethods()) {
                String name = attributeName(getter);
                if (name != null && stored.containsKey(name)) {
                    Method setter = clazz.getMethod("set" + getter.getName().substring(3), getter.getReturnType());
                    setter.invoke(item, stored.get(name));
                }
            }
            return item;
        } catch (Exception e) {
            throw new RuntimeException("Could not build item of " + clazz.getName(), e);
        }
    }

    private static String tableName(Class<?> clazz) {
        DynamoDBTable table = clazz.getAnnotation(DynamoDBTable.class);
        if (table == null) {
            throw new IllegalArgumentException(clazz.getName() + " has no @DynamoDBTable");
        }
        return table.tableName();
    }

    /** The attribute a getter maps to, or null for a getter without a mapper annotation. */
    private static String attributeName(Method getter) {
        if (getter.isAnnotationPresent(DynamoDBHashKey.class)) {
            return getter.getAnnotation(DynamoDBHashKey.class).attributeName();
        }
        if (getter.isAnnotationPresent(DynamoDBAttribute.class)) {
            return getter.getAnnotation(DynamoDBAttribute.class).attributeName();
        }
        if (getter.isAnnotationPresent(DynamoDBIndexHashKey.class)) {
            return getter.getAnnotation(DynamoDBIndexHashKey.class).attributeName();
        }
        return null;
    }

    public static class Builder {
        public Builder dynamoDBClient(AmazonDynamoDB client) {
            return this;
        }

        public Builder awsConfiguration(AWSConfiguration configuration) {
            return this;
        }

        public DynamoDBMapper build() {
            return new DynamoDBMapper();
        }
    }
}

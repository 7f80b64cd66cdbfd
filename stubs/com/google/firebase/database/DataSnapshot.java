/*
 * Keeps a key and an already parsed plain value; getChildren wraps each entry of a Map value in a
 * new snapshot, and any other value has no children.
 */
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Realtime Database's DataSnapshot: one node (key and plain value) of the
 * JSON tree. getValue(SomeClass.class) builds the object through its public setters, each JSON key
 * matched to "set" + key without regard to case (ImageURL -> setImageURL, app_url -> setApp_url),
 * numbers and strings converted to the setter's String, int, long or boolean.
 */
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

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        if (!(value instanceof Map)) {
            return (T) convert(value, type);
        }
        try {
            T object = type.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> field : ((Map<String, Object>) value).entrySet()) {
                Method setter = findSetter(type, field.getKey());
                if (setter == null) {
                    continue;
                }
                Class<?> parameter = setter.getParameterTypes()[0];
                if (field.getValue() != null || !parameter.isPrimitive()) {
                    setter.invoke(object, convert(field.getValue(), parameter));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot turn " + key + " into " + type.getName(), e);
        }
    }

    private static Method findSetter(Class<?> type, String name) {
        for (Method method : type.getMethods()) {
            if (method.getParameterTypes().length == 1 && method.getName().equalsIgnoreCase("set" + name)) {
                return method;
            }
        }
        return null;
    }

    /**
     * Unlike the Firebase SDK, which throws a DatabaseException when a stored type does not match,
     * this stub turns numbers into Strings and parses Strings into numbers or booleans, sets
     * values only through setters and never through public fields, and throws
     * IllegalStateException.
     */
    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        if (type == String.class) {
            return String.valueOf(value);
        }
        if (type == int.class || type == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
        }
        if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
        }
        if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString().trim());
        }
        return value;
    }
}

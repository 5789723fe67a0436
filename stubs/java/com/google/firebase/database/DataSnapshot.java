/*
 * Stand-in for Firebase Realtime Database (com.google.firebase.database): no server can be had
 * here, so a snapshot holds a node of the in-memory tree as it was when the event happened.
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    // Never changed: the tree copies its maps on write, and getValue hands out new objects.
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    /**
     * String, Long, Double, Boolean, Map or List (a map keyed by most of 0..n), or null.
     */
    public Object getValue() {
        return export(node);
    }

    /**
     * Maps are filled into a bean through its setters named after the keys; unknown keys are
     * ignored.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(export(node), valueType);
    }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    @SuppressWarnings("unchecked")
    private static Object export(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = (Map<String, Object>) node;
        // Like the real client: all keys non-negative integers and the largest below twice the
        // count make a List, with null where a key is missing.
        int max = -1;
        for (String childKey : map.keySet()) {
            Integer index = FirebaseDatabase.asInteger(childKey);
            if (index == null || index < 0) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, index);
        }
        if (max < 2L * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                list.set(Integer.parseInt(entry.getKey()), export(entry.getValue()));
            }
            return list;
        }
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            copy.put(entry.getKey(), export(entry.getValue()));
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object value, Class<?> type) {
        if (value == null || type == Object.class || type.isInstance(value)) return value;
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
        }
        if (type == boolean.class && value instanceof Boolean) return value;
        if (value instanceof Map && !type.isPrimitive() && !type.getName().startsWith("java.")) {
            return toBean((Map<String, Object>) value, type);
        }
        throw new IllegalArgumentException("Failed to convert value of type "
                + value.getClass().getName() + " to " + type.getName());
    }

    private static Object toBean(Map<String, Object> map, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Method setter = setter(type, entry.getKey());
                if (setter != null) {
                    setter.invoke(bean, convert(entry.getValue(), setter.getParameterTypes()[0]));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot fill a " + type.getName(), e);
        }
    }

    // "page_id" -> setPage_id
    private static Method setter(Class<?> type, String key) {
        if (key.isEmpty()) return null;
        String name = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == 1
                    && !method.isAnnotationPresent(Exclude.class)) {
                return method;
            }
        }
        return null;
    }
}

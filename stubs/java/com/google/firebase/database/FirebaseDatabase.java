/*
 * Stand-in for Firebase Realtime Database (com.google.firebase.database): no server can be had
 * here, so one in-memory tree per process holds the data. It starts empty, or seeded from the JSON
 * file named by the system property "firebase.data", and changes only through DatabaseReference.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    /**
     * Network-like delay before a listener hears a value, longer than a 16 ms frame, so no answer
     * comes before the screen's first frame, as with the real client.
     */
    static final long LATENCY_MS = 100;

    /**
     * Key order of the real client: keys written as 32-bit integers first, by value, then the
     * other keys as strings.
     */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInteger(a), y = asInteger(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;

    /**
     * The tree: null, or maps in KEY_ORDER whose leaves are String, Long, Double or Boolean. A map
     * in the tree is never changed; a write copies the maps along its path, so a snapshot can keep
     * the node it was given.
     */
    private static Object root;

    private static final List<Registration> registrations = new ArrayList<>();

    private static class Registration {
        final String path;
        final ValueEventListener listener;
        volatile boolean active = true;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            String file = System.getProperty("firebase.data");
            if (file != null) {
                try (Reader in = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
                    root = normalize(new Gson().fromJson(in, Object.class));
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read firebase.data file " + file, e);
                }
            }
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }

    /**
     * The key as an integer when it is written as a 32-bit integer ("7", "-3", not "07"), else null.
     */
    static Integer asInteger(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long n = Long.parseLong(key);
        return n == (int) n ? (Integer) (int) n : null;
    }

    static synchronized void listen(String path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        registrations.add(registration);
        deliver(registration, read(path));
    }

    static synchronized void unlisten(String path, ValueEventListener listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.path.equals(path) && registration.listener == listener) {
                registration.active = false;
                it.remove();
            }
        }
    }

    /**
     * Puts the value at the path (null removes it) and tells every listener whose value changed.
     */
    static synchronized void write(String path, Object value) {
        Object stored = normalize(value);
        List<Object> before = new ArrayList<>();
        for (Registration registration : registrations) before.add(read(registration.path));
        root = put(root, segments(path), 0, stored);
        for (int i = 0; i < registrations.size(); i++) {
            Object now = read(registrations.get(i).path);
            if (!Objects.equals(before.get(i), now)) deliver(registrations.get(i), now);
        }
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    private static Object read(String path) {
        Object node = root;
        for (String segment : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    /**
     * Posts the node to the main thread after LATENCY_MS, unless the listener is removed first.
     */
    private static void deliver(final Registration registration, Object node) {
        String[] segments = segments(registration.path);
        final DataSnapshot snapshot = new DataSnapshot(
                segments.length == 0 ? null : segments[segments.length - 1], node);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (registration.active) registration.listener.onDataChange(snapshot);
            }
        }, LATENCY_MS);
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] segments, int i, Object value) {
        if (i == segments.length) return value;
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) map.putAll((Map<String, Object>) node);
        Object child = put(map.get(segments[i]), segments, i + 1, value);
        if (child == null) map.remove(segments[i]);
        else map.put(segments[i], child);
        return map.isEmpty() ? null : map;
    }

    /**
     * Copies a value into the tree's form: whole numbers become Long, other numbers Double, lists
     * maps keyed "0", "1"...; null children and empty maps are dropped.
     */
    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 0x1p63 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) map.put(String.valueOf(entry.getKey()), child);
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = normalize(list.get(i));
                if (child != null) map.put(String.valueOf(i), child);
            }
        } else {
            throw new IllegalArgumentException("Cannot store a " + value.getClass().getName());
        }
        return map.isEmpty() ? null : map;
    }
}

/**
 * Stand-in for the Firebase Realtime Database server and sync (not served here): one process-wide JSON tree
 * of HashMaps and leaves (Long, Double, String, Boolean); lists are kept as maps keyed "0", "1", ... and read
 * back as Lists. A value listener is called once when attached and again whenever the value at its path
 * changes; every call is posted to the main looper at the time of the change.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class DatabaseTree {
    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();

    private static class Registration {
        final DatabaseReference ref;
        final ValueEventListener listener;
        Object last;
        boolean removed;

        Registration(DatabaseReference ref, ValueEventListener listener) {
            this.ref = ref;
            this.listener = listener;
        }
    }

    private DatabaseTree() {
    }

    /** Each entry of update sets the child path (key, "" = the node itself) under ref to its value. */
    static synchronized void write(DatabaseReference ref, Map<String, Object> update,
                                   DatabaseReference.CompletionListener listener) {
        for (Map.Entry<String, Object> e : update.entrySet()) {
            List<String> target = ref.child(e.getKey()).path;
            root = put(root, target, 0, ValueMapper.toTree(e.getValue()));
        }
        for (Registration r : registrations) {
            if (!related(r.ref.path, ref.path)) continue;
            Object value = read(r.ref.path);
            if (!Objects.equals(value, r.last)) {
                r.last = value;
                deliver(r, value);
            }
        }
        if (listener != null) {
            post(() -> listener.onComplete(null, ref));
        }
    }

    static synchronized void listen(DatabaseReference ref, ValueEventListener listener, boolean once) {
        Registration r = new Registration(ref, listener);
        r.last = read(ref.path);
        if (!once) registrations.add(r);
        deliver(r, r.last);
    }

    static synchronized void unlisten(List<String> path, ValueEventListener listener) {
        for (Registration r : new ArrayList<>(registrations)) {
            if (r.listener == listener && r.ref.path.equals(path)) {
                r.removed = true;
                registrations.remove(r);
            }
        }
    }

    private static void deliver(Registration r, Object value) {
        post(() -> {
            if (!r.removed) r.listener.onDataChange(new DataSnapshot(r.ref.getKey(), value));
        });
    }

    private static void post(Runnable run) {
        new Handler(Looper.getMainLooper()).post(run);
    }

    /** True when one path is at or below the other. */
    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new HashMap<>();
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    /** A fresh plain copy of the value at path (null when absent). */
    private static Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return ValueMapper.toPlain(node);
    }
}

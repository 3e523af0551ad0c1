// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served): the
// database is an in-memory tree of the process (one per FirebaseApp). Writes take effect at once; value
// listeners are called on the main thread, at first with the current data and after that whenever the
// data at their location changes, as the real client does with its local cache.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    static final String DATABASE_URL = "memory://firebase-database";

    /** Firebase's key order: keys that are 32-bit integers first (numerically), then the others as strings. */
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long ia = asInteger(a);
            Long ib = asInteger(b);
            if (ia != null && ib != null) {
                return ia.compareTo(ib);
            }
            if (ia != null || ib != null) {
                return ia != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;

    private final FirebaseApp app;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, segments(path));
    }

    static String[] segments(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts.toArray(new String[0]);
    }

    synchronized void write(String[] path, Object value) {
        root = put(root, path, 0, toStored(value));
        for (Registration registration : new ArrayList<>(registrations)) {
            if (!registration.single && related(registration.path, path)) {
                post(registration);
            }
        }
    }

    synchronized void addListener(String[] path, ValueEventListener listener, boolean single) {
        Registration registration = new Registration(path, listener, single);
        registrations.add(registration);
        post(registration);
    }

    synchronized void removeListener(String[] path, ValueEventListener listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener && Arrays.equals(registration.path, path)) {
                registrations.remove(registration);
            }
        }
    }

    private void post(final Registration registration) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Object current;
                synchronized (FirebaseDatabase.this) {
                    if (!registrations.contains(registration)) {
                        return;
                    }
                    current = get(registration.path);
                    if (registration.delivered && Objects.equals(current, registration.lastValue)) {
                        return;
                    }
                    registration.delivered = true;
                    registration.lastValue = current;
                    if (registration.single) {
                        registrations.remove(registration);
                    }
                }
                registration.listener.onDataChange(
                        new DataSnapshot(new DatabaseReference(FirebaseDatabase.this, registration.path), current));
            }
        });
    }

    private Object get(String[] path) {
        Object node = root;
        for (String segment : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    /** Returns the node with the value put at path[index..]; null / empty maps drop out. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] path, int index, Object value) {
        if (index == path.length) {
            return value;
        }
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            children.putAll((Map<String, Object>) node);
        }
        Object child = put(children.get(path[index]), path, index + 1, value);
        if (child == null) {
            children.remove(path[index]);
        } else {
            children.put(path[index], child);
        }
        return children.isEmpty() ? null : children;
    }

    /** Converts a written value to the stored form (as the real client: ints become Long, floats Double). */
    private static Object toStored(Object value) {
        if (value instanceof Map) {
            TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toStored(entry.getValue());
                if (child != null) {
                    children.put(String.valueOf(entry.getKey()), child);
                }
            }
            return children.isEmpty() ? null : children;
        }
        if (value instanceof List) {
            TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = toStored(list.get(i));
                if (child != null) {
                    children.put(String.valueOf(i), child);
                }
            }
            return children.isEmpty() ? null : children;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value == null || value instanceof String || value instanceof Long || value instanceof Double
                || value instanceof Boolean) {
            return value;
        }
        throw new DatabaseException("Failed to parse node with class " + value.getClass());
    }

    /** Whether one path lies on the other (equal, ancestor or descendant). */
    private static boolean related(String[] a, String[] b) {
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            if (!a[i].equals(b[i])) {
                return false;
            }
        }
        return true;
    }

    private static Long asInteger(String key) {
        if (key.length() > 11 || !key.matches("-?(0|[1-9][0-9]*)")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? value : null;
    }

    private static final class Registration {
        final String[] path;
        final ValueEventListener listener;
        final boolean single;
        boolean delivered;
        Object lastValue;

        Registration(String[] path, ValueEventListener listener, boolean single) {
            this.path = path;
            this.listener = listener;
            this.single = single;
        }
    }
}

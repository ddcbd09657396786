// Stand-in for Firebase Realtime Database's FirebaseDatabase: an in-process tree store under slash
// paths. Nodes are never changed in place (a write copies the maps on its path), so snapshots can
// share them. Listeners get the current value at once, then every change, on the main looper;
// while offline, changes are held back and delivered by goOnline. If the system property
// "firebase.seed" names a JSON file, its object is the tree's first content.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    // Whole-number keys first, by value, then the others as strings.
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        boolean na = a.matches("\\d{1,9}"), nb = b.matches("\\d{1,9}");
        if (na && nb) return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        return na ? -1 : nb ? 1 : a.compareTo(b);
    };
    private static final Object NONE = new Object();
    private static FirebaseDatabase instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;
    private boolean online = true;

    private static class Registration {
        String path;
        ValueEventListener values;
        ChildEventListener children;
        Object last = NONE;
        volatile boolean removed;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            String seed = System.getProperty("firebase.seed");
            try {
                if (seed != null) {
                    instance.root = toNode(new JSONObject(new String(Files.readAllBytes(new File(seed).toPath()), StandardCharsets.UTF_8)));
                }
            } catch (Exception e) {
                throw new IllegalStateException("firebase.seed: " + seed, e);
            }
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(String.join("/", split(path)));
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    /**
     * Does nothing in this stub, where Firebase's own call turns on caching of data on disk so it
     * lasts across restarts; this store keeps its tree only in memory, for the life of the
     * process.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    synchronized void write(String path, Object value) {
        root = put(root, split(path), 0, toNode(value));
        if (online) {
            for (Registration r : registrations) deliver(r);
        }
    }

    synchronized void listen(String path, ValueEventListener values, ChildEventListener children) {
        Registration r = new Registration();
        r.path = path;
        r.values = values;
        r.children = children;
        registrations.add(r);
        deliver(r);
    }

    // Removes the listener's registrations at path; calls posted to it before are dropped.
    synchronized void unlisten(String path, Object listener) {
        registrations.removeIf(r -> r.removed = r.path.equals(path) && (r.values == listener || r.children == listener));
    }

    synchronized void setOnline(boolean online) {
        this.online = online;
        if (online) {
            for (Registration r : registrations) deliver(r);
        }
    }

    // Posts what changed at r's path since r was last told.
    private void deliver(Registration r) {
        Object now = nodeAt(root, r.path);
        if (r.last != NONE && Objects.equals(now, r.last)) return;
        Map<String, Object> before = r.last instanceof Map ? map(r.last) : new TreeMap<>();
        r.last = now;
        if (r.values != null) {
            DataSnapshot snapshot = new DataSnapshot(now);
            main.post(() -> { if (!r.removed) r.values.onDataChange(snapshot); });
            return;
        }
        Map<String, Object> after = now instanceof Map ? map(now) : new TreeMap<>();
        String previous = null;
        for (Map.Entry<String, Object> e : after.entrySet()) {
            DataSnapshot child = new DataSnapshot(e.getValue());
            String prev = previous;
            if (!before.containsKey(e.getKey())) {
                main.post(() -> { if (!r.removed) r.children.onChildAdded(child, prev); });
            } else if (!before.get(e.getKey()).equals(e.getValue())) {
                main.post(() -> { if (!r.removed) r.children.onChildChanged(child, prev); });
            }
            previous = e.getKey();
        }
        for (Map.Entry<String, Object> e : before.entrySet()) {
            if (!after.containsKey(e.getKey())) {
                DataSnapshot child = new DataSnapshot(e.getValue());
                main.post(() -> { if (!r.removed) r.children.onChildRemoved(child); });
            }
        }
    }

    static String[] split(String path) {
        List<String> parts = new ArrayList<>();
        for (String p : path.split("/")) {
            if (!p.isEmpty()) parts.add(p);
        }
        return parts.toArray(new String[0]);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object node) {
        return (Map<String, Object>) node;
    }

    static Object nodeAt(Object node, String path) {
        for (String key : split(path)) {
            node = node instanceof Map ? map(node).get(key) : null;
        }
        return node;
    }

    // A copy of node with value at keys[i..]; a null value removes, and emptied maps go too.
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) copy.putAll(map(node));
        Object child = put(copy.get(keys[i]), keys, i + 1, value);
        if (child == null) copy.remove(keys[i]);
        else copy.put(keys[i], child);
        return copy.isEmpty() ? null : copy;
    }

    // Stored form: TreeMap for objects and lists (list items under "0", "1", ...), else String,
    // Boolean, Long or Double. A plain object is stored as the map of its public fields.
    static Object toNode(Object value) {
        if (value == null || value == JSONObject.NULL) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (value instanceof Double || value instanceof Float) {
                return d == Math.rint(d) && Math.abs(d) < 9e18 ? (Object) (long) d : (Object) d;
            }
            return ((Number) value).longValue();
        }
        TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    putChild(node, String.valueOf(e.getKey()), e.getValue());
                }
            } else if (value instanceof Collection) {
                int i = 0;
                for (Object item : (Collection<?>) value) putChild(node, String.valueOf(i++), item);
            } else if (value instanceof JSONObject) {
                for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    putChild(node, key, ((JSONObject) value).get(key));
                }
            } else if (value instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    putChild(node, String.valueOf(i), ((JSONArray) value).get(i));
                }
            } else {
                // Only public instance fields are read here, while Firebase's own class mapper
                // also reads public getters, so an object whose data sits behind getters is stored
                // with those values missing, or as null if nothing is left.
                for (Field f : value.getClass().getFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) putChild(node, f.getName(), f.get(value));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot store " + value.getClass().getName(), e);
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(TreeMap<String, Object> node, String key, Object value) {
        Object child = toNode(value);
        if (child != null) node.put(key, child);
    }
}

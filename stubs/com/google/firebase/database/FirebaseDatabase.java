// Stand-in for Firebase Realtime Database: a small working replacement that keeps one tree of values in
// memory for the whole process (so two clients in one process meet through it, as through the server).
// Objects are mapped to and from the tree with Gson; listeners are called on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    static final Gson GSON = new Gson();
    private static FirebaseDatabase instance;

    /** The tree: a Map per node, String, Long, Double or Boolean at the leaves. */
    private final Map<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    /**
     * Needs no FirebaseApp here, where Firebase's getInstance throws IllegalStateException when no
     * default app is initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** The stand-in's own, for a run or test that starts like a new process: an empty server, no listeners. */
    public static synchronized void reset() {
        instance = null;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    private static final class Registration {
        final String path;
        final Object listener;
        final boolean once;

        Registration(String path, Object listener, boolean once) {
            this.path = path;
            this.listener = listener;
            this.once = once;
        }
    }

    synchronized void listen(String path, Object listener, boolean once) {
        Registration registration = new Registration(path, listener, once);
        if (!once) {
            registrations.add(registration);
        }
        Object now = copy(valueAt(path));
        if (listener instanceof ValueEventListener) {
            post(registration, () -> ((ValueEventListener) listener).onDataChange(new DataSnapshot(keyOf(path), now)));
        } else if (now instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) now).entrySet()) {
                DataSnapshot snapshot = new DataSnapshot((String) child.getKey(), child.getValue());
                post(registration, () -> ((ChildEventListener) listener).onChildAdded(snapshot, null));
            }
        }
    }

    synchronized void unlisten(Object listener) {
        // Drops the listener from every path, where Firebase removes it only from the query it is
        // called on.
        registrations.removeIf(r -> r.listener == listener);
    }

    /** Applies each value at base/key as one change, then tells the listeners whose data changed. */
    synchronized void write(String base, Map<String, Object> update) {
        List<Object> before = new ArrayList<>();
        for (Registration r : registrations) {
            before.add(copy(valueAt(r.path)));
        }
        // Overlapping paths apply in map order here, where Firebase rejects an update in which one
        // path is an ancestor of another.
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            // Gson serializes fields, while Firebase uses public getters and fields; keys with
            // '.', '#', '$', '[' or ']' are stored here, where Firebase throws.
            put(split(join(base, entry.getKey())), toTree(GSON.toJsonTree(entry.getValue())));
        }
        List<Registration> current = new ArrayList<>(registrations);
        for (int i = 0; i < current.size(); i++) {
            Registration r = current.get(i);
            Object old = before.get(i);
            Object now = copy(valueAt(r.path));
            if (Objects.equals(old, now)) {
                continue;
            }
            if (r.listener instanceof ValueEventListener) {
                post(r, () -> ((ValueEventListener) r.listener).onDataChange(new DataSnapshot(keyOf(r.path), now)));
            } else {
                dispatchChildren(r, old instanceof Map ? (Map<?, ?>) old : new TreeMap<>(), now instanceof Map ? (Map<?, ?>) now : new TreeMap<>());
            }
        }
    }

    private void dispatchChildren(Registration r, Map<?, ?> old, Map<?, ?> now) {
        ChildEventListener listener = (ChildEventListener) r.listener;
        for (Map.Entry<?, ?> child : old.entrySet()) {
            if (!now.containsKey(child.getKey())) {
                DataSnapshot snapshot = new DataSnapshot((String) child.getKey(), child.getValue());
                post(r, () -> listener.onChildRemoved(snapshot));
            }
        }
        for (Map.Entry<?, ?> child : now.entrySet()) {
            DataSnapshot snapshot = new DataSnapshot((String) child.getKey(), child.getValue());
            if (!old.containsKey(child.getKey())) {
                // previousChildName is always null for added and changed children here, where
                // Firebase passes the preceding sibling's key.
                post(r, () -> listener.onChildAdded(snapshot, null));
            } else if (!Objects.equals(old.get(child.getKey()), child.getValue())) {
                post(r, () -> listener.onChildChanged(snapshot, null));
            }
        }
    }

    private void post(Registration registration, Runnable event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean active;
            synchronized (this) {
                active = registration.once || registrations.contains(registration);
            }
            if (active) {
                event.run();
            }
        });
    }

    private Object valueAt(String path) {
        Object node = root;
        for (String part : split(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private void put(String[] parts, Object value) {
        if (parts.length == 0) {
            root.clear();
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) value);
            }
            return;
        }
        List<Map<String, Object>> chain = new ArrayList<>();
        Map<String, Object> node = root;
        for (int i = 0; i < parts.length - 1; i++) {
            chain.add(node);
            Object next = node.get(parts[i]);
            if (!(next instanceof Map)) {
                next = new TreeMap<String, Object>();
                node.put(parts[i], next);
            }
            node = (Map<String, Object>) next;
        }
        if (value == null) {
            node.remove(parts[parts.length - 1]);
        } else {
            node.put(parts[parts.length - 1], value);
        }
        // like the server, keep no empty nodes
        for (int i = chain.size() - 1; i >= 0 && node.isEmpty(); i--) {
            chain.get(i).remove(parts[i]);
            node = chain.get(i);
        }
    }

    /** Gson's tree to the stored form; an empty object or array is no value. */
    private static Object toTree(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonPrimitive()) {
            JsonPrimitive p = json.getAsJsonPrimitive();
            if (p.isBoolean()) {
                return p.getAsBoolean();
            }
            if (p.isNumber()) {
                double d = p.getAsDouble();
                return d == Math.rint(d) && Math.abs(d) < 9.0e18 ? (Object) p.getAsLong() : (Object) d;
            }
            return p.getAsString();
        }
        Map<String, Object> map = new TreeMap<>();
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                Object child = toTree(array.get(i));
                if (child != null) {
                    map.put(String.valueOf(i), child);
                }
            }
        } else {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                Object child = toTree(entry.getValue());
                if (child != null) {
                    map.put(entry.getKey(), child);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    /** The stored form to Gson's tree (for getValue(Class)); keys 0..n-1 read as an array, as on the server. */
    static JsonElement toJson(Object value) {
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            boolean array = true;
            // Only keys 0..n-1 read as an array here; Firebase takes integer keys as one when over
            // half the indices up to the largest are present, filling gaps with null.
            for (int i = 0; i < map.size() && array; i++) {
                array = map.containsKey(String.valueOf(i));
            }
            if (array) {
                JsonArray list = new JsonArray();
                for (int i = 0; i < map.size(); i++) {
                    list.add(toJson(map.get(String.valueOf(i))));
                }
                return list;
            }
            JsonObject object = new JsonObject();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                object.add((String) entry.getKey(), toJson(entry.getValue()));
            }
            return object;
        }
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        return new JsonPrimitive(value.toString());
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            map.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    static String[] split(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }

    static String join(String base, String child) {
        return base.isEmpty() ? child : child.isEmpty() ? base : base + "/" + child;
    }

    private static String keyOf(String path) {
        String[] parts = split(path);
        return parts.length == 0 ? null : parts[parts.length - 1];
    }
}
